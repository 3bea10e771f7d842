/*
 * Starts the program twice through ProgramStart, which reports its result as a Message on the main
 * looper. The first start reports ON_UNZIP_SUCCESS and fills ProductData from the bundled package.
 * The second start reports ON_READY and leaves the installed folder alone: a file the test drops
 * into it is still there afterwards.
 */
package com.vallalia.hotel.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vallalia.wagon.wagoncore.data.ProductData;
import com.vallalia.wagon.wagoncore.splash.ProgramStart;
import com.vallalia.wagon.wagoncore.updater.UnzipManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BundledPackageTest {

    @Test
    public void firstStartInstallsBundledPackageSecondKeepsIt() throws Exception {
        final List<Integer> messages = new ArrayList<Integer>();
        // Records only msg.what, in arrival order; index 0 belongs to the first start and index 1
        // to the second.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        new ProgramStart(handler);
        // Runs the posted messages; before idling the list is still empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UnzipManager.ON_UNZIP_SUCCESS, (int) messages.get(0));
        ProductData product = ProductData.getInstance();
        assertEquals("pms", product.getName());
        assertEquals("1.0.0", product.getVersion());
        assertEquals("index.html", product.getMainPage());
        assertEquals("", product.getManifest());
        File marker = new File(product.getCurrentPath(), "marker");
        // createNewFile returns true only if the file did not exist, so the installed folder
        // starts without it.
        assertTrue(marker.createNewFile());

        new ProgramStart(handler);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ProgramStart.ON_READY, (int) messages.get(1));
        assertTrue(marker.exists());
    }
}
