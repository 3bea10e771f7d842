/*
 * Follows a cold launch from the launcher intent. The splash installs the bundled 1.0.0 package in
 * release mode, asks the server for updates and starts WebViewActivity with the server URL of
 * index.html. That screen shows the installed page under the server URL, and the splash finishes.
 */
package com.vallalia.hotel.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.vallalia.wagon.wagoncore.WebViewActivity;
import com.vallalia.wagon.wagoncore.WebViewFragment;
import com.vallalia.wagon.wagoncore.config.Model;
import com.vallalia.wagon.wagoncore.config.ModelEnum;
import com.vallalia.wagon.wagoncore.data.ProductData;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LoadActivityTest {

    @Test
    public void launcherInstallsBundledPackageAndOpensWebScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume; the install and the update check finish later, so
        // the test waits for the started activity.
        final LoadActivity splash = Robolectric.buildActivity(LoadActivity.class, launch).setup().get();

        TestApp.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(ModelEnum.RELEASE_MODEL, Model.getInstance().getShowModel());
        assertEquals("1.0.0", ProductData.getInstance().getVersion());
        assertTrue(new File(ProductData.getInstance().getCurrentPath(), "index.html").exists());
        // The first request is the update check, sending 1.0.0 as both nv and v, with device phone
        // and system android.
        assertEquals("/update.ver?nv=1.0.0&device=phone&system=android&v=1.0.0", TestApp.server.requests().get(0));

        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = TestApp.server.url() + "/index.html";
        assertEquals(url, web.getStringExtra("url"));

        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class, web).setup();
        // Idling lets the splash finish once the web screen is up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        WebViewFragment fragment = (WebViewFragment) screen.get().getFragmentManager().getFragments().get(0);
        // The page arrives through loadDataWithBaseURL rather than loadUrl: its content is the
        // installed index.html, with the server URL as base so relative links resolve against the
        // server.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(fragment.getQunarWebView()).getLastLoadDataWithBaseURL();
        assertEquals(url, page.baseUrl);
        assertTrue(page.data.contains("<h1>PMS</h1>"));
    }
}
