/*
 * The data-collection HeLog under the name the purchase code uses.
 */
package com.misarel.hei.android.utils;

public class HeLog extends com.misarel.gsp.android.dc.utils.HeLog {
}
