/*
 * Checks that a web screen brought back to the front on wifi downloads a newer web package
 * quietly, keeping the running version, and that the next splash start installs that zip without
 * fetching it again.
 */
package com.vallalia.hotel.pms;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.vallalia.wagon.wagoncore.WebViewActivity;
import com.vallalia.wagon.wagoncore.data.ProductData;
import com.vallalia.wagon.wagoncore.tool.PathTool;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SilentDownloadTest {

    @Test
    public void backInFrontOnWifiDownloadsNewerZipForNextStart() throws Exception {
        TestApp.setWifi(true);
        // The first start installs the bundled package; the newer one is only put on the server
        // afterwards.
        String url = WebPackageUpdateTest.webScreenUrl(TestApp.startSplash());
        TestApp.webPackage("2.0.0");
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", url)).setup();

        // A pause-stop cycle in the background and a return to the front is what triggers the
        // check.
        TestApp.setBackground(true);
        screen.pause().stop();
        TestApp.setBackground(false);
        screen.restart().start().resume();

        final File zip = new File(PathTool.getInstance().getPath(), "2.0.0.zip");
        // waitFor runs the looper in real time until the zip is saved.
        TestApp.waitFor(zip::exists);
        assertEquals("1.0.0", ProductData.getInstance().getVersion());

        assertEquals(TestApp.server.url() + "/main.html", WebPackageUpdateTest.webScreenUrl(TestApp.startSplash()));
        assertEquals("2.0.0", ProductData.getInstance().getVersion());
        // Exactly one request for the zip shows the second start reused the downloaded file.
        assertEquals(1, Collections.frequency(TestApp.server.requests(), "/2.0.0.zip"));
    }
}
