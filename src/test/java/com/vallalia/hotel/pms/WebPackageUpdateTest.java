/*
 * Runs the splash screen through web-package updates served by the test server. On wifi, a newer
 * zip is downloaded while a progress bar counts its bytes, unpacked into a folder named after its
 * version under the internal path, and made current. Off wifi, a dialog asks first. A zip whose
 * bytes changed after the check, or a declined prompt, leaves the installed version in place. In
 * every case the splash must still start the web screen with the server's main.html, which
 * webScreenUrl reads from the started intent.
 */
package com.vallalia.hotel.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

import com.vallalia.wagon.wagoncore.data.ProductData;
import com.vallalia.wagon.wagoncore.tool.PathTool;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class WebPackageUpdateTest {

    static String webScreenUrl(final LoadActivity splash) throws Exception {
        // getNextStartedActivity consumes the intent, so each call to this method reads the next
        // start made by its splash rather than an earlier one.
        TestApp.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity().getStringExtra("url");
    }

    @Test
    public void newerZipIsDownloadedCheckedAndInstalled() throws Exception {
        File installed = TestApp.webPackage("2.0.0");
        TestApp.setWifi(true);
        LoadActivity splash = TestApp.startSplash();
        String main = TestApp.server.url() + "/main.html";
        assertEquals(main, webScreenUrl(splash));
        ProgressBar bar = (ProgressBar) splash.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar's maximum is the zip's length in bytes, and progress reaching the maximum shows
        // that every byte was counted.
        assertEquals(installed.length(), bar.getMax());
        assertEquals(bar.getMax(), bar.getProgress());
        String internal = PathTool.getInstance().getInternalPath();
        // The package is unpacked into a folder named after its version, 2.0.0, and that folder
        // becomes the current path; no pms folder is created.
        assertEquals(internal + "/2.0.0", ProductData.getInstance().getCurrentPath());
        assertTrue(new File(internal, "2.0.0/main.html").exists());
        assertFalse(new File(internal, "pms").exists());
        assertEquals("2.0.0", ProductData.getInstance().getVersion());

        // off wifi a dialog asks first; a package that doesn't match its MD5 is not installed
        File zip = TestApp.webPackage("3.0.0");
        TestApp.setWifi(false);
        splash = TestApp.startSplash();
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，是否升级？", shadowOf(dialog).getMessage());
        // 3.0.0 is republished with different content while the dialog is open, so the zip no
        // longer matches the MD5 fetched before the prompt. Confirming must therefore keep 2.0.0
        // and leave the zip on the server.
        TestApp.webPackage("3.0.0", "changed.txt", "after update.ver");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(main, webScreenUrl(splash));
        assertEquals("2.0.0", ProductData.getInstance().getVersion());
        assertTrue(zip.exists());

        // Without the reset, getLatestAlertDialog would still return the previous dialog, and the
        // wait would end before the new splash had asked.
        ShadowAlertDialog.reset();
        splash = TestApp.startSplash();
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Declining the update still opens main.html on the installed 2.0.0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(main, webScreenUrl(splash));
        assertEquals("2.0.0", ProductData.getInstance().getVersion());
    }
}
