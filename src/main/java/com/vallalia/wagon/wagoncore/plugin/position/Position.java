/*
 * Answers a position request named by a callback id. start stores the id and normalizes the
 * options. It then either replies at once from the last fix or starts the shared QunarLocation
 * client, with locationHandler as its receiver. The handler replies with a JSON position on
 * success or a fail reply on timeout, and stops the client either way, so the next request starts
 * a fresh one. Only one callback id is held, so a second request before the reply moves the answer
 * to the newer caller.
 */
package com.vallalia.wagon.wagoncore.plugin.position;

import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.vallalia.wagon.wagoncore.WagonManager;
import com.vallalia.wagon.wagoncore.log.LogTool;
import com.vallalia.wagon.wagoncore.plugin.Js2NativePlugin;
import com.vallalia.wagon.wagoncore.plugin.PluginManager;
import com.vallalia.wagon.wagoncore.tool.SpConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前地理位置
 * 
 */
public class Position implements Js2NativePlugin{

	/**
	 * Overwritten by each start; both replies in locationHandler and the cached reply use
	 * whichever id is current.
	 */
	private String callBackId = null;
	private QunarLocation qunarLocation = null;
    /**
     * Created without a looper argument, so messages run on the looper of the thread that
     * constructs this plugin.
     */
    Handler locationHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LogTool.i("TEST","msg:"+msg.what);
			if (msg.what == QunarLocation.Location_GPS_SUCCESS) {
				BDLocation location = qunarLocation.getLocation();
				// Only a fresh fix updates the saved time; a reply served from cache does not, so
				// the cache window counts from the last real fix.
				SpConfig.saveLong("location_time", System.currentTimeMillis());
				JSONObject data =  createPositionJsonData(location);
				PluginManager.getInstance().responseSuccess(callBackId, data);
				qunarLocation.stopLocation();  //成功获取位置信息后，stop，如果下次要获取，重新start
				LogTool.i("TEST","经度："+location.getLatitude()+"; 纬度："+location.getLongitude());
			} else if (msg.what == QunarLocation.MSG_TIME_OUT) {
				// createPositionJsonData returns null for a null location, so the fail reply
				// carries null data.
				JSONObject data =  createPositionJsonData(null);
				PluginManager.getInstance().responseFail(callBackId,"1","location timeout",data);
				qunarLocation.stopLocation();  // 超时后stop，下次要获取重新start
			}
			super.handleMessage(msg);
		}
    };

	@Override
	public void start(JSONObject data, String callBackId) {
    	this.callBackId = callBackId;
		startLocation(data);
	}

    public void startLocation(JSONObject data) {
        if(data != null){
        	// A missing key gives false for enableHighAccuracy and 0 for the numbers, and zero is
        	// then treated as unset. Example: {"timeout":0} gives timeout 5000 and maximumAge
        	// 3000, while a negative timeout passes through and makes QunarLocation skip its
        	// timeout.
        	boolean enableHighAccuracy = data.optBoolean("enableHighAccuracy");
        	long timeout = data.optLong("timeout");
        	long maximumAge = data.optLong("maximumAge");
        	if(timeout == 0){
        		timeout = 5000;
        	}
        	if(maximumAge == 0){
        		maximumAge = 3000;
        	}
        	startLocation(enableHighAccuracy,timeout,maximumAge);
        }else{
        	// With no options high accuracy is on, unlike an options object without that key,
        	// where it is off.
        	startLocation(true,5000,3000);
        }
    }

    /**
     *    @param enableHighAccuracy	是否需要高精度的位置  高精度 GPS
     *    @param timeout			查询位置的超时时间, 缺省是5秒,单位毫秒
     *    @param maximumAge			可用于缓存的位置的最长存活时间(毫秒)	2次调用查询位置的时间间隔
     */
	private void startLocation(boolean enableHighAccuracy,long timeout,long maximumAge){
		qunarLocation = QunarLocation.getInstance();
		// Must come before startLocation below, which reads the mode and timeout set here.
		qunarLocation.setLocationParameters(enableHighAccuracy, timeout);
		qunarLocation.init(WagonManager.getInstance().getContext(),locationHandler);
		
		long locationTime = SpConfig.getLong("location_time");
		long curTime = System.currentTimeMillis();
		// Example: fix saved at t, next call at t+2000 with maximumAge 3000. The cached location
		// is returned at once and no client is started. A stored time of 0 or less, or no location
		// in memory (after a restart), never counts as cached.
		if(locationTime> 0 && curTime -locationTime <= maximumAge && qunarLocation.getLocation() != null){
			//缓存有效,可用缓存数据
			BDLocation  location = qunarLocation.getLocation();
			// The cached reply is sent before start returns, with no message through
			// locationHandler.
			JSONObject data = createPositionJsonData(location);
			PluginManager.getInstance().responseSuccess(callBackId,data);
		}else{
			//缓存无效
			qunarLocation.startLocation();
		}
	}

	/**
	 * Returns null for a null location or if a put throws. Otherwise it returns a timestamp plus a
	 * coords object whose accuracy is always the string "-", and altitudeAccuracy and heading are
	 * never filled.
	 */
	private JSONObject createPositionJsonData(BDLocation  location){
		try {
			JSONObject data = new JSONObject();
			if (null != location) {
				data.put(PositionEnum.TIMESTAPS.getName(),location.getTime());
				JSONObject coords = new JSONObject();
				coords.put(PositionEnum.LATITUDE.getName(),location.getLatitude());
				coords.put(PositionEnum.LONGITUDE.getName(),location.getLongitude());
				coords.put(PositionEnum.ALTITUDE.getName(),location.getAltitude());
				coords.put(PositionEnum.ACCURACY.getName(),"-");
				coords.put(PositionEnum.SPEED.getName(),location.getSpeed());
				data.put("coords",coords);
				LogTool.i("TEST","Location json:"+coords.toString());
				return data;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
