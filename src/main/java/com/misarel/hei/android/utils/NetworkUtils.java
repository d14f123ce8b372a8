/*
 * The data-collection NetworkUtils under the name the purchase code uses.
 */
package com.misarel.hei.android.utils;

public class NetworkUtils extends com.misarel.gsp.android.dc.utils.NetworkUtils {
}
