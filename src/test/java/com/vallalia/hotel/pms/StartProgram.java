/*
 * Starts the app as a launcher would and shows what its web screen ends up with. Before the test
 * it builds the server from the folder property, so TestApp finds it set. The test then follows
 * each activity the app starts, building it from the started intent until a WebViewActivity is in
 * front or 60 s pass. Finally it prints the view tree, with the text of each TextView and the page
 * each XWalkView loaded, and saves a PNG of the window.
 */
package com.vallalia.hotel.pms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallalia.wagon.wagoncore.WebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;
import org.xwalk.core.XWalkView;

import appserver.AppServer;

/**
 * The start: stubs/server on 127.0.0.1 serving -Dfolder (else an empty folder), the app from the
 * manifest's launcher intent on wifi, the main looper run in real time until the web screen is in
 * front; then what it shows is printed and drawn to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    /**
     * Runs before the test's application is created, so TestApp.onCreate finds the server already
     * set.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        String folder = System.getProperty("folder");
        TestApp.server = new AppServer(folder == null ? Files.createTempDirectory("server").toFile() : new File(folder), false);
        System.out.println("stubs/server: " + TestApp.server.url() + " serving " + TestApp.server.folder());
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestApp.setWifi(true);

        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity front = null;
        long end = System.currentTimeMillis() + 60000;
        // Each pass builds the activity named by the last started intent, lets 20 ms pass in real
        // and looper time, then takes the next started intent.
        while (!(front instanceof WebViewActivity) && System.currentTimeMillis() < end) {
            // When nothing new was started, the current activity stays in front and the loop keeps
            // waiting.
            if (next != null && next.getComponent() != null) {
                front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            next = shadowOf(front).getNextStartedActivity();
        }
        // Runs whatever the web screen still has queued before reading its views.
        shadowOf(Looper.getMainLooper()).idle();

        // After a 60 s timeout this is whatever activity was built last.
        System.out.println("Activity in front: " + front.getClass().getName());
        View root = front.getWindow().getDecorView();
        print(root, "");
        File screen = new File("target/screen.png");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The decor view is drawn into an ARGB_8888 bitmap the size of its layout.
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(screen);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen: " + screen.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // Text views also show their text in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getName() + text);
        if (view instanceof XWalkView) {
            ShadowWebView web = shadowOf((XWalkView) view);
            // Prints data and base URL when the view last loaded data that way; otherwise prints
            // its last loaded URL.
            ShadowWebView.LoadDataWithBaseURL page = web.getLastLoadDataWithBaseURL();
            System.out.println(indent + "  loaded: " + (page == null ? web.getLastLoadedUrl() : page.baseUrl + "\n" + page.data));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level is indented two more spaces.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
