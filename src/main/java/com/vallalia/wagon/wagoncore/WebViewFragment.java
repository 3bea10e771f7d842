/*
 * Fragment that shows one XWalkView for a URL given in its "param" JSON argument, wrapped by
 * CoverView with an optional title bar. onCreateView gets a view from WebViewBase with a new
 * Bridge, normalises the URL against NetTool.Domain and loads it. onResume marks this bridge and
 * view active in PluginManager, and onDestroyView unregisters the bridge.
 */
package com.vallalia.wagon.wagoncore;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallalia.wagon.wagoncore.bridge.Bridge;
import com.vallalia.wagon.wagoncore.config.ParseConfig;
import com.vallalia.wagon.wagoncore.config.TitleInfoBean;
import com.vallalia.wagon.wagoncore.log.LogTool;
import com.vallalia.wagon.wagoncore.plugin.PluginManager;
import com.vallalia.wagon.wagoncore.plugin.WebView.WebViewPluginEnum;
import com.vallalia.wagon.wagoncore.tool.NetTool;
import com.vallalia.wagon.wagoncore.view.CoverView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkView;

public class WebViewFragment extends Fragment {

    private XWalkView qunarWebView = null;
    private Handler handler = null;
    private View view = null;
    private int width = 0;

    private PluginManager pluginMan = PluginManager.getInstance();
    private WebViewBase webViewBase ;

    private Bridge bridge;


    /**
     * Must be called before onCreateView, or CoverView receives a null handler.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        webViewBase = WebViewBase.getInstance();
        // A fresh Bridge per fragment; init also stores it as WebViewBase's shared bridge.
        bridge=new Bridge();
        qunarWebView= webViewBase.init(getActivity(),bridge);


        Bundle bundle = getArguments();
        String param = bundle.getString("param");
        JSONObject json;
        // Stays about:blank when the JSON or its URL key cannot be read.
        String url = "about:blank";
        TitleInfoBean titleInfoBean = ParseConfig.getInstance().getTitleInfoBean();
        try {
            json = new JSONObject(param);
            url = json.getString(WebViewPluginEnum.URl.getName());
            url = url.trim();
            if (url.startsWith("//")) {
                String strProtocol = NetTool.Domain.split("//")[0];
                url = strProtocol + url;
            } else if (!url.startsWith("http:") && !url.startsWith("https:")){
                url = NetTool.Domain + "/" + url;
            }
            JSONObject barOptions = json.optJSONObject(WebViewPluginEnum.BAR_OPTIONS.getName());
            // Bar options replace the configured title info and always enable the bar; a missing
            // background colour throws, after the URL was already set.
            if (barOptions != null) {
                titleInfoBean = new TitleInfoBean();
                titleInfoBean.enable = true;
                titleInfoBean.color = barOptions.optString(WebViewPluginEnum.COLOR.getName());
                titleInfoBean.title = barOptions.optString(WebViewPluginEnum.TITLE.getName());
                titleInfoBean.backgroundColor = barOptions.getString(WebViewPluginEnum.BACKGROUND_COLOR.getName());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogTool.i("TEST", "webview open url:" + url);
        qunarWebView.load(url,null);
        CoverView coverView = new CoverView();
        view = coverView.getCoverView(getActivity(), qunarWebView, titleInfoBean , handler);
        return view;
    }

    public XWalkView getQunarWebView(){
        return this.qunarWebView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the most recently resumed fragment's bridge and view are the
        // active ones.
        pluginMan.setActiveBridgeAndWebView(bridge, qunarWebView);
    }
    @Override
    public void onDestroyView() {

        pluginMan.removeBridge(bridge);
        super.onDestroyView();
    }
}
