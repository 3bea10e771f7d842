/*
 * Base activity that screens extend to share lifecycle handling. Each instance joins
 * WagonManager's activity set and becomes its current activity, then applies the configured
 * orientation and title mode. It passes every lifecycle callback on to the registered
 * ActivityStatusListeners after its own work. It records in onStop whether the app left the
 * foreground, and on the next onResume restarts the silent zip download if that is enabled. Baidu
 * StatService is told of each resume and pause.
 */
package com.vallalia.wagon.wagoncore;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.baidu.mobstat.StatService;
import com.vallalia.wagon.wagoncore.config.ScreenOrientationEnum;
import com.vallalia.wagon.wagoncore.config.TitleEnum;
import com.vallalia.wagon.wagoncore.log.LogTool;
import com.vallalia.wagon.wagoncore.tool.NetworkUtil;
import com.vallalia.wagon.wagoncore.updater.SilentZipDownloadManager;

import java.util.Set;

public class BaseActivity extends Activity {
	
	private WagonManager wagonManager = WagonManager.getInstance();
	
	/**
	 * Starts true so the first onResume after creation never restarts the download.
	 */
	private boolean isFront = true;
	
	private SilentZipDownloadManager silentZipDownloadManager = SilentZipDownloadManager.getInstance();
	/**
	 * This is the same set instance WagonManager holds, so closeAllActivities reaches every screen
	 * added here; a screen leaves it when destroyed.
	 */
	private Set<Activity> activities = WagonManager.getInstance().getActivities();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
        wagonManager.setCurrentActivity(this);

        // Only PORTRAIT and LANDSCAPE force an orientation; any other value leaves the requested
        // orientation unchanged.
        if(wagonManager.getScreenOrientation()==ScreenOrientationEnum.PORTRAIT){
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else if(wagonManager.getScreenOrientation()==ScreenOrientationEnum.LANDSCAPE){
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        
        // Window features must be requested before content is added, so subclasses should set
        // their content view only after calling super.onCreate.
        if(TitleEnum.NO_TITLE == wagonManager.getTitleMode()){
        	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        
        // The network state is pushed to WebViewBase on every screen creation.
        WebViewBase.getInstance().setNetWorkStatue(NetworkUtil.isConnected());
        
        for(ActivityStatusListener activityStatusListener : WagonManager.getInstance().getActivityStatusListeners()){
        	// Null listeners are skipped, and because the set is a HashSet, listeners are called
        	// in no fixed order.
        	if(activityStatusListener!=null) activityStatusListener.onCreate(this);
        }
    }
    
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Set again on resume because returning from another screen would otherwise leave that
        // screen as current.
        wagonManager.setCurrentActivity(this);
        LogTool.d("BaseActivity", "onResume()");
        // isFront is false when the previous onStop found the app in the background. Coming back then
        // restarts the silent zip download.
        if(!isFront){
        	if(wagonManager.isSilentDownloadZip()){
        		LogTool.i("TEST","后台到前台");
            	silentZipDownloadManager.startSilentZipDownload();
        	}
        }
        // Recomputed here and in onStop from this process's importance.
        isFront = !isApplicationBroughtToBackground(this);
        
        for(ActivityStatusListener activityStatusListener : WagonManager.getInstance().getActivityStatusListeners()){
        	if(activityStatusListener!=null) activityStatusListener.onResume(this);
        }
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	StatService.onPause(this);
        
    	for(ActivityStatusListener activityStatusListener : WagonManager.getInstance().getActivityStatusListeners()){
        	if(activityStatusListener!=null) activityStatusListener.onPause(this);
        }
    }
    
    @Override
    protected void onStop(){
    	super.onStop();
    	// Example: the user presses Home, the process is no longer foreground, so isFront becomes
    	// false and the next onResume restarts the download. Switching to another screen of this
    	// app keeps the process foreground and isFront true.
    	isFront = !isApplicationBroughtToBackground(this);
    	
    	for(ActivityStatusListener activityStatusListener : WagonManager.getInstance().getActivityStatusListeners()){
        	if(activityStatusListener!=null) activityStatusListener.onStop(this);
        }
    }
    
    /**
     * Returns true when this app's process is not in the foreground. The task list can't tell:
     * it holds only this app's own tasks.
     */
    private boolean isApplicationBroughtToBackground(final Context context) {  
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills the info for the calling process.
        ActivityManager.getMyMemoryState(process);
        return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }  
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for(ActivityStatusListener activityStatusListener : WagonManager.getInstance().getActivityStatusListeners()){
            if(activityStatusListener!=null) activityStatusListener.onNewIntent(intent, this);
        }
    }

    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	// Removing the screen keeps closeAllActivities from calling finish on a destroyed
    	// activity.
    	activities.remove(this);
    	for(ActivityStatusListener activityStatusListener : WagonManager.getInstance().getActivityStatusListeners()){
        	if(activityStatusListener!=null) activityStatusListener.onDestroy(this);
        }
    }
    
}
