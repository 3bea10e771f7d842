/*
 * Exercises library pieces directly. QunarWebView is checked as a thin wrapper over its XWalkView,
 * alongside the phone info and task checks. Then the WagonManager settings and listeners are
 * traced through one splash and one extra activity.
 */
package com.vallalia.hotel.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.telephony.TelephonyManager;
import android.view.Window;

import com.vallalia.wagon.wagoncore.ActivityStatusListener;
import com.vallalia.wagon.wagoncore.WagonManager;
import com.vallalia.wagon.wagoncore.config.ScreenOrientationEnum;
import com.vallalia.wagon.wagoncore.config.TitleEnum;
import com.vallalia.wagon.wagoncore.tool.MobileUtil;
import com.vallalia.wagon.wagoncore.tool.PhoneInfo;
import com.vallalia.wagon.wagoncore.view.QunarWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class LibraryTest {

    @Test
    public void qunarWebViewWrapsTheWebView() {
        QunarWebView web = new QunarWebView(Robolectric.setupActivity(Activity.class));
        // getView and getXWalkView return the same object, so every call below is checked on that
        // one view's shadow.
        assertSame(web.getXWalkView(), web.getView());
        web.loadUrl("http://127.0.0.1/a.html");
        assertEquals("http://127.0.0.1/a.html", shadowOf(web.getXWalkView()).getLastLoadedUrl());
        // History is empty after a single loadUrl, so canGoBack is false; two pushed entries make
        // it true.
        assertFalse(web.canGoBack());
        shadowOf(web.getXWalkView()).pushEntryToHistory("http://127.0.0.1/a.html");
        shadowOf(web.getXWalkView()).pushEntryToHistory("http://127.0.0.1/b.html");
        assertTrue(web.canGoBack());
        web.goBack();
        assertEquals(1, shadowOf(web.getXWalkView()).getGoBackInvocations());
        // onDestory is the wrapper's name as it stands; it reaches destroy on the wrapped view.
        web.onDestory();
        assertTrue(shadowOf(web.getXWalkView()).wasDestroyCalled());
    }

    @Test
    public void phoneInfoGivesTheDeviceIdAndNoTaskIsNotOnTop() {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The device id is set on the telephony shadow before init, which reads it.
        shadowOf(phone).setDeviceId("860000000000001");
        PhoneInfo.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals("860000000000001", PhoneInfo.getInstance().getIMEI());
        // With no task reported as running under the test, the app is not on top.
        assertFalse(MobileUtil.isCurrentAppTaskTop());
    }

    @Test
    public void settingsAndListenersShapeTheScreens() throws Exception {
        final List<String> events = new ArrayList<String>();
        final List<Activity> started = new ArrayList<Activity>();
        // The manager is a singleton, so these settings must be in place before the splash is
        // created to apply to it.
        WagonManager manager = WagonManager.getInstance();
        manager.setScreenOrientation(ScreenOrientationEnum.LANDSCAPE);
        manager.setTitleMode(TitleEnum.NO_TITLE);
        // With a customer listener set, the splash is handed to it; the later assertNull shows the
        // splash started no activity itself.
        manager.setCustomerListener(started::add);
        manager.registerActivityStatusListener(new ActivityStatusListener() {
            public void onCreate(Activity activity) {
                events.add("create");
            }

            public void onResume(Activity activity) {
                events.add("resume");
            }

            public void onPause(Activity activity) {
                events.add("pause");
            }

            public void onStop(Activity activity) {
                events.add("stop");
            }

            public void onDestroy(Activity activity) {
                events.add("destroy");
            }

            public void onNewIntent(Intent intent, Activity activity) {
                events.add("newIntent");
            }
        });

        // The splash's create and resume are the first two recorded events.
        LoadActivity splash = TestApp.startSplash();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, splash.getRequestedOrientation());
        assertTrue(splash.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        TestApp.waitFor(() -> !started.isEmpty());
        assertSame(splash, started.get(0));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // setup runs create through resume, adding the second create and resume; newIntent then
        // adds newIntent.
        ActivityController<LoadActivity> second = Robolectric.buildActivity(LoadActivity.class).setup();
        second.newIntent(new Intent());
        // closeAllActivities only marks both as finishing. The pause, stop and destroy recorded
        // afterwards come from driving the second controller. The splash is never paused, so no
        // pause appears for it.
        manager.closeAllActivities();
        assertTrue(splash.isFinishing() && second.get().isFinishing());
        second.pause().stop().destroy();
        assertEquals("[create, resume, create, resume, newIntent, pause, stop, destroy]", events.toString());
    }
}
