/*
 * Uploads one file as the multipart field "file", along with extra form fields, using a fresh
 * AsyncHttpClient. The outcome reaches the caller's Handler as an empty message carrying one of
 * three codes.
 */
package com.vallalia.wagon.wagoncore.tool;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.vallalia.wagon.wagoncore.log.LogTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import org.apache.http.Header;

public class UpLoadUtil {
	/**
	 * The codes come from GenerateRequestCode when the class loads, in declaration order. Handlers
	 * should compare what against these fields, not against fixed numbers.
	 */
	public final static int UPLOAD_SUCESS = GenerateRequestCode.getRequestCode();
	public final static int UPLOAD_ERROR = GenerateRequestCode.getRequestCode();
	public final static int UPLOAD_NO_FILE = GenerateRequestCode.getRequestCode();

	private static UpLoadUtil upLoadUtil = null;

	private UpLoadUtil() {

	}

	public static UpLoadUtil getInstance() {
		if (upLoadUtil == null) {
			upLoadUtil = new UpLoadUtil();
		}
		return upLoadUtil;
	}

	public void upLoadFile(String url, File file,
			final Map<String, String> params, final Handler handler) {
		AsyncHttpClient client = new AsyncHttpClient();

		// A missing or zero-length file is never posted. The handler gets UPLOAD_NO_FILE straight
		// away instead.
		if (file.exists() && file.length() > 0) {
			RequestParams requestParams = new RequestParams(params);
			try {
				requestParams.put("file", file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// The library's callbacks pass on only the outcome code. The status code and response
			// body are not forwarded to the handler.
			client.post(url, requestParams, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					LogTool.i("TEST","上传成功");
					handler.sendEmptyMessage(UPLOAD_SUCESS);

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					LogTool.i("TEST","上传失败");
					handler.sendEmptyMessage(UPLOAD_ERROR);
				}
			});

		} else {
			LogTool.i("TEST","文件不存在");
			handler.sendEmptyMessage(UPLOAD_NO_FILE);
		}

	}
}
