/*
 * Asks the device's id service for its OAID, VAID and AAID and hands each one it has to the
 * updater.
 */
package com.misarel.hei.android;

import android.content.Context;
import android.text.TextUtils;

import stubs.DeviceIdService;

public class MiitHelper {

    private final DeviceIdsUpdater updater;

    public MiitHelper(DeviceIdsUpdater updater) {
        this.updater = updater;
    }

    public void registerDeviceIds(Context context) {
        DeviceIdService service = DeviceIdService.get(context);
        if (!TextUtils.isEmpty(service.getOAID())) {
            updater.OnOaidAvalid(service.getOAID());
        }
        if (!TextUtils.isEmpty(service.getVAID())) {
            updater.OnVaidAvalid(service.getVAID());
        }
        if (!TextUtils.isEmpty(service.getAAID())) {
            updater.OnAaidAvalid(service.getAAID());
        }
    }

    public interface DeviceIdsUpdater {
        void OnOaidAvalid(String oaid);

        void OnVaidAvalid(String vaid);

        void OnAaidAvalid(String aaid);
    }
}
