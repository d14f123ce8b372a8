/*
 * Checks PriceTracker.track under Robolectric. One test feeds a sequence of prices and tags to one
 * tracker and checks its i, j, h and notices after each step. The other feeds adapters built with
 * null or other values and expects nothing to change.
 */
package com.anythink.core.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.anythink.core.api.ATBaseAdAdapter;
import com.anythink.core.c.d.b;
import com.anythink.core.common.d.d;

import java.util.List;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceTrackerTest {

    @Test
    public void trackHoldsTheNewPriceAndNotifies() {
        PriceTracker tracker = new PriceTracker();
        // A task that is never scheduled, placed in h so the test can see track clear it.
        TimerTask pending = new TimerTask() {
            @Override
            public void run() {
            }
        };
        tracker.h = pending;
        ATBaseAdAdapter ad = ad("1", 0, 0);

        tracker.track(ad, 2.0, "a");
        assertEquals(2.0, tracker.i, 0);
        assertEquals("a", tracker.j);
        assertNull(tracker.h);
        assertFalse("pending notice cancelled", pending.cancel());
        // A lower price with the same tag adds no notice. Then 1.0 with tag b replaces i and j and
        // adds the second notice.
        tracker.track(ad, 1.5, "a");
        tracker.track(ad, 1.0, "b");
        assertEquals(1.0, tracker.i, 0);
        assertEquals("b", tracker.j);
        assertEquals(List.of("price 2.0 tag a unit group n 0 tracking L 1 B 0",
                "price 1.0 tag b unit group n 0 tracking L 1 B 0"), tracker.notices);
    }

    @Test
    public void missingOrExcludedInfoChangesNothing() {
        ATBaseAdAdapter[] ads = {new ATBaseAdAdapter(null, new b()), new ATBaseAdAdapter(new d("1", 0), null),
                ad("1", 0, 1), ad("2", 0, 0), ad("4", 0, 0), ad("1", 35, 0)};
        for (ATBaseAdAdapter ad : ads) {
            PriceTracker tracker = new PriceTracker();
            tracker.track(ad, 1.0, "x");
            assertEquals(0.0, tracker.i, 0);
            assertEquals("", tracker.j);
            assertTrue(tracker.notices.isEmpty());
        }
    }

    /**
     * Builds an adapter from d(l, b) and a b whose n is set, so each case differs in one value.
     */
    private static ATBaseAdAdapter ad(String l, int b, int n) {
        b unitGroup = new b();
        unitGroup.n = n;
        return new ATBaseAdAdapter(new d(l, b), unitGroup);
    }
}
