/*
 * Gathers the device, app, install and session metadata that the data-collection code attaches to
 * its reports. The constructor fills in version info, a per-run session UUID, a persistent install
 * key, the report URL, channel fields read from the APK and the cached platform pair. Personal and
 * hardware fields stay empty until the stored privacy agreement lets initMetaUserInfo fill them.
 * Advertising ids arrive asynchronously, are written to shared preferences and are picked up
 * lazily by their getters.
 */
package com.misarel.gsp.android;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.model.DcConst;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.dc.utils.APKUtils;
import com.misarel.gsp.android.dc.utils.HeLog;
import com.misarel.gsp.android.dc.utils.HeSharedPreferences;
import com.misarel.gsp.android.dc.utils.NetworkUtils;
import com.misarel.gsp.android.dc.utils.SysUtils;
import com.misarel.gsp.android.dc.utils.UDIDUtils;
import com.misarel.gsp.android.dc.utils.walle.ChannelReader;
import com.misarel.hei.android.MiitHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class GspMetaInfo {
    private String game_version = "";
    private String game_versioncode = "";
    private int time_zone = 0;
    private String aaid = "";
    private String vaid = "";
    private String oaid = "";
    private String gaid = "";
    private String imei = "";
    private String androidId = "";
    private String device_model = "";
    private String device_pixel = "";
    private String screen_size = "";
    private String os_version = "";
    private boolean is_crack = false;
    private String network_type = "";
    private String carrier = "";
    private String lang = "";
    private String user_location = "";
    private String ip = "";
    private String usersession_id = "";
    private String dcsession_id = "";
    /**
     * Starts at 0 and getSeq_id pre-increments, so the first report gets 1, the next gets 2, and
     * concurrent callers never share a number.
     */
    private AtomicInteger dcseq_id = new AtomicInteger(0);
    private boolean is_simulator = false;
    private String browser = "";
    /**
     * 1 only in the run that generated the install key, 0 otherwise.
     */
    private int is_first_installkey = 0;
    private String installKey = "";
    private long bootTimeMillis = 0;
    private String apkComment = null;
    private String channelID = null;
    private String track_id = null;
    private String localPlatform = null;
    private String localSubPlatform = null;
    private String subPlatform = null;
    private String availRAMSize = "";
    private String totalRAMSize = "";
    private String availROMSize = "";
    private String totalROMSize = "";
    private String package_name = "";

    private Context context;

    private DcServerNode dcServerNode;
    private String dcServerNodeUrl;
    private String[] commentFields;

    public GspMetaInfo(Context context, DcServerNode dcServerNode) {

        // The application context is kept instead of the one passed in, and all later lookups use
        // it.
        this.context = context.getApplicationContext();
        this.game_version = SysUtils.getVersionName(this.context);
        this.game_versioncode = SysUtils.getVersionCode(this.context) + "";

        // A new UUID per construction, so each environment init starts a new data-collection
        // session.
        this.dcsession_id = UUID.randomUUID().toString();

        installKey = HeSharedPreferences.getString(this.context, "installKey");
        // The install key survives restarts through shared preferences; only a missing or empty
        // stored key creates a new one.
        if (TextUtils.isEmpty(installKey)) {
            is_first_installkey = 1;
            installKey = UUID.randomUUID().toString();
            HeSharedPreferences.put(this.context, "installKey", installKey);
        }

        // Wall-clock time minus the time since boot gives the boot moment. For example, now at
        // 1,000,000 ms with 400,000 ms since boot gives 600,000.
        bootTimeMillis = getBootTimesFromSystem();
        is_simulator = SysUtils.checkAndroidEmulator();

        this.dcServerNode = dcServerNode;
        // A non-empty BasicEnvironment.dcHost overrides the node choice. Otherwise CN, TW and TEST
        // use their own URLs, and every other node, including KO and SG, uses the OVERSEA one.
        String dcUrl = BasicEnvironment.dcHost;
        if (!TextUtils.isEmpty(dcUrl)) {
            this.dcServerNodeUrl = dcUrl;
        } else {
            if (this.dcServerNode == DcServerNode.CN) {
                this.dcServerNodeUrl = DcServerNode.CN.getDcUrl();
            } else if (this.dcServerNode == DcServerNode.TW) {
                this.dcServerNodeUrl = DcServerNode.TW.getDcUrl();
            } else if (this.dcServerNode == DcServerNode.TEST) {
                this.dcServerNodeUrl = DcServerNode.TEST.getDcUrl();
            } else {
                this.dcServerNodeUrl = DcServerNode.OVERSEA.getDcUrl();
            }
        }

        if (HeSharedPreferences.getBoolean(context, "he_request_dc")) {
            // When the stored he_request_dc flag is true the scheme becomes http. String.replace
            // swaps every "https" in the URL, not only the scheme.
            this.dcServerNodeUrl = this.dcServerNodeUrl.replace("https", "http");
            HeLog.d("GspMetaInfo dcServerNodeUrl : " + this.dcServerNodeUrl);
        }


        // search channel id & package name
        try {
            // Three sources are tried in order, each only while the comment is still empty. Any
            // exception ends the search and leaves commentFields null.
            apkComment = APKUtils.getApkV2ChannelInfo(this.context);
            HeLog.d(String.format("DC APP Extra Info V2 : %s", apkComment));

            if (TextUtils.isEmpty(apkComment)) {
                apkComment = ChannelReader.getApkV2ChannelInfo(this.context);
                HeLog.d(String.format("DC APP Extra Info MT V2 : %s", apkComment));
            }

            if (TextUtils.isEmpty(apkComment)) {
                apkComment = SysUtils.getZipComment(this.context.getApplicationInfo().sourceDir, 2048);
                HeLog.d(String.format("DC APP Extra Info V1 : %s", apkComment));
            }

            if (!TextUtils.isEmpty(apkComment)) {
                commentFields = SysUtils.splitApkCommentFields(apkComment);
            }
        } catch (Exception ex) {
            HeLog.d("Ex:" + ex.getMessage());
        }

        // Ensures a non-null array so the length checks below need no null test.
        if (commentFields == null) {
            commentFields = new String[]{};
        }

        // Field 0 is the channel id, field 2 the sub-platform and field 3 the track id. Field 1 is
        // not read here, and a shorter comment leaves the missing ones null.
        if (commentFields.length > 0) {
            this.channelID = commentFields[0];
        }
        if (commentFields.length > 2) {
            this.subPlatform = commentFields[2];
        }
        if (commentFields.length > 3) {
            this.track_id = commentFields[3];
        }

        this.package_name = SysUtils.getPackageName(context);

        localPlatform = HeSharedPreferences.getString(this.context, "gsp_dc_plat");
        localSubPlatform = HeSharedPreferences.getString(this.context, "gsp_dc_subplat");
        String platform = BasicEnvironment.getInstance().getDcPlatform();
        // The stored platform and sub-platform form a pair. If nothing is stored or the platform
        // changed, the current platform and the APK's sub-platform are saved; if the platform
        // matches, the stored sub-platform wins. Example: stored "a" with "s1" and APK "s2" gives
        // "s1" for platform "a", while platform "b" stores "b" with "s2".
        if (TextUtils.isEmpty(localPlatform)) {
            HeSharedPreferences.put(this.context, "gsp_dc_plat", platform);
            HeSharedPreferences.put(this.context, "gsp_dc_subplat", this.subPlatform);

        } else {
            if (!platform.equals(localPlatform)) {
                HeSharedPreferences.put(this.context, "gsp_dc_plat", platform);
                HeSharedPreferences.put(this.context, "gsp_dc_subplat", this.subPlatform);
            } else {
                this.subPlatform = localSubPlatform;
            }
        }

        // Without the stored agreement flag, identifiers, device details and RAM/ROM sizes keep
        // their empty defaults. initMetaUserInfo is public and can be called later.
        if (HeSharedPreferences.getBoolean(context, "agreePrivacyPolicy")) {
            DcConst.privacyAgreement = 1;//同意并继续,表示可以打开gaid和imei等字段
            initMetaUserInfo();
        }

        // Runs whether or not the agreement flag is set.
        initDeviceId();
    }

    public static GspMetaInfo getInstance() {
        return BasicEnvironment.getInstance().getMetaInfo();
    }

    public String getGameVersion() {
        return game_version;
    }

    public String getGameVersionCode() {
        return game_versioncode;
    }

    public int getTimeZone() {
        return time_zone;
    }

    public String getClientTime() {
        // A new formatter per call, so no SimpleDateFormat instance is shared between threads. The
        // device's default time zone applies.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(System.currentTimeMillis());
    }

    public String getNatureDayTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(System.currentTimeMillis());
    }

    public String getOaid() {
        // Ids can be stored after construction by the asynchronous lookups, so an empty field is
        // refreshed from shared preferences on each read until a value appears.
        if (TextUtils.isEmpty(this.oaid)) {
            this.oaid = HeSharedPreferences.getString(context, "deviceOaid");
        }
        return this.oaid;
    }


    public String getAaid() {
        if (TextUtils.isEmpty(this.aaid)) {
            this.aaid = HeSharedPreferences.getString(context, "deviceAaid");
        }
        return this.aaid;
    }

    public String getVaid() {
        if (TextUtils.isEmpty(this.vaid)) {
            this.vaid = HeSharedPreferences.getString(context, "deviceVaid");
        }
        return this.vaid;
    }

    public String getGaid() {
        if (TextUtils.isEmpty(this.gaid)) {
            this.gaid = HeSharedPreferences.getString(context, "deviceGaid");
        }
        return this.gaid;
    }

    public String getImei() {
        return imei;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getDeviceModel() {
        return device_model;
    }

    public String getDevicePixel() {
        return device_pixel;
    }

    public String getScreenSize() {
        return screen_size;
    }

    public String getOsVersion() {
        return os_version;
    }

    public boolean isCrack() {
        return is_crack;
    }

    public String getNetworkType() {
        return network_type;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getLang() {
        return lang;
    }

    public String getUserLocation() {
        return user_location;
    }

    public String getSessionUuid() {
        return dcsession_id;
    }

    public int getSeq_id() {
        // Every call consumes a number, so calling it only to look at the value skips one.
        return dcseq_id.incrementAndGet();
    }

    public boolean isSimulator() {
        return is_simulator;
    }

    public String getBrowser() {
        return browser;
    }

    public String getApkCommentChannelId() {
        return channelID;
    }

    public String getApkCommentTrackId() {
        return track_id;
    }

    public String getApkCommentSubPlatform() {
        return subPlatform;
    }

    public String getInstallKey() {
        return installKey;
    }

    public DcServerNode getDcServerNode() {
        return dcServerNode;
    }

    public String getDcServerNodeUrl() {
        return dcServerNodeUrl;
    }

    public String getUsersessionId() {
        return usersession_id;
    }

    public void setUsersessionId() {
        // Makes a fresh UUID on every call. The value stays empty until the first changeGameUserId
        // with a new id.
        usersession_id = UUID.randomUUID().toString();
    }

    public String getIp() {
        return ip;
    }

    private long getBootTimesFromSystem() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    public long getBootTimeMillis() {
        return bootTimeMillis;
    }


    public int getIsFirstInstallkey() {
        return is_first_installkey;
    }

    private void getRamInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // availMem and totalMem are byte counts, kept as decimal strings.
        am.getMemoryInfo(mi);
        availRAMSize = String.valueOf(mi.availMem);
        totalRAMSize = String.valueOf(mi.totalMem);
    }

    private void getRomInfo(Context context) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long totalBlocks = statFs.getBlockCount();
        long availableBlocks = statFs.getAvailableBlocks();
        // Block size times block count in bytes. For example, 4096-byte blocks with 250,000
        // available give "1024000000".
        availROMSize = String.valueOf(blockSize * availableBlocks);
        totalROMSize = String.valueOf(blockSize * totalBlocks);
    }

    public String getAvailRAMSize() {
        return availRAMSize;
    }

    public String getTotalRAMSize() {
        return totalRAMSize;
    }

    public String getAvailROMSize() {
        return availROMSize;
    }

    public String getTotalROMSize() {
        return totalROMSize;
    }

    public String getPackageName() {
        return package_name;
    }

    /**
     * Fills the device fields once agreement exists. The time zone is the raw offset divided by
     * 3600000 with integer division, so daylight saving is ignored and half hours are truncated:
     * UTC+8 gives 8 and UTC+5:30 gives 5.
     */
    public void initMetaUserInfo() {
        //时区
        time_zone = TimeZone.getDefault().getRawOffset() / 3600000;
        //获取Imei
        androidId = UDIDUtils.getAndroidId(context);
        imei = UDIDUtils.getIMEI(context);
        // Advertising ids come from what earlier runs or callbacks stored, and they may still be
        // empty here.
        oaid = HeSharedPreferences.getString(context, "deviceOaid");
        aaid = HeSharedPreferences.getString(context, "deviceAaid");
        vaid = HeSharedPreferences.getString(context, "deviceVaid");
        gaid = HeSharedPreferences.getString(context, "deviceGaid");

        device_model = Build.MODEL;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w_pixels = dm.widthPixels;
        int h_pixels = dm.heightPixels;
        // The larger side always comes first, so a 1080 by 2340 screen gives "2340*1080" in either
        // orientation.
        if (h_pixels >= w_pixels) {
            device_pixel = h_pixels + "*" + w_pixels;
        } else {
            device_pixel = w_pixels + "*" + h_pixels;
        }
        screen_size = SysUtils.getClientSizeFromSystem(w_pixels, h_pixels, dm.densityDpi);
        os_version = SysUtils.getOsVersion();
        is_crack = SysUtils.isRoot();
        network_type = NetworkUtils.getNetworkType(context);
        carrier = NetworkUtils.getOperatorType(context);
        lang = Locale.getDefault().getLanguage();
        user_location = Locale.getDefault().getCountry();
        ip = NetworkUtils.getIpAddress(context);
        browser = SysUtils.getBrowserUserAgent(context);

        // RAM and ROM are read last and stored as byte strings.
        getRamInfo(context);
        getRomInfo(context);
    }

    private void initDeviceId() {
        // CN fetches only the OAID. OVERSEA, TW, KO and SG fetch only the advertising id on a
        // background thread, and any other node, such as TEST, starts both.
        if (this.dcServerNode == DcServerNode.CN) {
            initOaid(BasicEnvironment.getInstance().getApplication());
        } else {
            if (this.dcServerNode == DcServerNode.OVERSEA || this.dcServerNode == DcServerNode.TW || this.dcServerNode == DcServerNode.KO || this.dcServerNode == DcServerNode.SG) {
                UDIDUtils.getGAdIdInThread(context);
            } else {
                UDIDUtils.getGAdIdInThread(context);
                initOaid(BasicEnvironment.getInstance().getApplication());
            }
        }
    }

    private void initOaid(Context context) {
        // Only API level 20 and above look up the OAID; older devices rely on whatever is already
        // stored.
        if (Build.VERSION.SDK_INT > 19) {
            MiitHelper appIdsHelper = new MiitHelper(new MiitHelper.DeviceIdsUpdater() {
                @Override
                public void OnOaidAvalid(String oaid) {
                    // Each id is persisted before the field is set, so the lazy getters find it
                    // even in a later run.
                    HeSharedPreferences.put(context, "deviceOaid", oaid);
                    GspMetaInfo.this.oaid = oaid;
                    GspDcAgent.isGetOaid = true;
                    // The agent is still null while BasicEnvironment.init is building this object.
                    // An OAID delivered during construction therefore only sets isGetOaid and
                    // skips dcAdAttr.
                    if (BasicEnvironment.getInstance().getDcAgent() != null) {
                        GspDcAgent.getInstance().dcAdAttr();
                    }
                }

                @Override
                public void OnVaidAvalid(String vaid) {
                    HeSharedPreferences.put(context, "deviceVaid", vaid);
                    GspMetaInfo.this.vaid = vaid;
                }

                @Override
                public void OnAaidAvalid(String aaid) {
                    HeSharedPreferences.put(context, "deviceAaid", aaid);
                    GspMetaInfo.this.aaid = aaid;
                }
            });
            appIdsHelper.registerDeviceIds(context);
        }
    }

}
