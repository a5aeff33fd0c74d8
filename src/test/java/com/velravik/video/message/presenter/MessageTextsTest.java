/*
 * Checks the static converters that turn platform messages into display text.
 * SystemMessagePresenterImpl.sdkMsg2AppMsg and messageContent handle share and payment system
 * messages, and DeviceMsgPresenterImpl.getWarnMsgDesc handles push messages. Share messages come
 * from a helper with fixed fields that varies only the action type and offer status. Payment
 * messages vary only the message type and trial length. Push titles are checked with a table that
 * covers every PushMsgType value plus null. Expected texts are built from the app's string
 * resources, so the checks follow the resource wording.
 */
package com.velravik.video.message.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.msharepro.camera.R;
import com.velravik.sdk.platform.constant.v3.message.DoorbellAction;
import com.velravik.sdk.platform.constant.v3.message.PushMsgType;
import com.velravik.sdk.platform.constant.v3.message.ShareActionType;
import com.velravik.sdk.platform.entity.v3.PushMsg;
import com.velravik.sdk.platform.message.system.SdkBaseSysMsg;
import com.velravik.sdk.platform.message.system.SdkPaySysMsg;
import com.velravik.sdk.platform.message.system.SdkShareSysMsg;
import com.velravik.sdk.platform.message.system.SdkSysMsgType;
import com.velravik.video.message.model.SystemMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The texts the message lists and notifications show for each kind of system and push message. */
@RunWith(RobolectricTestRunner.class)
public class MessageTextsTest {

    /**
     * Resources of the Robolectric application, so expected texts use the same configuration as
     * the converters.
     */
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    private String s(int id) {
        return res.getString(id);
    }

    /**
     * Fixes id "9", time 1000, device id "DEV1", the sender's name and the device name "Garage".
     * It then returns the converted SystemMessage, so each test case changes only the share kind
     * and status.
     */
    private static SystemMessage share(ShareActionType type, SdkShareSysMsg.Status status) {
        SdkShareSysMsg msg = new SdkShareSysMsg();
        msg.msgId = "9";
        msg.createTime = 1000L;
        msg.deviceId = "DEV1";
        msg.senderName = "bob";
        msg.deviceName = "Garage";
        msg.shareType = type;
        msg.status = status;
        return SystemMessagePresenterImpl.sdkMsg2AppMsg(msg);
    }

    /**
     * Returns the raw platform message unconverted, so a case can pass a null type. A trial size
     * of 0 selects the wording without a trial.
     */
    private static SdkPaySysMsg pay(SdkSysMsgType type, int trial) {
        SdkPaySysMsg msg = new SdkPaySysMsg();
        msg.msgId = "8";
        msg.msgType = type;
        msg.deviceName = "Garage";
        msg.serviceName = "Cloud 7";
        msg.trailTimeSize = trial;
        msg.trailTimeUnit = "days";
        msg.payDay = "30";
        msg.money = "9.90";
        return msg;
    }

    @Test
    public void shareMessagesReadByKindAndOfferState() {
        // An unhandled offer keeps the id, time and device id of its source, shows agree and
        // reject, and has no state text.
        SystemMessage offer = share(ShareActionType.OWN_SHARE_DEVICE, SdkShareSysMsg.Status.UNHANDLED);
        assertEquals("9", offer.getId());
        assertEquals(1000L, offer.getUtcTime());
        assertEquals("DEV1", offer.getDeviceId());
        assertEquals(s(R.string.system_message_device_sharing), offer.getTitle());
        assertEquals("bob " + s(R.string.system_message_share) + " Garage " + s(R.string.system_message_to_me), offer.getContent());
        assertTrue(offer.isShowAgreeReject());
        assertNull(offer.getState());

        // A handled offer changes wording to the first person and gains a state text, and its
        // buttons are gone.
        SystemMessage agreed = share(ShareActionType.OWN_SHARE_DEVICE, SdkShareSysMsg.Status.AGREED);
        assertEquals(s(R.string.system_message_i_agree) + " bob " + s(R.string.system_message_shared) + " Garage", agreed.getContent());
        assertEquals(s(R.string.system_message_accepted), agreed.getState());
        assertFalse(agreed.isShowAgreeReject());
        SystemMessage refused = share(ShareActionType.OWN_SHARE_DEVICE, SdkShareSysMsg.Status.REFUSED);
        assertEquals(s(R.string.system_message_i_reject) + " bob " + s(R.string.system_message_shared) + " Garage", refused.getContent());
        assertEquals(s(R.string.system_message_rejected), refused.getState());
        SystemMessage expired = share(ShareActionType.OWN_SHARE_DEVICE, SdkShareSysMsg.Status.TIMEOUT);
        // An expired offer shows the unhandled offer text plus a space and the expired suffix.
        assertEquals(offer.getContent() + " " + s(R.string.system_message_expired), expired.getContent());
        assertEquals(s(R.string.system_message_invalid), expired.getState());
        assertFalse(expired.isShowAgreeReject());

        // For the other share kinds the status is null, yet text and state are still set, so
        // status only matters for an offer.
        SystemMessage cancelled = share(ShareActionType.OWNER_CANNEL_SHARE, null);
        assertEquals("bob " + s(R.string.system_message_cancel_share) + " Garage " + s(R.string.system_message_to_me), cancelled.getContent());
        assertEquals(s(R.string.system_message_canceled), cancelled.getState());
        SystemMessage accepted = share(ShareActionType.RECIEVER_ACCEPT, null);
        assertEquals("bob " + s(R.string.system_message_agree_share) + " Garage", accepted.getContent());
        assertEquals(s(R.string.system_message_accepted), accepted.getState());
        SystemMessage rejected = share(ShareActionType.RECIEVER_REFUSE, null);
        assertEquals("bob " + s(R.string.system_message_reject_share) + " Garage", rejected.getContent());
        assertEquals(s(R.string.system_message_rejected), rejected.getState());
        SystemMessage dropped = share(ShareActionType.SHARER_CANNEL_SHARE, null);
        assertEquals("bob " + s(R.string.system_message_delete_share) + " Garage", dropped.getContent());
        assertEquals(s(R.string.system_message_canceled), dropped.getState());
        for (SystemMessage m : new SystemMessage[]{cancelled, accepted, rejected, dropped}) {
            assertFalse(m.isShowAgreeReject());
        }
        // an offer whose state is not known shows no text and no buttons
        SystemMessage unknown = share(ShareActionType.OWN_SHARE_DEVICE, null);
        // Content is the empty string, not null.
        assertEquals("", unknown.getContent());
        assertFalse(unknown.isShowAgreeReject());
    }

    @Test
    public void paymentMessagesReadByKindAndOthersAreDropped() {
        // Trial 7 selects the with-trial format, filled with device, service, trial size, trial
        // unit and pay day in that order.
        SystemMessage trial = SystemMessagePresenterImpl.sdkMsg2AppMsg(pay(SdkSysMsgType.SUBSCRIBE_PAY_SUCCESS, 7));
        assertEquals(s(R.string.system_message_pay_subscribe_complete_title), trial.getTitle());
        assertEquals(res.getString(R.string.system_message_pay_subscribe_successfully_with_trial, "Garage", "Cloud 7", 7, "days", "30"),
                trial.getContent());
        assertNull(trial.getState());
        assertFalse(trial.isShowAgreeReject());
        // Trial 0 selects the without-trial format, which takes only device, service and pay day.
        assertEquals(res.getString(R.string.system_message_pay_subscribe_successfully_without_trial, "Garage", "Cloud 7", "30"),
                SystemMessagePresenterImpl.sdkMsg2AppMsg(pay(SdkSysMsgType.SUBSCRIBE_PAY_SUCCESS, 0)).getContent());
        SystemMessage cancel = SystemMessagePresenterImpl.sdkMsg2AppMsg(pay(SdkSysMsgType.SUBSCRIBE_CANCEL_SUCCESS, 0));
        assertEquals(s(R.string.system_message_pay_subscribe_cancel_title), cancel.getTitle());
        assertEquals(res.getString(R.string.system_message_pay_subscribe_cancel_successfully, "Garage", "Cloud 7"), cancel.getContent());
        SystemMessage arrears = SystemMessagePresenterImpl.sdkMsg2AppMsg(pay(SdkSysMsgType.SUBSCRIBE_ARREARS, 0));
        assertEquals(s(R.string.system_message_pay_subscribe_arrears_title), arrears.getTitle());
        assertEquals(res.getString(R.string.system_message_pay_subscribe_arrears, "Garage", "Cloud 7"), arrears.getContent());
        // Only the charge wording uses the money field.
        SystemMessage charge = SystemMessagePresenterImpl.sdkMsg2AppMsg(pay(SdkSysMsgType.SUBSCRIBE_CHARGE_SUCCESS, 0));
        assertEquals(s(R.string.system_message_pay_subscribe_charge_title), charge.getTitle());
        assertEquals(res.getString(R.string.system_message_pay_subscribe_charge_successfully, "Garage", "Cloud 7", "9.90"), charge.getContent());

        // A payment message with a null type and a bare base message both convert to null, while
        // messageContent of a bare message gives the empty string.
        assertNull(SystemMessagePresenterImpl.sdkMsg2AppMsg(pay(null, 0)));
        assertNull(SystemMessagePresenterImpl.sdkMsg2AppMsg(new SdkBaseSysMsg()));
        assertEquals("", SystemMessagePresenterImpl.messageContent(new SdkBaseSysMsg()));
    }

    @Test
    public void pushMessageTitlesByType() {
        // VISITOR and a null type both map to the same text as OTHER.
        Object[][] table = {
                {PushMsgType.MOTION, R.string.warn_message_motion}, {PushMsgType.SOUND, R.string.warn_message_sound},
                {PushMsgType.INFRARED, R.string.warn_message_infrared}, {PushMsgType.OTHER, R.string.warn_message_other},
                {PushMsgType.HUMAM_INDUCTION, R.string.warn_message_human_induction},
                {PushMsgType.SMOKE_DETECTOR, R.string.warn_message_smoke},
                {PushMsgType.DOOR_MAGNETIC_OPEN, R.string.warn_message_menci_open},
                {PushMsgType.DOOR_MAGNETIC_CLOSE, R.string.warn_message_menci_close},
                {PushMsgType.GLASS_BROKEN, R.string.warn_message_glass_broken},
                {PushMsgType.DOOR_BELL_PUSH, R.string.warn_message_missed_call},
                {PushMsgType.SENSOR_BELL_PUSH, R.string.warn_message_sensorbell_press},
                {PushMsgType.VISITOR, R.string.warn_message_other},
                {PushMsgType.LOW_BATTERY, R.string.warn_message_low_battery},
                {PushMsgType.PASSWD_INCORRECT, R.string.warn_message_wrong_password},
                {PushMsgType.SOS, R.string.warn_message_sos}, {PushMsgType.WATERLOGGING, R.string.warn_message_water_stains},
                {PushMsgType.DEV_OFFLINE, R.string.warn_message_offline}, {PushMsgType.DEV_ONLINE, R.string.warn_message_online},
                {PushMsgType.BATTERY_POWERED, R.string.warn_message_battery_powered},
                {PushMsgType.SENSOR_DETECT, R.string.warn_message_sensor}, {PushMsgType.VLOST, R.string.warn_message_video_lost},
                {PushMsgType.VMASK, R.string.warn_message_video_block}, {PushMsgType.DISKFULL, R.string.warn_message_disk_full},
                {PushMsgType.DISKERR, R.string.warn_message_disk_error},
                {PushMsgType.DISK_NO_FORMAT, R.string.warn_message_disk_not_formatted},
                {PushMsgType.GARAGE_DOOR_TOGGLE, R.string.warn_message_garage_state_change},
                {PushMsgType.GARAGE_DOOR_CLOSE, R.string.warn_message_garage_close},
                {PushMsgType.GARAGE_DOOR_OPEN, R.string.warn_message_garage_open},
                {PushMsgType.SYSTEM, R.string.warn_message_device_sys_msg},
                {null, R.string.warn_message_other}};
        // The table must have one row per enum value plus the null row, so a new PushMsgType
        // without a row fails here.
        assertEquals(PushMsgType.values().length + 1, table.length);
        for (Object[] row : table) {
            PushMsg msg = new PushMsg("1", "DEV1", (PushMsgType) row[0], 1000L, null);
            // The type name, or "null", labels the failing row in the assertion message.
            assertEquals(String.valueOf(row[0]), s((Integer) row[1]), DeviceMsgPresenterImpl.getWarnMsgDesc(msg));
        }
        // A doorbell push with an UNLOCK action and a reporter name reads as that name, a space
        // and the answered text instead of the missed-call text.
        PushMsg answered = new PushMsg("2", "DEV1", PushMsgType.DOOR_BELL_PUSH, 1000L, null);
        answered.setDoorBellAction(DoorbellAction.UNLOCK);
        answered.setReporterAccLikeName("alice");
        assertEquals("alice " + s(R.string.warn_message_answered), DeviceMsgPresenterImpl.getWarnMsgDesc(answered));
    }
}
