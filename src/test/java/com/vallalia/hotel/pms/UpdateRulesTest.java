/*
 * Checks AppManager's and ZipManager's decisions from hand-built UpdateBeans, with no server or
 * bridge involved. The checks cover when an app download is needed or forced, how an update
 * message splits into a title and text, the version list read from tails, and what downloadApp
 * does with an address that is not an apk. bean() puts one message into both the native and the
 * web-package message fields, so the two managers' splitting is compared on the same input. A null
 * context is passed wherever the method under test needs no activity.
 */
package com.vallalia.hotel.pms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vallalia.wagon.wagoncore.updater.AppManager;
import com.vallalia.wagon.wagoncore.updater.UpdateBean;
import com.vallalia.wagon.wagoncore.updater.ZipManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class UpdateRulesTest {

    private static UpdateBean bean(String nativeVersion, String nativeUri, String forced, String message) {
        UpdateBean bean = new UpdateBean();
        bean.data.nativeVersion = nativeVersion;
        bean.data.nativeUri = nativeUri;
        bean.data.nativeForcedUpgrade = forced;
        bean.data.nativeMessage = message;
        bean.data.qAppMessage = message;
        return bean;
    }

    @Test
    public void appUpdateNeedsAnAddressAndAnotherVersion() {
        // Traced: 2.0.0 with an address is needed. 1.0.0 is neither needed nor forced even with
        // forced "1", so it counts as the running version. An empty address is never needed. 0.9.0
        // with forced "1" is forced, so an older version counts as "another" too.
        assertTrue(new AppManager(null, bean("2.0.0", "http://h/2.0.0.apk", "0", "")).isNeedDownload());
        assertFalse(new AppManager(null, bean("1.0.0", "http://h/1.0.0.apk", "1", "")).isNeedDownload());
        assertFalse(new AppManager(null, bean("1.0.0", "http://h/1.0.0.apk", "1", "")).isForceDownload());
        assertFalse(new AppManager(null, bean("2.0.0", "", "1", "")).isNeedDownload());
        assertTrue(new AppManager(null, bean("0.9.0", "http://h/0.9.0.apk", "1", "")).isForceDownload());
        // A null bean yields no download instead of an exception.
        assertFalse(new AppManager(null, null).isNeedDownload());
    }

    @Test
    public void updateMessagesSplitTitleFromText() {
        // An empty message gives the default title and the default prompt text. A message with no
        // bar keeps the default title and becomes the text as it is.
        assertArrayEquals(new String[]{"提示", "发现新版本，是否升级？"}, new AppManager(null, bean("", "", "0", "")).getUpdateMsg());
        assertArrayEquals(new String[]{"提示", "new"}, new AppManager(null, bean("", "", "0", "new")).getUpdateMsg());
        // Only the first bar splits: "v2|a|b" gives title v2 and text "a|b". ZipManager splits its
        // message the same way.
        assertArrayEquals(new String[]{"v2", "a|b"}, new AppManager(null, bean("", "", "0", "v2|a|b")).getUpdateMsg());
        assertArrayEquals(new String[]{"v2", "a|b"}, new ZipManager(null, bean("", "", "0", "v2|a|b")).getUpdateMessage());
    }

    @Test
    public void zipVersionListComesFromTails() {
        UpdateBean withTails = bean("", "", "0", "");
        // With no tails there is no version list.
        assertFalse(new ZipManager(null, withTails).hasZipVersionList());
        for (String version : new String[]{"1.1.0", "1.2.0"}) {
            UpdateBean.Tail tail = new UpdateBean.Tail();
            tail.qAppVersion = version;
            // Each tail's qAppVersion becomes one entry of the list, in the order the tails were
            // added.
            withTails.data.tails.add(tail);
        }
        ZipManager zipManager = new ZipManager(null, withTails);
        assertTrue(zipManager.hasZipVersionList());
        assertArrayEquals(new String[]{"1.1.0", "1.2.0"}, zipManager.getZipVersionList());
    }

    @Test
    public void addressThatIsNotAnApkOpensInBrowser() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The address path is an .html page, with apk only in its query. downloadApp hands it to
        // an ACTION_VIEW intent with the address unchanged instead of downloading it.
        new AppManager(null, bean("2.0.0", "http://h/download.html?apk=1", "0", "")).downloadApp(activity);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://h/download.html?apk=1", browser.getDataString());
    }
}
