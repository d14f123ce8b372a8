/*
 * Holds the channel code "Firebase" used for the Firebase integration.
 */
package com.misarel.hei.basic;

public class SdkConfigFirebase {


    public static final String CHANNEL_CODE = "Firebase";

}
