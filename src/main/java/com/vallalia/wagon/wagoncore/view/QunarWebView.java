/*
 * Exposes one browser API backed by either a Crosswalk XWalkView or a platform WebView, chosen by
 * the public static flag, which starts true on API level 14 and up. Only one of the two fields is
 * created, and every method branches on that same flag, so it must not change after construction
 * or the null field would be used. Engine-specific calls such as the clients, JavaScript and cache
 * settings, remote debugging and destroy do nothing on the other engine.
 */
package com.vallalia.wagon.wagoncore.view;

import android.app.Activity;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class QunarWebView {
    //判断是否可以使用xwalk
    public static boolean flag=Build.VERSION.SDK_INT>=14;

    private XWalkView xWalkView=null;
    private WebView webView=null;

    public QunarWebView(Activity mActivity){
        if (flag){
            // The activity is passed both as the Context and as the Activity argument.
            xWalkView=new XWalkView(mActivity, mActivity);
        }else{
            webView=new WebView(mActivity);
        }
    }
    public QunarWebView(Activity mActivity,AttributeSet attributeSet){
        if (flag){
            xWalkView=new XWalkView(mActivity, attributeSet);
        }else{
            webView=new WebView(mActivity,attributeSet);
        }
    }
    /**
     * Sets a global XWalkPreferences value, so it applies to Crosswalk views in general rather
     * than this instance; on the WebView path nothing happens.
     */
    public void setDebugable(boolean isdebug){
        if (flag){
            XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, isdebug);
        }
    }
    public void loadUrl(String url){
        if(flag){
            xWalkView.load(url,null);
        }else{
            webView.loadUrl(url);
        }
    }
    public boolean canGoBack(){
        if (flag){
            return xWalkView.getNavigationHistory().canGoBack();
        }else{
            return webView.canGoBack();
        }
    }
    public void goBack(){
        if (flag){
            // Moves exactly one step back in history, matching WebView.goBack.
            xWalkView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD,1);
        }else{
            webView.goBack();
        }
    }
    public boolean canGoForward(){
        if (flag){
            return xWalkView.getNavigationHistory().canGoForward();
        }else{
            return webView.canGoForward();
        }
    }
    public void goForward(){
        if (flag){
            xWalkView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.FORWARD,1);
        }else{
            webView.goForward();
        }
    }
    /**
     * Only the WebView path uses these two clients; on the Crosswalk path use setUIClient and
     * setResourceClient instead.
     */
    public void setWebViewClient(WebViewClient client){
        if (!flag){
            webView.setWebViewClient(client);
        }
    }
    public void setWebChromeClient(WebChromeClient client){
        if (!flag){
            webView.setWebChromeClient(client);
        }
    }
    public void setUIClient(XWalkUIClient client){
        if (flag){
            xWalkView.setUIClient(client);
        }
    }
    public void setResourceClient(XWalkResourceClient client){
        if (flag){
            xWalkView.setResourceClient(client);
        }
    }
    public void addJavascriptInterface(Object object,String name){
        if (flag){
            xWalkView.addJavascriptInterface(object, name);
        }else{
            webView.addJavascriptInterface(object, name);
        }
    }
    public void setJavaScriptEnabled(boolean enable){
        if (!flag){
            webView.getSettings().setJavaScriptEnabled(enable);
        }
    }
    public void setCacheMode(int mode){
        if (!flag){
            webView.getSettings().setCacheMode(mode);
        }
    }
    /**
     * Null on the WebView path.
     */
    public XWalkView getXWalkView(){
        return xWalkView;
    }
    public View getView(){
        // Returns whichever engine was built, ready to be added to a layout.
        return flag?xWalkView:webView;
    }
    /**
     * Only the Crosswalk view is destroyed here; the WebView branch does nothing.
     */
    public void onDestory(){
        if (flag) xWalkView.onDestroy();
    }


}
