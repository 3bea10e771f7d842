/*
 * Lazily created singleton that queues push message strings for JS. Messages added while sending
 * is disabled wait in the list. notify(true) flushes the queue and makes later additions send at
 * once. destory drops the singleton so the next getInstance starts empty and disabled.
 */
package com.vallalia.wagon.wagoncore.plugin.notification;

import com.vallalia.wagon.wagoncore.log.LogTool;
import com.vallalia.wagon.wagoncore.notify.NotifyJs;

import java.util.ArrayList;
import java.util.List;

public class SendMessage {

    private static SendMessage sendMessage = null;

    /**
     * Messages waiting to be delivered; send() empties it after delivery.
     */
    private List<String> list = new ArrayList<String>();

    //推送功能是否被激活
    private boolean sendNoficationEnable = false;

    private SendMessage() {
        list = new ArrayList<String>();
    }

    public static SendMessage getInstance()
    {
        if(sendMessage == null) {
            sendMessage = new SendMessage();
        }
        return sendMessage;
    }

    /**
     * The message is always queued first, so when sending is enabled it goes out together with
     * anything still pending.
     */
    public void addNotification(String msg) {
        list.add(msg);
        if(!sendNoficationEnable) {
            LogTool.i("TEST", "推送桥还未准备好");
        } else {
            send();
        }
    }

    /**
     * send the notification message
     */
    public void send() {
        //send each queued message to js, then clear the list
        for(int i=0; i<list.size(); i++) {
            LogTool.i("TEST", "发送给桥的推送消息：" + list.get(i));
            NotifyJs.notificationReceived(list.get(i));
        }
        list.clear();
    }

    /**
     * 是否发送通知
     */
    public void notify(boolean enable) {
        // Disabling only stops immediate sending; messages already queued stay until the next send
        // or clearData.
        this.sendNoficationEnable = enable;
        if(enable){
            send();
        }
    }

    public boolean getEnable() {
        return sendNoficationEnable;
    }

    /**
     * clear temp data
     */
    public void clearData() {
        if(list != null) {
            list.clear();
        }
    }

    /**
     * Only the static reference is cleared; a caller still holding the old instance keeps its
     * queue and flag.
     */
    public void destory() {

        sendMessage = null;
    }
}
