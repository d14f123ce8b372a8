/*
 * The codes a purchase listener and the payment reports get.
 */
package com.misarel.hei.android.constants;

public class HeiErrorCode {

    public static final int PAYMENT_SUCCESS = 0;
    /** The store answered unpaid. */
    public static final int PAYMENT_CANCEL = 3001;
    public static final int PAYMENT_UNKNOWN = 3002;
    public static final int PAYMENT_NETWORK_ERROR = 3003;
    public static final int PAYMENT_CLICK_TOOQUICK = 3004;
    public static final int PAYMENT_HEI_SKU_FAILURE = 3005;
    public static final int PAYMENT_UNSUPPORT = 3006;
}
