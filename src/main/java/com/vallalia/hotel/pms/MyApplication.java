/*
 * Process-wide startup that starts the WagonManager framework, initializes Getui push, turns
 * framework debug off, enables Baidu statistics and records an activation entry.
 */
package com.vallalia.hotel.pms;

import android.app.Application;

import com.baidu.mobstat.StatService;
import com.igexin.sdk.PushManager;
import com.vallalia.wagon.wagoncore.WagonManager;
import com.vallalia.wagon.wagoncore.tool.UploadLogUtil;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // 启动框架
        WagonManager.getInstance().startApplication(this, Base64String.BASE64_STRING);
        // 初始化个推
        try {
            // A push init failure is caught and printed, so startup continues.
            PushManager.getInstance().initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        WagonManager.getInstance().setDebug(false);

        // 百度统计 sdk初始化
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
        StatService.setOn(this, 1);

        // 加入激活日志
        UploadLogUtil.saveActivationMessage(String.valueOf(System.currentTimeMillis() / 1000));
    }
}
