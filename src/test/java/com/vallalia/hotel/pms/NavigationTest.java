/*
 * Drives web screen navigation through the bridge. Opening a page starts WebViewActivitySecond,
 * webview.back finishes it, and webview.restart finishes every second screen and reloads the root.
 * The back and menu keys are first offered to the page, whose reply decides between staying, going
 * back in history or finishing.
 */
package com.vallalia.hotel.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.vallalia.wagon.wagoncore.WagonManager;
import com.vallalia.wagon.wagoncore.WebViewActivity;
import com.vallalia.wagon.wagoncore.WebViewActivitySecond;
import com.vallalia.wagon.wagoncore.WebViewStateListener;
import com.vallalia.wagon.wagoncore.plugin.PluginManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.xwalk.core.XWalkView;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class NavigationTest {

    /**
     * Built per test instance from TestApp.server, so the server must exist before the class is
     * instantiated.
     */
    private final String url = TestApp.server.url() + "/index.html";

    @Test
    public void openBackAndRestartScreens() throws Exception {
        ActivityController<WebViewActivity> rootController = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", url)).setup();
        Page root = new Page(rootController.get());
        // An empty url is refused with errcode 60; a relative url succeeds and starts the second
        // screen.
        assertEquals("60", root.call("webview.open", "{\"url\":\"\"}").getString("errcode"));
        assertTrue(root.call("webview.open", "{\"url\":\"second.html\"}").getBoolean("ret"));
        Intent open = shadowOf(root.screen).getNextStartedActivity();
        assertEquals(WebViewActivitySecond.class.getName(), open.getComponent().getClassName());
        // The root is paused as the second screen comes up, whose relative url resolves against
        // the server.
        rootController.pause();
        ActivityController<WebViewActivitySecond> secondController = Robolectric.buildActivity(
                WebViewActivitySecond.class, open).setup();
        Page second = new Page(secondController.get());
        assertEquals(TestApp.server.url() + "/second.html", shadowOf(second.view).getLastLoadedUrl());

        // A raw bridge message with handlerName, callbackId and data, in the shape the page side
        // sends.
        second.send("{\"handlerName\":\"webview.back\",\"callbackId\":\"cb\",\"data\":{}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.screen.isFinishing());
        assertFalse(root.screen.isFinishing());
        secondController.pause();
        rootController.resume();
        secondController.stop().destroy();
        // Destroying the second screen removes it from the manager's list of activities.
        assertFalse(WagonManager.getInstance().getActivities().contains(second.screen));
        root.event("webview.targetClosed", null);

        final List<XWalkView> loads = new ArrayList<XWalkView>();
        // Records every view that starts loading, so the root's reloads can be counted.
        WagonManager.getInstance().setWebViewStateListener(new WebViewStateListener() {
            public void onJavascriptModalDialog(XWalkView view) {
            }

            public void onPageLoadStarted(XWalkView view) {
                loads.add(view);
            }

            public void onPageLoadStopped(XWalkView view) {
            }
        });
        second = Page.open(WebViewActivitySecond.class, "param", "{\"url\":\"a.html\"}");
        Page third = Page.open(WebViewActivitySecond.class, "param", "{\"url\":\"b.html\"}");
        // The restart broadcast finishes both open second screens and loads the given url in the
        // root, starting exactly one load on the root view.
        PluginManager.getInstance().broadcastIntent("webview.restart", url + "?second");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.screen.isFinishing() && third.screen.isFinishing());
        assertEquals(url + "?second", shadowOf(root.view).getLastLoadedUrl());
        assertEquals(1, Collections.frequency(loads, root.view));
        // Repeated with the root resumed, the restart again loads the new url there.
        rootController.resume();
        PluginManager.getInstance().broadcastIntent("webview.restart", url + "?restart");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url + "?restart", shadowOf(root.view).getLastLoadedUrl());
    }

    @Test
    public void backAndMenuKeysAskThePage() throws Exception {
        Page page = Page.open(WebViewActivity.class, "url", url);
        // A back press first asks the page; a reply of ret true means the page handled it, so the
        // screen stays.
        page.screen.onBackPressed();
        page.event("backbutton", "{\"ret\":true}");
        assertFalse(page.screen.isFinishing());

        shadowOf(page.view).pushEntryToHistory(url);
        shadowOf(page.view).pushEntryToHistory(url + "#2");
        // The title bar's left button asks the same question. With two history entries, ret false
        // makes the view go back once instead of finishing.
        page.screen.findViewById(R.id.left).performClick();
        page.event("backbutton", "{\"ret\":false}");
        assertEquals(1, shadowOf(page.view).getGoBackInvocations());
        assertFalse(page.screen.isFinishing());
        page.screen.onBackPressed();
        // An empty reply lets the back press finish the screen.
        page.event("backbutton", "{}");
        assertTrue(page.screen.isFinishing());
        // The menu key is consumed and reported to the page as menubutton.
        assertTrue(page.screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        page.event("menubutton", null);
    }
}
