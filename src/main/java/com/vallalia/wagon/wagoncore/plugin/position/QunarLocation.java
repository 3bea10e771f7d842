/*
 * Wraps one shared location client. init binds a context and a reply handler, and
 * setLocationParameters sets the mode and timeout. startLocation creates and starts a client and
 * posts a timeout runnable, and the listener stores each fix and sends a success code. A valid fix
 * removes the timeout but leaves the client running, so the receiver must call stopLocation after
 * either code. The last fix stays in memory for getLocation across requests.
 */
package com.vallalia.wagon.wagoncore.plugin.position;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.vallalia.wagon.wagoncore.log.LogTool;
import com.vallalia.wagon.wagoncore.tool.GenerateRequestCode;

public class QunarLocation {
	/**
	 * The what codes the reply handler compares; both are taken from GenerateRequestCode when the
	 * class loads.
	 */
	public static final int Location_GPS_SUCCESS = GenerateRequestCode.getRequestCode();
	public static final int MSG_TIME_OUT = GenerateRequestCode.getRequestCode();
	private static QunarLocation mLocation = null;
	private Context mContext = null;
	private Handler mHandler = null;
	private LocationManager locationManager = null;
	private BDLocation location;//定位信息
	private TimeOutRunnable mRunnable;
	private boolean enableHighAccuracy;
	private long timeout;

	private final String TAG = "QunarLocation";
	private QunarLocation(){
	}
	
	/**
	 * Lazy and unsynchronized; all callers share one client, one handler and one last location.
	 * Each init stops the previous client and timeout and replaces the handler, so only the latest
	 * caller gets messages.
	 */
	public static QunarLocation getInstance(){
		if(mLocation==null){
			mLocation=new QunarLocation();
		}
		return mLocation;
	}
	
	public void init(Context context,Handler handler){
		if(mHandler!=null){
			stopLocation();//停止上一次未完成的定位和它的超时
		}
		this.mContext=context;
		this.mHandler=handler;
		locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}
	
	public BDLocation getLocation(){
		return location;
	}
	
	/**
	 * Requires init to have set a handler, which is dereferenced even when no client runs; a
	 * second call only removes callbacks again, because the client is nulled after stopping.
	 */
	public void stopLocation(){
		if(locationClient!=null){
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
			locationClient = null;
		}
		mHandler.removeCallbacks(mRunnable);
	}

	public void setLocationParameters(boolean enableHighAccuracy,long timeout){
		this.enableHighAccuracy = enableHighAccuracy;
		this.timeout = timeout;
	}

	/**
	 * 开始获取位置
	 */
	public void startLocation(){
		// Each call builds a new client and listener over the fields, so an earlier client must be
		// stopped first, as init does.
		LocationClientOption option= new LocationClientOption();
		LogTool.i("TEST","enableHighAccuracy:"+enableHighAccuracy);
		if(enableHighAccuracy){
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式 高精度模式
		}else{
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		}
		option.setCoorType("bd09ll");//返回的定位结果坐标系
		locationClient = new LocationClient(mContext);
		locationClient.setLocOption(option);
		locationListener = new MyBDLocationListener();
		locationClient.registerLocationListener( locationListener );//注册监听函数
		locationClient.start();
		// A timeout of 0 or less, or no handler, leaves the client running with no timeout
		// message.
		if( mHandler == null | timeout <= 0){
			return;
		}
		mRunnable = new TimeOutRunnable();
		mHandler.postDelayed(mRunnable, timeout);
	}
	private LocationClient locationClient = null;
	private BDLocationListener locationListener = null;

	private class TimeOutRunnable implements Runnable {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(MSG_TIME_OUT);
		}
	}

	class MyBDLocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// Stored before the checks below, so a rejected fix still becomes what getLocation
			// returns.
			location = bdLocation;
			double locationError = 1E-30;
			// 坐标为接近0的正数时视为无效定位
			if( location.getLatitude() < locationError && location.getLatitude() > 0){
				return;
			}
			if( location.getLongitude() < locationError && location.getLongitude() > 0){
				return;
			}
			// Removes the pending timeout before reporting success.
			mHandler.removeCallbacks(mRunnable);
			mHandler.sendEmptyMessage(Location_GPS_SUCCESS);
		}

		@Override
		public void onReceivePoi(BDLocation bdLocation) {
		}
	}

}
