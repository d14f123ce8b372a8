/*
 * Holds the process-wide SDK state. create builds one BasicEnvironment, and its init wires up the
 * metadata holders, the lifecycle helper and the data-collection agent. getInstance returns that
 * object afterwards and throws until create has run. Changing the game user updates metaHive, and
 * it renews the user session id in metaInfo only when the id actually changes.
 */
package com.misarel.gsp.android;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.helper.ApplicationLifeCycle;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.dc.utils.DateUtils;
import com.misarel.gsp.android.dc.utils.HeLog;
import com.misarel.gsp.android.exception.GspException;

public class BasicEnvironment {

    protected final static String TAG = "Environment";

    protected static BasicEnvironment instance;

    private GspDcAgent dcAgent;

    private ApplicationLifeCycle applicationLifeCycle;

    private Application application;

    private GspMetaHive metaHive;

    private GspMetaInfo metaInfo;

    /**
     * Static, so the setup after the check runs at most once per process.
     */
    private static boolean isInit = false;
    private String dcPlatform;
    /**
     * Last user id seen by either changeGameUserId. It starts empty, so the first valid id always
     * renews the session.
     */
    private static String gameUId = "";

    /**
     * Read by the GspMetaInfo constructor, where a non-empty value replaces the node URL, so it
     * must be set before create.
     */
    public static String dcHost;

    protected BasicEnvironment() {
    }

    /**
     * Only the first call builds the instance; later calls log, return the existing one and ignore
     * their arguments.
     */
    public static BasicEnvironment create(Application application, String appId, DcServerNode dcServerNode, String appKey, String platId, String channel, String zoneId, String serverId, String roleId) throws GspException {

        if (instance == null) {

            instance = new BasicEnvironment();
            // instance is assigned before init because the GspMetaInfo constructor calls
            // getInstance() while init runs.
            instance.init(application, appId, dcServerNode, platId, zoneId, serverId);

        } else {
            HeLog.i("Environment has been initialize yet");
        }
        return instance;
    }

    public static BasicEnvironment getInstance() {
        if (instance == null) {
            throw new RuntimeException("Environment has not been initialize yet");
        }
        return instance;
    }


    public GspMetaHive getMetaHive() {
        return metaHive;
    }

    public GspMetaInfo getMetaInfo() {
        return metaInfo;
    }

    public GspDcAgent getDcAgent() {
        return dcAgent;
    }

    public ApplicationLifeCycle getApplicationLifeCycle() {
        return applicationLifeCycle;
    }

    public Application getApplication() {
        return application;
    }

    public String getDcPlatform() {
        return dcPlatform;
    }

    public void changeGameUserId(String gameUserId, String gameZoneId, String gameServerId, String gameRoleId) throws GspException {
        if (TextUtils.isEmpty(gameUserId)) {
            throw new GspException("the input param gameUserId is null");
        } else {
            Log.i(TAG, "game userId set to: " + gameUserId);
            metaHive.setGameUserId(gameUserId, gameZoneId, gameServerId, gameRoleId);
            // Example: passing "u1" twice keeps the first session id, while switching to "u2"
            // makes a new one.
            if (TextUtils.isEmpty(gameUId) || !gameUserId.equals(gameUId)) {
                gameUId = gameUserId;
                metaInfo.setUsersessionId();
            }
        }
    }

    public void changeGameUserId(String gameUserId, String roleId) {
        if (TextUtils.isEmpty(gameUserId)) {
            throw new IllegalArgumentException("the input param gameUserId is null");
        } else {
            Log.i(TAG, "game userId set to: " + gameUserId);
            // Zone and server keep their earlier values; the role changes to roleId.
            metaHive.setGameUserId(gameUserId, metaHive.getGameZoneId(), metaHive.getGameServerId(), roleId);
            if (TextUtils.isEmpty(gameUId) || !gameUserId.equals(gameUId)) {
                gameUId = gameUserId;
                metaInfo.setUsersessionId();
            }
        }
    }

    protected void init(Application application, String appId, DcServerNode dcServerNode, String platId, String zoneId, String serverId) {
        Log.d(TAG, ">>>>> Begin init Gsp Service ");
        // Set before the isInit check and before GspMetaInfo is built, because that constructor
        // reads both through getInstance.
        this.application = application;
        dcPlatform = platId;
        if (isInit) {
            Log.i(TAG, ">>>>> Has init Dc ");
            return;
        }
        isInit = true;

        // metaInfo is built before the agent, so an OAID callback fired during its construction
        // finds no agent.
        metaInfo = new GspMetaInfo(application, dcServerNode);
        applicationLifeCycle = new ApplicationLifeCycle();
        metaHive = new GspMetaHive(application, appId);


        metaHive.setGameServer(zoneId, serverId);
        // dc
        dcAgent = new GspDcAgent(this, platId);
        dcAgent.dcLifeCycle(0, 1);
        if (DateUtils.isEndOfDay()) {
            dcAgent.dcLifeCycle(2, 300);
        }

    }

}
