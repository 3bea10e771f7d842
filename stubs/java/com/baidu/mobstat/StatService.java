/*
 * Stand-in for Baidu statistics (an analytics service, not rebuilt here): every call does nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void setAppKey(String appKey) {
    }

    public static void setOn(Context context, int exceptionAnalysisFlag) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
