/*
 * Gives every Robolectric test its own stub DC server on a free loopback port and points the SDK's
 * DC host and payment-config URL at it. It also clears the SDK's static state before and after
 * each test. A test calls start to create the environment, makes the SDK report, and then reads
 * the batches the server got through events, or polls for one event with awaitEvent.
 */
package com.misarel.gsp.android;

import static org.junit.Assert.fail;

import android.app.Application;

import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.model.DcConst;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.dc.open.DcOverSea;
import com.misarel.hei.android.config.PaymentConfigManager;
import com.misarel.hei.android.open.HeSDKPurchase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/** Starts each test as a new process would: the SDK's statics reset and a stub DC server. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a port, so the address is known only through url().
        server = StubServer.start(0);
        BasicEnvironment.dcHost = server.url();
        // A test that replaces the server must set this URL again, as the payment-config test
        // does.
        PaymentConfigManager.payConfigUrl = server.url() + "/payconfig";
        app = RuntimeEnvironment.getApplication();
    }

    /** Before and after each test, so that the example, which runs in the same JVM, starts clean too. */
    @Before
    @After
    public void newProcess() throws Exception {
        BasicEnvironment.instance = null;
        // These are set by reflection because this class cannot assign them directly. The names
        // must match the declared fields exactly, or setStatic throws.
        setStatic(BasicEnvironment.class, "isInit", false);
        setStatic(BasicEnvironment.class, "gameUId", "");
        setStatic(HeSDKPurchase.class, "callTime", 0L);
        GspDcAgent.isGetOaid = false;
        DcConst.privacyAgreement = 0;
        DcOverSea.gameDcAppID = "";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected BasicEnvironment start(DcServerNode node) throws Exception {
        // Tests check these arguments back in the events: "app1" as appid and "plat" as
        // user_platform.
        return BasicEnvironment.create(app, "app1", node, "key", "plat", "googleplay", "zone1", "server1", "role1");
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField searches only type itself, not its superclasses.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Every event the server has received, in order, resent ones again. */
    protected List<JSONObject> events() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (String batch : server.received()) {
            JSONArray array = new JSONArray(batch);
            for (int i = 0; i < array.length(); i++) {
                events.add(array.getJSONObject(i));
            }
        }
        return events;
    }

    /** Waits for an event with each key/value pair given, and returns the first. */
    protected JSONObject awaitEvent(String... pairs) throws Exception {
        // Up to 200 rounds 50 ms apart, about 10 s, each rereading every batch. Pairs alternate
        // key and value, and optString turns a number into text, so "1" matches a numeric 1. A
        // missing key gives null, which never matches.
        for (int tries = 0; tries < 200; tries++) {
            for (JSONObject event : events()) {
                boolean match = true;
                for (int i = 0; i < pairs.length; i += 2) {
                    match &= pairs[i + 1].equals(event.optString(pairs[i], null));
                }
                if (match) {
                    return event;
                }
            }
            Thread.sleep(50);
        }
        fail("no event " + String.join(" ", pairs) + " in " + server.received());
        return null;
    }
}
