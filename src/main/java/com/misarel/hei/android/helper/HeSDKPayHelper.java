/*
 * Carries out purchases with the app store and tells the game's listener and the DC service how
 * each one went.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;

import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSDKPurchaseListener;
import com.misarel.hei.android.config.PaymentConfigManager;
import com.misarel.hei.android.constants.HeiErrorCode;
import com.misarel.hei.android.utils.HeLog;

import java.util.List;
import java.util.Map;

import stubs.PlayBilling;

public class HeSDKPayHelper {

    private static final String TAG = "[HeSDKPayHelper] ";
    private static final HeSDKPayHelper instance = new HeSDKPayHelper();

    private HeSDKPurchaseListener listener;

    public static HeSDKPayHelper getInstance() {
        return instance;
    }

    /**
     * Keeps the listener and downloads the payment config, so it is there for later calls.
     */
    public void init(Activity activity, HeSDKPurchaseListener listener) {
        this.listener = listener;
        PaymentConfigManager.getInstance().initPaymentDynamicConfig(activity);
    }

    public void purchased(int status, int code, String orderId, String message, PaymentInfo info) {
        HeLog.d(TAG + "purchased status " + status + " code " + code + " order " + orderId + " " + message);
        listener.onPurchased(status, code, orderId, message, info);
    }

    public void dcPaymentStatus(int code, String payStep, String orderId, String message) {
        GspDcAgent.getInstance().dcPayemnt(message, payStep, String.valueOf(code), orderId,
                HeSDKBuilder.getInstance().getChannelName());
    }

    public void pay(Activity activity, String channel, PaymentInfo info) {
        String orderId = PlayBilling.purchase(info.getGoodsId());
        if (orderId != null) {
            dcPaymentStatus(HeiErrorCode.PAYMENT_SUCCESS, "pay_success", orderId, "paid on " + channel);
            purchased(1, HeiErrorCode.PAYMENT_SUCCESS, orderId, "paid", info);
        } else {
            dcPaymentStatus(HeiErrorCode.PAYMENT_CANCEL, "pay_cancel", "", "not paid on " + channel);
            purchased(0, HeiErrorCode.PAYMENT_CANCEL, "", "not paid", info);
        }
    }

    /**
     * Hands the listener the channel's config entries, each with the store's price where the store
     * knows the goods id.
     */
    public void requestAllProductInfo(Activity activity, String channel) {
        List<PaymentInfo> products = PaymentConfigManager.getInstance().getPaymentInfos(channel);
        for (PaymentInfo product : products) {
            String price = PlayBilling.getPrice(product.getGoodsId());
            if (price != null) {
                product.setPrice(price);
            }
        }
        listener.onProductInfo(products);
    }

    /**
     * Hands the listener each purchase the store holds.
     */
    public void queryPurchaseHistoryAsync(Activity activity) {
        for (Map.Entry<String, String> purchase : PlayBilling.getPurchases().entrySet()) {
            PaymentInfo info = new PaymentInfo();
            info.setGoodsId(purchase.getValue());
            listener.onPurchased(1, HeiErrorCode.PAYMENT_SUCCESS, purchase.getKey(), "purchase history", info);
        }
    }
}
