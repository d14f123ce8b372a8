/*
 * Drives the DC agent through the shared test base and checks, in the batches the stub server
 * received, which events each call produces and what fields they carry. The tests also cover the
 * DataQueue persistence used between runs, how consent changes what is sent, the device ids chosen
 * by server node, and the stored user level that lvl_up compares against.
 */
package com.misarel.gsp.android.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.SdkTestBase;
import com.misarel.gsp.android.dc.helper.DataQueue;
import com.misarel.gsp.android.dc.model.DcConst;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.dc.utils.HeSharedPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import stubs.DeviceIdService;
import stubs.StubServer;

public class GspDcAgentTest extends SdkTestBase {

    @Test
    public void everyReportReachesTheServerWithTheCommonFields() throws Exception {
        start(DcServerNode.OVERSEA);
        GspDcAgent agent = GspDcAgent.getInstance();
        // Presets the stored level, so dcLvlUp("6") below reports user_level_before 5.
        HeSharedPreferences.put(app, "he_user_level_u1", "5");
        agent.record("custom_event", map("k", "v"));
        agent.dcLogin("fb", "login", "ok", "m", "cu1", true);
        agent.dcLogin("fb", "login", "ok", "m", "cu2", false, 3);
        agent.dcBind("fb", "google", "cu1", "gu1", "bind", "m", "ok");
        agent.dcLogout("fb", "logout", "m", "ok");
        agent.dcShare(map("share_to", "line"));
        agent.dcUserInfo(map("nick", "n"));
        agent.dcPush("2", "ok");
        agent.dcPayemnt("msg", "pay", "3001", "o1", "googleplay");
        agent.dcLvlUp("6", "u1");

        JSONObject custom = awaitEvent("event_id", "custom_event", "k", "v");
        assertEquals("app1", custom.getString("appid"));
        assertEquals("plat", custom.getString("user_platform"));
        assertEquals(GspMetaInfo.getInstance().getInstallKey(), custom.getString("install_key"));
        // dcLogin without a sequence argument reports op_seq 1; the call with 3 reports op_seq 3.
        awaitEvent("event_id", "sdk_login", "category", "hei_login", "channel_uid", "cu1", "op_seq", "1");
        awaitEvent("event_id", "sdk_login", "channel_uid", "cu2", "op_seq", "3", "is_bind_account", "false");
        awaitEvent("event_id", "sdk_login", "category", "hei_bind", "bind_channel_uid", "gu1");
        // dcLogout is reported under category hei_bind, told apart only by op_step logout.
        awaitEvent("event_id", "sdk_login", "category", "hei_bind", "op_step", "logout");
        awaitEvent("event_id", "sdk_share", "share_to", "line");
        awaitEvent("event_id", "sdk_login", "category", "hei_userinfo", "nick", "n");
        awaitEvent("event_id", "game_push", "push_step", "2", "push_result", "ok");
        awaitEvent("event_id", "sdk_payment", "category", "hei", "pay_code", "3001", "order_id", "o1");
        awaitEvent("event_id", "lvl_up", "user_level_before", "5", "user_level", "6");
        JSONObject base = new JSONObject(agent.getDcBaseInfo());
        assertEquals("app1", base.getString("appid"));
        assertEquals(app.getPackageName(), base.getString("package_name"));
    }

    @Test
    public void unagreedAndFailedBatchesStayQueuedAndGoAgain() throws Exception {
        start(DcServerNode.OVERSEA);
        // Waits until the startup batch has reached the first server before stopping it.
        awaitEvent("event_id", "app_lifecycle", "load_step", "1");
        int port = Integer.parseInt(server.url().replaceAll(".*:", ""));
        server.stop();
        GspDcAgent.getInstance().record("while_down", null);
        // Gives the agent time to try the stopped server and fail.
        Thread.sleep(500);

        server = StubServer.start(port);
        GspDcAgent.getInstance().setConsent("1");
        // The new server starts with an empty list, so this is the startup event sent a second
        // time. Before consent it stayed queued even though the first server took it.
        awaitEvent("event_id", "app_lifecycle", "load_step", "1");
        awaitEvent("event_id", "while_down");
        awaitEvent("event_id", "device_auth");
        GspDcAgent.getInstance().record("after_consent", null);
        awaitEvent("event_id", "after_consent");
        List<String> batches = server.received();
        // Once consent is given and the resent batch is delivered, the entries leave the queue, so
        // the newest batch no longer carries while_down.
        assertFalse(batches.get(batches.size() - 1).contains("while_down"));
    }

    @Test
    public void entriesFlushedToTheQueueFileAreSentByTheNextRun() throws Exception {
        DataQueue lastRun = new DataQueue(app);
        lastRun.push("{\"event_id\":\"from_last_run\"}");
        // flushToFile writes the queue to storage, which a new DataQueue on the same app reads as
        // the last run's entries.
        lastRun.flushToFile();
        start(DcServerNode.OVERSEA);
        awaitEvent("event_id", "from_last_run");
    }

    @Test
    public void queueDeletesThroughAnIndexInMemoryAndFile() {
        DataQueue queue = new DataQueue(app);
        // Trace: 60 entries go in, and getSendData returns at most 50 (n 0 to 49). The flush
        // writes all 60, then n 60 is added in memory only.
        for (int i = 0; i < 60; i++) {
            queue.push("{\"n\":" + i + "}");
        }
        List<DataQueue.Entry> batch = queue.getSendData();
        assertEquals(50, batch.size());
        queue.flushToFile();
        queue.push("{\"n\":60}");
        // Deleting through the index of n 49 leaves n 50 to 60 (11) in memory but n 50 to 59 (10)
        // in the file, which lacks the unflushed n 60.
        queue.delSendData(batch.get(49).index);
        assertEquals("{\"n\":50}", queue.getSendData().get(0).data);
        assertEquals(11, queue.getSendData().size());

        List<DataQueue.Entry> nextRun = new DataQueue(app).getSendData();
        assertEquals(10, nextRun.size());
        assertEquals("{\"n\":50}", nextRun.get(0).data);
    }

    @Test
    public void consentFillsTheDeviceFieldsAndReportsAdAttributionOnce() throws Exception {
        // The CN node is the one where consent leads to an adv_attr event carrying the OAID.
        start(DcServerNode.CN);
        GspDcAgent agent = GspDcAgent.getInstance();
        agent.setConsent("1");
        JSONObject auth = awaitEvent("event_id", "device_auth", "auth_step", "1");
        assertEquals(android.os.Build.MODEL, auth.getString("device_model"));
        assertEquals("true", auth.getString("agree"));
        awaitEvent("event_id", "adv_attr", "oaid", DeviceIdService.get(app).getOAID());

        // A repeated "1" sends no second adv_attr. "no" sends auth_step 2 and sets
        // privacyAgreement to 2.
        agent.setConsent("1");
        agent.setConsent("no");
        awaitEvent("event_id", "device_auth", "auth_step", "2");
        assertEquals(2, DcConst.privacyAgreement);
        long adAttr = events().stream().filter(e -> "adv_attr".equals(e.optString("event_id"))).count();
        assertEquals(1, adAttr);
    }

    @Test
    public void deviceIdsFollowTheNode() throws Exception {
        GspMetaInfo oversea = start(DcServerNode.OVERSEA).getMetaInfo();
        String gaid = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        // The GAID is filled in the background, so this polls up to 100 × 50 ms.
        for (int i = 0; i < 100 && oversea.getGaid().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(gaid, oversea.getGaid());
        assertEquals("", oversea.getOaid());

        // A CN GspMetaInfo built directly reads OAID and VAID from the device service, stores the
        // AAID under "deviceAaid" and sets isGetOaid.
        GspMetaInfo cn = new GspMetaInfo(app, DcServerNode.CN);
        DeviceIdService device = DeviceIdService.get(app);
        assertEquals(device.getOAID(), cn.getOaid());
        assertEquals(device.getVAID(), cn.getVaid());
        assertEquals(device.getAAID(), HeSharedPreferences.getString(app, "deviceAaid"));
        assertTrue(GspDcAgent.isGetOaid);
    }

    @Test
    public void lvlUpNeedsAStoredLevelThatDiffers() throws Exception {
        start(DcServerNode.OVERSEA);
        GspDcAgent agent = GspDcAgent.getInstance();
        // With no stored level nothing is stored. A stored "0" is also left alone, as are a new
        // level of "0" or one equal to the stored one. Only 5 to 6 updates it.
        agent.dcLvlUp("6", "u1");
        assertEquals("", HeSharedPreferences.getString(app, "he_user_level_u1"));
        HeSharedPreferences.put(app, "he_user_level_u1", "0");
        agent.dcLvlUp("6", "u1");
        assertEquals("0", HeSharedPreferences.getString(app, "he_user_level_u1"));
        HeSharedPreferences.put(app, "he_user_level_u1", "5");
        agent.dcLvlUp("0", "u1");
        agent.dcLvlUp("5", "u1");
        assertEquals("5", HeSharedPreferences.getString(app, "he_user_level_u1"));
        agent.dcLvlUp("6", "u1");
        assertEquals("6", HeSharedPreferences.getString(app, "he_user_level_u1"));
    }

    @Test
    public void baseInfoSplitsChineseByLocation() throws Exception {
        start(DcServerNode.OVERSEA);
        // The default locale is JVM-wide, so it is restored in finally to keep later tests from
        // seeing it.
        Locale saved = Locale.getDefault();
        try {
            assertEquals("zh_hans", baseInfoLang(Locale.SIMPLIFIED_CHINESE));
            assertEquals("zh_hant", baseInfoLang(Locale.TRADITIONAL_CHINESE));
            assertEquals("fr", baseInfoLang(Locale.FRANCE));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void loadIntervalCountsFromTheLaunch() throws Exception {
        start(DcServerNode.OVERSEA);
        // The startup event counts from the launch itself, so its interval is "0".
        assertEquals("0", awaitEvent("event_id", "app_lifecycle", "load_step", "1").getString("load_interval_all"));
        Thread.sleep(20);
        GspDcAgent.getInstance().dcLifeCycle(1, 200);
        JSONObject login = awaitEvent("event_id", "app_lifecycle", "load_step", "200");
        long interval = login.getLong("load_interval_all");
        // The lower bound comes from the 20 ms sleep; the upper bound only allows for slow
        // machines.
        assertTrue(interval >= 20 && interval < 60000);
        assertEquals("1", login.getString("login_type"));
    }

    private String baseInfoLang(Locale locale) throws Exception {
        Locale.setDefault(locale);
        // Re-reads the user info so that lang follows the locale just set; without this, base info
        // keeps the earlier lang.
        GspMetaInfo.getInstance().initMetaUserInfo();
        return new JSONObject(GspDcAgent.getInstance().getDcBaseInfo()).getString("lang");
    }

    private static Map<String, String> map(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
