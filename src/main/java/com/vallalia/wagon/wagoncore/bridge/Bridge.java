/*
 * Connects Java to the JavaScript page in an XWalkView in both directions. Messages from the page
 * arrive through setCallBackResult and are passed to the PluginManager singleton. Outgoing calls
 * go through invokeJs, which builds a JSON message, and then invokeJsString, which turns it into a
 * javascript: URL and queues a load of it on the view. setWebview must be called before any
 * invoke, because the queued task reads mWebview only when it runs.
 */
package com.vallalia.wagon.wagoncore.bridge;

import android.os.Handler;
import android.text.TextUtils;

import com.vallalia.wagon.wagoncore.log.LogTool;
import com.vallalia.wagon.wagoncore.plugin.PluginManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkView;

public class Bridge {
    private InvokeJsApi mInvokeJsApi = null;
    private PluginManager mPluginManager = null;
    private XWalkView mWebview;
    /**
     * A Handler made with no arguments is bound to the looper of the thread that constructs
     * Bridge, so posted loads run on that thread.
     */
    private Handler handler = new Handler();

    public Bridge() {
        mInvokeJsApi = new InvokeJsApi();
        mPluginManager = PluginManager.getInstance();
    }

    //只供webview调用
    public void setCallBackResult(String callBackJson) {
        mPluginManager.invokePlugin(callBackJson);
    }

    public void setWebview(XWalkView xWalkView) {
        mWebview = xWalkView;
    }

    public void invokeJsString(String json) {
        final String url = mInvokeJsApi.getInvokeJsString(json);
        //在UI线程中加载
        handler.post(new Runnable() {
            public void run() {
                mWebview.load(url, null);
            }
        });
        // This logs before the load happens, because post only queues the task.
        LogTool.i("TEST", "webview loadUrl json  = " + json);
    }

    /**
     * An empty callBackId or result leaves its key out, and result must be the text of a JSON
     * object. For example, handler "scan", id "cb1" and result {"a":1} give an object with
     * callbackId "cb1", data {"a":1} and handlerName "scan".
     */
    public void invokeJs(String handlerName, String callBackId, String result) {
        JSONObject sendObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(callBackId)) {
                sendObject.put(RequestEnum.CALLBACK_ID.getName(), callBackId);
            }
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                sendObject.put(RequestEnum.CALLBACK_DATA.getName(), jsonObject);
            }
            // handlerName is added last, so if result fails to parse, the message is still sent
            // but without handlerName.
            sendObject.put(RequestEnum.HANDLER_NAME.getName(), handlerName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonString = sendObject.toString();
        invokeJsString(jsonString);
    }
}
