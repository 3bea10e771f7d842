/*
 * Moves a stored offline push message into the SendMessage queue, then deletes it from GetuiData
 * so the same message is not queued again on a later call.
 */
package com.vallalia.wagon.wagoncore.plugin.notification;

import android.text.TextUtils;

import com.vallalia.wagon.wagoncore.data.GetuiData;
import com.vallalia.wagon.wagoncore.log.LogTool;

/**
 * 将离线推送消息交给桥的推送消息功能
 */
public class NotificationManager {

    public static void addMessage() {
        String pushInfo = GetuiData.getInstance().getGetuiInfo();
        // A null or empty stored message means there is nothing pending and nothing is changed.
        if(!TextUtils.isEmpty(pushInfo)) {

            LogTool.i("TEST", "已经收到离线推送消息：" + pushInfo);
            //消息添加到桥的推送消息列表中
            SendMessage.getInstance().addNotification(pushInfo);
            GetuiData.getInstance().delGetuiInfo();
        }
    }
}
