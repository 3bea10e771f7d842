/*
 * Robolectric test of the splash screen's update offer against TestApp's local server. A 2.0.0 APK
 * in the server folder makes the splash show a confirm dialog. Declining, cancelling, or
 * confirming after the APK has vanished all lead on to the web screen. Confirming with the APK
 * present shows download progress and launches the package installer, and a cancelled install
 * finishes the splash.
 */
package com.vallalia.hotel.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;

import com.vallalia.wagon.wagoncore.WebViewActivity;
import com.vallalia.wagon.wagoncore.constants.Constants;
import com.vallalia.wagon.wagoncore.updater.ui.DownloadProgressDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AppUpdateTest {

    /**
     * Waits until a dialog exists and is showing before returning it.
     */
    static AlertDialog updateDialog() throws Exception {
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void assertWebScreen(final Activity splash) throws Exception {
        // peek leaves the intent in place; getNextStartedActivity then takes it for the check.
        TestApp.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerApkAsksThenDownloadsAndInstalls() throws Exception {
        // 4096 zero bytes are enough to stand as the offered package file.
        Files.write(new File(TestApp.server.folder(), "2.0.0.apk").toPath(), new byte[4096]);

        LoadActivity splash = TestApp.startSplash();
        AlertDialog dialog = updateDialog();
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertWebScreen(splash);

        // Reset so updateDialog cannot return the previous round's dialog.
        ShadowAlertDialog.reset();
        splash = TestApp.startSplash();
        updateDialog().cancel();
        assertWebScreen(splash);

        ShadowAlertDialog.reset();
        splash = TestApp.startSplash();
        File apk = new File(TestApp.server.folder(), "2.0.0.apk");
        File away = new File(TestApp.server.folder(), "away");
        dialog = updateDialog();
        // The APK is moved away after the dialog shows, so confirming must still reach the web
        // screen when the download fails.
        assertTrue(apk.renameTo(away));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertWebScreen(splash);
        // The APK is put back for the install round.
        assertTrue(away.renameTo(apk));

        ShadowAlertDialog.reset();
        final LoadActivity installing = TestApp.startSplash();
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Captures the installer intent the splash started for a result.
        ShadowActivity.IntentForResult installer = TestApp.installer(installing);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadProgressDialog);
        assertEquals(Intent.ACTION_VIEW, installer.intent.getAction());
        assertEquals("application/vnd.android.package-archive", installer.intent.getType());
        assertTrue(installer.intent.getData().getPath().endsWith("/2.0.0.apk"));
        // The request code lets the splash's onActivityResult recognise the installer's answer.
        assertEquals(Constants.INSTALL_APK_REQUSET_CODE, installer.requestCode);

        assertFalse(installing.isFinishing());
        // A cancelled install is fed back, and idling the main looper runs the posted work, after
        // which the splash is finishing.
        shadowOf(installing).receiveResult(installer.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(installing.isFinishing());
    }
}
