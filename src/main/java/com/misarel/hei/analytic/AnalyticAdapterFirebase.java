/*
 * Forwards an analytics event to Firebase. Each key of the JSON info is copied into a Bundle as a
 * string value, and the Bundle is logged under the event name through the static analytics
 * instance held by BasicAdapterFirebase.
 */
package com.misarel.hei.analytic;

import android.app.Activity;
import android.os.Bundle;

import com.misarel.hei.adapter.function.AnalyticAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.basic.BasicAdapterFirebase;

import java.util.Iterator;

import org.json.JSONObject;

public class AnalyticAdapterFirebase extends AnalyticAdapterBase {
    private static final String TAG = "[Firebase] ";

    @Override
    public void onEvent(Activity activity, String name, JSONObject info) {
        HeLog.d(TAG + "eventName : " + name);
        Bundle params = new Bundle();
        if (info != null) {
            HeLog.d(TAG + "info : " + info.toString());
            try {
                Iterator<String> keys = info.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString turns every value into text, so a number 3 is sent as "3". If an
                    // exception stops the loop, the keys already copied stay in the Bundle.
                    params.putString(key, info.optString(key));
                }
            } catch (Exception e) {

            }
        }
        // The event is still logged when info is null, with an empty Bundle.
        BasicAdapterFirebase.mFirebaseAnalytics.logEvent(name, params);
    }
}
