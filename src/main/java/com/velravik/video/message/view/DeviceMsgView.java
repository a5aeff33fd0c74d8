package com.velravik.video.message.view;

import com.velravik.video.base.mvp.IBaseView;
import com.velravik.video.message.model.WarningMessage;

import java.util.List;

/**
 * View that lists a device's alarm messages.
 */
public interface DeviceMsgView extends IBaseView {

    void onLoadWarningMessage(List<WarningMessage> list);

    void onHandleFailed(String reason);
}
