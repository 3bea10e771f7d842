/*
 * Process-wide singleton holding the app's shared configuration and state. startApplication stores
 * the context, parses the configuration and initialises plugins from it, sets up the crash handler
 * and starts the log upload service. It must run before getContext or getVersionName are used.
 * BaseActivity reads orientation, title mode and the silent download flag from here, updates the
 * current activity, and adds and removes itself in the activity set, which closeAllActivities
 * finishes. Lifecycle listeners registered here are called by BaseActivity.
 */
package com.vallalia.wagon.wagoncore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.vallalia.wagon.wagoncore.config.ParseConfig;
import com.vallalia.wagon.wagoncore.config.ScreenOrientationEnum;
import com.vallalia.wagon.wagoncore.config.TitleEnum;
import com.vallalia.wagon.wagoncore.data.ProductData;
import com.vallalia.wagon.wagoncore.log.CrashHandler;
import com.vallalia.wagon.wagoncore.plugin.PluginManager;
import com.vallalia.wagon.wagoncore.service.UpLoadLogService;
import com.vallalia.wagon.wagoncore.splash.SplashManager;
import com.vallalia.wagon.wagoncore.tool.PathTool;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class WagonManager {
	private static WagonManager wagonManager = null;
	
	
	/**
	 * Defaults used until a setter is called: portrait, with a title bar.
	 */
	private ScreenOrientationEnum mode = ScreenOrientationEnum.PORTRAIT;
	private TitleEnum titleMode = TitleEnum.HAS_TITLE;
	private boolean debug = false;
	
	private Activity currentActivity = null;
	
	private Context context;
	
	/**
	 * Checked by BaseActivity when the app returns to the foreground; true by default.
	 */
	private boolean isSilentDownloadZip = true;
	
	/**
	 * A HashSet, so registering the same listener twice keeps one entry.
	 */
	private Set<ActivityStatusListener> activityStatusListeners = new HashSet<ActivityStatusListener>();
	
	private Set<Activity> activities = new HashSet<Activity>();
	
	private WebViewStateListener webViewStateListener;
	
	private CustomerListener customerListener;
	
	private WagonManager(){
		
	}
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static WagonManager getInstance(){
		if(wagonManager == null){
			wagonManager = new WagonManager();
		}
		return wagonManager;
	}
	
	/**
	 * 启动应用
	 */
	public void startApplication(Context context,String base64String){
		// The context is stored first because startParseConfig and startCrashHandler read the
		// field.
		this.context = context;
		startParseConfig(base64String);
		startCrashHandler();
		
		startUploadLogService(context);
	}
	
	public Context getContext(){
		return context;
	}
	
	/**
	 * 启动抓取异常
	 */
	private void startCrashHandler(){
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(context);
		crashHandler.upLoad();
	}
	
	/**
	 * 启动解析配置数据
	 */
	private void startParseConfig(String base64String){
		ParseConfig parseConfig = ParseConfig.getInstance();
		parseConfig.init(context,base64String);
		// Plugins come from the parsed config, so parsing must finish first.
		PluginManager.getInstance().iniPlugin(parseConfig.getPlugins());
		
	}
	
	public void startLoadActivity(Activity loadActivity,View loadView, Handler handler){
		// The SplashManager instance is not kept here.
		new SplashManager(loadActivity, loadView, handler);
	}
	
	/**
	 * 设置屏幕方向
	 */
	public void setScreenOrientation(ScreenOrientationEnum mode){
		this.mode = mode;
	}
	
	
	public ScreenOrientationEnum getScreenOrientation(){
		return this.mode;
	}
	
	/**
	 * 设置标题
	 */
	public void setTitleMode(TitleEnum mode){
		this.titleMode = mode;
	}
	
	public TitleEnum getTitleMode(){
		return this.titleMode;
	}
	
	public void setDebug(boolean debug){
		this.debug = debug;
	}
	
	public boolean isDebug(){
		return this.debug;
	}
	
	/**
	 * 删除Log
	 */
	private void deleteLogFile(){
		File logFile = new File(PathTool.getInstance().getPath(), "log.txt");
		if(logFile.exists()){
			logFile.delete();
		}
	}
	
	public void setCurrentActivity(Activity currentActivity){
		this.currentActivity = currentActivity;
	}
	
	public Activity getCurrentActivity(){
		return currentActivity;
	}
	
	private void startUploadLogService(Context mContext){
		// The service is started with an explicit intent naming UpLoadLogService.
		Intent intent = new Intent(mContext,UpLoadLogService.class);
		mContext.startService(intent);
	}
	
	private String versionName;
	
	public String getVersionName(){
		// Cached after the first lookup; an empty name counts as not cached and is looked up
		// again.
		if(!TextUtils.isEmpty(versionName)){
			return versionName;
		}else{
			PackageManager manager = context.getPackageManager();
	       
	        PackageInfo info = null;
			try {
				info = manager.getPackageInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// If the package lookup fails, "0.0.0" is returned and cached.
			versionName = (info == null)?"0.0.0":info.versionName;
			return versionName;
		}
		
	}
	/**
	 * 是否静默下载资源包
	 */
	public boolean isSilentDownloadZip() {
		return isSilentDownloadZip;
	}
	/**
	 * 静默下载资源包
	 */
	public void setSilentDownloadZip(boolean isSilentDownloadZip) {
		this.isSilentDownloadZip = isSilentDownloadZip;
	}
	
	public String getLoadUrl(){
		return ProductData.getInstance().getLoadUrl();
	}
	
	public void registerActivityStatusListener(ActivityStatusListener activityStatusListener){
		this.activityStatusListeners.add(activityStatusListener);
	}
	
	public void unregisterActivityStatusListener(ActivityStatusListener activityStatusListener){
		this.activityStatusListeners.remove(activityStatusListener);
	}
	
	public void clearActivityStatusListeners(){
		this.activityStatusListeners.clear();
	}
	
	/**
	 * Returns the set itself, not a copy, and BaseActivity iterates it on every lifecycle
	 * callback.
	 */
	public Set<ActivityStatusListener> getActivityStatusListeners(){
		return activityStatusListeners;
	}
	
	public void setCustomerListener(CustomerListener customerListener){
		this.customerListener = customerListener;
	}
	
	public CustomerListener getCustomerListener(){
		return this.customerListener;
	}
	
	public void setWebViewStateListener(WebViewStateListener webViewStateListener){
		this.webViewStateListener = webViewStateListener;
	}
	
	public WebViewStateListener getWebViewStateListener(){
		return this.webViewStateListener;
	}
	
	/**
	 * 关闭所有Activity
	 */
	public void closeAllActivities(){
		if(activities != null){
			for (Activity activity : activities) {
				// Activities already finishing are skipped, and the set is emptied afterwards so
				// it holds no stale screens.
				if(activity != null && !activity.isFinishing()){
					activity.finish();
				}
			}
		}
		activities.clear();
	}
	
	/**
	 * Returns the same set BaseActivity keeps in its field, so both see each addition and removal.
	 */
	public Set<Activity> getActivities(){
		return activities;
	}
}
