/*
 * Stand-in for the ad SDK's base ad adapter, which is not here: it holds the tracking info and the
 * unit-group info of one ad.
 */
package com.anythink.core.api;

import com.anythink.core.c.d.b;
import com.anythink.core.common.d.d;

public class ATBaseAdAdapter {

    private final d trackingInfo;
    private final b unitGroupInfo;

    public ATBaseAdAdapter(d trackingInfo, b unitGroupInfo) {
        this.trackingInfo = trackingInfo;
        this.unitGroupInfo = unitGroupInfo;
    }

    public d getTrackingInfo() {
        return trackingInfo;
    }

    public b getmUnitgroupInfo() {
        return unitGroupInfo;
    }
}
