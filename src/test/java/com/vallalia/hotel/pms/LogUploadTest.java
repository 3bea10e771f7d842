/*
 * Covers the log upload service and the crash handler. Activation, error and low-memory rows go
 * out as GET requests only on wifi, each upload fires on a 30 second tick, and sent rows are
 * deleted. Long rows are split across requests by address length. A crash is stored as a row plus
 * a log file, which upLoad posts and then deletes.
 */
package com.vallalia.hotel.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vallalia.wagon.wagoncore.database.AbstractDBManager;
import com.vallalia.wagon.wagoncore.database.ActivationDBManager;
import com.vallalia.wagon.wagoncore.database.CrashDBManager;
import com.vallalia.wagon.wagoncore.database.ErrorDBManager;
import com.vallalia.wagon.wagoncore.database.MemoryLowDBManager;
import com.vallalia.wagon.wagoncore.database.item.ErrorItem;
import com.vallalia.wagon.wagoncore.log.CrashHandler;
import com.vallalia.wagon.wagoncore.service.UpLoadLogService;
import com.vallalia.wagon.wagoncore.tool.PathTool;
import com.vallalia.wagon.wagoncore.tool.UploadLogUtil;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LogUploadTest {

    /**
     * Each call opens and closes the manager, so it can be polled repeatedly from waitFor. Once
     * every row is gone, query gives null, which the waits below rely on.
     */
    private static List<?> rows(AbstractDBManager<?> manager) {
        manager.initDBManager(RuntimeEnvironment.getApplication());
        List<?> rows = manager.query();
        manager.close();
        return rows;
    }

    private static void runUpload(int expected) throws Exception {
        // Advancing the main looper by 30 seconds fires the service's periodic upload; with
        // expected 0 the wait returns at once.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        TestApp.waitFor(() -> TestApp.server.uploads().size() >= expected);
    }

    @Test
    public void rowsGoOutOnWifiEvery30sAndAreDeletedAfterThe200() throws Exception {
        TestApp.server.uploads().clear();
        UploadLogUtil.saveErrorMessage("check", "timeout & retry");
        UploadLogUtil.saveMemoryLowMessage("low");
        Robolectric.buildService(UpLoadLogService.class).create();
        TestApp.setWifi(false);
        runUpload(0);
        // The sleep and second idle give any upload started off wifi time to arrive before zero is
        // asserted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, TestApp.server.uploads().size());

        TestApp.setWifi(true);
        // Three uploads, one each for the activation, error and low-memory rows, matching the type
        // alternatives in the pattern below.
        runUpload(3);
        for (AppServer.Upload upload : TestApp.server.uploads()) {
            assertEquals("GET", upload.method);
            assertTrue(upload.query, upload.query.matches("agent=.+&did=[0-9a-f]+&type=native(active|error|mem)&message=.+&time=\\d+"));
            if (upload.query.contains("type=nativeerror")) {
                // The ampersand in the message arrives encoded, so the capture ends at the next
                // raw ampersand and decodes to the original text.
                String message = upload.query.replaceAll(".*&message=([^&]*)&time=.*", "$1");
                assertEquals("errorType=check;error=timeout & retry", URLDecoder.decode(message, "UTF-8"));
            }
        }
        // All three tables reading null means every sent row was deleted.
        TestApp.waitFor(() -> rows(ActivationDBManager.getInstance()) == null
                && rows(ErrorDBManager.getInstance()) == null && rows(MemoryLowDBManager.getInstance()) == null);

        // a batch is cut before the row that takes the address past 3072 characters
        String message = new String(new char[1200]).replace('\0', 'm');
        ErrorDBManager errors = ErrorDBManager.getInstance();
        errors.initDBManager(RuntimeEnvironment.getApplication());
        // Each message is 1205 characters. Two rows already pass 2400 characters, and a third
        // would pass 3600, beyond 3072.
        for (int i = 0; i < 3; i++) {
            ErrorItem item = new ErrorItem();
            item.setMessage("long" + i + message);
            item.setTime(String.valueOf(i));
            errors.save(item);
        }
        errors.close();
        runUpload(4);
        // Splitting on &type= gives 3 parts, the prefix plus two rows, so the fourth upload
        // carried two of the three.
        assertEquals(3, TestApp.server.uploads().get(3).query.split("&type=").length);
        TestApp.waitFor(() -> rows(ErrorDBManager.getInstance()).size() == 1);
        // The row left is long0, so the batch took long1 and long2.
        assertTrue(((ErrorItem) rows(ErrorDBManager.getInstance()).get(0)).getMessage().startsWith("long0"));
    }

    @Test
    public void crashIsStoredAndItsFileSentAtNextStart() throws Exception {
        TestApp.server.uploads().clear();
        // The exception goes uncaught in its own thread; right after join the crash row and
        // log.txt are already written.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
        List<?> crashes = rows(CrashDBManager.getInstance());
        assertEquals(1, crashes.size());
        final File log = new File(PathTool.getInstance().getPath(), "log.txt");
        assertTrue(log.exists());

        // upLoad posts the log file and deletes it, so waiting for the deletion means the upload
        // has been recorded.
        CrashHandler.getInstance().upLoad();
        TestApp.waitFor(() -> !log.exists());
        AppServer.Upload upload = TestApp.server.uploads().get(0);
        assertEquals("POST", upload.method);
        assertTrue(upload.body.contains("nativefatal") && upload.body.contains("IllegalStateException: boom"));
    }
}
