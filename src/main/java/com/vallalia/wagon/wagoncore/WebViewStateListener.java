package com.vallalia.wagon.wagoncore;

import org.xwalk.core.XWalkView;

/**
 * Receives WebViewBase's page-load and JavaScript dialog notifications, each with the XWalkView
 * involved.
 */
public interface WebViewStateListener {
    void onJavascriptModalDialog(XWalkView view);
    void onPageLoadStarted(XWalkView view);
    void onPageLoadStopped(XWalkView view);
}
