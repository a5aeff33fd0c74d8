package com.velravik.video.message.presenter;

import com.velravik.video.base.mvp.IBasePresenter;

/**
 * Loads the alarm messages of a device.
 */
public interface DeviceMsgPresenter extends IBasePresenter {

    /** start: messages made before this time (ms); limit: page size. */
    void loadWarningMessage(String deviceId, long start, int limit);

    /** Finds out whether the device's cloud service is open, then loads the first page. */
    void checkCloudInfo(String deviceId);
}
