/*
 * Talks to the DC service over HTTP.
 */
package com.misarel.gsp.android.dc.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataHelper {

    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * POSTs the objects as one JSON array, deflated, and returns the answer's text. Throws when
     * the connection fails or the status is not 2xx.
     */
    public static String respFromPostDeflate(String url, List<JSONObject> data) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Content-Encoding", "deflate");
            try (OutputStream out = new DeflaterOutputStream(conn.getOutputStream())) {
                out.write(new JSONArray(data).toString().getBytes(StandardCharsets.UTF_8));
            }
            return readAnswer(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * The answer's text; throws when the status is not 2xx.
     */
    public static String readAnswer(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        if (status < 200 || status >= 300) {
            throw new IOException(conn.getURL() + " answered " + status);
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                text.write(buffer, 0, n);
            }
            return text.toString("UTF-8");
        }
    }
}
