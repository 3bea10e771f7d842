/*
 * Opens the web screens and checks the title bar built from ParseConfig, a red label found in the
 * view tree, the JavaScript bridge injected into the page, the prompt messages it carries, and the
 * state listener registered on WagonManager. The second screen takes its URL and bar options from
 * a JSON param and resolves a relative URL against the server. The last part changes shared state
 * before opening a plain screen: the back button is hidden in the config and a domain named prd is
 * saved. That screen then shows no back button and no label.
 */
package com.vallalia.hotel.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.widget.TextView;

import com.vallalia.wagon.wagoncore.WagonManager;
import com.vallalia.wagon.wagoncore.WebViewActivity;
import com.vallalia.wagon.wagoncore.WebViewActivitySecond;
import com.vallalia.wagon.wagoncore.WebViewStateListener;
import com.vallalia.wagon.wagoncore.config.DevServerBean;
import com.vallalia.wagon.wagoncore.config.ParseConfig;
import com.vallalia.wagon.wagoncore.data.SelectedDomainSave;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xwalk.core.XWalkView;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class WebScreenTest {

    /**
     * Searches the view tree depth-first and returns the first TextView whose text colour is red.
     * Returning null is how the test tells that the label is absent.
     */
    static TextView label(View view) {
        if (view instanceof TextView && ((TextView) view).getCurrentTextColor() == Color.RED) {
            return (TextView) view;
        }
        // The instanceof test in the loop condition stops a view that is not a group from being
        // searched any further.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = label(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void titleBarLabelBridgeAndStateListener() throws Exception {
        final List<String> states = new ArrayList<String>();
        // The listener records the callbacks in the order they arrive. Started and stopped are
        // expected before dialog, because the page load reports both before the bridge prompt is
        // handled.
        WagonManager.getInstance().setWebViewStateListener(new WebViewStateListener() {
            public void onJavascriptModalDialog(XWalkView view) {
                states.add("dialog");
            }

            public void onPageLoadStarted(XWalkView view) {
                states.add("started");
            }

            public void onPageLoadStopped(XWalkView view) {
                states.add("stopped");
            }
        });
        Page page = Page.open(WebViewActivity.class, "url", TestApp.server.url() + "/index.html");
        // Without a selected domain, the bar is expected to be #1e88e5 with the white title PMS, a
        // visible back button and a red label reading "test".
        assertEquals(Color.parseColor("#1e88e5"),
                ((ColorDrawable) page.screen.findViewById(R.id.background).getBackground()).getColor());
        TextView title = (TextView) page.screen.findViewById(R.id.title);
        assertEquals("PMS", title.getText());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals(View.VISIBLE, page.screen.findViewById(R.id.left).getVisibility());
        assertEquals("test", label(page.screen.getWindow().getDecorView()).getText());

        // Answering the pending evaluateJavascript callback with "false" makes the screen load the
        // bridge script as a javascript: URL.
        shadowOf(page.view).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertTrue(shadowOf(page.view).getLastLoadedUrl().startsWith("javascript:(function (window) {"));

        final List<Boolean> confirmed = new ArrayList<Boolean>();
        // The receiver records what the prompt was settled with; getResult is true only after
        // confirm, which the XWalkJavascriptResult given to the UI client forwards here.
        JsPromptResult result = new JsPromptResult(done -> confirmed.add(done.getResult()));
        // A prompt whose default value is __bridge__ and whose message is a handler call is taken
        // as a bridge message. checkversion runs, its reply with responseId cb carries ret true,
        // and the prompt is confirmed exactly once.
        shadowOf(page.view).getWebChromeClient().onJsPrompt(page.view, "",
                "{\"handlerName\":\"checkversion\",\"callbackId\":\"cb\"}", "__bridge__", result);
        assertTrue(page.await("responseId", "cb").getJSONObject("responseData").getBoolean("ret"));
        assertEquals("[started, stopped, dialog]", states.toString());
        assertEquals("[true]", confirmed.toString());

        // Three-digit colours must expand, so #fff gives white and #ff0 gives yellow. The relative
        // url second.html must load as the server url plus /second.html.
        Page second = Page.open(WebViewActivitySecond.class, "param", "{\"url\":\"second.html\","
                + "\"barOptions\":{\"title\":\"Second\",\"color\":\"#fff\",\"backgroundColor\":\"#ff0\"}}");
        TextView secondTitle = (TextView) second.screen.findViewById(R.id.title);
        assertEquals("Second", secondTitle.getText());
        assertEquals(Color.WHITE, secondTitle.getCurrentTextColor());
        assertEquals(Color.YELLOW, ((ColorDrawable) second.screen.findViewById(R.id.background).getBackground()).getColor());
        assertEquals(TestApp.server.url() + "/second.html", shadowOf(second.view).getLastLoadedUrl());

        // The config and the saved domain are changed before the plain screen opens. That screen
        // must then hide the back button as INVISIBLE and show no red label.
        ParseConfig.getInstance().getTitleInfoBean().backButtonVisible = false;
        DevServerBean prd = new DevServerBean();
        prd.name = "prd";
        prd.url = TestApp.server.url();
        SelectedDomainSave.getInstance().saveSelectedDomain(prd);
        Page plain = Page.open(WebViewActivity.class, "url", TestApp.server.url() + "/index.html");
        assertEquals(View.INVISIBLE, plain.screen.findViewById(R.id.left).getVisibility());
        assertNull(label(plain.screen.getWindow().getDecorView()));
    }
}
