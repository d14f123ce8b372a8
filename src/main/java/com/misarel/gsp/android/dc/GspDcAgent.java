/*
 * Collects analytics events, enriches them with common app, user and device fields, and queues
 * them for background upload to the DC server. Public dc* helpers build an event map and go
 * through record, which adds shared fields in commonDc and hands the JSON string to DataQueue
 * through pushData. A daemon thread waits for connectivity, drains the queue in batches, and then
 * sleeps on msgEvent until pushData notifies it. A lifecycle listener runs timers for heartbeats
 * and queue flushing while the app is in the foreground, records login and logout lifecycle steps
 * on foreground and background changes, and cancels the timers in the background.
 */
package com.misarel.gsp.android.dc;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.helper.AppTaskManager;
import com.misarel.gsp.android.dc.helper.ApplicationLifeCycle;
import com.misarel.gsp.android.dc.helper.DataHelper;
import com.misarel.gsp.android.dc.helper.DataQueue;
import com.misarel.gsp.android.dc.model.DcConst;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.dc.open.DcOverSea;
import com.misarel.gsp.android.dc.utils.DateUtils;
import com.misarel.gsp.android.dc.utils.HeLog;
import com.misarel.gsp.android.dc.utils.HeSharedPreferences;
import com.misarel.gsp.android.dc.utils.NetworkUtils;
import com.misarel.gsp.android.dc.utils.PropertiesUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class GspDcAgent {
	/**
	 * Monitor shared by pushData and the sender thread: pushData calls notify after each push so
	 * the thread wakes from wait and drains the queue again.
	 */
	private final Object msgEvent = new Object();
	/** Set by pushData under msgEvent, so a push made while the thread is sending is not missed. */
	private boolean hasNewData = false;
	/**
	 * Public static flag read only by dcAdAttr; the ad-attribution event is never sent while it is
	 * false.
	 */
	public static boolean isGetOaid = false;
	private  String dcAppId ="";//通用dcAppId
	/**
	 * Daemon timer shared by the heartbeat and queue-flush task managers, so the timer does not
	 * keep the process alive.
	 */
	private Timer dcTimer = new Timer("DcTimer", true);
	/**
	 * Wall-clock time of the most recent load_step "1" lifecycle event; commonDc uses it to
	 * compute load_interval_all for later lifecycle steps.
	 */
	private long loadTime = 0;
	private String dcPlatform ;//游戏平台
	private GspMetaInfo metaInfo;
	private GspMetaHive metaHive;
	private Application app;
	private DataQueue queue;
	private static final String TAG = "[GspDcAgent] ";
	
	public GspDcAgent(BasicEnvironment env, String sdkName) {
		metaInfo = env.getMetaInfo();
		metaHive = env.getMetaHive();
		app = env.getApplication();
		// The queue is created before the sender thread starts, because the thread reads it right
		// away in sendDataToServer.
		queue = new DataQueue(app);
		dcAppId = metaHive.getDcAppId();
		dcPlatform = sdkName;
		Thread dataToServer = new Thread(new Runnable() {
			@Override
			public void run() {
				// Each pass waits for network, sends everything queued, then blocks until the next
				// push; any exception is swallowed and the loop starts over.
				while (true) {
					// 异步发送data 文件中的数据
					HeLog.d(TAG + ">>>>>>>>>> 启动发送数据的线程");
					try {
						// Polls once per second until NetworkUtils reports a connection, so no
						// upload is attempted offline.
						while (!NetworkUtils.isConnect(app)) {
							Thread.sleep(1000l);
						}
						sendDataToServer();
						synchronized (msgEvent) {
							while (!hasNewData) {
								msgEvent.wait();
							}
							hasNewData = false;
						}
					} catch (Exception e) {

					}
				}
			}
		});
		dataToServer.setDaemon(true);
		dataToServer.start();

		// APP生命周期监听
		AppActivityAdapter appActivityAdapter = new AppActivityAdapter();
		ApplicationLifeCycle appLifeCycle = ApplicationLifeCycle.get(app);
		appLifeCycle.addListener(appActivityAdapter);
	}

	public static GspDcAgent getInstance() {
		// Returns the agent owned by BasicEnvironment, which the dc* helpers below use for record
		// instead of this.
		return BasicEnvironment.getInstance().getDcAgent();
	}

	/**
	 * Sends the queue batch by batch: each batch from getSendData is parsed back into JSON objects
	 * and posted deflated to the current DC server node URL.
	 */
	private void sendDataToServer() {
		while (queue.hasData()) {
			List<DataQueue.Entry> sendData = queue.getSendData();
			try {
				LinkedList<JSONObject> jsonData = new LinkedList<JSONObject>();
				for (DataQueue.Entry data : sendData) {
					jsonData.add(new JSONObject(data.data));
				}
				DataHelper.respFromPostDeflate(metaInfo.getDcServerNodeUrl(), jsonData);
				// 以本批次最后一条数据的agree字段判断是否已同意隐私协议
				boolean isOk = jsonData.getLast().optBoolean("agree");
				if (isOk) {
					HeLog.d(TAG + "本批次数据已同意隐私协议，删除本地数据");
					// Deletes through the last entry's index, so the whole sent batch is removed
					// and the next hasData check moves on to the rest.
					queue.delSendData(sendData.get(sendData.size() - 1).index);
				} else {
					HeLog.d(TAG + "本批次数据未同意隐私协议，不删除本地数据");
					// Leaves the batch in the queue and stops draining until the next notify, so
					// unagreed data is kept locally after posting.
					break;
				}
			} catch (Exception e) {
				HeLog.e(TAG, "Unable to post data to dc", e);
				// On a parse or post failure the batch stays queued and the loop stops, so it is
				// retried on the next wake-up.
				break;
			}
		}

	}

	/**
	 * Turns the flat map into a JSON string, hands it to DataQueue, and wakes the sender thread; a
	 * null map is only logged.
	 */
	private void pushData(Map<String, String> dataMap) {
		if (dataMap != null) {
			JSONObject json = new JSONObject();
			for (Map.Entry<String, String> entry : dataMap.entrySet()) {
				try {
					json.put(entry.getKey(), entry.getValue());
				} catch (Exception e) {
					HeLog.e(TAG, "Unable to put set json object, so wierd", e);
				}
			}
			HeLog.d(TAG + ">>>>>>>>>> 加入到待发送DC队列的数据是：" + json);
			queue.push(json.toString());
			synchronized (msgEvent) {
				hasNewData = true;
				msgEvent.notify();
			}
		} else
			HeLog.d(TAG + ">>>>>>>>>> GspDcmanager send params is null");
	}

	// 若value为空，则设置为默认值
	private String getDefalutValue(String value, String defaultValue) {
		// TextUtils.isEmpty treats both null and "" as empty, so either returns the default, for
		// example getDefalutValue(null, "0") gives "0".
		if (TextUtils.isEmpty(value))
			return defaultValue;
		return value;
	}

	// SDK DC打点
	private void sdkDc(Map<String, String> dataMap) {
		// Second guard on dcAppId; record already returns early when it is empty, so this only
		// matters for other callers.
		if (TextUtils.isEmpty(dcAppId)) {
			HeLog.e(TAG + "unique_key is null, dc exit...");
			return;
		}
		pushData(dataMap);
	}

	/**
	 * Adds the shared fields to the caller's map in place and returns the same map, overwriting
	 * any caller value for keys such as appid and uid.
	 */
	private Map<String, String> commonDc(String eventId, Map<String, String> dataMap) {

		dataMap.put("appid", dcAppId);// 需要时为正式或者测试id
		dataMap.put("uid", getDefalutValue(metaHive.getGameUserId(), "0"));
		dataMap.put("game_version", metaInfo.getGameVersion());
		dataMap.put("user_level", getDefalutValue(metaHive.getGameLevel(), "0"));
		dataMap.put("user_platform", dcPlatform);
		if (!TextUtils.isEmpty(metaInfo.getApkCommentSubPlatform()))
		{
			dataMap.put("sub_platform", metaInfo.getApkCommentSubPlatform());
		}
		dataMap.put("client_time", metaInfo.getClientTime());
		dataMap.put("time_zone", "" + metaInfo.getTimeZone());
		dataMap.put("udid", metaInfo.getAndroidId());
		dataMap.put("user_location", metaInfo.getUserLocation());
		dataMap.put("dcsession_id", metaInfo.getSessionUuid());
		dataMap.put("dcseq_id", ""+metaInfo.getSeq_id());
		if (!TextUtils.isEmpty(metaInfo.getUsersessionId())) {//用户登录周期，登录-登出
			dataMap.put("usersession_id", metaInfo.getUsersessionId());
		}
		dataMap.put("ip", metaInfo.getIp());
		dataMap.put("is_first_installkey", "" + metaInfo.getIsFirstInstallkey());
		dataMap.put("install_key", metaInfo.getInstallKey());
		// sendDataToServer deletes a batch only when its last event was recorded after consent.
		dataMap.put("agree", String.valueOf(DcConst.privacyAgreement == 1));

		// Load timing: load_step "1" resets loadTime and reports 0; any other step reports
		// milliseconds since then. For example, step 1 at 10000 and step 200 at 12500 give
		// load_interval_all 2500. Before any step 1, loadTime is 0, so the value is the full
		// currentTimeMillis.
		if (eventId.equals("app_lifecycle")) {
			if ("1".equals(dataMap.get("load_step"))) {
				dataMap.put("load_interval_all", "0");
				loadTime = System.currentTimeMillis();
			} else {
				long load_interval_all = System.currentTimeMillis() - loadTime;
				dataMap.put("load_interval_all", String.valueOf(load_interval_all));
			}
			dataMap.put("channel_id", metaInfo.getApkCommentChannelId());
			dataMap.put("track_id", metaInfo.getApkCommentTrackId());
			// Defaults login_type and logout_type to "0" only when the caller left them out;
			// dcLifeCycle always sets them for steps 200 and 300.
			if ("200".equals(dataMap.get("load_step"))&&!dataMap.containsKey("login_type")) {
				dataMap.put("login_type", "0");
			}
			if ("300".equals(dataMap.get("load_step"))&&!dataMap.containsKey("logout_type")) {
				dataMap.put("logout_type", "0");
			}
		}
		
		// Device and account identifiers are added only for these five event ids; other events
		// carry just the common fields above.
		if(eventId.equals("app_lifecycle")||eventId.equals("game_heartbeat")||eventId.equals("testgame_event")||eventId.equals("device_auth")||eventId.equals("adv_attr"))
		{
			dataMap.put("boot_time", String.valueOf(metaInfo.getBootTimeMillis()));//系统启动时间
			dataMap.put("is_simulator", "" + metaInfo.isSimulator());
			dataMap.put("browser", metaInfo.getBrowser());
			dataMap.put("user_partition", getDefalutValue(metaHive.getGameZoneId(), "0"));
			dataMap.put("user_server", getDefalutValue(metaHive.getGameServerId(), "0"));
			dataMap.put("role_id", getDefalutValue(metaHive.getGameRoleId(), "0"));

			dataMap.put("imei", metaInfo.getImei());
			dataMap.put("oaid", metaInfo.getOaid());
			dataMap.put("vaid", metaInfo.getVaid());
			dataMap.put("aaid", metaInfo.getAaid());
			dataMap.put("google_aid", metaInfo.getGaid());
			dataMap.put("android_id", metaInfo.getAndroidId());
			dataMap.put("device_model", metaInfo.getDeviceModel());
			dataMap.put("device_pixel", metaInfo.getDevicePixel());
			dataMap.put("screen_size", metaInfo.getScreenSize());
			dataMap.put("os_version", metaInfo.getOsVersion());
			dataMap.put("is_crack", ""+metaInfo.isCrack());
			dataMap.put("network_type", metaInfo.getNetworkType());
			dataMap.put("carrier", metaInfo.getCarrier());
			dataMap.put("lang", metaInfo.getLang());
		}
		return dataMap;

	}

	// 【所有dc打点入口】
	public void record(String eventId, Map<String, String> reqParams) {
		HeLog.w("[GspDcAgent] >>>>>>>>>>>>>>> dc " + eventId + " begin >>>>>>>>>>>>>>>");
		// Without a dcAppId nothing is queued, and the event is dropped rather than stored for
		// later.
		if (TextUtils.isEmpty(dcAppId)) {
			HeLog.e(TAG + "dcAppId is null, dc exit...");
			return;
		}
		// A null or empty map is replaced with a fresh one, but a non-empty caller map is changed
		// in place by event_id and commonDc.
		if (null == reqParams || reqParams.size() == 0) {
			reqParams = new HashMap<String, String>();
		}

		reqParams.put("event_id", eventId);
		sdkDc(commonDc(eventId, reqParams));
		HeLog.d("[GspDcAgent] <<<<<<<<<<<<<<<< dc " + eventId + " end <<<<<<<<<<<<<<<<");
	}

	/** 游戏心跳埋点 **/
	private void dcHeartbeat(long onlinetime) {
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("online_time", String.valueOf(onlinetime));
		// When DcOverSea.gameDcAppID is set, heartbeats go through DcOverSea.dcRecord instead of
		// this agent's queue.
		if(TextUtils.isEmpty(DcOverSea.gameDcAppID))
		{
			record("game_heartbeat", reqParams);
		}else{
			DcOverSea.dcRecord("game_heartbeat", reqParams);
		}
	}

	/** 生命周期 **/
	public void dcLifeCycle(int login_mode, int load_step) {
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("load_step", "" + load_step);
		if (load_step == 200)
			reqParams.put("login_type", "" + login_mode);
		else if (load_step == 300)
		{
			reqParams.put("logout_type", "" + login_mode);
		}else if (load_step == 1) {
			String sdkVersion = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(app, "sdk_plugin_id");
			if (!TextUtils.isEmpty(sdkVersion)) {
				reqParams.put("sdk_version", sdkVersion);
			}
		}
		
		// Same routing as dcHeartbeat: a non-empty gameDcAppID sends lifecycle events to
		// DcOverSea.
		if(TextUtils.isEmpty(DcOverSea.gameDcAppID))
		{
			record("app_lifecycle", reqParams);
		}else{
			DcOverSea.dcRecord("app_lifecycle", reqParams);
		}
		
	}

	/** 游戏推送埋点 **/
	public void dcPush(String push_step, String push_result) {
		HeLog.d(TAG+" dcPush  push_step : " + push_step);
		Map<String, String> params = new HashMap<String, String>();
		params.put("push_step", push_step);
		params.put("push_result", push_result);
		getInstance().record("game_push", params);
	}

	/**
	 * 获取DC基础数据
	 **/
	public String getDcBaseInfo() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("appid", dcAppId);// 需要时为正式或者测试id
			jsonObject.put("game_version", metaInfo.getGameVersion());
			jsonObject.put("user_platform", dcPlatform);
			jsonObject.put("client_time", metaInfo.getClientTime());
			jsonObject.put("time_zone", "" + metaInfo.getTimeZone());
			jsonObject.put("udid", metaInfo.getAndroidId());
			jsonObject.put("user_location", metaInfo.getUserLocation());
			jsonObject.put("dcsession_id", metaInfo.getSessionUuid());
			jsonObject.put("dcseq_id", ""+metaInfo.getSeq_id());

			// Unlike commonDc, usersession_id is put even when empty; JSONObject.put with a null
			// value removes the key, so it may be missing from the output.
			jsonObject.put("usersession_id", metaInfo.getUsersessionId());

			jsonObject.put("ip", metaInfo.getIp());
			jsonObject.put("game_versioncode", metaInfo.getGameVersionCode());
			jsonObject.put("package_name", metaInfo.getPackageName());
			jsonObject.put("availRAMSize", metaInfo.getAvailRAMSize());
			jsonObject.put("totalRAMSize", metaInfo.getTotalRAMSize());
			jsonObject.put("availROMSize", metaInfo.getAvailROMSize());
			jsonObject.put("totalROMSize", metaInfo.getTotalROMSize());
			
			String dcSubPlatform = metaInfo.getApkCommentSubPlatform();
			if (TextUtils.isEmpty(dcSubPlatform))
				dcSubPlatform = "";
			jsonObject.put("sub_platform", dcSubPlatform);

			String channelId = metaInfo.getApkCommentChannelId();
			if (TextUtils.isEmpty(channelId))
				channelId = "";
			jsonObject.put("channel_id", channelId);

			String zone = metaInfo.getUserLocation();
			String lang = metaInfo.getLang();
			// Chinese is split by location: lang "zh" with user_location "CN" gives "zh_hans", and
			// "zh" anywhere else gives "zh_hant". Other languages pass through unchanged.
			if (lang.equals("zh")) {
				if (zone.equals("CN"))
					jsonObject.put("lang", "zh_hans");
				else
					jsonObject.put("lang", "zh_hant");
			} else {
				jsonObject.put("lang", lang);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/** 游戏支付tag **/
	public void dcPayemnt(String pay_message, String pay_step, String pay_code, String order_id, String pay_type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("category", "hei");
		params.put("sub_category", "payment");
		params.put("pay_message", pay_message);
		params.put("pay_step", pay_step);
		params.put("pay_code", pay_code);
		params.put("pay_type", pay_type);
		params.put("order_id", order_id);// 订单号
		getInstance().record("sdk_payment", params);

	}

	/**
	 * 
	 * 登录报表，只传入所需的key value 即可。 不需要的可以传空。
	 **/
	public void dcLogin(String channel_name, String op_step, String op_result, String op_message, String channel_uid,
			boolean is_bind_account) {
		// Single-operation form of dcLogin, with op_seq fixed at 1.
		dcLogin(channel_name, op_step, op_result, op_message, channel_uid, is_bind_account, 1);
	}

	public void dcLogin(String channel_name, String op_step, String op_result, String op_message, String channel_uid,
			boolean is_bind_account, int op_seq) {
		Map<String, String> reqParams = new HashMap<String, String>();

		reqParams.put("category", "hei_login");
		reqParams.put("is_bind_account", "" + is_bind_account);
		reqParams.put("channel_name", channel_name);
		reqParams.put("op_step", op_step);
		reqParams.put("op_result", op_result);
		reqParams.put("op_message", op_message);
		reqParams.put("channel_uid", channel_uid);
		reqParams.put("op_seq", ""+op_seq);//多账号登录操作序列
		getInstance().record("sdk_login", reqParams);
	}

	/** 帐号绑定操作报表 **/
	public void dcBind(String channel_name, String bind_channel_name, String channel_uid, String bind_channel_uid,
			String op_step, String op_message, String op_result) {
		Map<String, String> reqParams = new HashMap<String, String>();

		reqParams.put("category", "hei_bind");
		reqParams.put("channel_name", channel_name);// 渠道名，fb，google等
		reqParams.put("channel_uid", channel_uid);// 当前渠道id
		reqParams.put("bind_channel_name", bind_channel_name);
		reqParams.put("bind_channel_uid", bind_channel_uid);
		reqParams.put("op_step", op_step);
		reqParams.put("op_message", op_message);
		reqParams.put("op_result", op_result);

		// Bind events share the sdk_login event id and are told apart by category "hei_bind".
		getInstance().record("sdk_login", reqParams);
	}

	/** 分享操作报表 **/
	public void dcShare(Map<String, String> reqParams) {
		getInstance().record("sdk_share", reqParams);
	}

	/** 渠道UserInfo用户信息打点 sdk_login **/
	public void dcUserInfo(Map<String, String> reqParams) {
		// Mutates the caller's map by adding category before record adds the common fields.
		reqParams.put("category", "hei_userinfo");
		getInstance().record("sdk_login", reqParams);
	}

	/** 退出操作报表 **/
	public void dcLogout(String channel_name, String op_step, String op_message, String op_result) {

		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("category", "hei_bind");
		reqParams.put("channel_name", channel_name);// 渠道名，fb，google等
		reqParams.put("op_step", op_step);
		reqParams.put("op_message", op_message);
		reqParams.put("op_result", op_result);

		// Logout reports also use category "hei_bind" under the sdk_login event id.
		getInstance().record("sdk_login", reqParams);
	}

	/** 角色等级上报 **/
	public void dcLvlUp(String level, String userId) {
		// Sets the level first, so the lvl_up event's user_level, added in commonDc, is the new
		// level while user_level_before holds the stored one.
		metaHive.setGameLevel(level);
		String localLvl = HeSharedPreferences.getString(app, "he_user_level_" + userId);
		// Reports only when both the new and stored levels are non-empty, not "0" and different.
		// For example, stored "5" with new "6" records and then stores "6". If nothing is stored
		// for userId, nothing is recorded or written here.
		if (!TextUtils.isEmpty(level) && !"0".equals(level)&&!TextUtils.isEmpty(localLvl) && !"0".equals(localLvl)) {
			if (!level.equals(localLvl)) {
				Map<String, String> reqParams = new HashMap<String, String>();
				reqParams.put("user_level_before", localLvl);
				getInstance().record("lvl_up", reqParams);
				HeSharedPreferences.put(app, "he_user_level_" + userId, level);
			}
		}
	}

	/** 广告追踪点 **/
	public void dcAdAttr() {
		// The "adv_attr" preference makes this a one-time event; it is set before recording, so a
		// later call skips it even if the upload has not happened yet.
		boolean adAttrReported = HeSharedPreferences.getBoolean(app, "adv_attr");
		if (metaInfo.getDcServerNode() == DcServerNode.CN && isGetOaid&&DcConst.privacyAgreement == 1&&!adAttrReported) {
			HeLog.d(TAG + "广告追踪点上报");
			HeSharedPreferences.put(app, "adv_attr", true);
			getInstance().record("adv_attr", null);
		}

	}
	/** 隐私协议 **/
	public void setConsent(String consent) {
		HeLog.d(TAG + "用户协议状态：" + consent);
		Map<String, String> reqParams = new HashMap<String, String>();
		// Only the exact string "1" counts as consent; any other value sets privacyAgreement 2 and
		// records auth_step 2.
		if (consent.equals("1")) {
			HeSharedPreferences.put(app, "agreePrivacyPolicy", true);
			metaInfo.initMetaUserInfo();
			// privacyAgreement must be 1 before dcAdAttr runs, because dcAdAttr requires it.
			DcConst.privacyAgreement = 1;
			reqParams.put("auth_step", "1");
			getInstance().record("device_auth", reqParams);
			
			//广告追踪点
			dcAdAttr();
		} else {
			DcConst.privacyAgreement = 2;
			reqParams.put("auth_step", "2");
			getInstance().record("device_auth", reqParams);
		}
	}

	/**
	 * Listens to app foreground and background changes, running the heartbeat and flush timers
	 * only while the app is in the foreground.
	 */
	private final class AppActivityAdapter implements ApplicationLifeCycle.Listener {

		/**
		 * Holds a SystemClock.elapsedRealtime() reading in milliseconds; each heartbeat reports
		 * the time since it, in seconds, and then resets it.
		 */
		private long heartBeatStartMillis = SystemClock.elapsedRealtime();
		/**
		 * Stays 0 until the first background event, so the first foreground callback records no
		 * login step.
		 */
		private long appInBackGroundMillis = 0l;
		private AppTaskManager heartbeatManager = new AppTaskManager(dcTimer, new AppTaskManager.TaskFactory() {

			@Override
			public TimerTask createTask() {
				return new TimerTask() {

					@Override
					public void run() {
						// Divides elapsed milliseconds by 1000; for example, 300000 ms since the
						// last heartbeat reports online_time 300.
						dcHeartbeat((SystemClock.elapsedRealtime() - heartBeatStartMillis)/1000);
						heartBeatStartMillis = SystemClock.elapsedRealtime();
						// Depending on DateUtils time-range checks, a heartbeat can also record a
						// logout step (300) and/or a login step (200) with mode 2.
						if(DateUtils.isEndOfDay())//记录退出
						{
							dcLifeCycle(2, 300);
						}
						
						if(DateUtils.isStartOfDay())//记录登录
						{
							dcLifeCycle(2, 200);
						}
					}
				};
			}
		}, 300000, 300000, true);

		private AppTaskManager queueFlushManager = new AppTaskManager(dcTimer, new AppTaskManager.TaskFactory() {

			@Override
			public TimerTask createTask() {
				return new TimerTask() {

					@Override
					public void run() {
						// Periodically writes pending queue entries to file, every 5000 per the
						// schedule arguments below.
						queue.flushToFile();
					}
				};
			}
		}, 5000, 5000, true);

		public AppActivityAdapter() {
			queueFlushManager.schdule();
			heartbeatManager.schdule();
		}

		
		@Override
		public void onBecameForeground() {
			// After a background stay longer than 900000 ms (15 minutes), a new user session id is
			// made before the login step is recorded.
			if (appInBackGroundMillis != 0) {
				if (System.currentTimeMillis() - appInBackGroundMillis > 900000L) {
					// 重新生成session_id
					metaInfo.setUsersessionId();
				}
				
				dcLifeCycle(1, 200);
			}

			// Timers are rescheduled on every foreground event because onBecameBackground cancels
			// them.
			heartbeatManager.schdule();
			queueFlushManager.schdule();
		}

		@Override
		public void onBecameBackground() {
			// Records the logout step before cancelling the timers, so the event is queued even
			// though no further flush runs until the next foreground.
			dcLifeCycle(1, 300);
			appInBackGroundMillis = System.currentTimeMillis();
			heartbeatManager.cancel();
			queueFlushManager.cancel();

		}
	}

}
