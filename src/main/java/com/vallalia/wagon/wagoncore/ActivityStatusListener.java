/*
 * Callback contract for activity lifecycle events, which BaseActivity forwards to each listener
 * registered with WagonManager.
 */
package com.vallalia.wagon.wagoncore;

import android.app.Activity;
import android.content.Intent;

public interface ActivityStatusListener {
	public void onCreate(Activity activity);
	public void onResume(Activity activity);
	public void onPause(Activity activity);
	public void onStop(Activity activity);
	public void onDestroy(Activity activity);
	public void onNewIntent(Intent intent,Activity activity);
}
