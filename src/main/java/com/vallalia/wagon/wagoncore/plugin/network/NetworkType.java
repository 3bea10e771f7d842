/*
 * Replies to JS with the device's current network type, read from NetworkUtil through the app
 * context, as a string under the key "data".
 */
package com.vallalia.wagon.wagoncore.plugin.network;

import com.vallalia.wagon.wagoncore.WagonManager;
import com.vallalia.wagon.wagoncore.plugin.Js2NativePlugin;
import com.vallalia.wagon.wagoncore.plugin.PluginManager;
import com.vallalia.wagon.wagoncore.tool.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkType implements Js2NativePlugin {

    public void start(final JSONObject data, final String callbackId) {
        // String.valueOf turns whatever getNetworkType returns into text, so JS always receives a
        // string.
        String network = String.valueOf(NetworkUtil.getNetworkType(
                WagonManager.getInstance().getContext()));
        JSONObject packetData = new JSONObject();
        try {
            packetData.put("data", network);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Success is sent even if the put failed, in which case JS gets an empty object.
        PluginManager.getInstance().responseSuccess(callbackId,
                packetData);
    }
}
