/*
 * Reuses WebViewActivity's screen setup but takes its param straight from the intent's "param"
 * extra and listens on its own broadcast action. It skips the root screen's splash, push and
 * network hooks. Every open screen of this class shares that action, so commands are filtered by
 * which screen is in front, and the page is told when a screen closes.
 */
package com.vallalia.wagon.wagoncore;

import android.content.Intent;

import com.vallalia.wagon.wagoncore.notify.NotifyJs;

/**
 * webview.open打开的界面：显示打开时给出的param，关闭时通知打开它的页面
 */
public class WebViewActivitySecond extends WebViewActivity {

    public static final String RECEIVER_ACTION = "com.vallalia.wagon.webViewActivitySecondReceiver";

    /**
     * Left empty, so no network receiver is registered and onDestroy skips unregistering one.
     */
    @Override
    protected void onWebViewCreated() {
    }

    @Override
    protected String getParam() {
        return getIntent().getStringExtra("param");
    }

    @Override
    protected String getReceiverAction() {
        return RECEIVER_ACTION;
    }

    /**
     * open and backPress are for the screen in front; restart closes every one.
     */
    @Override
    protected void onReceiverAction(String action, Intent intent) {
        // All second screens hear the same broadcast, so this check keeps "open" and "backPress"
        // to the front one while "restart" closes every one.
        boolean isFront = WagonManager.getInstance().getCurrentActivity() == this;
        if ("open".equals(action) && isFront) {
            super.onReceiverAction(action, intent);
        } else if ("backPress".equals(action) && isFront || "restart".equals(action)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent after super.onDestroy, so this screen's receivers are already gone when the page is
        // told.
        NotifyJs.webviewClosed("");
    }
}
