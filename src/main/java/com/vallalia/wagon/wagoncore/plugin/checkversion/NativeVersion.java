/*
 * Answers a JS request for version information: it always reports a "current" block with the web
 * version, native version, device and system, and adds a "remote" block from an update check when
 * the request sets remoteFlag. start stores the callback id and flag, then checkVersion either
 * replies at once or asks CheckVersionManager for update info, passing mHandler. The reply then
 * arrives later through the Handler, which reads the same callbackId and remoteFlag fields to
 * build the success or failure response.
 */
package com.vallalia.wagon.wagoncore.plugin.checkversion;

import android.os.Handler;
import android.os.Message;

import com.vallalia.wagon.wagoncore.WagonManager;
import com.vallalia.wagon.wagoncore.config.ParseConfig;
import com.vallalia.wagon.wagoncore.data.ProductData;
import com.vallalia.wagon.wagoncore.plugin.Js2NativePlugin;
import com.vallalia.wagon.wagoncore.plugin.PluginManager;
import com.vallalia.wagon.wagoncore.tool.VersionInfo;
import com.vallalia.wagon.wagoncore.updater.CheckVersionManager;
import com.vallalia.wagon.wagoncore.updater.UpdateBean;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeVersion implements Js2NativePlugin {

    /**
     * Error code sent with every failure reply from this plugin.
     */
    private static final String FAILURE_CODE = "1";
    private String callbackId;
    CheckVersionManager checkVersionManager = null;
    private boolean remoteFlag = false;
    private PluginManager pluginMan = PluginManager.getInstance();

    /**
     * Receives CheckVersionManager's result messages; on success the update data is read from the
     * static getUpdateBean() rather than from msg.obj, while both error kinds reply with msg.obj
     * as the failure message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == CheckVersionManager.ON_SUCCESS) {
                pluginMan.responseSuccess(callbackId,
                        createJson(CheckVersionManager.getUpdateBean()));
            } else if (what == CheckVersionManager.ON_ERROR
                    || what == CheckVersionManager.ON_UPDATEBEAN_ERROR) {
                // Stays empty if msg.obj is not a String, because the failing cast is caught and
                // only logged; a null msg.obj gives a null message.
                String result = "";
                try {
                    result = (String)msg.obj;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pluginMan.responseFail(callbackId, FAILURE_CODE, result, new JSONObject());
            }
        }
    };

    /**
     * A missing "remoteFlag" key reads as false, but null data leaves the flag at its previous
     * value (false for a new instance).
     */
    public void start(final JSONObject data, final String id) {
        if (data != null) {
            this.remoteFlag = data.optBoolean("remoteFlag");
        }
        this.callbackId = id;
        checkVersion();
    }

    /**
     * Without the remote flag the reply is sent synchronously and contains only the "current"
     * block.
     */
    private void checkVersion() {
        if (remoteFlag) {
            checkVersionManager = new CheckVersionManager(mHandler);
            checkVersionManager.requestUpdateInfo(
                    WagonManager.getInstance().getVersionName()
            );
        } else {
            pluginMan.responseSuccess(callbackId, createJson(null));
        }
    }

    /**
     * The "remote" key appears only when remoteFlag is set, and is an empty object when the bean
     * or its data is null, e.g. remoteFlag false gives {"current":{...}}. Any JSONException
     * discards everything and returns null.
     */
    private JSONObject createJson(UpdateBean updateBean) {
        JSONObject json = null;
        try {
            json = new JSONObject();

            JSONObject currentObj = new JSONObject();
            currentObj.put("webVersion", ProductData.getInstance().getVersion());
            currentObj.put("nativeVersion", VersionInfo.getInstance().getVersionName());
            currentObj.put("device", ParseConfig.getInstance().getDevice());
            currentObj.put("system", "android");
            json.put("current", currentObj);

            if (remoteFlag) {
                JSONObject remoteObj = new JSONObject();
                if (updateBean != null && updateBean.data != null) {
                    UpdateBean.Data data = updateBean.data;
                    remoteObj.put("webVersion", data.qAppVersion);
                    remoteObj.put("webMessage", data.qAppMessage);
                    remoteObj.put("nativeVersion", data.nativeVersion);
                    remoteObj.put("nativeMessage", data.nativeMessage);
                    remoteObj.put("nativeForcedUpgrade", data.nativeForcedUpgrade);
                }
                json.put("remote", remoteObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }
}
