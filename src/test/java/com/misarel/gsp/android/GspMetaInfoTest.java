/*
 * Tests GspMetaInfo by building new instances over APK files that apk() writes. Channel, sub
 * platform and track come from the ZIP comment, and a signing-block value under either id replaces
 * them. The node decides the DC URL unless dcHost is set, and device fields stay empty until the
 * agreement is stored.
 */
package com.misarel.gsp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.misarel.gsp.android.dc.model.DcConst;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.dc.utils.HeSharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class GspMetaInfoTest extends SdkTestBase {

    /** The id APKUtils reads the SDK's channel text under. */
    private static final int SDK_BLOCK_ID = 0x68656931;
    /**
     * Under this id the test expects a JSON value whose channel key gives the channel.
     */
    private static final int WALLE_BLOCK_ID = 0x71777777;

    @Test
    public void installKeyStaysAndChannelFieldsComeFromTheApk() throws Exception {
        GspMetaInfo first = start(DcServerNode.OVERSEA).getMetaInfo();
        // Fields are separated by |. The first, third and fourth give channel c1, sub platform
        // sub1 and track t1.
        app.getApplicationInfo().sourceDir = apk("c1|x|sub1|t1", 0, null);
        HeSharedPreferences.put(app, "gsp_dc_plat", "");
        GspMetaInfo info = newRun(DcServerNode.OVERSEA);
        // The install key outlives the new run, so the run is no longer first.
        assertEquals(first.getInstallKey(), info.getInstallKey());
        assertEquals(0, info.getIsFirstInstallkey());
        assertEquals("c1", info.getApkCommentChannelId());
        assertEquals("sub1", info.getApkCommentSubPlatform());
        assertEquals("t1", info.getApkCommentTrackId());

        // The block value under SDK_BLOCK_ID wins over the comment.
        app.getApplicationInfo().sourceDir = apk("c1|x|sub1|t1", SDK_BLOCK_ID, "c2|x|sub2|t2");
        info = newRun(DcServerNode.OVERSEA);
        assertEquals("c2", info.getApkCommentChannelId());
        assertEquals("t2", info.getApkCommentTrackId());

        app.getApplicationInfo().sourceDir = apk(null, WALLE_BLOCK_ID, "{\"channel\":\"c3\"}");
        info = newRun(DcServerNode.OVERSEA);
        assertEquals("c3", info.getApkCommentChannelId());
        assertNull(info.getApkCommentTrackId());
    }

    @Test
    public void nodeUrlFollowsTheNodeUnlessDcHostIsSet() throws Exception {
        start(DcServerNode.TEST);
        // With dcHost pointing at the test server, the node is ignored. After dcHost is cleared,
        // KO and SG both give the OVERSEA URL.
        assertEquals(server.url(), GspMetaInfo.getInstance().getDcServerNodeUrl());
        BasicEnvironment.dcHost = null;
        assertEquals(DcServerNode.CN.getDcUrl(), newRun(DcServerNode.CN).getDcServerNodeUrl());
        assertEquals(DcServerNode.TW.getDcUrl(), newRun(DcServerNode.TW).getDcServerNodeUrl());
        assertEquals(DcServerNode.TEST.getDcUrl(), newRun(DcServerNode.TEST).getDcServerNodeUrl());
        assertEquals(DcServerNode.OVERSEA.getDcUrl(), newRun(DcServerNode.KO).getDcServerNodeUrl());
        assertEquals(DcServerNode.OVERSEA.getDcUrl(), newRun(DcServerNode.SG).getDcServerNodeUrl());

        HeSharedPreferences.put(app, "he_request_dc", true);
        assertEquals("http" + DcServerNode.OVERSEA.getDcUrl().substring(5), newRun(DcServerNode.SG).getDcServerNodeUrl());
    }

    @Test
    public void storedSubPlatformHoldsWhileThePlatformStays() throws Exception {
        start(DcServerNode.OVERSEA);
        // The stored platform matches the one start uses, so the stored s1 wins over s2 in the
        // APK. Once the stored platform differs, the APK value is used and both stored values are
        // rewritten.
        HeSharedPreferences.put(app, "gsp_dc_plat", "plat");
        HeSharedPreferences.put(app, "gsp_dc_subplat", "s1");
        app.getApplicationInfo().sourceDir = apk("c|x|s2|t", 0, null);
        assertEquals("s1", newRun(DcServerNode.OVERSEA).getApkCommentSubPlatform());

        HeSharedPreferences.put(app, "gsp_dc_plat", "other");
        assertEquals("s2", newRun(DcServerNode.OVERSEA).getApkCommentSubPlatform());
        assertEquals("plat", HeSharedPreferences.getString(app, "gsp_dc_plat"));
        assertEquals("s2", HeSharedPreferences.getString(app, "gsp_dc_subplat"));
    }

    @Test
    public void deviceFieldsWaitForTheStoredAgreement() throws Exception {
        GspMetaInfo info = start(DcServerNode.OVERSEA).getMetaInfo();
        assertEquals("", info.getDeviceModel());
        assertEquals("", info.getLang());

        // With the agreement stored, the new run sets privacyAgreement to 1 and fills model and
        // language.
        HeSharedPreferences.put(app, "agreePrivacyPolicy", true);
        info = newRun(DcServerNode.OVERSEA);
        assertEquals(1, DcConst.privacyAgreement);
        assertEquals(android.os.Build.MODEL, info.getDeviceModel());
        assertEquals("en", info.getLang());
    }

    private GspMetaInfo newRun(DcServerNode node) {
        return new GspMetaInfo(app, node);
    }

    /** A ZIP with the comment, and an APK Signing Block holding value under id when value is given. */
    private static String apk(String comment, int id, String value) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(1);
            out.closeEntry();
            out.setComment(comment);
        }
        byte[] bytes = zip.toByteArray();
        if (value != null) {
            // The end-of-central-directory record is 22 bytes plus the comment. The comment is
            // ASCII here, so its length equals its byte count. The record's field at offset 16
            // holds the central directory's start.
            int eocd = bytes.length - 22 - (comment == null ? 0 : comment.length());
            int cdOffset = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(eocd + 16);
            byte[] data = value.getBytes(StandardCharsets.UTF_8);
            // Block size as the format counts it, without the leading size field: the pair's
            // length, id and data, the trailing size and the 16-byte magic. For 12 bytes of data
            // it is 8+4+12+8+16 = 48, and the whole block takes 56 bytes.
            long size = 8 + 4 + data.length + 8 + 16;
            ByteBuffer apk = ByteBuffer.allocate(bytes.length + 8 + (int) size).order(ByteOrder.LITTLE_ENDIAN);
            apk.put(bytes, 0, cdOffset).putLong(size).putLong(4 + data.length).putInt(id).put(data).putLong(size)
                    .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII)).put(bytes, cdOffset, bytes.length - cdOffset);
            // Everything after the inserted block moves by 8 + size. The EOCD's offset field is
            // found at its new place and set to the central directory's new start.
            apk.putInt(eocd + 8 + (int) size + 16, cdOffset + 8 + (int) size);
            bytes = apk.array();
        }
        File file = File.createTempFile("app", ".apk");
        file.deleteOnExit();
        Files.write(file.toPath(), bytes);
        return file.getPath();
    }
}
