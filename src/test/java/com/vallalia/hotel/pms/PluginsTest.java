/*
 * Checks bridge plugins end to end: each test opens a WebViewActivity on the test server's
 * index.html and calls handlers through Page. Covers version and network reporting, notification
 * enabling with a queued push, and geolocation answered by timeout, by a live fix and by a cached
 * fix.
 */
package com.vallalia.hotel.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.vallalia.wagon.wagoncore.WebViewActivity;
import com.vallalia.wagon.wagoncore.data.ClientId;
import com.vallalia.wagon.wagoncore.plugin.notification.SendMessage;
import com.vallalia.wagon.wagoncore.tool.SpConfig;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PluginsTest {

    /**
     * Page.open passes the page address as the "url" extra.
     */
    private Page open() {
        return Page.open(WebViewActivity.class, "url", TestApp.server.url() + "/index.html");
    }

    @Test
    public void checkversionAndNetworkType() throws Exception {
        Page page = open();
        // With no remote flag only "current" is read, holding the bundled web version and the
        // native version.
        JSONObject current = page.call("checkversion", "{}").getJSONObject("data").getJSONObject("current");
        assertEquals("{\"webVersion\":\"0.0.0\",\"nativeVersion\":\"1.0.0\",\"device\":\"phone\",\"system\":\"android\"}",
                current.toString());
        // Writes a 2.0.0 package on the server so the remote check below can report it.
        TestApp.webPackage("2.0.0");
        JSONObject remote = page.call("checkversion", "{\"remoteFlag\":true}").getJSONObject("data").getJSONObject("remote");
        assertEquals("2.0.0", remote.getString("webVersion"));
        assertEquals("0", remote.getString("nativeForcedUpgrade"));

        TestApp.setWifi(true);
        // On wifi the network type answer is "1".
        assertEquals("1", page.call("network.type", "{}").getJSONObject("data").getString("data"));
    }

    @Test
    public void notificationEnableGivesTokenAndSendsQueuedPushes() throws Exception {
        Page page = open();
        JSONObject reply = page.call("notification.enable", "{}");
        // Enabling before any client id exists answers errcode "1".
        assertEquals("1", reply.getString("errcode"));

        SendMessage.getInstance().notify(false);
        // Queued before a client id exists; the test expects it to reach the page as a
        // notification.receive event once enable succeeds.
        SendMessage.getInstance().addNotification("{\"data\":{\"title\":\"queued\"}}");
        ClientId.setClientId(RuntimeEnvironment.getApplication(), "client-1");
        // Once a client id is stored, enable returns it as deviceToken.
        assertEquals("client-1", page.call("notification.enable", "{}").getJSONObject("data").getString("deviceToken"));
        assertEquals("queued", page.event("notification.receive", null).getJSONObject("data")
                .getJSONObject("data").getString("title"));
    }

    @Test
    public void positionFromLocationCacheOrTimeout() throws Exception {
        Page page = open();
        // With no provider location, the 100 ms timeout is expected to answer "location timeout"
        // even though a recent location time is stored.
        SpConfig.saveLong("location_time", System.currentTimeMillis()); // a fix of an earlier run
        JSONObject none = page.call("position.getCurrentPosition", "{\"timeout\":100,\"maximumAge\":60000}");
        assertFalse(none.getBoolean("ret"));
        assertEquals("location timeout", none.getString("errmsg"));

        // a second call before the first has its answer: the first's client and timeout stop
        page.send("{\"handlerName\":\"position.getCurrentPosition\",\"callbackId\":\"first\",\"data\":{\"timeout\":200}}");
        // Handles the "first" request before the next call, so the two overlap.
        page.pump();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.2);
        location.setLongitude(121.5);
        // Gives the GPS provider a last known location for the next call to return.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        JSONObject fix = page.call("position.getCurrentPosition", "{\"enableHighAccuracy\":true}");
        assertEquals(31.2, fix.getJSONObject("data").getJSONObject("coords").getDouble("latitude"), 0);
        // A full second passes the first request's 200 ms timeout; no further answer under "cb"
        // appears after the fix.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNull(page.poll("responseId", "cb"));

        // With the provider empty, maximumAge 60000 is expected to return the fix kept from the
        // earlier call.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        JSONObject cached = page.call("position.getCurrentPosition", "{\"maximumAge\":60000}");
        assertEquals(121.5, cached.getJSONObject("data").getJSONObject("coords").getDouble("longitude"), 0);
    }
}
