/*
 * Sends alarm and system push messages as broadcasts and checks what the receiver does with them.
 * Each must post exactly one notification, announce INTENT_NEW_MSG and carry a content intent for
 * the right message screen. The alarm case sets up a logged-in account that owns a named camera.
 * The notification title then comes from the device name, and the screen that the tap opens shows
 * that name too. The system case builds a share message by hand and checks the title and text
 * assembled from its fields.
 */
package com.velravik.video.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.msharepro.camera.R;
import com.velravik.sdk.platform.constant.v3.message.PushMsgType;
import com.velravik.sdk.platform.constant.v3.message.ShareActionType;
import com.velravik.sdk.platform.entity.v3.PushMsg;
import com.velravik.sdk.platform.message.system.SdkShareSysMsg;
import com.velravik.video.message.DeviceMsgActivity;
import com.velravik.video.message.SystemMessageActivity;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.MessagesSetup;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.cloud.CloudStore;

@RunWith(RobolectricTestRunner.class)
public class PushMsgBroadCastReceiverTest {

    private static final String CAM = "DNCAM00000000000000000001";

    @Before
    public void setUp() {
        // Resets accounts, notifications and broadcasts, so posted() can require exactly one
        // notification.
        MessagesSetup.reset();
    }

    /**
     * Fails unless exactly one notification was posted, so an extra or a missing one is caught
     * here.
     */
    private static Notification posted(Application app) {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /**
     * Searches every broadcast the application sent for the new-message action.
     */
    private static boolean newMessageAnnounced(Application app) {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (PushMsgBroadCastReceiver.INTENT_NEW_MSG.equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anAlarmPushPostsANotificationThatOpensTheDevicesMessages() throws Exception {
        // The camera is registered under the account before login, so the push for CAM can resolve
        // to the name "Porch".
        CloudStore.User alice = MessagesSetup.account("alice@example.com");
        MessagesSetup.camera(alice, CAM, "Porch");
        MessagesSetup.login("alice@example.com");
        Application app = RuntimeEnvironment.getApplication();

        // setPackage aims the broadcast at this app's receiver; the message carries id "77", the
        // camera id and the motion type.
        app.sendBroadcast(new Intent(PushMsgBroadCastReceiver.INTENT_ACTION_ALARM_MSG).setPackage(app.getPackageName())
                .putExtra(PushMsgBroadCastReceiver.EXTRA_MSG,
                        new PushMsg("77", CAM, PushMsgType.MOTION, System.currentTimeMillis(), null)));
        AppRun.idle(1);

        Notification notification = posted(app);
        assertEquals("Porch", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.warn_message_motion), notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(newMessageAnnounced(app));
        // The saved intent is the one inside the notification's PendingIntent, which is what a tap
        // would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DeviceMsgActivity.class.getName(), tap.getComponent().getClassName());
        Activity screen = AppRun.open(tap);
        assertEquals("Porch", ((TextView) screen.findViewById(R.id.tvHeaderTitle)).getText().toString());
    }

    @Test
    public void aSystemPushPostsANotificationThatOpensTheSystemMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A share message built by hand; unlike the alarm case, no account is logged in first.
        SdkShareSysMsg msg = new SdkShareSysMsg();
        msg.msgId = "5";
        msg.createTime = System.currentTimeMillis();
        msg.shareType = ShareActionType.RECIEVER_ACCEPT;
        msg.senderName = "bob@example.com";
        msg.deviceName = "Garage";

        app.sendBroadcast(new Intent(PushMsgBroadCastReceiver.INTENT_ACTION_SYS_MSG).setPackage(app.getPackageName())
                .putExtra(PushMsgBroadCastReceiver.EXTRA_MSG, msg));
        AppRun.idle(1);

        Notification notification = posted(app);
        assertEquals(app.getString(R.string.system_message_device_sharing), notification.extras.getString(Notification.EXTRA_TITLE));
        // The text joins the sender name, the agree-share string and the device name with single
        // spaces.
        assertEquals("bob@example.com " + app.getString(R.string.system_message_agree_share) + " Garage",
                notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(newMessageAnnounced(app));
        assertEquals(SystemMessageActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
