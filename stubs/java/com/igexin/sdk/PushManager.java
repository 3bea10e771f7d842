/*
 * Stand-in for the Getui push service (not rebuilt here): it starts nothing and takes every
 * feedback. What the service would broadcast to PushReceiver, a test sends itself.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static PushManager pushManager = null;

    public static PushManager getInstance() {
        if (pushManager == null) {
            pushManager = new PushManager();
        }
        return pushManager;
    }

    public void initialize(Context context) {
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return true;
    }
}
