/*
 * Shows a cancelable horizontal progress dialog whose bar and counter are in kilobytes; callers
 * pass raw byte counts to setProgressValue, which scales them down before setting them.
 */
package com.vallalia.wagon.wagoncore.updater.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DownloadProgressDialog extends ProgressDialog {

    public DownloadProgressDialog(Context context) {
        super(context);
        setTitle("提醒");
        setMessage("正在下载...");
        setProgressNumberFormat("%1d KB / %2d KB");
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setCancelable(true);
        setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel();
                    }
                });
    }

    /**
     * Both values are integer-divided by 1024, so 5,000 of 10,240 bytes shows as 4 KB / 10 KB, and
     * any count under 1024 bytes reads as 0.
     */
    public void setProgressValue(int max, int progress) {
        setMax(max / 1024);
        setProgress(progress / 1024);
    }
}
