/*
 * Stand-in for Crosswalk's XWalkNavigationHistory: the history of the web view under XWalkView.
 */
package org.xwalk.core;

import android.webkit.WebView;

public class XWalkNavigationHistory {

    public enum Direction {
        BACKWARD, FORWARD
    }

    private final WebView webView;

    XWalkNavigationHistory(WebView webView) {
        this.webView = webView;
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public boolean canGoForward() {
        return webView.canGoForward();
    }

    public void navigate(Direction direction, int steps) {
        for (int i = 0; i < steps; i++) {
            if (direction == Direction.BACKWARD) {
                webView.goBack();
            } else {
                webView.goForward();
            }
        }
    }
}
