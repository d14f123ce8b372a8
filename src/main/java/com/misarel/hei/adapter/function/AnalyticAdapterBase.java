/*
 * An analytics service that the SDK hands its events to.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;

import org.json.JSONObject;

public abstract class AnalyticAdapterBase {

    public abstract void onEvent(Activity activity, String name, JSONObject info);
}
