/*
 * The device's network: whether it is connected, its type, the operator and the local address.
 */
package com.misarel.gsp.android.dc.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtils {

    /**
     * This is null when the system gives no connectivity service or there is no active network.
     * The methods below treat that case as not connected and as an empty type.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnect(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile" or "other"; "" without a network.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return "";
        }
        // Only the two legacy type constants are matched, so any other active network type, such
        // as ethernet or bluetooth, falls to "other".
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }

    public static String getOperatorType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // This gives "" when the telephony service is absent or it reports null, so callers never
        // get null.
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /**
     * The first IPv4 address that is not a loopback one; "" when there is none.
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces and their addresses are walked in the order the system lists them, so
            // when several interfaces are up the result is whichever comes first, not necessarily
            // the active network's address.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            HeLog.d("getIpAddress: " + e.getMessage());
        }
        return "";
    }
}
