/*
 * Lazily created singleton that keeps one string under a fixed key in its own preferences file,
 * taking its Context from WagonManager. The constructor reads that context at once, so getInstance
 * needs WagonManager to already hold a context.
 */
package com.vallalia.wagon.wagoncore.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.vallalia.wagon.wagoncore.WagonManager;

/**
 * 个推数据
 * 
 */
public class GetuiData {
	private static GetuiData getuiData = null;
	private SharedPreferences preferences = null;
	private static final String PREFERENCES_NAME = "Getui";
	private static final String INFO = "info";

	/**
	 * 初始化
	 */
	private void init() {
		preferences = WagonManager.getInstance().getContext()
				.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	private GetuiData() {
		init();
	}

	/**
	 * Synchronized so two threads calling this at the same time still get one shared instance.
	 */
	public static synchronized GetuiData getInstance() {
		if (getuiData == null) {
			getuiData = new GetuiData();
		}
		return getuiData;
	}

	public void setGetuiInfo(String key) {
		preferences.edit().putString(INFO, key).commit();
	}

	public String getGetuiInfo() {
		return preferences.getString(INFO, "");
	}

	public void delGetuiInfo() {
		Editor editot = preferences.edit();
		// clear removes every key in the Getui file, not only the info entry; afterwards
		// getGetuiInfo returns an empty string.
		editot.clear();
		editot.commit();
	}
}
