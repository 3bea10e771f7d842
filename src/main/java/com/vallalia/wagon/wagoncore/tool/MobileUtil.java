/*
 * Static helpers that report device facts: a lasting device id, the Wi-Fi MAC, storage and
 * foreground state, build properties, and an agent string built from them. The id and MAC are
 * cached through SpConfig, so once stored, later calls return the stored value without asking the
 * system again. getDeviceId passes the cached id through DESUtil.
 */
package com.vallalia.wagon.wagoncore.tool;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vallalia.wagon.wagoncore.WagonManager;
import com.vallalia.wagon.wagoncore.data.ProductData;
import com.vallalia.wagon.wagoncore.log.LogTool;

import java.util.List;
import java.util.Random;

public class MobileUtil
{
    private static final String TAG = "MobileUtil";

    /**
     * 获取IMEI
     */
    public static String getImei()
    {
        // A stored value wins; the system is asked only while nothing has been stored.
        String tmpImei = SpConfig.getIMEI();

        if ( TextUtils.isEmpty( tmpImei ) )
        {
            // Needs WagonManager to already hold a context.
            TelephonyManager tm = ( TelephonyManager ) WagonManager.getInstance().getContext().getSystemService( Context.TELEPHONY_SERVICE );

            String deviceId = tm.getDeviceId();

            if ( !TextUtils.isEmpty( deviceId ) )
            {
                SpConfig.setIMEI( deviceId );
                tmpImei = deviceId;
                LogTool.i( TAG , "[System]本机IMEI(1)号为:" + deviceId );
            }
            else
            {
                Random random = new Random();
                // The fallback id is the current time in milliseconds followed by an unpadded
                // random number from 0 to 999999, e.g. time 1000 and random 42 give "100042". It
                // is stored, so the same id is returned afterwards.
                tmpImei = "" + System.currentTimeMillis() + random.nextInt( 1000000 );
                SpConfig.setIMEI( tmpImei );
                LogTool.i( TAG , "[System]本机IMEI(2)号为:" + tmpImei );
            }
        }

        return tmpImei;
    }

    /**
     * 获取WIFI-MAC
     */
    public static synchronized String getLocalMacAddress()
    {
        // This method is synchronized, so two threads cannot both find the cache empty and write
        // it at the same time.
        String tmpMac = SpConfig.getMAC();

        if ( tmpMac == null || tmpMac.equals( "" ) )
        {
            WifiManager wifi = ( WifiManager ) WagonManager.getInstance().getContext().getSystemService( Context.WIFI_SERVICE );

            WifiInfo info = wifi.getConnectionInfo();

            tmpMac = info.getMacAddress();

            if ( tmpMac == null || tmpMac.equals( "" ) )
            {
                // The placeholder is stored too, so from then on it is returned without asking
                // WifiManager again.
                tmpMac = "mac unknown";
            }
            else
            {
                LogTool.i( TAG , "[System]本机MAC为:" + tmpMac );
            }

            SpConfig.setMAC( tmpMac );
        }

        return tmpMac;
    }

    /**
     * 检测SD卡是否存在
     */
    public static boolean isSDCardExists()
    {
        // True only for storage mounted with read and write access; read-only or absent storage
        // gives false.
        return Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED );
    }

    /**
     * 获取系统制造商
     */
    public static String getManufacturer()
    {
        return Build.MANUFACTURER;
    }

    /**
     * 获取SDK
     */
    public static int getSystemSdk()
    {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取系统型号
     */
    public static String getProductType()
    {
        return Build.MODEL;
    }

    /**
     * 获取系统版本
     */
    public static String getSystemVersion()
    {
        return Build.VERSION.RELEASE;
    }

    /**
     * 当前应用是否运行在Top
     */
    public static boolean isCurrentAppTaskTop()
    {
        boolean isCurrentAppTastTop = false;

        ActivityManager activityManager = ( ActivityManager ) WagonManager.getInstance().getContext().getSystemService( Context.ACTIVITY_SERVICE );

        // Asks only for the most recent task; the list can still be empty.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks( 1 );

        if ( tasks.isEmpty() )
        {
            return false;
        }

        ActivityManager.RunningTaskInfo topTask = tasks.get( 0 );

        ComponentName cn = topTask.topActivity;

        String pn = cn.getPackageName();

        // Compares the top activity's package with a fixed name, not with the context's own
        // package name.
        if ( pn != null && pn.equals( "com.vallalia.wagon.wagoncore" ) )
        {
            isCurrentAppTastTop = true;
        }

        return isCurrentAppTastTop;
    }

    /**
     * 获取agent
     *
     * @return agent
     */
    public static String getAgent()
    {
        // Produces comma-separated key=value pairs in a fixed order: system version, manufacturer,
        // model, web version, native version.
        return new StringBuilder()
                .append( "system_version=" ).append( getSystemVersion() )
                .append( ",manufacturer=" ).append( getManufacturer() )
                .append( ",product_type=" ).append( getProductType() )
                .append( ",webVersion =" ).append( ProductData.getInstance().getVersion() )
                .append( ",native_version=" ).append( VersionInfo.getInstance().getVersionName() ).toString();
    }

    /**
     * 获取唯一标识
     *
     * @return 唯一标识
     */
    public static String getDeviceId()
    {
        // Encrypts the cached IMEI, so it keeps the caching and fallback behaviour of getImei.
        return DESUtil.getInstance().encryptStr( getImei() );
    }
}
