package com.velravik.video.message.presenter;

import com.velravik.video.base.mvp.IBasePresenter;

import java.util.List;

/**
 * Loads, marks read and deletes system messages, and answers device shares.
 */
public interface SystemMessagePresenterInterface extends IBasePresenter {

    void loadSystemMessage(long endTime, int showCount);

    void setSysMsgRead(String msgId);

    void delSysMsgList(List<String> willDeleteSysMsgIds);

    void handleSharedDevice(String deviceId, String msgId, boolean toHandle);
}
