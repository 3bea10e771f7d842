/*
 * Forwards a back-press event's JSON to the registered CallbackListener; events that arrive while
 * no listener is set are dropped.
 */
package com.vallalia.wagon.wagoncore.plugin.event;

import com.vallalia.wagon.wagoncore.plugin.CallbackListener;
import com.vallalia.wagon.wagoncore.plugin.Native2JsPlugin;

import org.json.JSONObject;

public class BackPressed implements Native2JsPlugin {

    private CallbackListener callbackListener = null;

    @Override
    public void receive(JSONObject json) {
        if (callbackListener != null) {
            callbackListener.update(json);
        }
    }

    @Override
    public void setCallbackListener(CallbackListener callbackListener) {
        // Passing null unregisters the listener, so later events are ignored.
        this.callbackListener = callbackListener;
    }
}
