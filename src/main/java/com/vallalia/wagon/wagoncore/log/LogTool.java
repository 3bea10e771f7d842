/*
 * Thin wrappers over android.util.Log for the info and debug levels. The flag is read on every
 * call, so turning debug on or off takes effect at once.
 */
package com.vallalia.wagon.wagoncore.log;

import android.util.Log;

import com.vallalia.wagon.wagoncore.WagonManager;

/**
 * Writes to the Android log only while WagonManager's debug flag is on.
 */
public class LogTool {

    public static void i(String tag, String msg) {
        if (WagonManager.getInstance().isDebug()) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (WagonManager.getInstance().isDebug()) {
            Log.d(tag, msg);
        }
    }
}
