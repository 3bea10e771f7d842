/*
 * Wraps one private SharedPreferences file, named when constructed, with string get and set plus a
 * clear that wipes every key in that file.
 */
package com.vallalia.wagon.wagoncore.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类
 */

public class SharedPreferencesTool {

	private Context mContext = null;
	private SharedPreferences sharedPreferences = null;

	public SharedPreferencesTool(Context context, String sharedPreferencesName) {
		mContext = context;
		sharedPreferences = mContext.getSharedPreferences(
				sharedPreferencesName, Context.MODE_PRIVATE);
	}

	/**
	 * 设置值
	 */
	public void setValue(String name, String value) {
		SharedPreferences.Editor editot = sharedPreferences.edit();
		editot.putString(name, value);
		// commit writes synchronously, so the value is stored by the time setValue returns. Its
		// boolean result is ignored.
		editot.commit();
	}

	/**
	 * 获取值
	 */
	public String getValue(String name) {
		// A missing key yields "" rather than null.
		return sharedPreferences.getString(name, "");
	}

	/**
	 * 清空该数据
	 */
	public void clear() {
		SharedPreferences.Editor editot = sharedPreferences.edit();
		editot.clear();
		editot.commit();
	}

}
