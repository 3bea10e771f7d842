/*
 * Drives the debug switch on the splash. Four taps open a server picker listing dev servers as
 * name:url, and picking one saves the domain and switches to debug mode. A version check against
 * that server then offers the published versions, and picking 1.5.0 installs it and starts the web
 * screen on main.html from that server.
 */
package com.vallalia.hotel.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.vallalia.wagon.wagoncore.config.DevServerBean;
import com.vallalia.wagon.wagoncore.config.Model;
import com.vallalia.wagon.wagoncore.config.ModelEnum;
import com.vallalia.wagon.wagoncore.config.ParseConfig;
import com.vallalia.wagon.wagoncore.data.ProductData;
import com.vallalia.wagon.wagoncore.data.SelectedDomainSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class DebugSwitchTest {

    @Test
    public void fourTapsPickServerThenVersion() throws Exception {
        DevServerBean local = new DevServerBean();
        local.name = "local";
        local.url = TestApp.server.url();
        // Added to the config's dev server list before the splash is built, so it is the first
        // entry in the picker.
        ParseConfig.getInstance().getDevServerList().add(local);
        // Two versions are published so the version dialog has a choice; wifi is on for the check
        // made over the network.
        TestApp.webPackage("2.0.0");
        TestApp.webPackage("1.5.0");
        TestApp.setWifi(true);

        // Tapped as soon as the splash is created: the countdown gives the taps one second.
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<LoadActivity> controller = Robolectric.buildActivity(LoadActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create();
        final LoadActivity splash = controller.get();
        View debug = splash.findViewById(R.id.debug);
        // Done after create only, before start and resume, so the taps fall inside the countdown.
        for (int i = 0; i < 4; i++) {
            debug.performClick();
        }
        controller.start().resume().visible();
        AlertDialog servers = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择Domain", shadowOf(servers).getTitle());
        assertEquals("local:" + local.url, servers.getListView().getAdapter().getItem(0));
        // Choosing item 0 sets both the saved domain and the shown model, asserted next.
        shadowOf(servers).clickOnItem(0);
        assertEquals("local", SelectedDomainSave.getInstance().getDomainValue());
        assertEquals(ModelEnum.DEBUG_MODEL, Model.getInstance().getShowModel());

        // The version dialog appears only after the check returns, so the wait compares against
        // the server dialog object.
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != servers);
        // The first request to the chosen server ends with v=0.0.0 and tail=true.
        assertTrue(TestApp.server.requests().get(0).endsWith("&v=0.0.0&tail=true"));
        AlertDialog versions = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择版本", shadowOf(versions).getTitle());
        // The adapter's order of the two versions is not relied on: item 0 is clicked if it is
        // 1.5.0, otherwise item 1.
        int index = "1.5.0".equals(versions.getListView().getAdapter().getItem(0)) ? 0 : 1;
        shadowOf(versions).clickOnItem(index);

        TestApp.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals("1.5.0", ProductData.getInstance().getVersion());
        assertEquals(TestApp.server.url() + "/main.html", web.getStringExtra("url"));
    }
}
