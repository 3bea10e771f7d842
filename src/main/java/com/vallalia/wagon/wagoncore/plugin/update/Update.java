/*
 * Runs a user-visible update. update chooses between installing an already downloaded package,
 * downloading a new one through AppManager, or downloading and unpacking a content zip through
 * ZipManager and UnzipManager. Each manager reports by messages to its handler, which shows a
 * progress dialog and ends the request through success or failure. Both end points set completeFlg
 * so later messages are ignored, dismiss the dialog and switch silent zip downloads back on. The
 * reply data is 0 when content was updated, 1 when it was already current and -1 on failure.
 */
package com.vallalia.wagon.wagoncore.plugin.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.vallalia.wagon.wagoncore.WagonManager;
import com.vallalia.wagon.wagoncore.data.ProductData;
import com.vallalia.wagon.wagoncore.plugin.Js2NativePlugin;
import com.vallalia.wagon.wagoncore.plugin.PluginAction;
import com.vallalia.wagon.wagoncore.plugin.PluginManager;
import com.vallalia.wagon.wagoncore.receiver.ConnectionChangeReceiver;
import com.vallalia.wagon.wagoncore.updater.AppManager;
import com.vallalia.wagon.wagoncore.updater.CheckVersionManager;
import com.vallalia.wagon.wagoncore.updater.SilentZipDownloadManager;
import com.vallalia.wagon.wagoncore.updater.UnzipManager;
import com.vallalia.wagon.wagoncore.updater.UpdateBean;
import com.vallalia.wagon.wagoncore.updater.ZipManager;
import com.vallalia.wagon.wagoncore.updater.ui.DownloadProgressDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Update implements Js2NativePlugin {

	/**
	 * Values sent as the data field of a success reply.
	 */
	private static final int UPDATED = 0;
	private static final int LATEST = 1;

	/**
	 * Error type codes for the fail reply; failure turns an empty type into 40 or 50.
	 */
	private static final String OTHER_ERROR = "50";
	private static final String NET_ERROR = "40";
	private static final String NATIVE_CANCEL = "60";
	private static final String ZIP_CANCEL = "61";

	private String callBackId = null;
	private Activity curActivity;
	/**
	 * Set by success and failure; every handler returns early once it is true.
	 */
	private boolean completeFlg = false;
	private PluginManager pluginMan = PluginManager.getInstance();

	private AppManager appManager = null;
	private ZipManager zipManager = null;
	private DownloadProgressDialog progressDialog = null;

	@Override
	public void start(JSONObject args, String callBackId) {
		this.callBackId = callBackId;
		update();
	}

	private void update() {
		curActivity = WagonManager.getInstance().getCurrentActivity();
		UpdateBean updateBean = CheckVersionManager.getUpdateBean();
		appManager = new AppManager(nativeDownloadHandler, updateBean);
		if (appManager.hasDownloadApp()) {// 如果已经有下载好的apk,直接升级
			appManager.installApp(curActivity);
		} else if (appManager.isNeedDownload()) {// 需要下载新的apk才继续后续工作
			appManager.downloadApp(curActivity);
		} else {// 不需要native升级,继续zip包升级
			// Turns off silent zip downloads while this request runs its own download; success and
			// failure turn them back on.
			SilentZipDownloadManager.ENABLE = false;
			zipManager = new ZipManager(remoteZipHandler, updateBean);
			zipManager.zipPreDownload();
		}
	}

	private void success(int data) {
		// The update has ended: its progress goes.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		completeFlg = true;
		SilentZipDownloadManager.ENABLE = true;
		pluginMan.responseSuccess(this.callBackId, createJson(data));
	}

	private void failure(String data,String type) {
        // The alert is shown on the activity read when update ran, before the fail reply is sent.
        AlertDialog.Builder builder = new AlertDialog.Builder(curActivity);
        final AlertDialog dlg = builder.create();
        dlg.setTitle("警告");
        dlg.setMessage("升级失败!");
        dlg.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
            }
        });
        dlg.show();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		completeFlg = true;
		SilentZipDownloadManager.ENABLE = true;
		// Example: failure("...", null) while ConnectionChangeReceiver reports no network gives
		// type "40"; with a network it gives "50". The cancel codes 60 and 61 are kept as passed.
		if(TextUtils.isEmpty(type)){
			if(!ConnectionChangeReceiver.isNetWorkAvailable){
				type = NET_ERROR;
			}else{
				type = OTHER_ERROR;
			}
		}
		if(TextUtils.isEmpty(data)){
			data = "Unknown exception";
		}
		pluginMan.responseFail(this.callBackId, type, data, createJson(-1));
	}

	private JSONObject createJson(int data) {
		JSONObject json = new JSONObject();
		try {
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	// 需要native升级
	private Handler nativeDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 如果升级已经确定结束,不响应此次消息
			if (completeFlg) {
				return;
			}
			// Shows a cancellable progress dialog. Cancelling stops the download, then finishes
			// the activity for a forced update, with no reply, or fails with code 60.
			if (msg.what == AppManager.ON_DOWNLOAD_START) {
				progressDialog = new DownloadProgressDialog(curActivity);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						appManager.stopAppFileDownload();
						progressDialog.dismiss();
						if(appManager.isForceDownload()){//强升用于关闭程序
							curActivity.finish();
						}else{
							failure("native下载被用户取消", NATIVE_CANCEL);
						}
					}
				});
				progressDialog.show();
			} else if (msg.what == AppManager.ON_DOWNLOAD_PROGRESS) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setProgressValue(msg.arg2, msg.arg1);
				}
			} else if (msg.what == AppManager.ON_DOWNLOAD_SUCCESS) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// A finished download goes straight to installation without calling success, so
				// completeFlg stays false.
				appManager.installApp(curActivity);
			} else if (msg.what == AppManager.ON_DOWNLOAD_ERROR) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				failure("AppManager.ON_DOWNLOAD_ERROR",null);
			}
		}
	};

	private Handler remoteZipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (completeFlg) {
				return;
			}
			if (msg.what == ZipManager.ON_UNWIFI) {
				// This message carries the version string in obj, and the handler continues the
				// download with it.
				String apkVersion = (String) msg.obj;
				zipManager.downloadZip(apkVersion);
			} else if (msg.what == ZipManager.ON_CHECK_VERSION_ERROR) {
				failure("ZipManager.ON_CHECK_VERSION_ERROR",null);
			} else if (msg.what == ZipManager.ON_DOWNLOAD_WIFI_START || msg.what == ZipManager.ON_DOWNLOAD_MOBILE_NETWORK_START) {
				// The progress branch below has no null check, so a start message must come first.
				progressDialog = new DownloadProgressDialog(curActivity);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						progressDialog.cancel();
						// Ends the request with the zip cancel code 61 after the dialog is
						// cancelled.
						failure("zip下载被用户取消",ZIP_CANCEL);
					}
				});
				progressDialog.show();
			} else if (msg.what == ZipManager.ON_DOWNLOAD_PROGRESS) {
				progressDialog.setProgressValue(msg.arg2, msg.arg1);
			} else if (msg.what == ZipManager.ON_DOWNLOAD_SUCCESS) {
				// The success message carries the downloaded file in obj; a fresh UnzipManager
				// unpacks it and reports to unzipHandler.
				File zipFile = (File) msg.obj;
				UnzipManager unzipMan = new UnzipManager(unzipHandler);
				unzipMan.startUnzip(zipFile);
			} else if (msg.what == ZipManager.ON_DOWNLOAD_ERROR) {
				failure("ZipManager.ON_DOWNLOAD_ERROR",null);
			} else if (msg.what == ZipManager.ON_ZIP_LATEST) {
				success(LATEST);
			}
		}
	};

	private Handler unzipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (completeFlg) {
				return;
			}
			if (msg.what == UnzipManager.ON_UNZIP_ERROR) {
				failure("UnzipManager.ON_UNZIP_ERROR",null);
			} else if (msg.what == UnzipManager.ON_ZIP_NO_FOUND) {
				failure("UnzipManager.ON_ZIP_NO_FOUND",null);
			} else if (msg.what == UnzipManager.ON_UNZIP_SUCCESS) {
				// success runs first, so the reply goes out before the broadcast asks the web view
				// to restart at the product load url.
				success(UPDATED);
				String url = ProductData.getInstance().getLoadUrl();
				pluginMan.broadcastIntent(PluginAction.WEBVIEW_RESTART, url);
			}
		}
	};

}
