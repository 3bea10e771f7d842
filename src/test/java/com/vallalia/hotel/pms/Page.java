package com.vallalia.hotel.pms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.vallalia.wagon.wagoncore.WebViewFragment;
import com.vallalia.wagon.wagoncore.bridge.ExposedJsApi;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.xwalk.core.XWalkView;

/**
 * A web screen driven as its page would: calls go to the object the web view holds under
 * WebViewJavascriptBridge, answers are what the web view then loads.
 */
public class Page {

    private static final String ANSWER = "javascript:WebViewJavascriptBridge._android2js('";

    public final Activity screen;
    public final XWalkView view;

    public Page(Activity screen) {
        this.screen = screen;
        shadowOf(Looper.getMainLooper()).idle();
        view = ((WebViewFragment) screen.getFragmentManager().getFragments().get(0)).getQunarWebView();
    }

    public static <T extends Activity> Page open(Class<T> screen, String extra, String value) {
        return new Page(Robolectric.buildActivity(screen, new Intent().putExtra(extra, value)).setup().get());
    }

    public void clear() {
        view.loadUrl("about:blank");
    }

    public void send(String json) {
        clear();
        ((ExposedJsApi) shadowOf(view).getJavascriptInterface("WebViewJavascriptBridge"))._js2android(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls a plugin with callback id "cb" and returns its answer's responseData.
     */
    public JSONObject call(String handlerName, String data) throws Exception {
        send("{\"handlerName\":\"" + handlerName + "\",\"callbackId\":\"cb\",\"data\":" + data + "}");
        TestApp.waitFor(() -> last() != null && "cb".equals(last().optString("responseId")));
        return last().getJSONObject("responseData");
    }

    /**
     * The last message native sent to the page, or null.
     */
    public JSONObject last() throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        if (url == null || !url.startsWith(ANSWER)) {
            return null;
        }
        StringBuilder json = new StringBuilder();
        for (int i = ANSWER.length(); i < url.length() - 2; i++) {
            char c = url.charAt(i);
            json.append(c == '\\' ? url.charAt(++i) : c);
        }
        return new JSONObject(json.toString());
    }

    /**
     * Waits for an event to the page and answers it as the page's handler would.
     */
    public JSONObject event(String handlerName, String reply) throws Exception {
        TestApp.waitFor(() -> last() != null && handlerName.equals(last().optString("handlerName")));
        JSONObject event = last();
        if (reply != null) {
            send("{\"responseId\":\"" + event.getString("callbackId") + "\",\"responseData\":" + reply + "}");
        }
        return event;
    }
}
