/*
 * Drives the page bridge's checkversion and update handlers against the in-process test server,
 * for both a web-package (zip) update and an app (apk) update. Each test starts from an emptied
 * server folder and publishes packages through TestApp. It always calls checkversion before
 * update, because update works from the bean that checkversion stored; the zip test even edits
 * CheckVersionManager's stored bean between the two calls. Each reply is JSON, and its errcode or
 * nested data value tells which path the update took.
 */
package com.vallalia.hotel.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.vallalia.wagon.wagoncore.receiver.ConnectionChangeReceiver;
import com.vallalia.wagon.wagoncore.updater.ui.DownloadProgressDialog;

import com.vallalia.wagon.wagoncore.updater.CheckVersionManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class UpdatePluginTest {

    /**
     * Packages published by an earlier test would otherwise still be offered as updates. With
     * nothing in the folder the server answers upToDate, which the first update in the zip test
     * relies on.
     */
    @Before
    public void emptyServer() {
        for (File file : TestApp.server.folder().listFiles()) {
            file.delete();
        }
    }

    /**
     * checkversion with remoteFlag true runs first so that update acts on a fresh server answer;
     * only update's reply is returned.
     */
    private static JSONObject update(Page page) throws Exception {
        page.call("checkversion", "{\"remoteFlag\":true}");
        return page.call("update", "{}");
    }

    @Test
    public void zipUpdateRestartsOrRepliesLatestOrFails() throws Exception {
        TestApp.setWifi(true);
        Page page = new Page(TestApp.openRoot());
        // Nothing is published yet, so the update is expected to report data.data 1 rather than 0.
        assertEquals(1, update(page).getJSONObject("data").getInt("data"));

        // Once 2.0.0 is published, the update downloads it: data.data is 0, and the download
        // dialog was shown and then dismissed. The view is reloaded asynchronously with the new
        // package, hence the wait for a page containing <h1>2.0.0</h1>.
        TestApp.webPackage("2.0.0");
        assertEquals(0, update(page).getJSONObject("data").getInt("data"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DownloadProgressDialog && shadowOf(progress).hasBeenDismissed());
        TestApp.waitFor(() -> shadowOf(page.view).getLastLoadDataWithBaseURL() != null
                && shadowOf(page.view).getLastLoadDataWithBaseURL().data.contains("<h1>2.0.0</h1>"));

        TestApp.webPackage("2.5.0");
        page.call("checkversion", "{\"remoteFlag\":true}");
        // The loopback socket is bound with backlog 1 but never read, so a download pointed at it
        // through qAppUri never gets an answer and stays open long enough for its dialog to be
        // cancelled.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CheckVersionManager.getUpdateBean().data.qAppUri = "http://127.0.0.1:" + silent.getLocalPort() + "/2.5.0.zip";
            // The message is sent without waiting for the reply, because the reply only arrives
            // after the dialog is cancelled; await then picks out the message with responseId cb.
            page.send("{\"handlerName\":\"update\",\"callbackId\":\"cb\",\"data\":{}}");
            // The condition waits for a dialog other than the earlier, dismissed progress dialog,
            // and for it to be showing.
            TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != progress && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().cancel();
            assertEquals("61", page.await("responseId", "cb").getJSONObject("responseData").getString("errcode"));
        }

        // The zip is deleted after checkversion, so the download fails with errcode 50 and an
        // alert. Writing back the same bytes keeps the MD5 that checkversion reported, so the
        // retry succeeds with data 0.
        File zip = TestApp.webPackage("3.0.0");
        page.call("checkversion", "{\"remoteFlag\":true}");
        byte[] bytes = Files.readAllBytes(zip.toPath());
        assertTrue(zip.delete());
        JSONObject failed = page.call("update", "{}");
        assertEquals("50", failed.getString("errcode"));
        assertEquals("升级失败!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Files.write(zip.toPath(), bytes);
        assertEquals(0, page.call("update", "{}").getJSONObject("data").getInt("data"));

        // With the network marked unavailable and the package removed after checkversion, update
        // is expected to answer errcode 40.
        ConnectionChangeReceiver.isNetWorkAvailable = false;
        TestApp.webPackage("4.0.0");
        page.call("checkversion", "{\"remoteFlag\":true}");
        new File(TestApp.server.folder(), "4.0.0.zip").delete();
        assertEquals("40", page.call("update", "{}").getString("errcode"));
    }

    @Test
    public void apkUpdateDownloadsThenInstalls() throws Exception {
        Page page = new Page(TestApp.openRoot());
        // A 64-byte file named 2.0.0.apk is enough for the server to offer native version 2.0.0
        // with its URI and MD5.
        Files.write(new File(TestApp.server.folder(), "2.0.0.apk").toPath(), new byte[64]);
        page.call("checkversion", "{\"remoteFlag\":true}");
        // Both update messages must end in an installer intent for a path ending in /2.0.0.apk;
        // the second run checks that a repeated update still reaches the installer.
        for (int i = 0; i < 2; i++) {
            page.send("{\"handlerName\":\"update\",\"callbackId\":\"cb\",\"data\":{}}");
            assertTrue(TestApp.installer(page.screen).intent.getData().getPath().endsWith("/2.0.0.apk"));
        }
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DownloadProgressDialog);
        // Cancelling the download dialog that is still current makes the pending cb reply carry
        // errcode 60.
        progress.cancel();
        assertEquals("60", page.await("responseId", "cb").getJSONObject("responseData").getString("errcode"));
    }
}
