/*
 * Holds the Firebase Analytics instance of the app the SDK was started with.
 */
package com.misarel.hei.basic;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.misarel.gsp.android.BasicEnvironment;

public class BasicAdapterFirebase {

    public static FirebaseAnalytics mFirebaseAnalytics =
            FirebaseAnalytics.getInstance(BasicEnvironment.getInstance().getApplication());
}
