/*
 * Js2NativePlugin that asks a secondary WebView screen to go back. It answers JS with success at
 * once, then sends a local "backPress" broadcast addressed only to WebViewActivitySecond's
 * receiver action, so the root WebViewActivity never receives it.
 */
package com.vallalia.wagon.wagoncore.plugin.WebView;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.vallalia.wagon.wagoncore.WagonManager;
import com.vallalia.wagon.wagoncore.WebViewActivitySecond;
import com.vallalia.wagon.wagoncore.plugin.Js2NativePlugin;
import com.vallalia.wagon.wagoncore.plugin.PluginManager;

import org.json.JSONObject;

/**
 * 向非首个WebView界面的接收者发送一个backPress广播
 */
public class WebviewBack implements Js2NativePlugin{
    private String callBackId = null;
    @Override
    public void start(JSONObject params, String callBackId) {
        this.callBackId = callBackId;
        Activity currentActivity = WagonManager.getInstance().getCurrentActivity();
        Intent intent = new Intent();
        intent.putExtra("action", "backPress");
        intent.setAction(WebViewActivitySecond.RECEIVER_ACTION);
        // Params are ignored, and success is reported before the broadcast is sent, whether or not
        // any receiver handles it.
        PluginManager.getInstance().responseSuccess(callBackId, null);
        LocalBroadcastManager.getInstance(currentActivity).sendBroadcast(intent);
    }
}
