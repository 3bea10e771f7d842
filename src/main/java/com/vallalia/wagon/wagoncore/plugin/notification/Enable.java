/*
 * Lets JS turn on push notifications: it looks up the client id as the device token, replies to JS
 * with it, then enables SendMessage. Enabling flushes any notifications queued before this call to
 * JS. Enabling happens whether or not a token was found, and only after the reply has been sent.
 */
package com.vallalia.wagon.wagoncore.plugin.notification;

import android.text.TextUtils;

import com.vallalia.wagon.wagoncore.WagonManager;
import com.vallalia.wagon.wagoncore.data.ClientId;
import com.vallalia.wagon.wagoncore.log.LogTool;
import com.vallalia.wagon.wagoncore.plugin.Js2NativePlugin;
import com.vallalia.wagon.wagoncore.plugin.PluginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * native提供给js的接口，js通知native打开消息推送功能
 */

public class Enable implements Js2NativePlugin {

    private String callbackId;
    private PluginManager pluginManager = PluginManager.getInstance();
    /**
     * The id is stored first because getDeviceToken replies through it.
     */
    public void start(final JSONObject data, final String id) {

        this.callbackId = id;

        //获取deviceToken并回调
        getDeviceToken();

        //激活消息推送
        SendMessage.getInstance().notify(true);
    }

    private void getDeviceToken() {

        //获取deviceToken
        String deviceToken = ClientId.getClientId(WagonManager.getInstance().getContext());
        LogTool.d("Test", "getDeviceToken() deviceToken = " + deviceToken);

        // A null or empty token replies failure with code "1" but still carries the payload; with
        // a null token org.json's put removes the key, so the payload is an empty object.
        if(TextUtils.isEmpty(deviceToken)) {
            pluginManager.responseFail(callbackId,
                    "1",
                    "no deviceToken",
                    createJson(deviceToken));
        } else {
            //callback
            pluginManager.responseSuccess(callbackId, createJson(deviceToken));
        }
    }

    /**
     * JSONException is only logged, so an object is always returned.
     */
    private JSONObject createJson(String deviceToken) {

        JSONObject json = new JSONObject();
        try {
            json.put("deviceToken", deviceToken);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
