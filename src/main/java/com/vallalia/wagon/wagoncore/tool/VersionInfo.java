/*
 * Lazily created singleton that reads the app's own package info once, through the WagonManager
 * context, and serves its version name and code as strings. If the lookup fails, pi stays null and
 * both getters return an empty string. getCid and getVid always return an empty string.
 */
package com.vallalia.wagon.wagoncore.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.vallalia.wagon.wagoncore.WagonManager;

public class VersionInfo {
    private static VersionInfo mVersionInfo = null;
    private Context mContext = null;
    private PackageInfo pi = null;

    private VersionInfo() {
        mContext = WagonManager.getInstance().getContext();
        PackageManager pm = mContext.getPackageManager();
        try {
            pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static VersionInfo getInstance() {
        if (mVersionInfo == null) {
            mVersionInfo = new VersionInfo();
        }
        return mVersionInfo;
    }

    public String getCid() {
        return "";
    }

    public String getVid() {
        return "";
    }

    public String getVersionName() {
        return pi != null ? pi.versionName : "";
    }

    public String getVersionCode() {
        // versionCode is an int turned into text by concatenation, so 17 becomes "17".
        return pi != null ? pi.versionCode + "" : "";
    }
}
