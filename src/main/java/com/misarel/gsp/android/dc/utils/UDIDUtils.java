/*
 * The device's identifiers. The advertising id is fetched on its own thread and kept in the
 * preferences as deviceGaid, where GspMetaInfo reads it.
 */
package com.misarel.gsp.android.dc.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class UDIDUtils {

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * "" when the device refuses: without READ_PHONE_STATE, and always from Android 10 on.
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static void getGAdIdInThread(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String gaid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    HeSharedPreferences.put(context, "deviceGaid", gaid);
                } catch (Exception e) {
                    HeLog.e("[UDIDUtils] ", "Unable to get the advertising id", e);
                }
            }
        }).start();
    }
}
