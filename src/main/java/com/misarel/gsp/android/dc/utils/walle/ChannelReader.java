/*
 * Reads the channel that a packaging tool wrote into the APK Signing Block as JSON under its id.
 */
package com.misarel.gsp.android.dc.utils.walle;

import android.content.Context;

import com.misarel.gsp.android.dc.utils.APKUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    /**
     * The "channel" of the stored JSON; null when the APK holds none.
     */
    public static String getApkV2ChannelInfo(Context context) throws IOException, JSONException {
        byte[] value = APKUtils.getSigningBlockValue(context.getApplicationInfo().sourceDir, CHANNEL_BLOCK_ID);
        if (value == null) {
            return null;
        }
        return new JSONObject(new String(value, StandardCharsets.UTF_8)).optString("channel", null);
    }
}
