package com.vallalia.wagon.wagoncore.plugin;

import org.json.JSONObject;

/**
 * Java到js的调用，调用该类相当于Java调用JS,会分发给对应的js模块，也可以接受JS通过该类向Java返回的信息
 */
public interface Native2JsPlugin {
    /**
     *
     * @param callbackListener
     * 设置回调监听，当调用该类会向js分发，JS的有返回值，本接口会接受JS的结果通知
     */
    void setCallbackListener(CallbackListener callbackListener);

    /**
     *
     * @param data
     * 接受来自JS返回的信息，
     */
    void receive(JSONObject data);
}
