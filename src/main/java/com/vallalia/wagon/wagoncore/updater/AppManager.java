/*
 * Decides from an UpdateBean whether a new app version should be offered, supplies its prompt
 * text, and fetches the package. downloadApp either opens a non-APK link in a viewer or streams
 * the APK into <version>.temp in PathTool's directory. AppFileDownloadHandler reports start,
 * progress, failure and success to the Handler and renames the finished file to <version>.apk,
 * which hasDownloadApp and installApp look for. Receivers tell events apart by comparing msg.what
 * with the ON_DOWNLOAD_* fields.
 */
package com.vallalia.wagon.wagoncore.updater;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.vallalia.wagon.wagoncore.WagonManager;
import com.vallalia.wagon.wagoncore.constants.Constants;
import com.vallalia.wagon.wagoncore.log.LogTool;
import com.vallalia.wagon.wagoncore.tool.GenerateRequestCode;
import com.vallalia.wagon.wagoncore.tool.PathTool;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;

public class AppManager {
    public final static int ON_DOWNLOAD_START = GenerateRequestCode.getRequestCode();
    public final static int ON_DOWNLOAD_ERROR = GenerateRequestCode.getRequestCode();
    public final static int ON_DOWNLOAD_SUCCESS = GenerateRequestCode.getRequestCode();
    public final static int ON_DOWNLOAD_PROGRESS = GenerateRequestCode.getRequestCode();
    private UpdateBean mUpdateBean = null;
    private AsyncHttpClient downloadClient = null;

    /**
     * Receives all download events. When none is passed, the constructor creates one on the
     * calling thread's looper.
     */
    private Handler mHandler = null;

    /**
     * Boxed so that null can mean "not yet computed"; isNeedDownload fills it once and then reuses
     * the value.
     */
    private Boolean needDownloadFlg = null;

    private boolean updateBeanNotNullFlg = false;

    public AppManager(Handler handler, UpdateBean updateBean) {
        mHandler = handler;
        mUpdateBean = updateBean;
        if (handler == null) {
            mHandler = new Handler();
        }
        // Computed once so that later methods can read mUpdateBean.data without repeating the null
        // checks.
        updateBeanNotNullFlg = (mUpdateBean != null && mUpdateBean.data != null);
    }

    private boolean checkDownloadFlg() {
        // A download is needed only when both a URI and a version are given and that version
        // differs, as a string, from the running version name. For example, "2.1" against "2.1.0"
        // still counts as different.
        return updateBeanNotNullFlg &&
                !TextUtils.isEmpty(mUpdateBean.data.nativeUri) &&
                !TextUtils.isEmpty(mUpdateBean.data.nativeVersion) &&
                !mUpdateBean.data.nativeVersion.equals(WagonManager.getInstance().getVersionName());
    }

    public boolean isNeedDownload() {
        if (needDownloadFlg == null) {
            needDownloadFlg = checkDownloadFlg();
        }
        return needDownloadFlg;
    }

    public boolean isForceDownload() {
        // The download is forced only when an update is needed and nativeForcedUpgrade is exactly
        // "1".
        return isNeedDownload() && updateBeanNotNullFlg && mUpdateBean.data.nativeForcedUpgrade.equals("1");
    }

    public String[] getUpdateMsg() {
        String[] result = new String[2];
        String msg = "";
        if (updateBeanNotNullFlg) {
            msg = mUpdateBean.data.nativeMessage;
        }
        if (TextUtils.isEmpty(msg)) {
            result[0] = "提示";
            result[1] = "发现新版本，是否升级？";
        } else {
            // The message splits at its first "|" into title and body. "New|Fix bugs" gives
            // ["New", "Fix bugs"], and "a|b|c" gives ["a", "b|c"]. Without a "|", a default title
            // is used and the whole text becomes the body.
            int index = msg.indexOf("|");
            if (index == -1) {
                result[0] = "提示";
                result[1] = msg;
            } else {
                result[0] = msg.substring(0, index);
                result[1] = msg.substring(index + 1);
            }
        }
        return result;
    }

    public void downloadApp(Activity activity) {
        String url = "";
        if (updateBeanNotNullFlg) {
            url = mUpdateBean.data.nativeUri;
        }

        if (!TextUtils.isEmpty(url)) {

            String targetWithoutGet = url.split("\\?")[0].split("#")[0];
            String file = targetWithoutGet.substring(targetWithoutGet.lastIndexOf("/") + 1);
            if (!file.substring(file.lastIndexOf(".") + 1).equalsIgnoreCase("apk")) {
                Intent intent_web = new Intent(Intent.ACTION_VIEW);
                intent_web.setData(Uri.parse(url));
                activity.startActivity(intent_web);
            } else {

                File downloadingFile = getDownloadingAppFile();
                // A null file means either no version was given or the name would resolve outside
                // the download directory. In both cases an error event is sent and no request
                // starts.
                if (downloadingFile == null) {
                    mHandler.sendEmptyMessage(ON_DOWNLOAD_ERROR);
                    return;
                }
                LogTool.i("TEST", "AppManager downloadApp file:" + downloadingFile.getAbsolutePath());

                // The client is kept in a field so that stopAppFileDownload can shut down its
                // threads.
                downloadClient = new AsyncHttpClient();
                AppFileDownloadHandler appHandler = new AppFileDownloadHandler(downloadingFile);
                downloadClient.get(url, appHandler);
            }
        } else {
            mHandler.sendEmptyMessage(ON_DOWNLOAD_ERROR);
        }
    }

    public boolean hasDownloadApp() {
        File file = getAppFile();
        return file != null && file.exists();
    }

    /**
     * Path of the completed download, <version>.apk in PathTool's directory; null when no version
     * is known.
     */
    private File getAppFile() {
        String version = "";
        if (updateBeanNotNullFlg) {
            version = mUpdateBean.data.nativeVersion;
        }
        File file;
        if (!TextUtils.isEmpty(version)) {
            String path = PathTool.getInstance().getPath();
            String fileName = version + ".apk";
            file = fileInDirectory(path, fileName);
        } else {
            file = null;
        }
        return file;
    }

    public void installApp(Activity activity) {
        File file = getAppFile();
        if (file == null) {
            return;
        }
        String fileStr = file.getAbsolutePath();
        int index = fileStr.lastIndexOf(".");
        String preFileStr = fileStr.substring(0, index);
        File newFile = new File(preFileStr + ".apk");
        file.renameTo(newFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(newFile),
                "application/vnd.android.package-archive");
        // Launches the package installer on the APK. The result comes back to the activity under
        // INSTALL_APK_REQUSET_CODE.
        activity.startActivityForResult(intent, Constants.INSTALL_APK_REQUSET_CODE);
    }

    private File getDownloadingAppFile() {
        String version = "";
        if (updateBeanNotNullFlg) {
            version = mUpdateBean.data.nativeVersion;
        }
        File file;
        if (!TextUtils.isEmpty(version)) {
            String path = PathTool.getInstance().getPath();
            String fileName = version + ".temp";
            file = fileInDirectory(path, fileName);
        } else {
            file = null;
        }
        return file;
    }

    /**
     * Returns the file only when its canonical parent equals the canonical directory. A name such
     * as "../x.apk" or "sub/x.apk" therefore yields null, and so does an IOException during
     * canonicalization.
     */
    private static File fileInDirectory(String path, String fileName) {
        File file = new File(path, fileName);
        try {
            File base = new File(path, ".").getCanonicalFile();
            File parent = file.getCanonicalFile().getParentFile();
            if (parent != null && parent.equals(base)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void stopAppFileDownload() {
        if (downloadClient != null) {
            // Asks the client's thread pool to interrupt its running tasks, which affects only the
            // download this instance started.
            downloadClient.getThreadPool().shutdownNow();
        }
    }

    class AppFileDownloadHandler extends FileAsyncHttpResponseHandler {

        public AppFileDownloadHandler(File file) {
            super(file);
        }

        @Override
        public void onStart() {
            super.onStart();
            Message msg = mHandler.obtainMessage();
            msg.what = ON_DOWNLOAD_START;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
            // Removes the partial .temp file, then reports the error with the throwable's message
            // in msg.obj.
            if (file != null) {
                file.delete();
            }
            Message msg = mHandler.obtainMessage();
            msg.what = ON_DOWNLOAD_ERROR;
            msg.obj = throwable.getMessage();
            mHandler.sendMessage(msg);
        }

        @Override
        public void onProgress(int current, int total) {
            super.onProgress(current, total);
            Message msg = mHandler.obtainMessage();
            msg.what = ON_DOWNLOAD_PROGRESS;
            // The received and total amounts go in arg1 and arg2, so the receiver can compute
            // progress.
            msg.arg1 = current;
            msg.arg2 = total;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, File file) {
            Message msg = mHandler.obtainMessage();
            msg.what = ON_DOWNLOAD_SUCCESS;
            // Renames <version>.temp to <version>.apk so that hasDownloadApp and installApp find
            // it; the renamed File is passed in msg.obj.
            File newFile = new File(file.getAbsolutePath().replace(".temp", ".apk"));
            file.renameTo(newFile);
            msg.obj = newFile;
            mHandler.sendMessage(msg);
        }
    }
}
