/*
 * Reads the installed APK: the ZIP end-of-central-directory record and the values kept in the APK
 * Signing Block, which lies just before the central directory.
 */
package com.misarel.gsp.android.dc.utils;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class APKUtils {

    /**
     * The id this SDK's channel text is stored under in the APK Signing Block.
     */
    private static final int CHANNEL_BLOCK_ID = 0x68656931;
    static final int EOCD_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int MAX_COMMENT = 0xffff;
    /**
     * "APK Sig Block 42", read as two little-endian longs.
     */
    private static final long MAGIC_LO = 0x20676953204b5041L;
    private static final long MAGIC_HI = 0x3234206b636f6c42L;

    public static String getApkV2ChannelInfo(Context context) throws IOException {
        byte[] value = getSigningBlockValue(context.getApplicationInfo().sourceDir, CHANNEL_BLOCK_ID);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /**
     * The value stored under id in the APK Signing Block of the file; null when the file has no
     * such block or id.
     */
    public static byte[] getSigningBlockValue(String apkPath, int id) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(apkPath, "r")) {
            ByteBuffer tail = readTail(file, EOCD_SIZE + MAX_COMMENT);
            int eocd = findEndOfCentralDirectory(tail);
            if (eocd < 0) {
                return null;
            }
            long cdOffset = tail.getInt(eocd + 16) & 0xffffffffL;
            if (cdOffset < 32) {
                return null;
            }
            // The block ends in its size and the magic; the same size leads it, then the pairs.
            ByteBuffer footer = read(file, cdOffset - 24, 24);
            long blockSize = footer.getLong(0);
            if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI
                    || blockSize < 24 || blockSize > cdOffset - 8) {
                return null;
            }
            ByteBuffer pairs = read(file, cdOffset - blockSize, (int) (blockSize - 24));
            // Each pair is a length, an id of 4 bytes and a value of length - 4 bytes.
            while (pairs.remaining() >= 12) {
                long length = pairs.getLong();
                if (length < 4 || length > pairs.remaining()) {
                    return null;
                }
                int pairId = pairs.getInt();
                byte[] value = new byte[(int) length - 4];
                pairs.get(value);
                if (pairId == id) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * The last maxBytes of the file, or all of it when it is shorter.
     */
    static ByteBuffer readTail(RandomAccessFile file, int maxBytes) throws IOException {
        long length = Math.min(file.length(), maxBytes);
        return read(file, file.length() - length, (int) length);
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Where the end-of-central-directory record starts in buf, its comment running to the end of
     * buf; -1 when there is none.
     */
    static int findEndOfCentralDirectory(ByteBuffer buf) {
        for (int i = buf.limit() - EOCD_SIZE; i >= 0; i--) {
            if (buf.getInt(i) == EOCD_SIGNATURE
                    && i + EOCD_SIZE + (buf.getShort(i + 20) & 0xffff) == buf.limit()) {
                return i;
            }
        }
        return -1;
    }
}
