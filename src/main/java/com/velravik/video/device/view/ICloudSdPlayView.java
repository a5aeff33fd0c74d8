package com.velravik.video.device.view;

import com.velravik.player.entity.CloudRecordDevice;
import com.velravik.player.entity.SdRecordDevice;
import com.velravik.video.base.mvp.IBaseView;

/**
 * A screen that plays cloud or SD card recordings once their play information has come.
 */
public interface ICloudSdPlayView extends IBaseView {

    /** code: 0 when the recording can be played. */
    void handleCloudStartVideo(CloudRecordDevice device, int code);

    void handleSDStartVideo(SdRecordDevice device);
}
