/*
 * Describes one channel to the SDK: its names, its version, its basic adapter class, and whether
 * its payments take their entries from the payment config.
 */
package com.misarel.hei.adapter;

public abstract class ChannelAdapterBase {

    public abstract String getClassName();

    public abstract String getChannelName();

    public abstract String getSDKVersion();

    public abstract Class<?> getBasicAdapterClass();

    public boolean getPaymentConfig() {
        return false;
    }
}
