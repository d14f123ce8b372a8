/*
 * The SDK's build settings, read from the basic config in the app's assets.
 */
package com.misarel.hei.android;

import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.dc.utils.PropertiesUtils;

public class HeSDKBuilder {

    private static final HeSDKBuilder instance = new HeSDKBuilder();

    public static HeSDKBuilder getInstance() {
        return instance;
    }

    public String getChannelName() {
        return PropertiesUtils.getInstance().getBasicConfigValueFromAssets(
                BasicEnvironment.getInstance().getApplication(), "channel_name");
    }
}
