/*
 * Static accessors for the private "sp_config" preferences file. They store a device identifier, a
 * MAC address, and arbitrary string, boolean, int and long values. Each call looks up the
 * preferences again through WagonManager's context, so that context must exist before any call.
 * Every write uses commit and blocks until it is stored.
 */
package com.vallalia.wagon.wagoncore.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallalia.wagon.wagoncore.WagonManager;

public class SpConfig {

    private static final String SP_CONFIG = "sp_config";
    // 设备标识
    private static final String CONFIG_IMEI = "config_imei";
    // 手机MAC地址
    private static final String CONFIG_MAC = "config_mac";

    public static void setIMEI(String imei) {
        // Stored under CONFIG_IMEI in the same file the generic savers use.
        SharedPreferences sp = WagonManager.getInstance().getContext().getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CONFIG_IMEI, imei);
        editor.commit();

    }

    public static String getIMEI() {
        // Returns "" when no identifier has been saved.
        return WagonManager.getInstance().getContext().getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE).getString(CONFIG_IMEI, "");
    }

    public static void setMAC(String mac) {
        SharedPreferences sp = WagonManager.getInstance().getContext().getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CONFIG_MAC, mac);
        editor.commit();

    }

    public static String getMAC() {
        return WagonManager.getInstance().getContext().getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE).getString(CONFIG_MAC, "");
    }

    /**
     * Generic keys share one file with CONFIG_IMEI and CONFIG_MAC. Saving under "config_imei" or
     * "config_mac" therefore replaces those values.
     */
    public static void saveString(String key, String value) {
        SharedPreferences sp = WagonManager.getInstance().getContext().getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(String key) {
        return WagonManager.getInstance().getContext().getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveBoolean(String key, boolean value) {
        SharedPreferences sp = WagonManager.getInstance().getContext().getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Missing keys read as false.
     */
    public static boolean getBoolean(String key) {
        SharedPreferences sp = WagonManager.getInstance().getContext().getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    public static void saveInt(String key, int value) {
        SharedPreferences sp = WagonManager.getInstance().getContext().getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Missing keys read as 0. Reading a key that was saved with a different type throws
     * ClassCastException from SharedPreferences.
     */
    public static int getInt(String key) {
        SharedPreferences sp = WagonManager.getInstance().getContext().getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    public static void saveLong(String key, long value) {
        SharedPreferences sp = WagonManager.getInstance().getContext().getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Missing keys read as 0L.
     */
    public static long getLong(String key) {
        return WagonManager.getInstance().getContext().getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE).getLong(key, 0);
    }

}
