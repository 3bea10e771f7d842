/*
 * Registered by the root web screen for connectivity broadcasts. Each broadcast re-reads the
 * active network instead of trusting the intent's extras, stores the answer in a static flag that
 * starts true, and hands it to WebViewBase. The page then gets its online or offline event.
 */
package com.vallalia.wagon.wagoncore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vallalia.wagon.wagoncore.WebViewBase;
import com.vallalia.wagon.wagoncore.notify.NotifyJs;
import com.vallalia.wagon.wagoncore.tool.NetworkUtil;

/**
 * 网络变化：记录网络状态，告知WebViewBase和页面
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    public static boolean isNetWorkAvailable = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        isNetWorkAvailable = NetworkUtil.isConnected();
        WebViewBase.getInstance().setNetWorkStatue(isNetWorkAvailable);
        if (isNetWorkAvailable) {
            NotifyJs.onLine("");
        } else {
            NotifyJs.offLine("");
        }
    }
}
