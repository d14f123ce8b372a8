/*
 * The data-collection HeSharedPreferences under the name the purchase code uses.
 */
package com.misarel.hei.android.utils;

public class HeSharedPreferences extends com.misarel.gsp.android.dc.utils.HeSharedPreferences {
}
