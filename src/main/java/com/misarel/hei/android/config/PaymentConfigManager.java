/*
 * The payment config: the products of each channel, downloaded from payConfigUrl and kept in the
 * preferences with its version. Format:
 * {"version":"2","googleplay":{"gold_100":{"name":"..","desc":"..","price":"0.99"}}}
 */
package com.misarel.hei.android.config;

import android.content.Context;

import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.dc.helper.DataHelper;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance. The download thread writes the config into the preferences, and the getters
 * parse the kept text again on each call. Until a download has finished, the getters return null
 * or an empty list rather than failing.
 */
public class PaymentConfigManager {

    private static final String TAG = "[PaymentConfigManager] ";
    private static final PaymentConfigManager instance = new PaymentConfigManager();

    /**
     * Read only when the download thread runs, so a new value must be set before
     * initPaymentDynamicConfig is called; the example points it at a local server.
     */
    public static String payConfigUrl = "https://pay.example.com/hei/payconfig";

    public static PaymentConfigManager getInstance() {
        return instance;
    }

    /**
     * Downloads the config on a new thread and keeps it when its version differs from the kept
     * one.
     */
    public void initPaymentDynamicConfig(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(payConfigUrl).openConnection();
                    String config;
                    try {
                        config = DataHelper.readAnswer(conn);
                    } finally {
                        // The finally releases the connection even when reading the answer throws.
                        conn.disconnect();
                    }
                    String version = new JSONObject(config).optString("version");
                    // Only a version change is kept. With version 1 stored, a download marked 2
                    // replaces the whole kept text, while a new body still marked 1 is dropped.
                    if (!version.equals(HeSharedPreferences.getString(context, "he_payconfig_version"))) {
                        HeLog.d(TAG + "payment config version " + version);
                        HeSharedPreferences.put(context, "he_payconfig", config);
                        HeSharedPreferences.put(context, "he_payconfig_version", version);
                    }
                } catch (Exception e) {
                    // A failed request or a body that isn't JSON leaves the kept config as it was;
                    // nothing retries.
                    HeLog.e(TAG, "Unable to get the payment config", e);
                }
            }
        }).start();
    }

    /**
     * The channel's entry for goodsId; null when there is none.
     */
    public PaymentInfo getPaymentInfo(String channel, String goodsId) {
        JSONObject entry = getChannelConfig(channel).optJSONObject(goodsId);
        return entry == null ? null : toPaymentInfo(goodsId, entry);
    }

    public List<PaymentInfo> getPaymentInfos(String channel) {
        JSONObject config = getChannelConfig(channel);
        List<PaymentInfo> infos = new ArrayList<PaymentInfo>();
        // The order of the products follows the JSONObject's key iteration.
        Iterator<String> goodsIds = config.keys();
        while (goodsIds.hasNext()) {
            String goodsId = goodsIds.next();
            JSONObject entry = config.optJSONObject(goodsId);
            // Entries that are not objects, such as a bare string, are skipped.
            if (entry != null) {
                infos.add(toPaymentInfo(goodsId, entry));
            }
        }
        return infos;
    }

    private JSONObject getChannelConfig(String channel) {
        String config = HeSharedPreferences.getString(BasicEnvironment.getInstance().getApplication(), "he_payconfig");
        try {
            // A channel missing from the config, or mapped to a non-object such as the version
            // string, also gives an empty object.
            JSONObject channelConfig = new JSONObject(config).optJSONObject(channel);
            return channelConfig == null ? new JSONObject() : channelConfig;
        } catch (JSONException e) {
            // Nothing downloaded yet.
            return new JSONObject();
        }
    }

    private static PaymentInfo toPaymentInfo(String goodsId, JSONObject entry) {
        PaymentInfo info = new PaymentInfo();
        info.setGoodsId(goodsId);
        info.setName(entry.optString("name"));
        info.setDesc(entry.optString("desc"));
        // Fields missing from an entry become empty strings. The price is the config's text, not
        // the store's.
        info.setPrice(entry.optString("price"));
        return info;
    }
}
