/*
 * Tests the purchase API with this class as its listener, which records each callback as "status
 * code goodsId orderId". The stub store answers every purchase unpaid unless a test marks it paid,
 * and the stub server serves the payment config. Other tests check the Firebase analytics adapter
 * and the channel lookup by name.
 */
package com.misarel.hei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.misarel.gsp.android.SdkTestBase;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.dc.utils.HeSharedPreferences;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.analytic.AnalyticAdapterFirebase;
import com.misarel.hei.android.callback.HeSDKPurchaseListener;
import com.misarel.hei.android.config.PaymentConfigManager;
import com.misarel.hei.android.constants.HeiErrorCode;
import com.misarel.hei.android.open.HeSDKPurchase;
import com.misarel.hei.basic.BasicAdapterAdjust;
import com.misarel.hei.channel.ChannelAdapterAdjust;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.PlayBilling;
import stubs.StubServer;

public class HeSDKPurchaseTest extends SdkTestBase implements HeSDKPurchaseListener {

    /**
     * Served version "2" with two googleplay goods; the version is compared with the one stored in
     * preferences.
     */
    private static final String PAY_CONFIG = "{\"version\":\"2\",\"googleplay\":{"
            + "\"gold_100\":{\"name\":\"100 gold\",\"desc\":\"gold\",\"price\":\"0.99\"},"
            + "\"gem_10\":{\"name\":\"10 gems\",\"desc\":\"gems\",\"price\":\"1.99\"}}}";

    private final List<String> purchases = new ArrayList<>();
    private List<PaymentInfo> products;
    private Activity activity;

    @Before
    public void startGame() throws Exception {
        start(DcServerNode.OVERSEA);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set after start so pay results come back to this test.
        HeSDKPurchase.setListener(activity, this);
    }

    @Override
    public void onPurchased(int status, int code, String orderId, String message, PaymentInfo info) {
        // info is null for a rejected click, and the order id is empty when nothing was paid, so
        // such lines end in a space.
        purchases.add(status + " " + code + " " + (info == null ? null : info.getGoodsId()) + " " + orderId);
    }

    @Override
    public void onProductInfo(List<PaymentInfo> products) {
        this.products = products;
    }

    @Test
    public void theStoreAnswersUnpaidAndASecondClickIsTooQuick() throws Exception {
        // The first pay reaches the stub store, which answers unpaid, so the result is
        // PAYMENT_CANCEL. The second comes right after and is refused as too quick, with no goods.
        HeSDKPurchase.pay(activity, "adjust", goods("gold_100"));
        HeSDKPurchase.pay(activity, "adjust", goods("gold_100"));
        assertEquals(List.of("0 " + HeiErrorCode.PAYMENT_CANCEL + " gold_100 ",
                "0 " + HeiErrorCode.PAYMENT_CLICK_TOOQUICK + " null "), purchases);
        // The order made through the adjust channel is still reported with pay_type googleplay.
        awaitEvent("event_id", "sdk_payment", "pay_code", "" + HeiErrorCode.PAYMENT_CANCEL, "pay_type", "googleplay");
    }

    @Test
    public void withoutANetworkPayFailsAndIsReported() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        HeSDKPurchase.pay(activity, "adjust", goods("gold_100"));
        assertEquals(List.of("0 " + HeiErrorCode.PAYMENT_NETWORK_ERROR + " null "), purchases);
        shadowOf(cm).setActiveNetworkInfo(connected);
        // The listener gets PAYMENT_NETWORK_ERROR, but the report carries PAYMENT_UNKNOWN at the
        // order-id step.
        awaitEvent("event_id", "sdk_payment", "pay_code", "" + HeiErrorCode.PAYMENT_UNKNOWN, "pay_step", "hei_init_orderId");
    }

    @Test
    public void aPaidPurchaseIsInTheHistory() throws Exception {
        PlayBilling.paid = true;
        try {
            HeSDKPurchase.pay(activity, "unknown_channel", goods("gem_10"));
        } finally {
            // paid is static, so it is reset in finally to keep later purchases unpaid.
            PlayBilling.paid = false;
        }
        String paid = purchases.get(0);
        // The "GPA." prefix comes from the stub store's order id, so the paid flow ran even for an
        // unknown channel.
        assertTrue(paid, paid.startsWith("1 " + HeiErrorCode.PAYMENT_SUCCESS + " gem_10 GPA."));
        purchases.clear();
        HeSDKPurchase.queryPurchaseHistoryAsync(activity);
        // Checked right after the call, so the history reaches the listener before
        // queryPurchaseHistoryAsync returns.
        assertTrue(purchases.contains(paid));
    }

    @Test
    public void theConfigIsKeptByVersionAndGivesTheProducts() throws Exception {
        server.stop();
        server = StubServer.start(0, PAY_CONFIG);
        PaymentConfigManager.payConfigUrl = server.url() + "/payconfig";
        PaymentConfigManager config = PaymentConfigManager.getInstance();
        HeSharedPreferences.put(app, "he_payconfig_version", "2");
        config.initPaymentDynamicConfig(app);
        Thread.sleep(500);
        // The stored version equals the served one, so nothing is loaded.
        assertNull(config.getPaymentInfo("googleplay", "gold_100"));

        HeSharedPreferences.put(app, "he_payconfig_version", "1");
        // A stored version that differs makes the config load, polled for up to 5 s.
        config.initPaymentDynamicConfig(app);
        for (int i = 0; i < 100 && config.getPaymentInfo("googleplay", "gold_100") == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("100 gold", config.getPaymentInfo("googleplay", "gold_100").getName());
        assertNull(config.getPaymentInfo("googleplay", "unknown"));

        PlayBilling.addProduct("gold_100", "US$0.99");
        HeSDKPurchase.requestAllProductInfo(activity);
        // gold_100 takes the store's price; gem_10, unknown to the store, keeps the config's
        // "1.99".
        assertEquals("[gold_100 US$0.99, gem_10 1.99]", describe(products));
    }

    @Test
    public void analyticsEventsGoToFirebaseAsText() throws Exception {
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(app);
        new AnalyticAdapterFirebase().onEvent(activity, "buy", new JSONObject().put("count", 3).put("item", "gold"));
        Bundle params = last(firebase).params;
        // JSON values are passed as text, so count 3 arrives as "3".
        assertEquals("3", params.getString("count"));
        assertEquals("gold", params.getString("item"));
        new AnalyticAdapterFirebase().onEvent(activity, "open", null);
        assertEquals("open", last(firebase).name);
        // A null JSONObject still logs the event, with an empty Bundle.
        assertTrue(last(firebase).params.isEmpty());
    }

    @Test
    public void channelsAreFoundByName() {
        ChannelAdapterBase adjust = ChannelAdapterFactory.getInstance().getChannelAdapter("adjust");
        assertTrue(adjust instanceof ChannelAdapterAdjust);
        assertEquals(BasicAdapterAdjust.class, adjust.getBasicAdapterClass());
        assertNull(ChannelAdapterFactory.getInstance().getChannelAdapter("unknown"));
    }

    /**
     * The Firebase instance is shared by every test, so only the newest event is read.
     */
    private static FirebaseAnalytics.Event last(FirebaseAnalytics firebase) {
        List<FirebaseAnalytics.Event> events = firebase.getLoggedEvents();
        return events.get(events.size() - 1);
    }

    private static PaymentInfo goods(String goodsId) {
        PaymentInfo info = new PaymentInfo();
        info.setGoodsId(goodsId);
        return info;
    }

    private static String describe(List<PaymentInfo> infos) {
        List<String> text = new ArrayList<>();
        for (PaymentInfo info : infos) {
            text.add(info.getGoodsId() + " " + info.getPrice());
        }
        return text.toString();
    }
}
