/*
 * Object exposed to page JavaScript. Each _js2android call hands its string to the Bridge, which
 * forwards it to the plugin manager.
 */
package com.vallalia.wagon.wagoncore.bridge;

import org.xwalk.core.JavascriptInterface;

//js调用java→
public class ExposedJsApi {
    private Bridge mBridge = null;

    public ExposedJsApi(Bridge bridge) {
        mBridge = bridge;
    }

    @JavascriptInterface
    public void _js2android(String callBackJson) {
        mBridge.setCallBackResult(callBackJson);
    }
}
