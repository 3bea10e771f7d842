/*
 * Launch screen that hands itself, a debug text view and a progress handler to WagonManager to
 * start loading, then shows new-package download progress that comes back through that handler.
 * onCreate first drops a duplicate launcher start when the activity is not its task's root, so
 * nothing is set up in that case. Results of the APK-install request are passed on as a local
 * broadcast that carries the result code.
 */
package com.vallalia.hotel.pms;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallalia.wagon.wagoncore.BaseActivity;
import com.vallalia.wagon.wagoncore.WagonManager;
import com.vallalia.wagon.wagoncore.constants.Constants;
import com.vallalia.wagon.wagoncore.log.LogTool;
import com.vallalia.wagon.wagoncore.updater.ZipManager;

/**
 * @function 启动页面，通过WagonManager开始加载，并显示新包下载进度
 */
public class LoadActivity extends BaseActivity {

    /**
     * 获取新包下载进度显示的进度条
     */
    private ProgressBar progressBar = null;

    /**
     * 用于返回新包下载进度
     */
    private Handler progressHandler = new Handler() {
        // msg.what chooses the case; any other code only reaches the superclass handler.
        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            // 开始下载
            if(code == ZipManager.ON_DOWNLOAD_WIFI_START) {
                // progressBar is assigned in onCreate before the handler is given to WagonManager,
                // so it is set by the time messages arrive.
                progressBar.setVisibility(View.VISIBLE);
            } else if(code == ZipManager.ON_DOWNLOAD_PROGRESS) {
                // The maximum first, so that the progress isn't cut to the old maximum.
                progressBar.setMax(msg.arg2);
                // arg1 is the current amount and arg2 the total; for example, arg1 512 with arg2
                // 2048 fills a quarter of the bar.
                progressBar.setProgress(msg.arg1);
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 不是任务根且由桌面启动时直接结束，避免重复启动
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            // Both the launcher category and the MAIN action must match, so a start from any other
            // intent still shows this screen.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && action != null && action.equals(Intent.ACTION_MAIN)) {
                // Returning before setContentView means no second load is started.
                finish();
                return;
            }
        }

        setContentView(R.layout.load);
        LogTool.i("TEST", "LoadActivity");
        TextView debug = findViewById(R.id.debug);
        progressBar = findViewById(R.id.progressBar);
        // 开始加载
        WagonManager.getInstance().startLoadActivity(LoadActivity.this, debug, progressHandler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogTool.i("TEST", "requestCode:" + requestCode + "; resultCode:" + resultCode);
        // Other request codes are only logged.
        if (requestCode == Constants.INSTALL_APK_REQUSET_CODE) {
            Intent intent = new Intent(Constants.INSTALL_APK_ACTION);
            // Listeners for this action read the result under the key "resultCode".
            intent.putExtra("resultCode", resultCode);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LogTool.i("TEST", "LoadActivity --> onBackPressed");
    }

}
