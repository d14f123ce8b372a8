/*
 * Game data collection: with a game's own DC app id set, the agent's heartbeat and lifecycle
 * events are recorded with that id added as game_appid.
 */
package com.misarel.gsp.android.dc.open;

import com.misarel.gsp.android.dc.GspDcAgent;

import java.util.Map;

public class DcOverSea {

    public static String gameDcAppID = "";

    public static void dcRecord(String eventId, Map<String, String> params) {
        params.put("game_appid", gameDcAppID);
        GspDcAgent.getInstance().record(eventId, params);
    }
}
