/*
 * Reads the SDK's basic configuration, he_basic_config.properties in the app's assets.
 */
package com.misarel.gsp.android.dc.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {

    private static final String BASIC_CONFIG = "he_basic_config.properties";
    private static final PropertiesUtils instance = new PropertiesUtils();

    public static PropertiesUtils getInstance() {
        return instance;
    }

    /**
     * The key's value, "" when the file or the key is missing.
     */
    public String getBasicConfigValueFromAssets(Context context, String key) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(BASIC_CONFIG)) {
            properties.load(in);
        } catch (IOException e) {
            HeLog.e("[PropertiesUtils] ", "Unable to read " + BASIC_CONFIG, e);
        }
        return properties.getProperty(key, "");
    }
}
