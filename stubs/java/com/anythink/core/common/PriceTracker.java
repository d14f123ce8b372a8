/*
 * Stand-in for the ad SDK's price tracker, which is not here: it holds the highest price and its
 * tag (i, j) and a pending notice (h), hands track to PriceTrackTask, and keeps and logs each
 * notice it is told.
 */
package com.anythink.core.common;

import android.util.Log;

import com.anythink.core.api.ATBaseAdAdapter;
import com.anythink.core.c.d.b;
import com.anythink.core.common.d.d;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class PriceTracker {

    double i;
    String j = "";
    TimerTask h;

    /** The notices told so far: price, tag and the two infos' values. */
    public final List<String> notices = new ArrayList<>();

    public void track(ATBaseAdAdapter adapter, double price, String tag) {
        new PriceTrackTask(this, adapter, price, tag).run();
    }

    void notifyTracking(b unitGroupInfo, d trackingInfo) {
        String notice = "price " + i + " tag " + j + " unit group n " + unitGroupInfo.n
                + " tracking L " + trackingInfo.L() + " B " + trackingInfo.B();
        notices.add(notice);
        Log.i("PriceTracker", notice);
    }
}
