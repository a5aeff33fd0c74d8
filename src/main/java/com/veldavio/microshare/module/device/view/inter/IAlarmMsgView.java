/*
 * View callbacks for an alarm-message screen: the loaded list with a request-success flag, and the
 * result and error code of a delete.
 */
package com.veldavio.microshare.module.device.view.inter;

import com.veldavio.microshare.base.view.IView;
import com.veldavio.microshare.module.device.model.entity.AlarmMsg;

import java.util.List;

public interface IAlarmMsgView extends IView {

    void loadAlarmMsgList(List<AlarmMsg> alarmMsgs, boolean requestSuccess);

    void afterDeleteAlarmMsg(boolean isSuccess, String errorCode);
}
