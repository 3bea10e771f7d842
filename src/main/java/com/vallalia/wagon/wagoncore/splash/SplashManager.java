/*
 * Runs a splash screen as a chain of Handler messages: a debug phase, a program-start step, a
 * remote version check, then either a native app update or a zipped resource update, and finally a
 * web view launch. Each handler reacts to the message codes of one helper and passes control on by
 * creating the next helper with the next handler. The startedFlg field is checked by four of the
 * handlers, so once startWebView has run they ignore any late result. Timeouts are delayed
 * messages posted to the handler that waits for the result, and a real result removes them. A
 * local broadcast receiver closes the splash activity when the web view reports it has loaded or
 * an install is cancelled.
 */
package com.vallalia.wagon.wagoncore.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.vallalia.wagon.wagoncore.CustomerListener;
import com.vallalia.wagon.wagoncore.WagonManager;
import com.vallalia.wagon.wagoncore.WebViewActivity;
import com.vallalia.wagon.wagoncore.config.Model;
import com.vallalia.wagon.wagoncore.config.ModelEnum;
import com.vallalia.wagon.wagoncore.constants.Constants;
import com.vallalia.wagon.wagoncore.data.ProductData;
import com.vallalia.wagon.wagoncore.debug.DebugManager;
import com.vallalia.wagon.wagoncore.log.LogTool;
import com.vallalia.wagon.wagoncore.tool.GenerateRequestCode;
import com.vallalia.wagon.wagoncore.updater.AppManager;
import com.vallalia.wagon.wagoncore.updater.CheckVersionManager;
import com.vallalia.wagon.wagoncore.updater.UnzipManager;
import com.vallalia.wagon.wagoncore.updater.UpdateBean;
import com.vallalia.wagon.wagoncore.updater.ZipManager;
import com.vallalia.wagon.wagoncore.updater.ui.DownloadProgressDialog;

import java.io.File;

public class SplashManager {
    private Activity loadActivity = null;
    /**
     * Set only by startWebView. Once true, handler, checkVersionHandler, nativeDownloadHandler and
     * remoteZipHandler drop every message, so a late success or timeout cannot launch a second
     * screen.
     */
    private boolean startedFlg = false;
    private WagonManager wagonManager = WagonManager.getInstance();
    private AppManager appManager = null;
    private ZipManager zipManager = null;
    private Handler progressHandler = null;

    /**
     * Codes for the two timeout messages this class posts to itself. They are taken from
     * GenerateRequestCode when the class loads, not fixed here.
     */
    public static final int ON_CHECK_VERSION_TIMEOUT = GenerateRequestCode.getRequestCode();
    public static final int ON_DOWNLOAD_ZIP_TIMEOUT = GenerateRequestCode.getRequestCode();

    /**
     * First stage. DebugManager reports here, and so do ProgramStart and UnzipManager.
     * ON_DEBUG_END moves on to ProgramStart. Each of the other four codes starts the version
     * check.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (startedFlg) {
                return;
            }
            if (msg.what == DebugManager.ON_DEBUG_END) {
                LogTool.i("TEST", "DebugManager.ON_DEBUG_END");
                // ProgramStart is given this same handler, so its messages come back into this
                // method.
                new ProgramStart(handler);
            } else if (msg.what == ProgramStart.ON_READY || msg.what == UnzipManager.ON_UNZIP_SUCCESS
                    || msg.what == UnzipManager.ON_UNZIP_ERROR || msg.what == UnzipManager.ON_ZIP_NO_FOUND) {
                LogTool.i("TEST", "SplashMessage.MSG_PROGRESS_START");
                CheckVersionManager checkVersionManager = new CheckVersionManager(checkVersionHandler);
                String version = wagonManager.getVersionName();
                // In debug show model the debug update-info request is used. Both variants report
                // to checkVersionHandler with the installed version name.
                if (Model.getInstance().getShowModel() == ModelEnum.DEBUG_MODEL) {
                    checkVersionManager.requestDebugUpdateInfo(version);
                } else {
                    checkVersionManager.requestUpdateInfo(version);
                }
            }
        }
    };

    /**
     * The timeoutFlag field belongs to this handler alone. Once the 3-second timeout fires, it
     * blocks every later message, including a slow ON_SUCCESS.
     */
    private Handler checkVersionHandler = new Handler() {
        private boolean timeoutFlag = false;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogTool.i("TEST", "checkVersionHandler what:" + msg.what);
            if (startedFlg || timeoutFlag) {
                return;
            }
            int what = msg.what;
            if (what == CheckVersionManager.ON_START) {
                // The timer starts when the request reports ON_START. If neither an error nor
                // ON_SUCCESS removes it within 3000 ms, the timeout branch below opens the web
                // view.
                checkVersionHandler.sendEmptyMessageDelayed(ON_CHECK_VERSION_TIMEOUT, 3000);
            } else if (what == CheckVersionManager.ON_ERROR || what == CheckVersionManager.ON_UPDATEBEAN_ERROR) {
                checkVersionHandler.removeMessages(ON_CHECK_VERSION_TIMEOUT);
                startWebView();
            } else if (what == CheckVersionManager.ON_SUCCESS) {
                checkVersionHandler.removeMessages(ON_CHECK_VERSION_TIMEOUT);
                UpdateBean bean = CheckVersionManager.getUpdateBean();
                // The update bean decides between three paths. An already downloaded APK is
                // installed at once. A needed download asks the user first. Otherwise the check
                // falls through to the zipped resource update.
                appManager = new AppManager(nativeDownloadHandler, bean);
                if (appManager.hasDownloadApp()) {
                    appManager.installApp(loadActivity);
                } else if (appManager.isNeedDownload()) {
                    // Repeated before every dialog, because showing one on a finishing or missing
                    // activity is not possible.
                    if (isFinishingLoadingActivity()) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(loadActivity);
                    // Index 0 of the update message is used as the title and index 1 as the body.
                    String strings[] = appManager.getUpdateMsg();
                    builder.setTitle(strings[0]);
                    builder.setMessage(strings[1]);
                    // A forced update cannot be dismissed. Its only choices are to download or to
                    // finish the activity, so the web view is never reached that way. An optional
                    // update opens the web view on cancel, on back, or on the negative button.
                    if (appManager.isForceDownload()) {
                        builder.setCancelable(false);
                        builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                appManager.downloadApp(loadActivity);
                            }
                        }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                loadActivity.finish();
                            }
                        });
                    } else {
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                appManager.downloadApp(loadActivity);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startWebView();
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                startWebView();
                            }
                        });
                    }
                    builder.show();
                } else {
                    zipManager = new ZipManager(remoteZipHandler, bean);
                    // When a list of zip versions is available, the user picks one and its index
                    // goes to debugZipPreDownload. Otherwise the default pre-download runs with no
                    // dialog.
                    if (zipManager.hasZipVersionList()) {
                        if (isFinishingLoadingActivity()) {
                            return;
                        }
                        AlertDialog dlg = new AlertDialog.Builder(loadActivity)
                                .setItems(zipManager.getZipVersionList(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        zipManager.debugZipPreDownload(which);
                                    }
                                }).create();
                        dlg.setCancelable(false);
                        dlg.setTitle("请选择版本");
                        dlg.show();
                    } else {
                        zipManager.zipPreDownload();
                    }
                }
            } else if (what == ON_CHECK_VERSION_TIMEOUT) {
                timeoutFlag = true;
                startWebView();
            }
        }
    };

    /**
     * Shows and updates the native APK download. The progressDialog field keeps the dialog created
     * at ON_DOWNLOAD_START, so the later progress, success and error messages can reach it.
     */
    private Handler nativeDownloadHandler = new Handler() {

        private DownloadProgressDialog progressDialog = null;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (startedFlg) {
                return;
            }
            int what = msg.what;
            if (what == AppManager.ON_DOWNLOAD_ERROR) {
                // For a forced update a failed download closes the app. For an optional one it
                // falls back to the web view. The toast appears only if the progress dialog was
                // still showing.
                if (appManager.isForceDownload()) {
                    loadActivity.finish();
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        Toast.makeText(loadActivity, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                    startWebView();
                }
            } else if (what == AppManager.ON_DOWNLOAD_START) {
                if (isFinishingLoadingActivity()) {
                    return;
                }
                progressDialog = new DownloadProgressDialog(loadActivity);
                // Cancelling the progress dialog also stops the file download. It then follows the
                // same forced or optional rule as a download error.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        appManager.stopAppFileDownload();
                        progressDialog.dismiss();
                        if (appManager.isForceDownload()) {
                            loadActivity.finish();
                        } else {
                            startWebView();
                        }
                    }
                });
                progressDialog.show();
            } else if (what == AppManager.ON_DOWNLOAD_PROGRESS) {
                // Progress that arrives before the dialog exists or after it is dismissed is
                // dropped.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setProgressValue(msg.arg2, msg.arg1);
                }
            } else if (what == AppManager.ON_DOWNLOAD_SUCCESS) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The install is handed to AppManager with the splash activity. The
                // INSTALL_APK_ACTION broadcast handled below can later close the splash.
                appManager.installApp(loadActivity);
            }
        }
    };

    /**
     * Handles the zipped resource update. Start and progress events go to the progressHandler that
     * the caller supplied, so the caller's view draws the progress. A 10-second timeout is armed
     * at ON_DOWNLOAD_WIFI_START, and ON_ZIP_LATEST, ON_DOWNLOAD_ERROR and ON_DOWNLOAD_SUCCESS
     * cancel it.
     */
    private Handler remoteZipHandler = new Handler() {
        private boolean timeoutFlag = false;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (startedFlg) {
                return;
            }
            if (timeoutFlag) {
                return;
            }
            LogTool.i("TEST", "remoteZipHandler what:" + msg.what);
            int what = msg.what;
            if (what == ZipManager.ON_ZIP_LATEST) {
                remoteZipHandler.removeMessages(ON_DOWNLOAD_ZIP_TIMEOUT);
                startWebView();
            } else if (what == ZipManager.ON_CHECK_VERSION_ERROR) {
                startWebView();
            } else if (what == ZipManager.ON_DOWNLOAD_WIFI_START) {
                progressHandler.sendEmptyMessage(what);
                remoteZipHandler.sendEmptyMessageDelayed(ON_DOWNLOAD_ZIP_TIMEOUT, 10000);
            } else if (what == ZipManager.ON_DOWNLOAD_PROGRESS) {
                // A new Message is obtained from progressHandler because the incoming one is still
                // being dispatched by this handler and cannot be sent again. Only what, arg1 and
                // arg2 are copied.
                Message m = progressHandler.obtainMessage();
                m.arg1 = msg.arg1;
                m.arg2 = msg.arg2;
                m.what = what;
                progressHandler.sendMessage(m);
            } else if (what == ZipManager.ON_DOWNLOAD_ERROR) {
                remoteZipHandler.removeMessages(ON_DOWNLOAD_ZIP_TIMEOUT);
                startWebView();
            } else if (what == ZipManager.ON_DOWNLOAD_SUCCESS) {
                remoteZipHandler.removeMessages(ON_DOWNLOAD_ZIP_TIMEOUT);
                // The downloaded zip arrives as the message object. Unzipping reports to
                // unzipHandler, which opens the web view on any outcome.
                File file = (File) msg.obj;
                LogTool.i("TEST", "File path:" + file.getAbsolutePath());
                UnzipManager unzipManager = new UnzipManager(unzipHandler);
                unzipManager.startUnzip(file);
            } else if (what == ON_DOWNLOAD_ZIP_TIMEOUT) {
                // The timeout stops the download and sets timeoutFlag first, so a success that was
                // already queued is ignored.
                ZipManager.stopDownloadZip();
                timeoutFlag = true;
                startWebView();
            } else if (what == ZipManager.ON_UNWIFI) {
                if (isFinishingLoadingActivity()) {
                    return;
                }
                // On a non-Wi-Fi network the message object carries an md5 string. It is handed
                // back to downloadZip only if the user confirms.
                final String md5 = (String) msg.obj;
                String[] strings = zipManager.getUpdateMessage();
                AlertDialog dlg = new AlertDialog.Builder(loadActivity).create();
                // Not cancelable, so the user must choose either cancel, which goes to the web
                // view, or upgrade.
                dlg.setCancelable(false);
                dlg.setTitle(strings[0]);
                dlg.setMessage(strings[1]);
                dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remoteZipHandler.removeMessages(ON_DOWNLOAD_ZIP_TIMEOUT);
                        startWebView();
                    }
                });
                dlg.setButton(DialogInterface.BUTTON_POSITIVE, "升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        zipManager.downloadZip(md5);
                    }
                });
                dlg.show();

            }
        }
    };

    /**
     * Runs after a zip download. It has no startedFlg check, and each of its three result codes
     * opens the web view.
     */
    private Handler unzipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == UnzipManager.ON_UNZIP_SUCCESS || what == UnzipManager.ON_UNZIP_ERROR
                    || what == UnzipManager.ON_ZIP_NO_FOUND) {
                startWebView();
            }
        }
    };

    /**
     * True when there is no activity or it is finishing. Dialogs, receiver registration and the
     * web view launch are all skipped in that case.
     */
    private boolean isFinishingLoadingActivity() {
        return loadActivity == null || loadActivity.isFinishing();
    }

    /**
     * Local broadcast action that closes the splash activity. The receiver matches it with
     * endsWith, so any action ending in this string also counts.
     */
    public static final String FINISH_ACTION = "com.vallalia.wagon.onWebViewActivityLoaded";

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.endsWith(FINISH_ACTION)) {
                // Unregistered before finish so the receiver does not outlive the activity. This
                // branch does not check whether the activity is already finishing.
                LocalBroadcastManager.getInstance(loadActivity).unregisterReceiver(receiver);
                loadActivity.finish();
                LogTool.i("TEST", "loadActivity.finish");
            } else if (action.endsWith(Constants.INSTALL_APK_ACTION)) {
                // Only RESULT_CANCELED (0) finishes the splash. A missing extra reads as -1 and
                // keeps it open.
                int resultCode = intent.getIntExtra("resultCode", -1);
                if (resultCode == Activity.RESULT_CANCELED) {
                    LocalBroadcastManager.getInstance(loadActivity).unregisterReceiver(receiver);
                    loadActivity.finish();
                }
            }
        }
    };

    /**
     * Construction starts the flow at once. DebugManager begins, and each tap on loadView is
     * counted by it. The receiver is registered only while the activity is alive, since it is
     * later unregistered through the same activity.
     */
    public SplashManager(Activity activity, View loadView, Handler progressHandler) {
        this.loadActivity = activity;
        this.progressHandler = progressHandler;
        final DebugManager mDebugManager = new DebugManager(activity, handler);
        mDebugManager.start();
        loadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDebugManager.clickIncrement();
            }
        });
        IntentFilter intentFilter = new IntentFilter(FINISH_ACTION);
        intentFilter.addAction(Constants.INSTALL_APK_ACTION);
        if (!isFinishingLoadingActivity()) {
            LocalBroadcastManager.getInstance(loadActivity).registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * The flag is set before the finishing check, so every flow stops even when nothing is
     * launched. A CustomerListener from WagonManager takes priority. Without one, WebViewActivity
     * opens with the product load URL in the "url" extra. The splash itself is closed later by the
     * FINISH_ACTION broadcast, not here.
     */
    private void startWebView() {
        startedFlg = true;
        if (!isFinishingLoadingActivity()) {
            CustomerListener listener = WagonManager.getInstance().getCustomerListener();
            if (listener != null) {
                listener.start(loadActivity);
            } else {
                String url = ProductData.getInstance().getLoadUrl();
                LogTool.i("TEST", "splash:startWebView:" + url);
                Intent intent = new Intent(loadActivity, WebViewActivity.class);
                intent.putExtra("url", url);
                loadActivity.startActivity(intent);
            }
        }
    }

}
