/*
 * Describes the Adjust channel to the adapter framework. It gives class name "Adjust", lowercase
 * channel name "adjust", version "1.0.5" and BasicAdapterAdjust as its basic adapter class.
 */
package com.misarel.hei.channel;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.basic.BasicAdapterAdjust;

public class ChannelAdapterAdjust extends ChannelAdapterBase {

    @Override
    public String getClassName() {
        return "Adjust";
    }

    @Override
    public String getChannelName() {
        return "adjust";
    }

    @Override
    public String getSDKVersion() {
        return "1.0.5";
    }

    @Override
    public Class<?> getBasicAdapterClass() {
        return BasicAdapterAdjust.class;
    }
}
