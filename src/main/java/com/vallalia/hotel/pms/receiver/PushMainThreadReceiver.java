/*
 * Handles two broadcasts from the push side: payload data and the client id. Data is wrapped in
 * JSON with an activeFlag that tells whether the app is in the foreground. When SendMessage is
 * enabled and the app is in front, the payload goes straight to SendMessage. Otherwise it is
 * stored in GetuiData, and if the app is in the background it is also shown as a system
 * notification. That notification opens the current activity, or LoadActivity when there is none.
 * Client ids are stored through ClientId.
 */
package com.vallalia.hotel.pms.receiver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vallalia.hotel.pms.LoadActivity;
import com.vallalia.hotel.pms.R;
import com.vallalia.wagon.wagoncore.WagonManager;
import com.vallalia.wagon.wagoncore.constants.Constants;
import com.vallalia.wagon.wagoncore.data.ClientId;
import com.vallalia.wagon.wagoncore.data.GetuiData;
import com.vallalia.wagon.wagoncore.log.LogTool;
import com.vallalia.wagon.wagoncore.plugin.notification.SendMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMainThreadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("com.vallalia.wagon.push.data")) {
			String data = intent.getStringExtra("data");
			LogTool.i("TEST", "PushMainThreadReceiver:" + data);
			LogTool.i("TEST", "SendMessage.getInstance().getEnable():" + SendMessage.getInstance().getEnable());
			boolean flag = isApplicationBroughtToBackground(context);
			LogTool.i("TEST", "flag:" + flag);
			JSONObject message = new JSONObject();
			try {
				// activeFlag is the inverse of the background check, so true means the app is in
				// front.
				message.put("activeFlag", !flag);
				// If data is not valid JSON, the exception is caught and message carries only
				// activeFlag.
				JSONObject messageData = new JSONObject(data);
				message.put("data", messageData);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 如果进入了相关页面则直接发送，否则进行展示
			if(SendMessage.getInstance().getEnable() && !flag)
				SendMessage.getInstance().addNotification(message.toString());
			else {
				// This is reached when SendMessage is disabled or the app is in the background; a
				// foreground app with SendMessage disabled stores the payload without a
				// notification.
				GetuiData.getInstance().setGetuiInfo(message.toString());
				if(flag)
					showNotification(context, data);
			}
		} else if(intent.getAction().equals("com.vallalia.wagon.push.clientid")) {
			String cid = intent.getStringExtra("clientid");
			ClientId.setClientId(context, cid);
			LogTool.i("TEST", "PushMainThreadReceiver:" + cid);
		}
	}

	/**
	 * Returns true when this app's process is not in the foreground. The task list can't tell:
	 * it holds only this app's own tasks.
	 */
	private boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(process);
		// Any importance other than foreground, such as visible or service, counts as background.
		return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	/**
	 * 展示推送通知点击事件
	 * 
	 * @param context
	 * @param message
	 */
	public static void showNotification(Context context, String message) {
		// The title stays empty when the message is not JSON or has no "title" field, because
		// optString returns "" when the field is missing.
		String title = "";
		try {
			title = new JSONObject(message).optString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(context.getResources().getString(R.string.app_name)).setContentText(title)
                .setSmallIcon(R.drawable.qunar_icon);
        Activity activity = WagonManager.getInstance().getCurrentActivity();
        // With no current activity, the tap restarts from the launch screen.
        Class<?> c = null;
        if(activity == null)
        	c = LoadActivity.class;
        else c = activity.getClass();
        Intent intent = new Intent(context, c);
        // SINGLE_TOP lets an instance of that class already on top receive the intent instead of a
        // new copy being made.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(Constants.PUSH_ACTION, "push");
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, and its extras are replaced by the latest.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent); // 设置PendingIntent

        Notification notification = builder.getNotification();
        // Auto-cancel removes the notification when it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        long currentTime = System.currentTimeMillis();
        // The id is the low 32 bits of the current milliseconds, so each notification usually gets
        // its own entry; two posted in the same millisecond share an id, and the second replaces
        // the first.
        notificationManager.notify((int) currentTime, notification);
    }
}
