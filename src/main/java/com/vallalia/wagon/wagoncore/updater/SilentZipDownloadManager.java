/*
 * Runs a background check for update data and passes any result on, only on Wi-Fi and only while
 * ENABLE is true. startSilentZipDownload requests the update info. checkVersionHandler reacts to
 * ON_SUCCESS by calling zipPreDownload on a new ZipManager built with zipHandler and the shared
 * UpdateBean. zipHandler then renames the file reported with ZipManager.ON_DOWNLOAD_SUCCESS from
 * .temp to .zip.
 */
package com.vallalia.wagon.wagoncore.updater;

import android.os.Handler;
import android.os.Message;

import com.vallalia.wagon.wagoncore.WagonManager;
import com.vallalia.wagon.wagoncore.log.LogTool;
import com.vallalia.wagon.wagoncore.tool.NetworkUtil;

import java.io.File;

public class SilentZipDownloadManager {
    private static SilentZipDownloadManager silentZipDownloadManager = null;
    /**
     * Checked both before the request and inside each handler, so clearing it also drops events
     * that arrive later.
     */
    public static boolean ENABLE = true;


    private SilentZipDownloadManager() {

    }

    public static SilentZipDownloadManager getInstance() {
        if (silentZipDownloadManager == null) {
            silentZipDownloadManager = new SilentZipDownloadManager();
        }
        return silentZipDownloadManager;
    }

    public void startSilentZipDownload() {
        boolean isWifi = NetworkUtil.isWifi();
        if (isWifi && ENABLE) {
            CheckVersionManager cvm = new CheckVersionManager(checkVersionHandler);
            String version = WagonManager.getInstance().getVersionName();
            cvm.requestUpdateInfo(version);
        }
    }

    /**
     * This handler and zipHandler use the no-argument Handler constructor, so they bind to the
     * looper of the thread that first calls getInstance, and that thread needs a looper.
     */
    private Handler checkVersionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (ENABLE) {
                LogTool.i("TEST", "checkVersionHandler what:" + msg.what);
                if (msg.what == CheckVersionManager.ON_SUCCESS) {
                    UpdateBean updateBean = CheckVersionManager.getUpdateBean();
                    ZipManager zipManager = new ZipManager(zipHandler, updateBean);
                    zipManager.zipPreDownload();
                }
                super.handleMessage(msg);
            }
        }
    };

    private Handler zipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (ENABLE) {
                if (msg.what == ZipManager.ON_DOWNLOAD_SUCCESS) {
                    File file = (File) msg.obj;
                    File newFile = new File(file.getAbsolutePath().replace(".temp", ".zip"));
                    file.renameTo(newFile);
                }
                super.handleMessage(msg);
            }
        }
    };

}
