/*
 * Finds the project's channel adapters by channel name.
 */
package com.misarel.hei.adapter;

import com.misarel.hei.channel.ChannelAdapterAdjust;

public class ChannelAdapterFactory {

    private static final ChannelAdapterFactory instance = new ChannelAdapterFactory();

    private final ChannelAdapterBase[] adapters = {new ChannelAdapterAdjust()};

    public static ChannelAdapterFactory getInstance() {
        return instance;
    }

    /**
     * The adapter whose getChannelName is channelName; null for an unknown name.
     */
    public ChannelAdapterBase getChannelAdapter(String channelName) {
        for (ChannelAdapterBase adapter : adapters) {
            if (adapter.getChannelName().equals(channelName)) {
                return adapter;
            }
        }
        return null;
    }
}
