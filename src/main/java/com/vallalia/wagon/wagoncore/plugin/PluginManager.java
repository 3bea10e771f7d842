/*
 * Routes calls in both directions between native code and JavaScript pages. For native-to-JS
 * calls, notifyJs and notifyAllJs look up a PluginInfo by handler name, may create a
 * Native2JsPlugin by reflection and store it under a fresh id, then call JS through a Bridge.
 * invokePlugin matches a JS reply to that stored plugin by responseId, or creates a
 * Js2NativePlugin from a handlerName and runs its start on the Handler. Plugins answer through
 * responseSuccess or responseFail, which always write to the active bridge. iniPlugin must run
 * before any lookup, and setActiveBridgeAndWebView must run before anything that uses mBridge.
 */
package com.vallalia.wagon.wagoncore.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.vallalia.wagon.wagoncore.WagonManager;
import com.vallalia.wagon.wagoncore.WebViewActivity;
import com.vallalia.wagon.wagoncore.WebViewActivitySecond;
import com.vallalia.wagon.wagoncore.bridge.Bridge;
import com.vallalia.wagon.wagoncore.bridge.RequestEnum;
import com.vallalia.wagon.wagoncore.config.PluginInfo;
import com.vallalia.wagon.wagoncore.log.LogTool;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkView;

/**
 * 插件模块管理类
 */

@SuppressWarnings("ALL")
public class PluginManager {
    private static PluginManager pluginManager = null;
    /**
     * Lock object for the double-checked creation in getInstance.
     */
    private static Object object = new Object();
    /**
     * Created together with the singleton, so it binds to the Looper of the thread that first
     * calls getInstance; invokePlugin posts all plugin work to it.
     */
    private static Handler handler = null;
    /**
     * Replaced wholesale by iniPlugin; until then it is empty and every handler lookup returns
     * null.
     */
    private Map<String, PluginInfo> plugins = new HashMap<>();
    /**
     * 当前活跃窗体的JS交互对象
     */
    private Bridge mBridge = null;
    /**
     * Native2JsPlugins waiting for a JS reply, keyed by callback id; an entry leaves only when its
     * reply is handled in invokePlugin or through removeNative2JsPlugin.
     */
    private HashMap<String, Native2JsPlugin> native2JsPluginMap = new HashMap<>();
    /**
     * Every native-generated callback id starts with this prefix, followed by a random UUID.
     */
    private static final String ID_PREFIX = "native";
    /**
     * 已经注册的webview对应的bridge集合,主要用户分发事件的时候
     */
    private Set<Bridge> bridgeSet = new HashSet<Bridge>();
    /**
     * 最近启动的Js2NativePlugin，界面把onActivityResult交给它
     */
    private Js2NativePlugin startedPlugin = null;

    private PluginManager() {
    }

    /**
     * The handler is assigned only inside the lock, on the one call that creates the instance.
     */
    public static PluginManager getInstance() {
        if (pluginManager == null) {
            synchronized (object) {
                if (pluginManager == null) {
                    pluginManager = new PluginManager();
                    handler = new Handler();
                }
            }
        }
        return pluginManager;
    }

    /**
     * 表示activeBridge处于active状态，
     * @param activeBridge
     */
    public void setActiveBridgeAndWebView(Bridge activeBridge, XWalkView webView) {
        // Passing the already-active bridge does nothing. setWebview runs only when a bridge is
        // first added, so reactivating a known bridge does not rebind its webview.
        if (activeBridge != mBridge) {
            this.mBridge = activeBridge;
            //确保单一webview的bridge不会重复添加
            if (!bridgeSet.contains(activeBridge)) {
                bridgeSet.add(activeBridge);
                mBridge.setWebview(webView);
            }
        }
    }

    /**
     * This only stops notifyAllJs from reaching the bridge; mBridge is left as it is, so a removed
     * bridge that is still active still gets notifyJs calls and responses.
     */
    public void removeBridge(Bridge bridge) {
        if (bridgeSet.contains(bridge)) {
            bridgeSet.remove(bridge);
        }
    }

    /**
     * 初始化插件管理
     *
     * @param plugins
     */
    public void iniPlugin(Map<String, PluginInfo> plugins) {
        // Keeps the caller's map reference, so later changes the caller makes to that map are seen
        // by lookups here.
        this.plugins = plugins;
    }

    /**
     * 根据handlerName获取对应的插件类
     *
     * @param name
     * @return
     */
    public PluginInfo getPlugin(String name) {
        return plugins.get(name);
    }


    /**
     * 向当前活跃的Js发起调用，返回本次调用的callbackId，没有对应插件时返回null
     *
     * @param handlerName
     * @param data
     */
    public String notifyJs(String handlerName, String data) {
        // For example, notifyJs("backbutton", d) with a registered className yields "native" plus
        // a UUID, maps it to a new plugin instance, and sends (handlerName, id, d) to the active
        // bridge.
        PluginInfo pluginInfo = getPlugin(handlerName);
        if (pluginInfo != null) {
            String className = pluginInfo.getClassName();
            // An id is made even when no class is configured, so JS always gets one; it is mapped
            // only if the instance is created.
            String uuid = ID_PREFIX + UUID.randomUUID().toString();
            if (!TextUtils.isEmpty(className)) {
                try {
                    // Needs a no-argument constructor. If creation fails, only a stack trace is
                    // printed and JS is still called, but no plugin waits under that id, so a
                    // reply to it is dropped in invokePlugin.
                    Native2JsPlugin native2JsPlugin = (Native2JsPlugin) Class.forName(className).newInstance();
                    native2JsPluginMap.put(uuid, native2JsPlugin);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            mBridge.invokeJs(handlerName, uuid, data);
            return uuid;
        }
        return null;
    }

    /**
     * 向每一个已经注册的webviews都通知一次事件
     *
     * @param handlerName
     * @param data
     */
    public void notifyAllJs(String handlerName, String data) {
        PluginInfo pluginInfo = getPlugin(handlerName);
        if (pluginInfo != null) {
            String className = pluginInfo.getClassName();
            boolean createPlugin = !TextUtils.isEmpty(className);
            // Each bridge gets its own id and its own plugin instance, so replies are routed per
            // page; three bridges give three ids and up to three map entries.
            Iterator<Bridge> iterator = bridgeSet.iterator();
            while (iterator.hasNext()) {
                String uuid = ID_PREFIX + UUID.randomUUID().toString();
                if (createPlugin) {
                    try {
                        Native2JsPlugin native2JsPlugin = (Native2JsPlugin) Class.forName(className).newInstance();
                        native2JsPluginMap.put(uuid, native2JsPlugin);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                iterator.next().invokeJs(handlerName, uuid, data);
            }

        }
    }

    public Js2NativePlugin getStartedPlugin() {
        return startedPlugin;
    }

    public void removeNative2JsPlugin(String uuid) {
        native2JsPluginMap.remove(uuid);
    }

    /**
     * A null or empty id returns null without touching the map.
     */
    public Native2JsPlugin getNative2JsPlugin(String uuid) {
        if (!TextUtils.isEmpty(uuid))
            return native2JsPluginMap.get(uuid);
        else
            return null;
    }


    /**
     * 处理JS端发来的调用：带responseId的是对Native2JsPlugin的回应，带handlerName的是调用Js2NativePlugin
     *
     * @param json
     */
    public void invokePlugin(String json) {
        LogTool.i("TEST", "From JS ExposedJsApi Json:" + json);
        try {
            final JSONObject jsonObject = new JSONObject(json);
            // optString gives "" for a missing key, so the emptiness checks below choose the
            // branch; when both ids are present, responseId wins.
            final String responseId = jsonObject.optString(RequestEnum.RESPONSE_ID.getName());
            final String handlerName = jsonObject.optString(RequestEnum.HANDLER_NAME.getName());
            if (!TextUtils.isEmpty(responseId)) {
                // The lookup runs on the calling thread and receive runs on the Handler thread.
                // The entry is removed only when a plugin was found.
                final Native2JsPlugin plugin = native2JsPluginMap.get(responseId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (plugin != null) {
                            plugin.receive(jsonObject.optJSONObject("responseData"));
                            native2JsPluginMap.remove(responseId);
                        }
                    }
                });
            } else if (!TextUtils.isEmpty(handlerName)) {
                // The plugin class is created on the calling thread, and startedPlugin points to
                // it before its start runs on the Handler.
                PluginInfo pluginInfo = getPlugin(handlerName);
                String className = pluginInfo.getClassName();
                final Js2NativePlugin plugin = (Js2NativePlugin) (Class.forName(className).newInstance());
                startedPlugin = plugin;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback id passed here is the one the plugin must give to
                        // responseSuccess or responseFail.
                        plugin.start(jsonObject.optJSONObject(RequestEnum.CALLBACK_DATA.getName()), jsonObject.optString(RequestEnum.CALLBACK_ID.getName()));
                    }
                });

            }
        } catch (Exception e) {
            // Bad JSON, an unknown handler and reflection errors all end here with only a stack
            // trace, and JS gets no reply.
            e.printStackTrace();
        }
    }

    /**
     * 统一响应JS的事件
     *
     * @param id
     */
    public void responseSuccess(String id, JSONObject data) {
        // For example, responseSuccess("abc", null) sends
        // {"responseData":{"ret":true,"errcode":"","errmsg":""},"responseId":"abc"}; org.json
        // drops a key put with a null value, so "data" is absent.
        JSONObject jsonObject = new JSONObject();
        JSONObject responseData = new JSONObject();
        try {
            responseData.put("ret", true);
            responseData.put("errcode", "");
            responseData.put("errmsg", "");
            responseData.put("data", data);
            jsonObject.put("responseData", responseData);
            jsonObject.put("responseId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Goes to the currently active bridge, whichever page made the original call.
        mBridge.invokeJsString(jsonObject.toString());
    }


    /**
     * 统一响应JS的事件调用,当错误的时候返回错误
     *
     * @param id 当前返回的id的值，在JS端与之唯一对应
     */
    public void responseFail(String id, String errcode, String errmsg, JSONObject data) {
        JSONObject responseData = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            responseData.put("ret", false);
            responseData.put("errcode", errcode);
            responseData.put("errmsg", errmsg);
            responseData.put("data", data);
            jsonObject.put("responseData", responseData);
            jsonObject.put("responseId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mBridge.invokeJsString(jsonObject.toString());
    }

    /**
     * 发送广播
     *
     * @param action
     * @param data
     */
    public void broadcastIntent(String action, String data) {
        // Chooses the receiver by exact class-name match, so only WebViewActivity itself counts as
        // the root; any other current activity uses WebViewActivitySecond's action.
        Activity currentActivity = WagonManager.getInstance().getCurrentActivity();
        if (currentActivity != null && !TextUtils.isEmpty(action)) {
            Intent intent = null;
            boolean isRootWebViewActivity = currentActivity.getClass().getName().equals(WebViewActivity.class.getName());
            String receiverAction = "";
            if (isRootWebViewActivity) {
                receiverAction = WebViewActivity.RECEIVER_ACTION;
            } else {
                receiverAction = WebViewActivitySecond.RECEIVER_ACTION;
            }
            LogTool.i("TEST", "broadcastIntent:" + action + " data:" + data + " flg:" + isRootWebViewActivity);
            // Actions other than open and restart are ignored without any message.
            if (action.equals(PluginAction.WEBVIEW_OPEN_BY_URL)) {
                intent = new Intent();
                intent.putExtra("action", "open");
                // The raw data string is passed on unchanged under "data", while restart uses the
                // "url" key.
                intent.putExtra("data", data);
                intent.setAction(receiverAction);
                LocalBroadcastManager.getInstance(currentActivity).sendBroadcast(intent);
            } else if (action.equals(PluginAction.WEBVIEW_RESTART)) {
                intent = new Intent();
                //1.先发送一个广播用于在本地界面中,finish到只剩下第一个一个界面
                intent.putExtra("action", "restart");
                intent.putExtra("url", data);
                intent.setAction(receiverAction);
                LocalBroadcastManager.getInstance(currentActivity).sendBroadcast(intent);
                //2。同时如果当前Activity不是第一个界面，就将其finish，使之可以重新使用Intent打开一个新的界面
                if (!isRootWebViewActivity) {
                    // The order is: broadcast to the current receiver, finish this activity, then
                    // send a copy with the same extras to the root activity's action so the root
                    // loads the URL.
                    currentActivity.finish();
                    //3.第一个界面加载url
                    LocalBroadcastManager.getInstance(currentActivity).sendBroadcast(
                            new Intent(intent).setAction(WebViewActivity.RECEIVER_ACTION));
                }
            }
        }
    }

}
