/* Stand-in for the firmware upgrade SDK's checker (outside code, not available): compares the firmware each
 * device runs with the newest one the stand-in cloud (stub.cloud.CloudStore) publishes for its type, and
 * keeps the result for FirmwaveHelper. Devices the account cannot see are left out. */
package com.velravik.firmupgrade.checker;

import android.content.Context;

import com.velravik.firmupgrade.entity.DevFirmwaveInfo;
import com.velravik.firmupgrade.entity.FirmwaveInfo;
import com.velravik.firmupgrade.helper.FirmwaveHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import stub.cloud.CloudStore;
import stub.platform.PlatformSupport;

import static stub.platform.PlatformSupport.error;

public class FirmwaveChecker {

    public static Observable<List<DevFirmwaveInfo>> checkFirmwave(Context context, final String account,
                                                                  final List<String> deviceIds, final int upgradeType) {
        return PlatformSupport.call(new Callable<List<DevFirmwaveInfo>>() {
            @Override
            public List<DevFirmwaveInfo> call() {
                CloudStore store = CloudStore.get();
                CloudStore.User u = store.user(account);
                if (u == null) {
                    throw error(PlatformSupport.E_NO_ACCOUNT, "account not registered");
                }
                List<DevFirmwaveInfo> list = new ArrayList<>();
                for (String id : deviceIds) {
                    if (!store.canSee(u.userId, id)) {
                        continue;
                    }
                    String current = FirmwaveHelper.currentVersion(id);
                    synchronized (store) {
                        store.firmware(id).current = current;
                    }
                    CloudStore.FirmwareInfo newest = FirmwaveHelper.newest(id);
                    boolean need = newest != null && FirmwaveHelper.compare(newest.newest, current) > 0;
                    DevFirmwaveInfo info = new DevFirmwaveInfo(id, new FirmwaveInfo(current, null),
                            newest == null ? new FirmwaveInfo(current, null) : new FirmwaveInfo(newest.newest, newest.description),
                            need);
                    FirmwaveHelper.keep(account, upgradeType, info);
                    list.add(info);
                }
                return list;
            }
        });
    }
}
