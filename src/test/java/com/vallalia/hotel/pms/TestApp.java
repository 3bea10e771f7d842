package com.vallalia.hotel.pms;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;

/**
 * MyApplication with the domain setting pointing at stubs/server, written before the app starts.
 */
public class TestApp extends MyApplication {

    public static AppServer server;
    public static String domainName = "test";

    @Override
    public void onCreate() {
        try {
            if (server == null) {
                server = new AppServer(Files.createTempDirectory("server").toFile(), false);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        getSharedPreferences("selectedDomain", MODE_PRIVATE).edit()
                .putString("domainName", domainName).putString("urlName", server.url()).commit();
        super.onCreate();
    }

    /**
     * Runs the main looper in real time, its clock too, until the condition holds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }
}
