/*
 * Js2NativePlugin that asks the current WebView screen to open a new page. It checks the "url"
 * parameter, sends an open broadcast through PluginManager, and reports the result to JS under the
 * given callback id.
 */
package com.vallalia.wagon.wagoncore.plugin.WebView;

import android.text.TextUtils;

import com.vallalia.wagon.wagoncore.plugin.Js2NativePlugin;
import com.vallalia.wagon.wagoncore.plugin.PluginAction;
import com.vallalia.wagon.wagoncore.plugin.PluginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在当前界面打开一个新的WebView界面
 */
public class WebViewOpen implements Js2NativePlugin {
    private PluginManager pluginMan = PluginManager.getInstance();
    @Override
    public void start(JSONObject params, String callBackId) {
        // With null params nothing is broadcast and no response is sent, so the JS callback is
        // never answered.
        if (params != null) {
            try {
                // getString throws when "url" is missing, which gives error code "50"; a present
                // but empty url gives "60".
                String url = params.getString(WebViewPluginEnum.URl.getName());
                if (!TextUtils.isEmpty(url)) {
                    // Forwards the whole params JSON, including any bar options or title, not just
                    // the url.
                    pluginMan.broadcastIntent(PluginAction.WEBVIEW_OPEN_BY_URL, params.toString());
                    // Success is reported as soon as the broadcast is sent, before any page has
                    // opened.
                    pluginMan.responseSuccess(callBackId, null);
                } else {
                    pluginMan.responseFail(callBackId, "60", "URL is empty", null);
                }
            } catch (JSONException e) {
                pluginMan.responseFail(callBackId, "50", "Param Exception", null);
                e.printStackTrace();
            }

        }
    }
}
