/*
 * Single-method hook taking an activity, stored and returned by WagonManager.
 */
package com.vallalia.wagon.wagoncore;

import android.app.Activity;

public interface CustomerListener {
	public void start(Activity activity);//用于启动一些其他的业务
}
