package com.vallalia.wagon.wagoncore.plugin;

/**
 *说明JSPath文件夹下plug-ins.js中actionName 字段所对应的用户行为
 */
public class PluginAction {
    /**
     * 表示打开一个新的WebViewActicity, action会发送一个广播
     */
    public static final String WEBVIEW_OPEN_BY_URL = "webview.open";
    /**
     * 表示重启本WebViewActicity,会发送广播，重新加载URL为data这个地址
     */
    public static final String WEBVIEW_RESTART = "webview.restart";
}
