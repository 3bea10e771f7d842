/*
 * Follows push messages from the broadcast into the app: a client-id broadcast stores the id, and
 * payload broadcasts are stored or delivered depending on how the app is shown. The test checks,
 * in order, that a push is stored and then given to the page when the screen gets the push intent,
 * that a push reaches a foreground page at once, and that a background push becomes a notification
 * whose tap delivers it with activeFlag false.
 */
package com.vallalia.hotel.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.vallalia.wagon.wagoncore.WebViewActivity;
import com.vallalia.wagon.wagoncore.data.ClientId;
import com.vallalia.wagon.wagoncore.data.GetuiData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * What the push service broadcasts to PushReceiver.
     */
    private void push(int action, String key, String value) {
        // The action string must match what the app's receiver listens for.
        Intent intent = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID");
        intent.putExtra("action", action);
        // Action 10001 carries a payload as bytes in the platform charset, plus task and message
        // ids; any other action gets its value as a string extra.
        if (action == 10001) {
            intent.putExtra(key, value.getBytes()).putExtra("taskid", "t").putExtra("messageid", "m");
        } else {
            intent.putExtra(key, value);
        }
        app.sendBroadcast(intent);
        // Runs the receiver before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(JSONObject event) throws Exception {
        return event.getJSONObject("data").getJSONObject("data").getString("title");
    }

    @Test
    public void pushGoesToPageOrIsStoredAndShown() throws Exception {
        // Action 10002 delivers a client id, which is expected to be stored.
        push(10002, "clientid", "client-9");
        assertEquals("client-9", ClientId.getClientId(app));

        ActivityController<WebViewActivity> root = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", TestApp.server.url() + "/index.html")).setup();
        Page page = new Page(root.get());
        // The push arriving right after the screen opens is kept in GetuiData, marked active.
        push(10001, "payload", "{\"title\":\"stored\"}");
        JSONObject stored = new JSONObject(GetuiData.getInstance().getGetuiInfo());
        assertTrue(stored.getBoolean("activeFlag"));
        assertEquals("client-9", page.call("notification.enable", "{}").getJSONObject("data").getString("deviceToken"));

        Intent fromNotification = new Intent().putExtra("com.vallalia.wagon.push", "push");
        // An intent with the push extra makes the screen hand the stored push to the page.
        root.newIntent(fromNotification);
        assertEquals("stored", title(page.event("notification.receive", null)));

        push(10001, "payload", "{\"title\":\"in front\"}");
        // With the screen already set up and in front, a push goes straight to the page.
        assertEquals("in front", title(page.event("notification.receive", null)));

        // With the process marked cached, a push is posted as a system notification instead.
        TestApp.setBackground(true);
        push(10001, "payload", "{\"title\":\"in background\"}");
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("in background", shadowOf(notification).getContentText());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // Opening the notification's intent delivers the push to the page, with activeFlag false.
        root.newIntent(opened);
        JSONObject event = page.event("notification.receive", null);
        assertEquals("in background", title(event));
        assertEquals(false, event.getJSONObject("data").getBoolean("activeFlag"));
    }
}
