package com.vallalia.wagon.wagoncore.plugin;

import org.json.JSONObject;

/**
 * js到Java的调用，调用该类相当于JS调用Java逻辑，最后可以向js返回数据
 */
public interface Js2NativePlugin {
    /**
     * 回调函数
     * @param params
     * @param callBackId  callback identify ，the return values should includes this id
     */
    void start(JSONObject params, String callBackId);
}
