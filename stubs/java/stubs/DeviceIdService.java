/*
 * Stand-in for the phone's device-id service (the OAID, VAID and AAID that Chinese phone makers
 * provide): one random id of each kind per device (here, per process).
 */
package stubs;

import android.content.Context;

import java.util.UUID;

public final class DeviceIdService {

    private static final DeviceIdService DEVICE = new DeviceIdService();

    private final String oaid = UUID.randomUUID().toString();
    private final String vaid = UUID.randomUUID().toString();
    private final String aaid = UUID.randomUUID().toString();

    public static DeviceIdService get(Context context) {
        return DEVICE;
    }

    public String getOAID() {
        return oaid;
    }

    public String getVAID() {
        return vaid;
    }

    public String getAAID() {
        return aaid;
    }
}
