/*
 * Hosts one web view fragment in a plain frame container and feeds it a JSON "param" string from
 * getParam. It then listens on a local broadcast action from getReceiverAction and runs the
 * onWebViewCreated hook, in that order inside onCreate. Subclasses change behaviour by overriding
 * those three methods and onReceiverAction. Back and menu keys are first offered to the page
 * through PluginManager and NotifyJs, and back falls through to the web view history and then to
 * finish. Activity results go to a started TakePicture plugin, and onDestroy undoes both receiver
 * registrations.
 */
package com.vallalia.wagon.wagoncore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.vallalia.wagon.wagoncore.constants.Constants;
import com.vallalia.wagon.wagoncore.notify.NotifyJs;
import com.vallalia.wagon.wagoncore.plugin.CallbackListener;
import com.vallalia.wagon.wagoncore.plugin.Js2NativePlugin;
import com.vallalia.wagon.wagoncore.plugin.Native2JsPlugin;
import com.vallalia.wagon.wagoncore.plugin.PluginManager;
import com.vallalia.wagon.wagoncore.plugin.notification.NotificationManager;
import com.vallalia.wagon.wagoncore.plugin.photo.TakePicture;
import com.vallalia.wagon.wagoncore.receiver.ConnectionChangeReceiver;
import com.vallalia.wagon.wagoncore.splash.SplashManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkNavigationHistory;

/**
 * 首个WebView界面：显示启动页给出的url，关闭启动页，接收打开新界面和重新加载的广播
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Local broadcast action the root screen listens on; the broadcast's "action" extra picks the
     * command, for example "open" or "restart".
     */
    public static final String RECEIVER_ACTION = "com.vallalia.wagon.WebViewActivityReceiver";

    /**
     * Set in onCreate; goBack and the "restart" command read it, so they rely on onCreate having
     * run.
     */
    protected WebViewFragment webViewFragment = null;

    /**
     * Registered by the root screen alone, so that one network change gives the page one event.
     */
    private ConnectionChangeReceiver connectionChangeReceiver = null;

    /**
     * Message 2 comes from the title bar's back button.
     */
    private Handler titleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored.
            if (msg.what == 2) {
                onBackPressed();
            }
        }
    };

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the command name is pulled out here; onReceiverAction reads its other extras
            // from the same intent.
            onReceiverAction(intent.getStringExtra("action"), intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container gets a generated id because the fragment transaction can only target a
        // view by id.
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);

        webViewFragment = new WebViewFragment();
        Bundle arguments = new Bundle();
        // The fragment receives the param as an argument string under the key "param", not as
        // parsed JSON.
        arguments.putString("param", getParam());
        webViewFragment.setArguments(arguments);
        webViewFragment.setHandler(titleHandler);
        // A fragment commit is scheduled rather than run at once, so the fragment's view may not
        // exist yet when onWebViewCreated runs below.
        getFragmentManager().beginTransaction().add(container.getId(), webViewFragment).commit();

        // The action comes from the overridable getReceiverAction, so each screen class hears only
        // broadcasts sent to its own action.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(getReceiverAction()));
        onWebViewCreated();
    }

    /**
     * The root screen closes the splash, hands a stored push to the page and follows the network.
     */
    protected void onWebViewCreated() {
        // Kept in the field so onDestroy can unregister it; a subclass that overrides this hook
        // leaves the field null.
        connectionChangeReceiver = new ConnectionChangeReceiver();
        registerReceiver(connectionChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Tells the splash screen, through a local broadcast, to close now that the web screen
        // exists.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(SplashManager.FINISH_ACTION));
        NotificationManager.addMessage();
    }

    protected String getParam() {
        // Example: an intent with url "a.html" gives {"url":"a.html"}; with no "url" extra,
        // putting null removes the key and the result is {}.
        JSONObject param = new JSONObject();
        try {
            param.put("url", getIntent().getStringExtra("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param.toString();
    }

    protected String getReceiverAction() {
        return RECEIVER_ACTION;
    }

    protected void onReceiverAction(String action, Intent intent) {
        if ("open".equals(action)) {
            // The broadcast's "data" string is passed on unchanged as the new screen's "param",
            // which that screen hands straight to its fragment.
            Intent open = new Intent(this, WebViewActivitySecond.class);
            open.putExtra("param", intent.getStringExtra("data"));
            startActivity(open);
        } else if ("restart".equals(action)) {
            // Reloads the existing web view with the broadcast's "url" extra instead of creating a
            // new screen; any other command is ignored.
            webViewFragment.getQunarWebView().load(intent.getStringExtra("url"), null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents that carry the push key deliver the stored message; other intents reaching
        // this existing screen do nothing here.
        if (intent.hasExtra(Constants.PUSH_ACTION)) {
            NotificationManager.addMessage();
        }
    }

    /**
     * The page decides through its backbutton handler; without one the web view goes back, or the
     * screen closes.
     */
    @Override
    public void onBackPressed() {
        // Asks the page's back handler; a null plugin means no reply is awaited, so the native
        // back step runs at once.
        Native2JsPlugin plugin = PluginManager.getInstance().getNative2JsPlugin(NotifyJs.backEvent(""));
        if (plugin == null) {
            goBack();
            return;
        }
        plugin.setCallbackListener(new CallbackListener() {
            @Override
            public void update(JSONObject data) {
                // The page answers with {"ret":true} when it handled back itself; a null reply or
                // a false or missing "ret" falls through to goBack.
                if (data == null || !data.optBoolean("ret")) {
                    goBack();
                }
            }
        });
    }

    private void goBack() {
        XWalkNavigationHistory history = webViewFragment.getQunarWebView().getNavigationHistory();
        // Steps back one history entry; on the first page there is nothing to go back to, so the
        // screen closes.
        if (history.canGoBack()) {
            history.navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed and forwarded to the page; every other key gets the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            NotifyJs.menuEvent("");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the plugin started last receives the result, and only when it is TakePicture; any
        // other result is dropped after super.
        Js2NativePlugin plugin = PluginManager.getInstance().getStartedPlugin();
        if (plugin instanceof TakePicture) {
            ((TakePicture) plugin).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Null when onWebViewCreated was overridden, so only a screen that registered the network
        // receiver unregisters it.
        if (connectionChangeReceiver != null) {
            unregisterReceiver(connectionChangeReceiver);
        }
        // The local receiver is registered in onCreate for every screen, so it is always removed
        // here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
