/*
 * Asks the version-check endpoint for update data and reports the outcome to a Handler.
 * requestUpdateInfo and requestDebugUpdateInfo build the URL and start an asynchronous GET.
 * UpdateInfoHttpResponse then posts ON_START, followed by ON_ERROR, ON_UPDATEBEAN_ERROR or
 * ON_SUCCESS. A successfully parsed reply is kept in a static field, so getUpdateBean returns the
 * latest parsed result from any instance.
 */
package com.vallalia.wagon.wagoncore.updater;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.vallalia.wagon.wagoncore.config.ParseConfig;
import com.vallalia.wagon.wagoncore.data.ProductData;
import com.vallalia.wagon.wagoncore.log.LogTool;
import com.vallalia.wagon.wagoncore.tool.GenerateRequestCode;
import com.vallalia.wagon.wagoncore.tool.NetTool;
import com.vallalia.wagon.wagoncore.tool.UploadLogUtil;

import org.apache.http.Header;

public class CheckVersionManager {
    public final static int ON_START = GenerateRequestCode.getRequestCode();
    public final static int ON_ERROR = GenerateRequestCode.getRequestCode();
    public final static int ON_SUCCESS = GenerateRequestCode.getRequestCode();
    public final static int ON_UPDATEBEAN_ERROR = GenerateRequestCode.getRequestCode();

    /**
     * Shared by all instances. It is null before any successful parse, and a failed parse leaves
     * the previous value in place.
     */
    private static UpdateBean mUpdateBean = null;

    private Handler mHandler = null;

    public CheckVersionManager(Handler handler) {
        mHandler = handler;
        if (handler == null) {
            mHandler = new Handler();
        }
    }

    public static UpdateBean getUpdateBean() {
        return mUpdateBean;
    }

    /**
     * 获取检查版本的Url
     *
     * @param version   当前版本号
     * @param debugFlag 调试标示
     * @return url
     */
    private String getUpdateUrl(String version, boolean debugFlag) {
        // For version "1.2.0" outside debug, this yields
        // CheckUrl?nv=1.2.0&device=<device>&system=android&v=<product version>. Debug mode sends
        // v=0.0.0 plus the tail parameter instead of the product version.
        String url = NetTool.CheckUrl;

        //add version param
        url = url + "?nv=" + version;
        url = url + "&device=" + ParseConfig.getInstance().getDevice();
        url = url + "&system=android";

        if (debugFlag) {
            //调试模式
            url = url + "&v=0.0.0&tail=" + NetTool.TAIL;
        } else {
            //v参数为当前应用的版本号
            url = url + "&v=" + ProductData.getInstance().getVersion();
        }
        return url;
    }

    private void requestByUrl(String url) {
        LogTool.i("TEST", "CheckVersionManager requestUpdateInfo url:" + url);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new UpdateInfoHttpResponse());
    }

    public void requestDebugUpdateInfo(String version) {
        String url = getUpdateUrl(version, true);
        requestByUrl(url);
    }

    public void requestUpdateInfo(String version) {
        String url = getUpdateUrl(version, false);
        requestByUrl(url);
    }

    protected class UpdateInfoHttpResponse extends TextHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
            mHandler.sendEmptyMessage(ON_START);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        /**
         * The raw response text goes in msg.obj and is also written to the error table, from which
         * UploadLogUtil sends it on a later upload.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Message message = mHandler.obtainMessage();
            message.what = ON_ERROR;
            message.obj = responseString;
            mHandler.sendMessage(message);
            LogTool.i("TEST", "reason:" + responseString);

            UploadLogUtil.saveErrorMessage("检测版本失败", responseString);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            LogTool.i("TEST", "CheckVersionManager updateBean:" + responseString);
            try {
                // Parsing happens before ON_SUCCESS is sent, so a receiver of ON_SUCCESS can read
                // the new bean through getUpdateBean. If parsing throws, ON_UPDATEBEAN_ERROR is
                // sent with the exception text instead, and the bean is left unchanged.
                mUpdateBean = JSON.parseObject(responseString, UpdateBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                Message errMsg = mHandler.obtainMessage();
                errMsg.what = ON_UPDATEBEAN_ERROR;
                errMsg.obj = e.toString();
                mHandler.sendMessage(errMsg);
                LogTool.i("TEST", "CheckVersionManager 获取升级数据异常");
                return;
            }

            Message msg = mHandler.obtainMessage();
            msg.what = ON_SUCCESS;
            // msg.obj carries the raw JSON text, not the parsed bean.
            msg.obj = responseString;
            mHandler.sendMessage(msg);
        }

    }
}
