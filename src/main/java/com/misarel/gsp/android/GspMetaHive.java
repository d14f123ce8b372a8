/*
 * Keeps the current game user's identity, server placement and level. The user id is written to
 * shared preferences so getGameUserId can still answer after a restart, and each new id reloads
 * that user's stored level.
 */
package com.misarel.gsp.android;

import android.content.Context;
import android.text.TextUtils;

import com.misarel.gsp.android.dc.utils.HeSharedPreferences;

public class GspMetaHive {

    private Context context;

    private String gameUserId;
    private String gameZoneId;
    private String gameServerId;
    private String gameRoleId;
    private String gameLevel = "0";
    private String dcAppId;
    private UserInfoCallback userInfoCallback;

    public GspMetaHive(Context context, String dcAppId) {
        this.context = context;
        this.dcAppId = dcAppId;
    }

    public static GspMetaHive getInstance() {
        return BasicEnvironment.getInstance().getMetaHive();
    }

    public String getDcAppId() {
        return this.dcAppId;
    }


    public String getGameUserId() {
        // The field is null until setGameUserId runs in this process, and the value stored by an
        // earlier run fills the gap.
        if (this.gameUserId != null) {
            return this.gameUserId;
        } else {
            // 尝试从缓存读取
            return HeSharedPreferences.getString(context, "metahive_game_userid");
        }
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
        HeSharedPreferences.put(context, "metahive_game_userid", gameUserId);

        // The level is stored per user under "he_user_level_" plus the id. A missing or empty
        // value gives "0", so a new user "u9" starts at level "0".
        this.gameLevel = HeSharedPreferences.getString(context, "he_user_level_" + gameUserId);
        if (TextUtils.isEmpty(this.gameLevel)) {
            this.gameLevel = "0";
        }
    }

    public void setGameUserId(String gameUserId, String gameZoneId, String gameServerId, String gameRoleId) {
        // Delegates first, so the id is persisted and its level loaded before the placement fields
        // change.
        setGameUserId(gameUserId);
        this.gameZoneId = gameZoneId;
        this.gameServerId = gameServerId;
        this.gameRoleId = gameRoleId;
    }

    /**
     * Called from BasicEnvironment.init with the values given to create, before any user id is
     * known.
     */
    public void setGameServer(String gameZoneId, String gameServerId) {
        this.gameServerId = gameServerId;
        this.gameZoneId = gameZoneId;
    }

    public String getGameZoneId() {
        return gameZoneId;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public String getGameRoleId() {
        return gameRoleId;
    }

    public String getGameLevel() {
        return gameLevel;
    }

    public void setGameLevel(String gameLevel) {
        this.gameLevel = gameLevel;
    }

    public void registerUserInfo(UserInfoCallback callback) {
        userInfoCallback = callback;
    }

    public interface UserInfoCallback {
        String onUserLeverl();
    }
}
