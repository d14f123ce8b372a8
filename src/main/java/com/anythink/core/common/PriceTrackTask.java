/*
 * Runnable that records a new price and tag on the outer PriceTracker and calls its
 * notifyTracking. It stops early when tracking or unit-group data is missing, when unitGroupInfo.n
 * is 1, when L() or B() match the excluded values, or when a higher price with the same tag is
 * already held.
 */
package com.anythink.core.common;

import android.text.TextUtils;

import com.anythink.core.api.ATBaseAdAdapter;
import com.anythink.core.common.d.d;

final class PriceTrackTask implements Runnable {
    final PriceTracker outer;
    final ATBaseAdAdapter adapter;
    final double price;
    final String tag;

    PriceTrackTask(PriceTracker outer, ATBaseAdAdapter adapter, double price, String tag) {
        this.outer = outer;
        this.adapter = adapter;
        this.price = price;
        this.tag = tag;
    }

    @Override
    public final void run() {

        d trackingInfo = adapter.getTrackingInfo();
        com.anythink.core.c.d.b unitGroupInfo = adapter.getmUnitgroupInfo();
        if (trackingInfo == null || unitGroupInfo == null) {
            return;
        }

        if (unitGroupInfo.n == 1) {
            return;
        }

        if (TextUtils.equals(trackingInfo.L(), "2") || TextUtils.equals(trackingInfo.L(), "4")) {
            return;
        }

        // Keep the current record when it is higher and has the same tag
        if (outer.i > price && outer.j.equals(tag)) {
            return;
        }


        if (trackingInfo.B() == 35) {
            return;
        }

        // Storing before notifying makes later same-tag lower bids stop at the comparison: with
        // i=2.0 and tag "a", a run with 1.5 and "a" returns, while 1.5 with "b" replaces it.
        outer.i = price;
        outer.j = tag;

        // Any pending h is cancelled and cleared before notifying.
        if (outer.h != null) {
            outer.h.cancel();
            outer.h = null;
        }
        outer.notifyTracking(unitGroupInfo, trackingInfo);
    }
}
