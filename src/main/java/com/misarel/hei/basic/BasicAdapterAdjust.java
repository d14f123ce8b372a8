/*
 * The Adjust channel's basic adapter; ChannelAdapterAdjust names its class.
 */
package com.misarel.hei.basic;

public class BasicAdapterAdjust {
}
