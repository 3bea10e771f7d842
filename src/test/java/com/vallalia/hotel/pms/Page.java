/*
 * Drives a web screen under Robolectric the way its JavaScript would, so tests can call bridge
 * handlers and read their answers. send hands JSON text to the bridge object, and pump runs the
 * main looper one task at a time, unescaping each `_android2js` URL the view loads into the
 * received list. call and event are built on await, which alternates poll and a 20 ms step of real
 * and shadow time for up to 15 s. A matched message is removed, so each answer is taken once;
 * unmatched ones stay queued in arrival order.
 */
package com.vallalia.hotel.pms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.vallalia.wagon.wagoncore.WebViewFragment;
import com.vallalia.wagon.wagoncore.bridge.ExposedJsApi;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.xwalk.core.XWalkView;

/**
 * A web screen driven as its page would: calls go to the object the web view holds under
 * WebViewJavascriptBridge, and every message native loads into the web view is kept, in order.
 */
public class Page {

    /**
     * Prefix of every URL that carries a message to the page; record takes the escaped JSON after
     * it and drops the two characters that close the argument.
     */
    private static final String ANSWER = "javascript:WebViewJavascriptBridge._android2js('";

    public final Activity screen;
    public final XWalkView view;
    /**
     * Messages not yet claimed by poll, oldest first.
     */
    private final List<JSONObject> received = new ArrayList<JSONObject>();
    /**
     * Compared by identity in record, so a URL still showing as the last one loaded is not added
     * again on the next pump.
     */
    private String seen;

    public Page(Activity screen) {
        this.screen = screen;
        // Drains pending main-looper work so the fragment is attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The screen's first fragment must be a WebViewFragment, or the cast throws.
        view = ((WebViewFragment) screen.getFragmentManager().getFragments().get(0)).getQunarWebView();
    }

    public static <T extends Activity> Page open(Class<T> screen, String extra, String value) {
        return new Page(Robolectric.buildActivity(screen, new Intent().putExtra(extra, value)).setup().get());
    }

    public void send(String json) {
        ((ExposedJsApi) shadowOf(view).getJavascriptInterface("WebViewJavascriptBridge"))._js2android(json);
    }

    /**
     * Calls a plugin with callback id "cb" and returns its answer's responseData.
     */
    public JSONObject call(String handlerName, String data) throws Exception {
        // The callback id is always "cb", so only one call at a time can be told apart; data is
        // inserted as raw JSON text.
        send("{\"handlerName\":\"" + handlerName + "\",\"callbackId\":\"cb\",\"data\":" + data + "}");
        return await("responseId", "cb").getJSONObject("responseData");
    }

    /**
     * Waits for an event to the page and answers it as the page's handler would.
     */
    public JSONObject event(String handlerName, String reply) throws Exception {
        JSONObject event = await("handlerName", handlerName);
        // With a null reply the event is only consumed and nothing is answered.
        if (reply != null) {
            send("{\"responseId\":\"" + event.getString("callbackId") + "\",\"responseData\":" + reply + "}");
            // Runs native's handling of the reply before returning.
            pump();
        }
        return event;
    }

    /**
     * Runs the main looper a task at a time, its clock in real time, until a message with that
     * key and value has come; returns it.
     */
    public JSONObject await(String key, String value) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            JSONObject message = poll(key, value);
            if (message != null) {
                return message;
            }
            // Sleeping in real time lets background threads progress; advancing the shadow clock
            // by the same 20 ms lets delayed looper tasks come due.
            Thread.sleep(20);
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        }
        // Lists the messages still unclaimed, to show what did arrive.
        throw new AssertionError("no message with " + key + " " + value + " in " + received);
    }

    /**
     * Runs what the main looper has due; takes and returns a message with that key and value, if
     * one has come.
     */
    public JSONObject poll(String key, String value) throws Exception {
        pump();
        for (Iterator<JSONObject> it = received.iterator(); it.hasNext(); ) {
            JSONObject message = it.next();
            if (value.equals(message.optString(key))) {
                // Removed so a later poll can't return the same message again.
                it.remove();
                return message;
            }
        }
        return null;
    }

    public void pump() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The view exposes only its last loaded URL, so it is checked before the loop and after
        // every single task; running several tasks between checks would lose all but the last
        // message.
        record();
        while (!looper.isIdle()) {
            looper.runOneTask();
            record();
        }
    }

    private void record() throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        if (url != seen && url != null && url.startsWith(ANSWER)) {
            StringBuilder json = new StringBuilder();
            // A backslash makes the next character literal, so the tail `{\"a\":1}` plus the two
            // closing characters yields `{"a":1}`.
            for (int i = ANSWER.length(); i < url.length() - 2; i++) {
                char c = url.charAt(i);
                json.append(c == '\\' ? url.charAt(++i) : c);
            }
            received.add(new JSONObject(json.toString()));
        }
        seen = url;
    }
}
