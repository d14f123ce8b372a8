/*
 * Runs a game's session end to end against a local StubServer, which serves the payment config and
 * collects the DC batches. After the SDK's hosts are pointed at it, the test drives data
 * collection, purchases, analytics, a channel lookup and ad price tracking in turn. It asserts
 * nothing: it passes when no call throws, and the output shows what arrived. It ends by polling
 * the server for the expected event ids and printing each distinct event.
 */
package com.misarel.example;

import android.app.Activity;
import android.app.Application;

import com.anythink.core.api.ATBaseAdAdapter;
import com.anythink.core.c.d.b;
import com.anythink.core.common.PriceTracker;
import com.anythink.core.common.d.d;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.dc.utils.HeSharedPreferences;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.analytic.AnalyticAdapterFirebase;
import com.misarel.hei.android.callback.HeSDKPurchaseListener;
import com.misarel.hei.android.config.PaymentConfigManager;
import com.misarel.hei.android.open.HeSDKPurchase;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.PlayBilling;
import stubs.StubServer;

/**
 * The README's example: a game's part, under Robolectric, against stubs.StubServer. It starts the
 * SDK, makes the calls of each part and prints what the server, the listener and the stand-ins got.
 * Run it with: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Version 1 with two Google Play products. Only gold_100 is also added to PlayBilling below,
     * with a price of its own.
     */
    private static final String PAY_CONFIG = "{\"version\":\"1\",\"googleplay\":{"
            + "\"gold_100\":{\"name\":\"100 gold\",\"desc\":\"a bag of gold\",\"price\":\"0.99\"},"
            + "\"gem_10\":{\"name\":\"10 gems\",\"desc\":\"a few gems\",\"price\":\"1.99\"}}}";

    @Test
    public void play() throws Exception {
        StubServer server = StubServer.start(0, PAY_CONFIG);
        // Both hosts are built from the server's URL. They are set before the environment starts
        // and before the config download begins, because payConfigUrl is read when that download
        // runs.
        BasicEnvironment.dcHost = server.url();
        PaymentConfigManager.payConfigUrl = server.url() + "/payconfig";
        Application app = RuntimeEnvironment.getApplication();
        PlayBilling.addProduct("gold_100", "US$0.99");

        // Data collection: start, consent, a user, a login report and a level up.
        BasicEnvironment env = BasicEnvironment.create(app, "demo_app", DcServerNode.CN, "demo_key",
                "android", "googleplay", "zone_1", "server_1", "role_1");
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = game.get();
        GspDcAgent.getInstance().setConsent("1");
        env.changeGameUserId("player_1", "zone_1", "server_1", "role_1");
        GspDcAgent.getInstance().dcLogin("google", "login", "success", "ok", "g_123", false);
        // The level this player reached in an earlier session, as the SDK stored it then.
        HeSharedPreferences.put(app, "he_user_level_player_1", "1");
        GspDcAgent.getInstance().dcLvlUp("2", "player_1");
        // Stopping and restarting the activity sends the background and return lifecycle events
        // that LifecycleTest checks.
        game.stop();
        game.restart();

        // Purchases, products, analytics and channels.
        HeSDKPurchase.setListener(activity, new HeSDKPurchaseListener() {
            @Override
            public void onPurchased(int status, int code, String orderId, String message, PaymentInfo info) {
                System.out.println("[listener] purchased status " + status + " code " + code + " " + message + " " + info);
            }

            @Override
            public void onProductInfo(List<PaymentInfo> products) {
                System.out.println("[listener] products " + products);
            }
        });
        // Waits up to 100 × 50 ms, about 5 s, for the download thread to keep the config. If it
        // never arrives, the example goes on without it.
        for (int i = 0; i < 100 && PaymentConfigManager.getInstance().getPaymentInfo("googleplay", "gold_100") == null; i++) {
            Thread.sleep(50);
        }
        PaymentInfo gold = new PaymentInfo();
        gold.setGoodsId("gold_100");
        gold.setName("100 gold");
        gold.setPrice("0.99");
        HeSDKPurchase.pay(activity, "adjust", gold);
        HeSDKPurchase.requestAllProductInfo(activity);
        HeSDKPurchase.queryPurchaseHistoryAsync(activity);
        new AnalyticAdapterFirebase().onEvent(activity, "level_up", new JSONObject().put("level", 2).put("map", "forest"));
        System.out.println("[firebase] " + FirebaseAnalytics.getInstance(app).getLoggedEvents());
        // Looks up the channel adapter by the same name passed to the pay call above.
        ChannelAdapterBase adjust = ChannelAdapterFactory.getInstance().getChannelAdapter("adjust");
        System.out.println("[channel] " + adjust.getClassName() + " " + adjust.getChannelName() + " "
                + adjust.getSDKVersion() + " " + adjust.getBasicAdapterClass().getName());

        // Ad price tracking: a higher price, a lower one with the same tag, one with another tag.
        b unitGroup = new b();
        ATBaseAdAdapter ad = new ATBaseAdAdapter(new d("1", 0), unitGroup);
        PriceTracker tracker = new PriceTracker();
        // The same sequence as PriceTrackerTest, which expects notices only for 2.0 with tag a and
        // 1.0 with tag b.
        tracker.track(ad, 2.0, "a");
        tracker.track(ad, 1.5, "a");
        tracker.track(ad, 1.0, "b");
        System.out.println("[ad] notices " + tracker.notices);

        // What the DC server received, each event once.
        String[] expected = {"device_auth", "adv_attr", "sdk_login", "lvl_up", "sdk_payment"};
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 200 && !seen.containsAll(Set.of(expected)); i++) {
            Thread.sleep(50);
            // Each pass rereads every batch received so far; the set makes rereading harmless.
            // Each batch is a JSON array of events.
            for (String batch : server.received()) {
                JSONArray events = new JSONArray(batch);
                for (int e = 0; e < events.length(); e++) {
                    seen.add(events.getJSONObject(e).getString("event_id"));
                }
            }
        }
        Set<String> printed = new HashSet<>();
        for (String batch : server.received()) {
            JSONArray events = new JSONArray(batch);
            for (int e = 0; e < events.length(); e++) {
                JSONObject event = events.getJSONObject(e);
                // Events are printed once per dcseq_id, because add returns false for an id
                // already printed.
                if (printed.add(event.getString("dcseq_id"))) {
                    System.out.println("[server] " + event.getString("event_id") + " " + event);
                }
            }
        }
        server.stop();
    }
}
