/*
 * Decides whether a package zip must be fetched, downloads it with resumable HTTP, and reports
 * every stage to a Handler as message codes. A caller builds it from an UpdateBean, then calls
 * zipPreDownload, or debugZipPreDownload with an index into the tails list. preDownload stores the
 * version and URL in fields that downloadZip later reads, so downloadZip must follow a preDownload
 * on the same instance. The client and the active RangeFileDownload are static, so only one
 * download runs across all instances, and onFinish frees the slot for a new one.
 */
package com.vallalia.wagon.wagoncore.updater;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.vallalia.wagon.wagoncore.tool.GenerateRequestCode;
import com.vallalia.wagon.wagoncore.tool.Md5Tool;
import com.vallalia.wagon.wagoncore.tool.NetworkUtil;
import com.vallalia.wagon.wagoncore.tool.PathTool;

import java.io.File;
import java.util.List;

import org.apache.http.Header;

/**
 * zip文件下载管理类
 * 
 * 
 */

public class ZipManager {
	/** 下载完成 */
	public static final int ON_DOWNLOAD_SUCCESS = GenerateRequestCode
			.getRequestCode();

	/** 已经下载过了 */
	public static final int ON_ZIP_LATEST = GenerateRequestCode
			.getRequestCode();

	/** 检查ZIP版本时出错 */
	public static final int ON_CHECK_VERSION_ERROR = GenerateRequestCode
			.getRequestCode();

	/** 无WIFI提示操作 */
	public static final int ON_UNWIFI = GenerateRequestCode.getRequestCode();

	// 下载警告
	/** 下载开始 - WIFI */
	public static final int ON_DOWNLOAD_WIFI_START = GenerateRequestCode
			.getRequestCode();

	/** 下载开始 - 非WIFI */
	public static final int ON_DOWNLOAD_MOBILE_NETWORK_START = GenerateRequestCode
			.getRequestCode();

	/** 下载进度 */
	public static final int ON_DOWNLOAD_PROGRESS = GenerateRequestCode
			.getRequestCode();

	/** 下载出错 */
	public static final int ON_DOWNLOAD_ERROR = GenerateRequestCode
			.getRequestCode();

	/** 客户端请求类（zip包下载） */
	private static AsyncHttpClient downloadZipClient = null;

	/** 分段请求处理 */
	private static RangeFileDownload rangeFileDownload = null;

	/** 消息消息的方法 */
	private Handler mHandler = null;

	/**
	 * 版本号升级等信息接口调用时获得的信息
	 */
	private UpdateBean mUpdateBean = null;

	/** ZIP包的最新版本 */
	private String zipVersion = null;

	/** ZIP包的URL */
	private String zipDownLoadUrl = null;

	/** 升级Zip包的情报存在标志 */
	private boolean updateBeanNotNullFlg = false;

	/**
	 * 构造方法
	 * 
	 * @param handler
	 * @param updateBean
	 */
	public ZipManager(Handler handler, UpdateBean updateBean) {
		mHandler = handler;
		mUpdateBean = updateBean;

		if (handler == null) {

			mHandler = new Handler();
		}

		// The flag is computed once here; later changes to the bean's data reference are not seen
		// by the checks that use it.
		updateBeanNotNullFlg = (mUpdateBean != null && mUpdateBean.data != null);
	}

	public boolean hasZipVersionList() {

		boolean ret = false;
		if (updateBeanNotNullFlg && mUpdateBean.data.tails != null
				&& mUpdateBean.data.tails.size() > 0) {
			ret = true;
		}

		return ret;
	}

	public String[] getZipVersionList() {
		String[] versionList = null;
		if (updateBeanNotNullFlg && mUpdateBean.data.tails != null) {
			// Returns null when there is no bean or tail list, and an empty array for an empty
			// list; entries keep the tails order, so index i matches debugZipPreDownload(i).
			versionList = new String[mUpdateBean.data.tails.size()];
			for (int i = 0; i < mUpdateBean.data.tails.size(); i++) {
				UpdateBean.Tail tail = mUpdateBean.data.tails.get(i);
				versionList[i] = tail.qAppVersion;
			}
		}
		return versionList;
	}

	public void zipPreDownload() {

		// A null URL makes isZipDownLoadNeeded fall back to the bean's qAppUri.
		String appZipUrl = null;
		String appZipMd5 = mUpdateBean.data.qAppMd5;
		String appZipVersion = mUpdateBean.data.qAppVersion;

		preDownload(appZipUrl, appZipMd5, appZipVersion);
	}

	public void debugZipPreDownload(int tailIndex) {
		String appZipUrl = null;
		String appZipMd5 = null;
		String appZipVersion = null;

		List<UpdateBean.Tail> tails = mUpdateBean.data.tails;
		appZipUrl = tails.get(tailIndex).qAppUri;
		appZipMd5 = tails.get(tailIndex).qAppMd5;
		appZipVersion = tails.get(tailIndex).qAppVersion;

		preDownload(appZipUrl, appZipMd5, appZipVersion);
	}

	private void preDownload(String mAppZipUrl, String mAppZipMd5,
			String mAppZipVersion) {

		// zipVersion must be set before downloadZip runs, since it names the .temp file. If
		// <version>.zip already exists, checkZipFile posts ON_DOWNLOAD_SUCCESS itself and nothing
		// else happens.
		zipVersion = mAppZipVersion;

		// 验证是否存在最新的Zip包
		if (!checkZipFile(mAppZipVersion)) {
			// Since an existing <version>.zip was ruled out above, this yields ON_ZIP_LATEST only
			// when the version is empty; otherwise a download is needed. The call also stores the
			// URL that downloadZip uses.
			boolean zipLateStatus = !isZipDownLoadNeeded(mAppZipUrl,
					mAppZipVersion);
			// 当前是最新版本
			if (zipLateStatus) {
				mHandler.sendEmptyMessage(ON_ZIP_LATEST);
			} else {
				// 根据当前网络连接是否为WIFI决定是否直接下载
				if (NetworkUtil.isWifi()) {
					downloadZip(mAppZipMd5);
				} else {
					// Off Wi-Fi the download is not started; the MD5 travels in obj so the
					// receiver can confirm and then call downloadZip with it.
					Message msg = mHandler.obtainMessage();
					msg.what = ON_UNWIFI;
					// 将MD5保存
					msg.obj = mAppZipMd5;
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * 检查是否已经存在需要最新的Zip文件
	 * 
	 * @param checkVersion
	 */
	private boolean checkZipFile(String checkVersion) {
		File myFile = null;
		boolean ret = false;

		if (!TextUtils.isEmpty(checkVersion)) {

			String zipDir = PathTool.getInstance().getPath();
			String fileName = checkVersion + ".zip";
			myFile = new File(zipDir, fileName);
		}

		// An empty version leaves myFile null, so the result is false.
		if ((myFile != null) && myFile.exists()) {
			ret = true;
		}

		if (ret) {
			Message msg = mHandler.obtainMessage();
			msg.what = ON_DOWNLOAD_SUCCESS;
			msg.obj = myFile;
			mHandler.sendMessage(msg);

		}

		return ret;
	}

	/**
	 * 是否需要重新下载Zip
	 * 
	 * @return 不需要响应下载 ： false 需要响应下载：true
	 */
	private boolean isZipDownLoadNeeded(String zipUrl, String checkVersion) {

		String zipDir = PathTool.getInstance().getPath();
		String mZipDownLoadUrl = "";

		// 从更新信息表中取出下载ZIP包的URL
		if (updateBeanNotNullFlg) {
			// An explicit tail URL wins over the bean's default qAppUri; without a bean the URL
			// stays empty.
			mZipDownLoadUrl = (TextUtils.isEmpty(zipUrl)) ? mUpdateBean.data.qAppUri
					: zipUrl;
		}
		zipDownLoadUrl = mZipDownLoadUrl;

		// 已下载的Zip包不是最新的
		if (!TextUtils.isEmpty(checkVersion)) {

			String fileName = checkVersion + ".zip";
			File myFile = new File(zipDir, fileName);

			// 更新信息非空并且Zip包不是最近的或者
			// 在指定路径下没有对应的ZIP包
			if ((updateBeanNotNullFlg && !mUpdateBean.data.upToDate)
					|| (!myFile.exists())) {

				// A download is needed when the server says the package is not up to date or the
				// zip is absent; an empty version always means no download.
				return true;
			}

		}

		return false;
	}

	/**
	 * 取得ZIP的最新版本
	 */
	public void downloadZip(String appZipMd5) {

		String downloadUrl = zipDownLoadUrl;

		// 定位zip文件保存路径
		File zipFile = getDownloadingZipFile(zipVersion);
		// A null file means zipVersion is empty, which is reported as a version-check error.
		if (zipFile == null) {
			mHandler.sendEmptyMessage(ON_CHECK_VERSION_ERROR);
			return;
		}

		// A request already running for the same version is left alone and the call does nothing;
		// a request for a different version is stopped and replaced.
		if (rangeFileDownload != null) {

			// 不是同一个版本
			if (!zipVersion.equals(rangeFileDownload.getVersion())) {
				stopDownloadZip();

				rangeFileDownload = new RangeFileDownload(zipFile, zipVersion);
				rangeFileDownload.md5 = appZipMd5;
				downloadZipClient = new AsyncHttpClient();
				// get请求
				downloadZipClient.get(downloadUrl, rangeFileDownload);
			}
		} else {

			rangeFileDownload = new RangeFileDownload(zipFile, zipVersion);
			rangeFileDownload.md5 = appZipMd5;
			downloadZipClient = new AsyncHttpClient();
			// get请求
			downloadZipClient.get(downloadUrl, rangeFileDownload);
		}

	}

	/**
	 * 取得下载ZIP的target File
	 * 
	 * @param downloadZipVersion
	 * @return
	 */
	private File getDownloadingZipFile(String downloadZipVersion) {
		File zipDir = null;

		if (!TextUtils.isEmpty(downloadZipVersion)) {

			String zipDirStr = PathTool.getInstance().getPath();
			// Downloads go to <version>.temp, e.g. 1.4.temp, and are renamed to 1.4.zip only in
			// onSuccess, so checkZipFile never sees a partial file.
			String fileName = downloadZipVersion + ".temp";

			zipDir = new File(zipDirStr, fileName);
		}
		return zipDir;
	}

	/**
	 * 得到服务器推送的消息
	 * 
	 */
	public String[] getUpdateMessage() {
		String[] update = new String[2];
		String message = "";
		if (updateBeanNotNullFlg) {
			message = mUpdateBean.data.qAppMessage;
		}
		if (TextUtils.isEmpty(message)) {
			update[0] = "提示";
			update[1] = "发现新版本，是否升级？";
		} else {
			// The message splits at the first '|' into title and body, e.g. "Update|Fixes" gives
			// {"Update", "Fixes"}. Without '|' the title defaults to "提示", and an empty message
			// gets both default title and body.
			int index = message.indexOf("|");
			if (index == -1) {
				update[0] = "提示";
				update[1] = message;
			} else {
				update[0] = message.substring(0, index);
				update[1] = message.substring(index + 1);
			}
		}
		return update;
	}

	/**
	 * 中止Zip的下载
	 */
	public static void stopDownloadZip() {
		if (downloadZipClient != null) {

			// This stops the static client's worker threads, affecting whichever instance started
			// it.
			downloadZipClient.getThreadPool().shutdownNow();
		}
	}

	/**
	 * 
	 * ZIP 断点请求
	 * 
	 * 
	 */
	class RangeFileDownload extends RangeFileAsyncHttpResponseHandler {

		/**
		 * version identifies the request, so downloadZip can tell whether a running download
		 * matches the one requested.
		 */
		private String version = "";

		/** ZIP包的MD5 */
		private String md5 = "";

		/**
		 * 构造函数
		 * 
		 * @param file
		 */
		public RangeFileDownload(File file, String downloadVersion) {
			super(file);

			this.version = downloadVersion;
		}

		public String getVersion() {
			return version;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onStart() {
			// The start code tells the receiver whether the transfer is on Wi-Fi or mobile data,
			// checked when the request begins.
			super.onStart();

			// 说明是wifi状态
			if (NetworkUtil.isWifi()) {
				mHandler.sendEmptyMessage(ON_DOWNLOAD_WIFI_START);

			} else {
				mHandler.sendEmptyMessage(ON_DOWNLOAD_MOBILE_NETWORK_START);
			}
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			super.onProgress(bytesWritten, totalSize);

			Message msg = mHandler.obtainMessage();
			msg.what = ON_DOWNLOAD_PROGRESS;
			// arg1 carries bytes written and arg2 the total size, as reported by the library.
			msg.arg1 = bytesWritten;
			msg.arg2 = totalSize;
			mHandler.sendMessage(msg);
		}

		/*
		 * @see
		 * com.loopj.android.http.FileAsyncHttpResponseHandler#onFailure(int,
		 * org.apache.http.Header[], java.lang.Throwable, java.io.File)
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
			Message msg = mHandler.obtainMessage();
			msg.what = ON_DOWNLOAD_ERROR;
			msg.obj = throwable.getMessage();
			mHandler.sendMessage(msg);
		}

		/*
		 * @see
		 * com.loopj.android.http.FileAsyncHttpResponseHandler#onSuccess(int,
		 * org.apache.http.Header[], java.io.File)
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, File file) {

			// An empty md5 skips verification; otherwise the comparison ignores case, and a
			// mismatching file is deleted and reported as ON_DOWNLOAD_ERROR with a text message in
			// place of a Throwable message.
			if (!TextUtils.isEmpty(md5)) {
				String fileMd5 = new Md5Tool().getFileMD5String(file);
				if (!md5.equalsIgnoreCase(fileMd5)) {
					file.delete();
					Message errMsg = mHandler.obtainMessage();
					errMsg.what = ON_DOWNLOAD_ERROR;
					errMsg.obj = "MD5校验失败";
					mHandler.sendMessage(errMsg);
					return;
				}
			}

			Message msg = mHandler.obtainMessage();
			msg.what = ON_DOWNLOAD_SUCCESS;

			// Renaming .temp to .zip turns it into the file checkZipFile looks for; the message
			// carries the renamed File.
			File executeFile = new File(file.getAbsolutePath().replace(".temp",
					".zip"));
			file.renameTo(executeFile);

			msg.obj = executeFile;

			mHandler.sendMessage(msg);
		}

		/**
		 * 下载结束（成功或失败），同一版本可以再次下载
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			// The slot is cleared only if this handler is still current, so a finished, replaced
			// download does not clear its newer successor.
			if (rangeFileDownload == this) {
				rangeFileDownload = null;
			}
		}
	}
}
