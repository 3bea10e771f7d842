/*
 * Stores one client id string in a private preferences file through two static methods, so any
 * caller with a Context can read or replace it without holding an instance.
 */
package com.vallalia.wagon.wagoncore.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 客户端id保存
 * 
 */
public class ClientId {
	private static final String PREFERENCES_NAME = "ClientId";
	private static final String CLIENT_ID = "clientId";

	/**
	 * 获取推送id
	 * 
	 * @param context
	 * @return String
	 */
	public static String getClientId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// Returns an empty string, never null from this lookup, until setClientId has stored a
		// value.
		return preferences.getString(CLIENT_ID, "");
	}

	/**
	 * 设置推送id
	 * 
	 * @param context
	 * @param key
	 * @return void
	 */
	public static void setClientId(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread, so the value is persisted by the time
		// this returns.
		preferences.edit().putString(CLIENT_ID, key).commit();
	}

}
