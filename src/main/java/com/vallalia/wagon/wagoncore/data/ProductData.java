/*
 * Singleton over the "Cache" preferences file that records a package's manifest, version, name,
 * current path and main page as strings, and builds a load URL from NetTool.Domain plus the stored
 * main page. Getters fall back to an empty string, except the version, which falls back to 0.0.0.
 * cleanVersion removes the stored version so the next read reports 0.0.0 again. The constructor
 * takes its Context from WagonManager, which must already be set.
 */
package com.vallalia.wagon.wagoncore.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.vallalia.wagon.wagoncore.WagonManager;
import com.vallalia.wagon.wagoncore.tool.NetTool;

/**
 * Zip包信息
 * 
 * 
 */

public class ProductData {

	private static ProductData zipInfoData = null;
	private SharedPreferences cachePreferences = null;

	public final static String ProjectDesc = "product.json";
	private static final String CachePreferencesName = "Cache";
	private static final String Manifest = "ZipManifest";
	private static final String Version = "ZipVersion";
	private static final String Name = "ZipName";
	private static final String CurrentPath = "ZipCurrentPath";
	private static final String MainPage = "ZipMainPage";

	private ProductData() {
		cachePreferences = WagonManager.getInstance().getContext()
				.getSharedPreferences(CachePreferencesName, Context.MODE_PRIVATE);
	}

	public static ProductData getInstance() {
		if (zipInfoData == null) {
			zipInfoData = new ProductData();
		}
		return zipInfoData;
	}

	public String getLoadUrl() {
		Uri uri = Uri.parse(NetTool.Domain);
		String final_url = "/" + getMainPage();
		int port = uri.getPort();
		return uri.getScheme() + "://" + uri.getHost()
				+ (port < 0 ? "" : ":" + port) + final_url;
	}

	public String getCurrentPath() {
		return cachePreferences.getString(CurrentPath, "");
	}

	public void setCurrentPath(String key) {
		cachePreferences.edit().putString(CurrentPath, key).commit();
	}

	public String getMainPage() {
		return cachePreferences.getString(MainPage, "");
	}

	public void setMainPage(String key) {
		cachePreferences.edit().putString(MainPage, key).commit();
	}

	public String getManifest() {
		return cachePreferences.getString(Manifest, "");
	}

	public void setManifest(String key) {
		cachePreferences.edit().putString(Manifest, key).commit();
	}

	public String getVersion() {
		// A default of 0.0.0 means a fresh install or a cleaned version reads as the lowest
		// version rather than an empty string.
		return cachePreferences.getString(Version, "0.0.0");
	}

	public void setVersion(String key) {
		cachePreferences.edit().putString(Version, key).commit();
	}

	/*
	 * 清除版本号
	 */
	public void cleanVersion() {
		cachePreferences.edit().remove(Version).commit();
	}

	public String getName() {
		return cachePreferences.getString(Name, "");
	}

	public void setName(String key) {
		cachePreferences.edit().putString(Name, key).commit();
	}

}
