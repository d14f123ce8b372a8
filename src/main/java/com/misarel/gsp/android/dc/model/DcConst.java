/*
 * The user's answer to the privacy agreement: 0 unknown, 1 agreed, 2 refused.
 */
package com.misarel.gsp.android.dc.model;

public class DcConst {

    public static int privacyAgreement = 0;
}
