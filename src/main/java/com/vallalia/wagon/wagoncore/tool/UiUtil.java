/*
 * Screen size in pixels from the activity's display metrics, read fresh on each call.
 */
package com.vallalia.wagon.wagoncore.tool;

import android.app.Activity;

public class UiUtil {

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
