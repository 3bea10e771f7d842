/*
 * Checks a forced app update against a server holding a 2.0.0 apk. The update dialog cannot be
 * cancelled, and declining finishes the splash. Accepting when the download fails also finishes
 * it, without starting any screen.
 */
package com.vallalia.hotel.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ForcedAppUpdateTest {

    /**
     * Replaces the shared server for this class before any test runs, so the splash sees the
     * server built with true, under which the dialog is asserted to be non-cancelable.
     */
    @BeforeClass
    public static void forcedServer() throws Exception {
        TestApp.server = new AppServer(Files.createTempDirectory("server").toFile(), true);
    }

    @Test
    public void forcedUpdateUpgradesOrQuits() throws Exception {
        File apk = new File(TestApp.server.folder(), "2.0.0.apk");
        // Sixteen zero bytes are enough, since the test only needs the file to exist on the server
        // and later to vanish.
        Files.write(apk.toPath(), new byte[16]);

        final LoadActivity quitting = TestApp.startSplash();
        AlertDialog dialog = AppUpdateTest.updateDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("升级", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // After the click the negative button reads as quit; idling the looper lets the finish
        // take effect.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(quitting.isFinishing());

        // Clears the recorded dialogs so updateDialog returns the one opened by the second splash,
        // not the first.
        ShadowAlertDialog.reset();
        final LoadActivity failing = TestApp.startSplash();
        dialog = AppUpdateTest.updateDialog();
        // Deleting the apk before accepting makes the download fail, the path the rest of the test
        // follows.
        assertTrue(apk.delete());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> failing.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(failing).getNextStartedActivity());
    }
}
