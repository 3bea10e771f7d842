/*
 * Static entry points that forward native events to the JavaScript side through the shared
 * PluginManager, each tied to a fixed handler name. Only incoming notifications go to every
 * registered bridge; the other events go to the active bridge and return that call's callback id,
 * or null when no plugin is registered under that handler name.
 */
package com.vallalia.wagon.wagoncore.notify;

import com.vallalia.wagon.wagoncore.plugin.PluginManager;

/**
 * 向js推送事件
 */
public class NotifyJs {
    /**
     * Fetched once when this class initializes, so it may be the first getInstance call, which
     * also creates the manager's Handler on the current thread.
     */
    private static PluginManager pluginMan = PluginManager.getInstance();

    /**
     * 推送消息
     * @param eventData
     */
    public static void notificationReceived(String eventData) {
        pluginMan.notifyAllJs("notification.receive", eventData);
    }

    /**
     * 按下返回键回调
     * @param eventData
     * @return
     */
    public static String backEvent(String eventData) {
        return pluginMan.notifyJs("backbutton", eventData);
    }

    /**
     * 按下菜单建回调
     * @param eventData
     * @return
     */
    public static String menuEvent(String eventData) {
        return pluginMan.notifyJs("menubutton", eventData);
    }

    /**
     * webview关闭事件
     * @param eventData
     * @return
     */
    public static String webviewClosed(String eventData) {
        return pluginMan.notifyJs("webview.targetClosed", eventData);
    }

    /**
     * 网络变为在线
     * @param eventData
     * @return
     */
    public static String onLine(String eventData) {
        return pluginMan.notifyJs("network.online", eventData);
    }

    /**
     * 网络变为离线
     * @param eventData
     * @return
     */
    public static String offLine(String eventData) {
        return pluginMan.notifyJs("network.offline", eventData);
    }
}
