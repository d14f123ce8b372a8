/*
 * Drives an activity's stop and restart through Robolectric and checks the lifecycle events the
 * SDK sends and the timer tasks its agent listener keeps, reading private fields by reflection. A
 * further test checks the day-boundary helpers against a shifted default time zone.
 */
package com.misarel.gsp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.misarel.gsp.android.dc.helper.AppTaskManager;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.dc.open.DcOverSea;
import com.misarel.gsp.android.dc.utils.DateUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LifecycleTest extends SdkTestBase {

    @Test
    public void backgroundLogsOutAndALongAbsenceRenewsTheSession() throws Exception {
        BasicEnvironment env = start(DcServerNode.OVERSEA);
        env.changeGameUserId("u1", "r1");
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        Object agentListener = agentListener(env);
        assertNotNull(task(agentListener, "heartbeatManager"));

        game.stop();
        awaitEvent("event_id", "app_lifecycle", "load_step", "300", "logout_type", "1");
        // Going to the background leaves neither manager with a scheduled task.
        assertNull(task(agentListener, "heartbeatManager"));
        assertNull(task(agentListener, "queueFlushManager"));

        String session = env.getMetaInfo().getUsersessionId();
        game.restart();
        // A quick return keeps the session and schedules both tasks again.
        awaitEvent("event_id", "app_lifecycle", "load_step", "200", "usersession_id", session);
        assertNotNull(task(agentListener, "heartbeatManager"));
        assertNotNull(task(agentListener, "queueFlushManager"));

        game.stop();
        // Moves the background start 16 minutes back, so the return counts as a long absence. The
        // session is renewed and the event carries login_type 1.
        field(agentListener, "appInBackGroundMillis").set(agentListener, System.currentTimeMillis() - 16 * 60 * 1000);
        game.restart();
        String renewed = env.getMetaInfo().getUsersessionId();
        assertNotEquals(session, renewed);
        awaitEvent("event_id", "app_lifecycle", "load_step", "200", "login_type", "1", "usersession_id", renewed);
    }

    @Test
    public void gameDcRecordsHeartbeatAndLifecycleWithTheGameId() throws Exception {
        // Set before start so the launch event already carries game_appid.
        DcOverSea.gameDcAppID = "game9";
        BasicEnvironment env = start(DcServerNode.OVERSEA);
        awaitEvent("event_id", "app_lifecycle", "load_step", "1", "game_appid", "game9");

        AppTaskManager heartbeat = (AppTaskManager) field(agentListener(env), "heartbeatManager").get(agentListener(env));
        AppTaskManager.TaskFactory factory = (AppTaskManager.TaskFactory) field(heartbeat, "factory").get(heartbeat);
        // Runs one task from the heartbeat's factory directly instead of waiting for its timer.
        factory.createTask().run();
        awaitEvent("event_id", "game_heartbeat", "online_time", "0", "game_appid", "game9");
    }

    @Test
    public void dayBoundaryRangesAreTheFiveMinutesAroundMidnight() {
        TimeZone saved = TimeZone.getDefault();
        try {
            // Each row is the minute of the local day, then the expected end-of-day result, then
            // the expected start-of-day result. 23:55 to 23:59 count as the end and 00:00 to 00:04
            // as the start; 00:05, 23:54 and noon count as neither.
            int[][] minuteEndStart = {{23 * 60 + 55, 1, 0}, {23 * 60 + 59, 1, 0}, {0, 0, 1}, {4, 0, 1},
                    {5, 0, 0}, {23 * 60 + 54, 0, 0}, {12 * 60, 0, 0}};
            for (int[] row : minuteEndStart) {
                long utcMinute = System.currentTimeMillis() / 60000 % (24 * 60);
                // The offset is the target minute less the current UTC minute. For example, target
                // 1435 at UTC minute 600 gives 835 minutes, so local time reads the row's minute.
                TimeZone.setDefault(new SimpleTimeZone((int) (row[0] - utcMinute) * 60000, "test"));
                assertEquals("minute " + row[0], row[1] == 1, DateUtils.isEndOfDay());
                assertEquals("minute " + row[0], row[2] == 1, DateUtils.isStartOfDay());
            }
        } finally {
            // Restores the default so later tests see the real zone.
            TimeZone.setDefault(saved);
        }
    }

    /** The agent's listener on the environment's lifecycle helper. */
    private static Object agentListener(BasicEnvironment env) throws Exception {
        Object lifeCycle = env.getApplicationLifeCycle();
        // The first registered listener is taken as the agent's.
        return ((List<?>) field(lifeCycle, "listeners").get(lifeCycle)).get(0);
    }

    /** The task a manager of the listener has scheduled, null when none. */
    private static Object task(Object agentListener, String manager) throws Exception {
        Object taskManager = field(agentListener, manager).get(agentListener);
        return field(taskManager, "task").get(taskManager);
    }

    /**
     * getDeclaredField looks only at the object's own class, so inherited fields are not found.
     */
    private static Field field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
