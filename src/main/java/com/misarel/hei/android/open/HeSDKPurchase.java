/*
 * Starts purchases. pay first rejects calls that come too fast and calls made without a network.
 * It then picks the PaymentInfo to hand to the shared HeSDKPayHelper. If the channel adapter asks
 * for a payment config, the entry comes from PaymentConfigManager by goods id and the caller's
 * fields are laid over it. Otherwise the caller's info goes through unchanged. Failures go to the
 * helper's purchased and dcPaymentStatus. setListener passes the listener to the helper through
 * init.
 */
package com.misarel.hei.android.open;

import android.app.Activity;
import android.text.TextUtils;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSDKPurchaseListener;
import com.misarel.hei.android.config.PaymentConfigManager;
import com.misarel.hei.android.constants.HeiErrorCode;
import com.misarel.hei.android.helper.HeSDKPayHelper;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.NetworkUtils;

public class HeSDKPurchase {

    /**
     * The minimum gap in milliseconds between accepted pay calls. A second call 400 ms after the
     * first is rejected with PAYMENT_CLICK_TOOQUICK.
     */
    private static final long MIN_CALL_INTERVAL_MILLIS = 1000L;
    private static final String TAG = "[HeSDKPurchase] ";
    private static HeSDKPayHelper helper = HeSDKPayHelper.getInstance();
    /**
     * Holds the time of the last accepted pay call and is shared by all callers. Because it starts
     * at 0, the first call always passes the throttle.
     */
    private static long callTime = 0L;

    public static void setListener(Activity activity, HeSDKPurchaseListener listener) {
        HeLog.d(TAG + "The setListener method is called ...");
        helper.init(activity, listener);
    }

    public static void pay(Activity activity, String channelName,
                               PaymentInfo paymentInfo) {
        // A rejected call does not update callTime, so the window always counts from the last
        // accepted call.
        if (System.currentTimeMillis() - callTime < MIN_CALL_INTERVAL_MILLIS) {
            helper.purchased(0, HeiErrorCode.PAYMENT_CLICK_TOOQUICK, "", "请勿连续点击,请稍后重试",null);
            return;
        }
        // callTime is set before the network check, so a call that fails for lack of a network
        // still starts a new window.
        callTime = System.currentTimeMillis();

        if (!NetworkUtils.isConnect(activity)) {
            helper
                    .purchased(0, HeiErrorCode.PAYMENT_NETWORK_ERROR, "", "当前网络不可用",null);
            helper.dcPaymentStatus(HeiErrorCode.PAYMENT_UNKNOWN,
                    "hei_init_orderId", "", "network error ");
            return;
        }
        try {
            ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance()
                    .getChannelAdapter(channelName);

            // If the adapter is null or needs no config, the else branch pays with the caller's
            // info as is.
            if (adapter != null && adapter.getPaymentConfig()) {
                HeLog.d(TAG + "当前渠道 ： " + channelName
                        + "   需要读取支付配置文件");
                PaymentInfo currInfo = PaymentConfigManager.getInstance()
                        .getPaymentInfo(channelName, paymentInfo.getGoodsId());

                // When no config entry exists, this call fails. The stored config version is then
                // set to "0" and the dynamic config is initialized again, which the log says
                // starts a new download. A later call may then find the entry.
                if (currInfo == null) {
                    helper.purchased(
                            0,
                            HeiErrorCode.PAYMENT_HEI_SKU_FAILURE,
                            "",
                            "获取计费文件失败，本地缓存计费文件为空",null);
                    helper
                            .dcPaymentStatus(
                                    HeiErrorCode.PAYMENT_HEI_SKU_FAILURE,
                                    "payment_config", "",
                                    "get payment config failed");
                    HeLog.e(TAG
                            + "当前渠道 ： "
                            + channelName
                            + "   本地缓存计费文件为空  返回支付失败 开始重新下载");
                    HeSharedPreferences.put(activity, "he_payconfig_version",
                            "0");
                    PaymentConfigManager.getInstance()
                            .initPaymentDynamicConfig(activity);

                } else if (channelName.equals("googleplay")
                        && TextUtils.isEmpty(paymentInfo.getPrice())) {
                    // This checks the caller's price, not the config entry's price. On googleplay
                    // an empty price means product details are missing, so they are fetched again
                    // and this call fails with PAYMENT_UNSUPPORT.
                    HeLog.d(TAG + "当前渠道 ： " + channelName
                            + "   已经读取到支付计费文件, " + "计费信息为 ： "
                            + currInfo.toString());
                    HeLog.e(TAG + "当前渠道 ： " + channelName
                            + "   未获取到商品详情，即将重新获取");
                    helper.dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_SKU_FAILURE,
                            "payment_config", "",
                            "get payment detial failed, try again "
                                    + currInfo.toString());
                    // 如果本地缓存中起初没有商品详细信息，现在需要重新获取信息
                    HeSDKPayHelper.getInstance().requestAllProductInfo(activity, channelName);
                    helper.purchased(0, HeiErrorCode.PAYMENT_UNSUPPORT,
                            "", "get payment detial failed, please try again later",null);
                } else {
                    // The config entry keeps its own price and other data. The caller's goods id,
                    // name, description and both payloads replace the entry's values before
                    // paying.
                    currInfo.setGoodsId(paymentInfo.getGoodsId());
                    currInfo.setName(paymentInfo.getName());
                    currInfo.setDesc(paymentInfo.getDesc());
                    currInfo.setDeveloperPayload(paymentInfo
                            .getDeveloperPayload());
                    currInfo.setGameHeaderPayload(paymentInfo
                            .getGameHeaderPayload());
                    // 支付！
                    helper.pay(activity, channelName, currInfo);
                }
            } else {
                HeLog.d(TAG + "当前渠道 ： " + channelName + "    计费信息为 ： "
                        + paymentInfo.toString());
                helper.pay(activity, channelName, paymentInfo);
            }
        } catch (Exception e) {
            // Any exception from the adapter lookup, the config read or helper.pay ends here. It
            // is reported as PAYMENT_UNKNOWN to both purchased and dcPaymentStatus.
            HeLog.e(TAG, " 支付出现异常  ", e);
            helper.purchased(0, HeiErrorCode.PAYMENT_UNKNOWN, "", "支付发生异常",null);
            helper.dcPaymentStatus(HeiErrorCode.PAYMENT_UNKNOWN,
                    "hei_init_orderId", "", "Exception " + e.getMessage());
        }
    }

    public static void queryPurchaseHistoryAsync(Activity activity) {
        helper.queryPurchaseHistoryAsync(activity);
    }

    public static void requestAllProductInfo(Activity activity) {
        // Unlike the refetch inside pay, this takes the channel from HeSDKBuilder.
        HeSDKPayHelper.getInstance().requestAllProductInfo(activity,
                HeSDKBuilder.getInstance().getChannelName());
    }
}
