/*
 * Maps each push message type to a display category, and each category to the string resource for
 * its label. getWarningMessageType reads the message's type, plus its doorbell action for doorbell
 * pushes, and returns the matching constant. A caller then passes getRInt to Resources.getString
 * to get the text.
 */
package com.velravik.video.message.model;

import com.velravik.sdk.platform.constant.v3.message.DoorbellAction;
import com.velravik.sdk.platform.constant.v3.message.PushMsgType;
import com.velravik.sdk.platform.entity.v3.PushMsg;
import com.msharepro.camera.R;

public enum WarningMessageType {

    MOTION(R.string.warn_message_motion),
    SOUND(R.string.warn_message_sound),
    INFRARED(R.string.warn_message_infrared),
    OTHER(R.string.warn_message_other),
    HUMAN_INDUCTION(R.string.warn_message_human_induction),
    SMOKE(R.string.warn_message_smoke),
    GARAGE_OPEN(R.string.warn_message_garage_open),
    MENCI_OPEN(R.string.warn_message_menci_open),
    MENCI_CLOSE(R.string.warn_message_menci_close),
    GLASS_BOKEN(R.string.warn_message_glass_broken),
    VISITOR(R.string.warn_message_visitor),
    LOW_BATTERY(R.string.warn_message_low_battery),
    WRONG_PASSWORD(R.string.warn_message_wrong_password),
    SOS(R.string.warn_message_sos),
    ONLINE(R.string.warn_message_online),
    OFFLINE(R.string.warn_message_offline),
    BATTERY_POWERED(R.string.warn_message_battery_powered),
    VIDEO_LOST(R.string.warn_message_video_lost),
    VIDEO_BLOCK(R.string.warn_message_video_block),
    DISK_FULL(R.string.warn_message_disk_full),
    DISK_ERROR(R.string.warn_message_disk_error),
    DISK_NOT_FORMATTED(R.string.warn_message_disk_not_formatted),
    GARAGE_CLOSE(R.string.warn_message_garage_close),
    DOORBELL_ANSWER(R.string.warn_message_answered),
    DOORBELL_MISS(R.string.warn_message_missed_call),
    SENSOR_BELL_PUSH(R.string.warn_message_sensorbell_press),
    /**
     * The fallback from getWarningMessageType. It uses the same label as OTHER, so unmatched types
     * look identical to OTHER messages on screen.
     */
    UNKNOWN(R.string.warn_message_other);

    /**
     * A string resource id. Several constants can share one, as OTHER and UNKNOWN both do.
     */
    private int rInt;

    WarningMessageType(int rInt) {
        this.rInt = rInt;
    }

    public int getRInt() {
        return this.rInt;
    }

    /**
     * Tests the type branch by branch with == and returns the first match. A null msgType matches
     * no branch and yields UNKNOWN, but a null pushMsg throws NullPointerException. Doorbell
     * pushes are split by action: UNLOCK gives DOORBELL_ANSWER and any other action, null
     * included, gives DOORBELL_MISS. Types with no branch here, such as SOS, PASSWD_INCORRECT,
     * DEV_ONLINE or DEV_OFFLINE, end at UNKNOWN. So WRONG_PASSWORD, SOS, ONLINE, OFFLINE and
     * BATTERY_POWERED are never returned by this method, even though they exist as constants.
     */
    public static WarningMessageType getWarningMessageType(PushMsg pushMsg) {
        return pushMsg.getMsgType() == PushMsgType.MOTION
                ? MOTION
                : pushMsg.getMsgType() == PushMsgType.SOUND
                ? SOUND
                : pushMsg.getMsgType() == PushMsgType.GARAGE_DOOR_OPEN
                ? GARAGE_OPEN
                : pushMsg.getMsgType() == PushMsgType.GARAGE_DOOR_CLOSE
                ? WarningMessageType.GARAGE_CLOSE
                : pushMsg.getMsgType() == PushMsgType.DOOR_BELL_PUSH
                ? pushMsg.getDoorBellAction() == DoorbellAction.UNLOCK ? DOORBELL_ANSWER : DOORBELL_MISS
                : pushMsg.getMsgType() == PushMsgType.INFRARED
                ? INFRARED
                : pushMsg.getMsgType() == PushMsgType.OTHER
                ? OTHER
                : pushMsg.getMsgType() == PushMsgType.HUMAM_INDUCTION
                ? HUMAN_INDUCTION
                : pushMsg.getMsgType() == PushMsgType.SMOKE_DETECTOR
                ? SMOKE
                : pushMsg.getMsgType() == PushMsgType.GARAGE_DOOR_OPEN
                ? GARAGE_OPEN
                : pushMsg.getMsgType() == PushMsgType.DOOR_MAGNETIC_OPEN
                ? MENCI_OPEN
                : pushMsg.getMsgType() == PushMsgType.DOOR_MAGNETIC_CLOSE
                ? MENCI_CLOSE
                : pushMsg.getMsgType() == PushMsgType.GLASS_BROKEN
                ? GLASS_BOKEN
                : pushMsg.getMsgType() == PushMsgType.VISITOR
                ? VISITOR
                : pushMsg.getMsgType() == PushMsgType.LOW_BATTERY
                ? LOW_BATTERY
                : pushMsg.getMsgType() == PushMsgType.VLOST
                ? VIDEO_LOST
                : pushMsg.getMsgType() == PushMsgType.VMASK
                ? VIDEO_BLOCK
                : pushMsg.getMsgType() == PushMsgType.DISKFULL
                ? DISK_FULL
                : pushMsg.getMsgType() == PushMsgType.DISKERR
                ? DISK_ERROR
                : pushMsg.getMsgType() == PushMsgType.DISK_NO_FORMAT
                ? DISK_NOT_FORMATTED
                : pushMsg.getMsgType() == PushMsgType.SENSOR_BELL_PUSH
                ? SENSOR_BELL_PUSH
                : WarningMessageType.UNKNOWN;
    }

}
