/* Stand-in for the platform SDK's data class (outside code, not available): one alarm message a device pushed. */
package com.velravik.sdk.platform.entity.v3;

import com.velravik.sdk.platform.constant.v3.message.DoorbellAction;
import com.velravik.sdk.platform.constant.v3.message.PushMsgType;

import java.io.Serializable;

public class PushMsg implements Serializable {

    private final String pushId;
    private final String deviceId;
    private final PushMsgType msgType;
    private final long createTime;
    private final String recordPath;
    private DoorbellAction doorBellAction;
    private String reporterAccLikeName;

    public PushMsg(String pushId, String deviceId, PushMsgType msgType, long createTime, String recordPath) {
        this.pushId = pushId;
        this.deviceId = deviceId;
        this.msgType = msgType;
        this.createTime = createTime;
        this.recordPath = recordPath;
    }

    public String getPushId() {
        return pushId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public PushMsgType getMsgType() {
        return msgType;
    }

    /** ms since the epoch */
    public long getCreateTime() {
        return createTime;
    }

    /** Cloud path of the clip recorded with the alarm; null when none. */
    public String getRecordPath() {
        return recordPath;
    }

    /** For a doorbell push: UNLOCK when someone answered, null when missed. */
    public DoorbellAction getDoorBellAction() {
        return doorBellAction;
    }

    /** Display name of the account that answered a doorbell push. */
    public String getReporterAccLikeName() {
        return reporterAccLikeName;
    }

    public void setDoorBellAction(DoorbellAction doorBellAction) {
        this.doorBellAction = doorBellAction;
    }

    public void setReporterAccLikeName(String reporterAccLikeName) {
        this.reporterAccLikeName = reporterAccLikeName;
    }
}
