package com.vallalia.wagon.wagoncore.plugin;

import org.json.JSONObject;

/**
 * Java插件到JS调用的监听
 */
public interface CallbackListener {
    /**
     * 当有返回值时会调用该方法
     * @param data
     */
    public void update(JSONObject data);
}
