/*
 * Checks offline behaviour with a package whose manifest maps /news/ paths to offline.html.
 * Offline, pages are told network.offline and a news url loads the fallback content. Back online,
 * they are told network.online and the same url loads from the server, and a pushed notification
 * reaches every open page.
 */
package com.vallalia.hotel.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.vallalia.wagon.wagoncore.WebViewActivitySecond;
import com.vallalia.wagon.wagoncore.notify.NotifyJs;
import com.vallalia.wagon.wagoncore.receiver.ConnectionChangeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class NetworkTest {

    /**
     * Changes the shadowed connectivity, then sends the connectivity broadcast so
     * ConnectionChangeReceiver picks up the new state.
     */
    private static void connectivity(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        if (connected) {
            TestApp.setWifi(true);
        } else {
            // A null active network is the disconnected state.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void offlineServesFallbacksAndPagesHearConnectivityAndPushes() throws Exception {
        TestApp.setWifi(true);
        // The manifest's FALLBACK entry maps paths under /news/ to offline.html, shipped in the
        // same package.
        TestApp.webPackage("2.0.0", "app.manifest", "QAPP CACHE MANIFEST\nFALLBACK:\n~^/news/ /offline.html\n",
                "offline.html", "<h1>offline</h1>");
        Page page = new Page(TestApp.openRoot());
        Page second = Page.open(WebViewActivitySecond.class, "param", "{\"url\":\"main.html\"}");
        String news = TestApp.server.url() + "/news/today.html";

        connectivity(false);
        second.event("network.offline", null);
        assertNull(second.poll("handlerName", "network.offline"));
        // The receiver's static flag follows the broadcast state.
        assertFalse(ConnectionChangeReceiver.isNetWorkAvailable);
        page.view.load(news, null);
        // Offline, the fallback page is loaded as data instead of the requested url.
        assertEquals("<h1>offline</h1>", shadowOf(page.view).getLastLoadDataWithBaseURL().data);

        connectivity(true);
        second.event("network.online", null);
        assertNull(second.poll("handlerName", "network.online"));
        assertTrue(ConnectionChangeReceiver.isNetWorkAvailable);
        page.view.load(news, null);
        // Online, the same url is loaded directly.
        assertEquals(news, shadowOf(page.view).getLastLoadedUrl());

        // One notification call is delivered to both the root page and the second page.
        NotifyJs.notificationReceived("{\"title\":\"all\"}");
        assertEquals("all", page.event("notification.receive", null).getJSONObject("data").getString("title"));
        assertEquals("all", second.event("notification.receive", null).getJSONObject("data").getString("title"));
    }
}
