/*
 * Tests starting the environment and switching the game user. It uses SdkTestBase's start, which
 * returns the started environment, and awaitEvent, which returns the sent event matching the given
 * key and value pairs.
 */
package com.misarel.gsp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.dc.utils.HeSharedPreferences;
import com.misarel.gsp.android.exception.GspException;

import org.json.JSONObject;
import org.junit.Test;

public class BasicEnvironmentTest extends SdkTestBase {

    @Test
    public void startSendsTheLaunchEvent() throws Exception {
        // getInstance throws until an environment has been created, so each test must begin with
        // none.
        assertThrows(RuntimeException.class, BasicEnvironment::getInstance);
        start(DcServerNode.OVERSEA);

        JSONObject launch = awaitEvent("event_id", "app_lifecycle", "load_step", "1");
        assertEquals("1.0.0", launch.getString("sdk_version"));
        assertEquals("app1", launch.getString("appid"));
        assertEquals("plat", launch.getString("user_platform"));
        assertEquals("zone1", launch.getString("user_partition"));
        assertEquals("server1", launch.getString("user_server"));
        // A first run reports 1 for a new install key, and agree stays false while no consent is
        // stored.
        assertEquals("1", launch.getString("is_first_installkey"));
        assertEquals("false", launch.getString("agree"));
    }

    @Test
    public void changeGameUserIdRenewsTheSessionOnlyForANewId() throws Exception {
        BasicEnvironment env = start(DcServerNode.OVERSEA);
        // u2 has a stored level of 7 while u1 has none, so the level reads 0 for u1 and 7 after
        // the switch.
        HeSharedPreferences.put(app, "he_user_level_u2", "7");

        env.changeGameUserId("u1", "zone2", "server2", "role2");
        String session = env.getMetaInfo().getUsersessionId();
        assertFalse(session.isEmpty());
        // A call with the same id keeps the session; only a new id renews it. The two-argument
        // form keeps the zone set earlier, so zone2 remains.
        env.changeGameUserId("u1", "role3");
        assertEquals(session, env.getMetaInfo().getUsersessionId());
        assertEquals("0", env.getMetaHive().getGameLevel());

        env.changeGameUserId("u2", "role3");
        assertNotEquals(session, env.getMetaInfo().getUsersessionId());
        assertEquals("u2", HeSharedPreferences.getString(app, "metahive_game_userid"));
        assertEquals("7", env.getMetaHive().getGameLevel());
        assertEquals("zone2", env.getMetaHive().getGameZoneId());
        assertEquals("role3", env.getMetaHive().getGameRoleId());

        assertThrows(GspException.class, () -> env.changeGameUserId("", "z", "s", "r"));
        assertThrows(IllegalArgumentException.class, () -> env.changeGameUserId(null, "r"));
    }
}
