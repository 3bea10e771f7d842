/*
 * Stand-in for Crosswalk's XWalkView (a renderer, not rebuilt here): a plain android.webkit.WebView
 * that hands page loads to the UI and resource clients the way the app's code expects.
 */
package org.xwalk.core;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class XWalkView extends WebView {

    private XWalkUIClient uiClient;
    private XWalkResourceClient resourceClient;

    public XWalkView(Context context, Activity activity) {
        super(context);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                      final JsPromptResult result) {
                return uiClient.onJavascriptModalDialog(XWalkView.this,
                        XWalkUIClient.JavascriptMessageType.JAVASCRIPT_PROMPT, url, message, defaultValue,
                        new XWalkJavascriptResult() {
                            @Override
                            public void confirm() {
                                result.confirm();
                            }
                        });
            }
        });
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    /**
     * A javascript: URL runs as it is. A page load tells the UI client it started, shows what the
     * resource client answers for it or else loads the URL, then tells it the load finished.
     */
    public void load(String url, String content) {
        // content is ignored in this stub, whereas Crosswalk loads the page from content when it
        // is given and falls back to url only when it is not.
        if (url.startsWith("javascript:")) {
            loadUrl(url);
            return;
        }
        if (uiClient != null) {
            uiClient.onPageLoadStarted(this, url);
        }
        WebResourceResponse response = resourceClient == null ? null
                : resourceClient.shouldInterceptLoadRequest(this, url);
        if (response != null) {
            loadDataWithBaseURL(url, read(response.getData()), response.getMimeType(), response.getEncoding(), url);
        } else {
            loadUrl(url);
        }
        // The load is reported as FINISHED as soon as loadUrl returns, before the page has loaded,
        // whereas Crosswalk reports when the load actually stops.
        if (uiClient != null) {
            uiClient.onPageLoadStopped(this, url, XWalkUIClient.LoadStatus.FINISHED);
        }
    }

    private static String read(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return new XWalkNavigationHistory(this);
    }

    public void onDestroy() {
        destroy();
    }
}
