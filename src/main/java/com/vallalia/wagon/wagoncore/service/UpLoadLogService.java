/*
 * Android service that, while alive, calls UploadLogUtil.upLoadLogMessage every 30 seconds through
 * a Handler. onCreate schedules the first run 30 seconds later, each run reschedules itself after
 * uploading, and onDestroy removes the pending callback so the loop stops with the service.
 */
package com.vallalia.wagon.wagoncore.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.vallalia.wagon.wagoncore.log.LogTool;
import com.vallalia.wagon.wagoncore.tool.UploadLogUtil;

public class UpLoadLogService extends Service {
    private static final int DELAY_TIME = 30 * 1000;
    private Handler mHandler = new Handler();
    private UploadRunnable mRunnable = new UploadRunnable();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler.postDelayed(mRunnable, DELAY_TIME);
        LogTool.d("UpLoadLogService", "onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mRunnable);
        LogTool.d("UpLoadLogService", "onDestroy()");
    }

    class UploadRunnable implements Runnable {
        @Override
        public void run() {
            UploadLogUtil.upLoadLogMessage();
            mHandler.postDelayed(mRunnable, DELAY_TIME);
            LogTool.d("UpLoadLogService", "定时执行一次");
        }
    }
}
