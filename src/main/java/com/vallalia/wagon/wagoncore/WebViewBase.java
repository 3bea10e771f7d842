/*
 * Creates and configures Crosswalk XWalkView instances whose page JavaScript reaches native code
 * through a Bridge. init builds the view, attaches a resource client and a UI client, and on API
 * 17 and above exposes ExposedJsApi as window.WebViewJavascriptBridge. From each page-load start,
 * the UI client polls with a check script and re-injects a bridge script read from assets until
 * the check no longer returns "false". Prompt dialogs whose default value is "__bridge__" are
 * handed to the Bridge as callback results. One shared instance holds the Bridge from the most
 * recent init call, and every UI client reads that field.
 */
package com.vallalia.wagon.wagoncore;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;

import com.vallalia.wagon.wagoncore.bridge.Bridge;
import com.vallalia.wagon.wagoncore.bridge.ExposedJsApi;
import com.vallalia.wagon.wagoncore.config.ParseConfig;
import com.vallalia.wagon.wagoncore.config.StartModeEnum;
import com.vallalia.wagon.wagoncore.data.ProductData;
import com.vallalia.wagon.wagoncore.data.SelectedDomainSave;
import com.vallalia.wagon.wagoncore.log.LogTool;
import com.vallalia.wagon.wagoncore.tool.QAppManifestUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.webkit.XWalkWebResourceResponse;

public class WebViewBase {
    private ParseConfig parseConfig = null;
    private StartModeEnum startMode = null;
    /**
     * Overwritten by every init call; bridge dialogs from any view go to whichever Bridge was
     * stored last.
     */
    private Bridge bridge = null;
    /**
     * Bridge script text, loaded once in the constructor and injected as a javascript: URL
     * whenever the check reports the bridge missing.
     */
    private String jsString=null;
    /**
     * Stays false until setNetWorkStatue is called; passed through to resource replacement on
     * every intercepted request.
     */
    private boolean hasActiveNetwork = false;
    private static WebViewBase mVebViewBase = null;
    /**
     * JavaScript expression that yields true only when WebViewJavascriptBridge exists with an
     * invoke function and, on API 17+, a defined _js2android.
     */
    private String checkBridgeJs;

    /**
     * Field initialisers, including SDK_FLG declared below, run before this body, so SDK_FLG is
     * already set here; reading the asset needs WagonManager's context to exist before the first
     * getInstance call.
     */
    private WebViewBase() {
        this.parseConfig = ParseConfig.getInstance();
        this.startMode = parseConfig.getStartMode();
        // If the asset cannot be read, this holds an empty or partial script and injection keeps
        // loading that text.
        jsString=getFromAssets("android-bridge@1023f8f42a6717f8a6ae5ee1bc311f28.js");
        checkBridgeJs=SDK_FLG?"(function(){return !!(window.WebViewJavascriptBridge&&typeof WebViewJavascriptBridge.invoke==='function'&&typeof WebViewJavascriptBridge._js2android!=='undefined')})()":"(function(){return !!(window.WebViewJavascriptBridge&&typeof WebViewJavascriptBridge.invoke==='function')})()";
    }

    /**
     * Lazily creates the shared instance on the first call and returns the same object afterwards.
     */
    public static WebViewBase getInstance() {
        if(WebViewBase.mVebViewBase == null) {
            WebViewBase.mVebViewBase = new WebViewBase();
        }
        return WebViewBase.mVebViewBase;
    }

    /**
     * True on API 17+, where the Java interface is exposed directly; it also selects the check
     * that requires _js2android.
     */
    private boolean SDK_FLG = Build.VERSION.SDK_INT >=17;

    /**
     * Each call makes a new view but replaces the shared bridge field, so the UI client's dialog
     * handling follows the latest call.
     */
    public XWalkView init(final Activity act, final Bridge bridge) {
            XWalkView qunarWebView = new XWalkView(act,act);

            // On Flyme builds, if the theme's text-selection handle cannot be decoded as a bitmap,
            // switch the application context to FlymeAppTheme.
            if (Build.DISPLAY.contains("Flyme") && !checkBitmap(act, CENTER_HANDLE_ATTRS)) {
                act.getApplicationContext().setTheme(R.style.FlymeAppTheme);
            }

            // Any selected domain other than the production one turns on Crosswalk remote
            // debugging for all views.
            if(!SelectedDomainSave.getInstance().getDomainValue().equals(ParseConfig.PRD_DOMAIN)){
                XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, true);
            }

            qunarWebView.setResourceClient(new MyResourceClient(qunarWebView));
            qunarWebView.setUIClient(new MyXWalkUIClient(qunarWebView));
            this.bridge=bridge;
            if(SDK_FLG) {  //API 17及以上使用
                qunarWebView.addJavascriptInterface(new ExposedJsApi(bridge),"WebViewJavascriptBridge");
            }
            return qunarWebView;
    }
    private final int[] CENTER_HANDLE_ATTRS = new int[] { android.R.attr.textSelectHandle };
    /**
     * Resolves the first attribute in attrs from the context theme and reports whether its
     * resource decodes to a bitmap; a missing attribute gives id 0 and a false result.
     */
    private boolean checkBitmap(Context context, int attrs[]) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs);
        int resId = a.getResourceId(a.getIndex(0), 0);
        Resources res = a.getResources();
        a.recycle();
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
        // The TypedArray's Resources may differ from the context's, so decoding is retried with
        // the context's own Resources before failing.
        if(bitmap == null&&res!=context.getResources()) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return bitmap != null;
    }

    /**
     * Cached flag read by getWebResourceResponse for each intercepted request.
     */
    public void setNetWorkStatue(boolean hasActiveNetwork) {
        this.hasActiveNetwork = hasActiveNetwork;
    }

    private class MyResourceClient extends XWalkResourceClient{

        public MyResourceClient(XWalkView view) {
            super(view);
        }

        /**
         * Notify the host application that a page has started loading.
         *
         * @param view The WebView that is initiating the callback.
         * @param url  The url to be loaded.
         */
        @Override
        public void onLoadStarted(XWalkView view, String url) {
            super.onLoadStarted(view, url);
        }

        /**
         * Notify the host application that a page has finished loading.
         *
         * @param view The WebView that is initiating the callback.
         * @param url  The url to be loaded.
         */
        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
        }

        /**
         * Notify the host application of a resource request and allow the
         * application to return the data.  If the return value is null, the XWalkView
         * will continue to load the resource as usual.  Otherwise, the return
         * response and data will be used.
         *
         * @param view The XWalkView for which the resource is being requested.
         * @param url  The URL of the resource being requested.
         * @return A WebResourceResponse containing the response information or null
         * if the XWalkView should load the resource itself.
         */
        @Override
        @TargetApi(11)
        public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
            LogTool.i("TEST", "url shouldInterceptLoadRequest:" + url);
            // A non-null response replaces the network load; null falls back to the default
            // handling.
            XWalkWebResourceResponse webResourceResponse = getWebResourceResponse(url);
            if(webResourceResponse !=null )
                return webResourceResponse;
            else{
                return super.shouldInterceptLoadRequest(view, url);
            }
        }

        /**
         * Notify the host application of a change in the progress level of a page load.
         *
         * @param view        The XWalkView that initiated the callback.
         * @param newProgress The current progress of the current page load.
         */
        @Override
        public void onProgressChanged(XWalkView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            LogTool.i("TEST", "url shouldOverrideUrlLoading:" + url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Handles page-load events and JavaScript dialogs for one view, notifying WagonManager's state
     * listener when one is set.
     */
    private class MyXWalkUIClient extends XWalkUIClient {

        private XWalkView qunarWebView = null;
        private Handler handler;
        /**
         * Holds the start timestamp after onPageLoadStarted, then the elapsed milliseconds after
         * onPageLoadStopped.
         */
        private long time = 0;

        public MyXWalkUIClient(XWalkView view) {
            super(view);
            this.qunarWebView = view;
            this.handler = new Handler();
        }

        /**
         * After timeout ms, runs the check script; on "false" it injects jsString and reschedules
         * itself with the same delay, so from a 100 ms start it retries every 100 ms, and any
         * other result ends the loop.
         */
        private void injectJs(final long timeout) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    qunarWebView.evaluateJavascript(checkBridgeJs, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String readyFlg) {
                            LogTool.i("TEST", "checkInjectJs readyFlg:" + readyFlg);
                            if ("false".equals(readyFlg)) {
                                qunarWebView.load("javascript:"+jsString+";", null);
                                injectJs(timeout);
                            }
                        }
                    });
                }
            },timeout);
        }

        @Override
        public boolean onJavascriptModalDialog(XWalkView view, JavascriptMessageType type, String url, String message, final String defaultValue, XWalkJavascriptResult result) {
            WebViewStateListener webViewStateListener = WagonManager.getInstance().getWebViewStateListener();
            if(webViewStateListener != null){
                webViewStateListener.onJavascriptModalDialog(view);
            }
            LogTool.i("TEST", "JSDlg JSON:" + message);
            boolean bRet;
            // "__bridge__" as the prompt default marks the message as a bridge result, so it is
            // confirmed silently and true is returned, which suppresses the dialog.
            if("__bridge__".equals(defaultValue)){
                bridge.setCallBackResult(message);
                LogTool.i("TEST","message:"+message);
                result.confirm();
                bRet=true;
            }else{
                bRet = super.onJavascriptModalDialog(view, type, url, message, defaultValue, result);
            }
            return bRet;
        }

        @Override
        public void onPageLoadStarted(XWalkView view, String url) {
            super.onPageLoadStarted(view, url);
            LogTool.i("TEST","onPageLoadStarted:" + url);
            WebViewStateListener webViewStateListener = WagonManager.getInstance().getWebViewStateListener();
            if(webViewStateListener != null){
                webViewStateListener.onPageLoadStarted(view);
            }
            // Recorded before injection so onPageLoadStopped can compute the load duration.
            time = System.currentTimeMillis();
            injectJs(100);
        }


            @Override
        public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
            super.onPageLoadStopped(view, url, status);
            WebViewStateListener webViewStateListener = WagonManager.getInstance().getWebViewStateListener();
            if(webViewStateListener != null){
                webViewStateListener.onPageLoadStopped(view);
            }
            // One last check when loading stops injects the script if the page still lacks the
            // bridge, without starting another retry loop.
            qunarWebView.evaluateJavascript(checkBridgeJs, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String readyFlg) {
                    LogTool.i("TEST", "onPageLoadStopped readyFlg:" + readyFlg);
                    if ("false".equals(readyFlg)) {
                        qunarWebView.load("javascript:"+jsString+";", null);
                    }
                }
            });

            time = System.currentTimeMillis() - time;
            LogTool.i("TEST", "onPageLoadStopped 访问时间：" + time+" : url:"+url);
        }
    }

    /**
     * Only NATIVE start mode substitutes responses, delegating with the current product path and
     * network flag; every other mode returns null so requests load normally.
     */
    private XWalkWebResourceResponse getWebResourceResponse(String url) {
        if (parseConfig.getStartMode() == StartModeEnum.NATIVE) {
            return QAppManifestUtil.getInstance().replaceResourceResponse(ProductData.getInstance().getCurrentPath(), url, hasActiveNetwork);
        }
        return null;
    }


    /**
     * Reads an asset line by line, appending "\n" after each line; an open failure yields "", a
     * read failure returns the lines read so far.
     */
    private String getFromAssets(String fileName) {
        String result = "";
        StringBuilder builder = new StringBuilder();
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(WagonManager.getInstance().getContext().getResources().getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
            result = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // keep whatever was read before the failure
            result = builder.toString();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

}
