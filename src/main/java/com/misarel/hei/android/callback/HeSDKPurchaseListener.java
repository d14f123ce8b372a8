/*
 * The game's listener for purchases and product details.
 */
package com.misarel.hei.android.callback;

import com.misarel.hei.adapter.entity.PaymentInfo;

import java.util.List;

public interface HeSDKPurchaseListener {

    /**
     * status is 1 when paid and 0 when not; code is one of HeiErrorCode.
     */
    void onPurchased(int status, int code, String orderId, String message, PaymentInfo info);

    void onProductInfo(List<PaymentInfo> products);
}
