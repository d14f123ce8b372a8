/*
 * Facts about the app, the OS and the device, and the channel comment of the installed APK.
 */
package com.misarel.gsp.android.dc.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class SysUtils {

    /**
     * isRoot returns true as soon as any one of these directories holds a file named su.
     */
    private static final String[] SU_DIRS = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
            "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/", "/vendor/bin/"};

    /**
     * This throws when the package manager cannot find the package. Both callers below catch
     * Exception and fall back to "" or 0.
     */
    private static PackageInfo getPackageInfo(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getVersionName(Context context) {
        try {
            String name = getPackageInfo(context).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return getPackageInfo(context).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Each test is a plain prefix or substring match on a Build field, and the first match makes
     * the result true.
     */
    public static boolean checkAndroidEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.startsWith("sdk") || "google_sdk".equals(Build.PRODUCT);
    }

    public static boolean isRoot() {
        for (String dir : SU_DIRS) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getBrowserUserAgent(Context context) {
        return System.getProperty("http.agent", "");
    }

    /**
     * The screen's diagonal in inches, one decimal: 1080 by 1920 pixels at 480 dpi gives "4.6".
     */
    public static String getClientSizeFromSystem(int w, int h, int dpi) {
        // Casting to double before multiplying keeps w * w from overflowing int. Locale.US keeps
        // the decimal separator a dot whatever the device locale is.
        return String.format(Locale.US, "%.1f", Math.sqrt((double) w * w + (double) h * h) / dpi);
    }

    /**
     * The ZIP comment of the file, looked for in its last maxBytes; null when it has none.
     */
    public static String getZipComment(String path, int maxBytes) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // The tail must reach back over the whole comment plus the 22-byte record. With a
            // smaller maxBytes no record is found and null is returned.
            ByteBuffer tail = APKUtils.readTail(file, maxBytes);
            int eocd = APKUtils.findEndOfCentralDirectory(tail);
            int length = eocd < 0 ? 0 : tail.getShort(eocd + 20) & 0xffff;
            // The comment starts right after the 22-byte record, and findEndOfCentralDirectory
            // only matches when that length runs exactly to the buffer's end, so these bytes are
            // all in the array. Both a missing record and an empty comment give null.
            return length == 0 ? null : new String(tail.array(), eocd + APKUtils.EOCD_SIZE, length, StandardCharsets.UTF_8);
        }
    }

    /**
     * The comment's fields, separated by "|": 0 channel id, 1 unused, 2 sub-platform, 3 track id.
     * Empty fields keep their place.
     */
    public static String[] splitApkCommentFields(String comment) {
        // A limit of -1 keeps trailing empty strings, so "12||3|" gives four fields with "" at 1
        // and 3. comment must not be null, so a null from getZipComment has to be checked before
        // calling this.
        return comment.split("\\|", -1);
    }
}
