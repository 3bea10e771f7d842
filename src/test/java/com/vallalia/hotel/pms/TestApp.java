/*
 * Test application plus helpers shared by the tests. Before MyApplication starts, onCreate makes
 * sure a stubs server exists and writes its URL and the domain name into the selectedDomain
 * preferences. The helpers use shadows to set wifi or mobile and foreground or background, write
 * web package zips into the server's folder, start the splash screen and open the root web screen.
 * waitFor advances real time and looper time together, for up to 15 s, until a condition holds.
 * server is static, so one set by StartProgram is reused; otherwise the first onCreate creates one
 * on a temp folder.
 */
package com.vallalia.hotel.pms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import com.vallalia.wagon.wagoncore.WebViewActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import appserver.AppServer;

/**
 * MyApplication with the domain setting pointing at stubs/server, written before the app starts.
 */
public class TestApp extends MyApplication {

    public static AppServer server;
    /**
     * Stored as domainName next to the server URL.
     */
    public static String domainName = "test";

    @Override
    public void onCreate() {
        try {
            // Made only once; later onCreate calls reuse it.
            if (server == null) {
                server = new AppServer(Files.createTempDirectory("server").toFile(), false);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // commit rather than apply finishes the write before super.onCreate runs.
        getSharedPreferences("selectedDomain", MODE_PRIVATE).edit()
                .putString("domainName", domainName).putString("urlName", server.url()).commit();
        super.onCreate();
    }

    /**
     * Runs the main looper in real time, its clock too, until the condition holds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // A condition already true returns at once, without running the looper.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Puts this app's process in the background, or back in front.
     */
    public static void setBackground(boolean background) {
        // Replaces the process list with one entry for this pid: cached when in the background,
        // foreground otherwise.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = android.os.Process.myPid();
        process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    public static void setWifi(boolean wifi) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected, available network of type wifi or mobile.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Writes the web package <version>.zip into the server's folder: product.json, main.html and
     * the given path/content pairs.
     */
    public static File webPackage(String version, String... files) throws Exception {
        // An existing zip of the same version is overwritten.
        File zip = new File(server.folder(), version + ".zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("product.json"));
        // The package's product.json names the version and /main.html as its main page.
        out.write(("{\"name\": \"pms\", \"version\": \"" + version + "\", \"main\": \"/main.html\", "
                + "\"manifest\": \"/app.manifest\"}").getBytes("UTF-8"));
        out.putNextEntry(new ZipEntry("main.html"));
        out.write(("<h1>" + version + "</h1>").getBytes("UTF-8"));
        // Extra files come in path, content pairs: ("a.js", "x") adds entry a.js holding x; an odd
        // count throws on the missing content.
        for (int i = 0; i < files.length; i += 2) {
            out.putNextEntry(new ZipEntry(files[i]));
            out.write(files[i + 1].getBytes("UTF-8"));
        }
        out.close();
        return zip;
    }

    public static LoadActivity startSplash() {
        Context app = RuntimeEnvironment.getApplication();
        // Builds LoadActivity with the app's launcher intent, as a fresh start would.
        return Robolectric.buildActivity(LoadActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    /**
     * The root web screen that the splash opens, with the bundled package installed.
     */
    public static WebViewActivity openRoot() throws Exception {
        final LoadActivity splash = startSplash();
        // peek leaves the intent in place, so the next line can take it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /**
     * Waits for the activity to start the installer for a result, passing over what it started
     * before.
     */
    public static ShadowActivity.IntentForResult installer(final Activity activity) throws Exception {
        // A one-slot array lets the lambda keep its result across waitFor's calls.
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult next;
            // Drains everything started for a result and keeps the newest ACTION_VIEW one, so the
            // loop passes over what was started earlier.
            while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                started[0] = Intent.ACTION_VIEW.equals(next.intent.getAction()) ? next : started[0];
            }
            return started[0] != null;
        });
        return started[0];
    }
}
