/*
 * Posts high-priority notifications for pushed alarm and system messages through one instance
 * bound to the application context. notifyAlarmMsg and notifySysMsg each turn their message into
 * an icon, a title, a text and a target intent. Both then go through notify, which derives the
 * notification id from the message id and wraps the intent in a PendingIntent. On Android O and
 * later the constructor registers the channel that every notification uses, and getInstance makes
 * sure the constructor has run before anything is posted.
 */
package com.velravik.video.notifycation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.velravik.sdk.platform.cache.DeviceCache;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.sdk.platform.entity.v3.PushMsg;
import com.velravik.sdk.platform.message.system.SdkBaseSysMsg;
import com.velravik.video.message.DeviceMsgActivity;
import com.velravik.video.message.SystemMessageActivity;
import com.velravik.video.message.model.SystemMessage;
import com.velravik.video.message.presenter.DeviceMsgPresenterImpl;
import com.velravik.video.message.presenter.SystemMessagePresenterImpl;
import com.msharepro.camera.R;
import com.veldavio.microshare.MicroShareApplication;

/**
 * Posts Android notifications for pushed alarm and system messages. Tapping one opens the
 * device's alarm messages or the system messages.
 */
public class NotificationManager {

    /**
     * The builder in notify and the channel made in the constructor must name this same id.
     */
    private static final String CHANNEL_ID = "messages";
    private static NotificationManager sInstance;

    private final Context mContext;
    private final android.app.NotificationManager mManager;

    private NotificationManager(Context context) {
        mContext = context;
        mManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), android.app.NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /**
     * Made on the first call, with the application context so that no activity is held. It is
     * synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized NotificationManager getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationManager(MicroShareApplication.get());
        }
        return sInstance;
    }

    /** Title: the device's name; text: what happened. */
    public void notifyAlarmMsg(PushMsg msg) {
        Device device = DeviceCache.getInstance().getDevice(msg.getDeviceId());
        // A device missing from the cache still gets a notification, titled with its raw id.
        String title = device != null ? device.getAlias() : msg.getDeviceId();
        Intent intent = new Intent(mContext, DeviceMsgActivity.class);
        // The device id travels to the opened screen under the extra key "DeviceId".
        intent.putExtra("DeviceId", msg.getDeviceId());
        notify(msg.getPushId(), android.R.drawable.ic_dialog_alert, title,
                DeviceMsgPresenterImpl.getWarnMsgDesc(msg), intent);
    }

    /** Messages of a kind the app does not know are not shown. */
    public void notifySysMsg(SdkBaseSysMsg msg) {
        SystemMessage message = SystemMessagePresenterImpl.sdkMsg2AppMsg(msg);
        if (message == null) {
            return;
        }
        // No extras are added, so a tap opens the system message list as a whole rather than one
        // message.
        Intent intent = new Intent(mContext, SystemMessageActivity.class);
        notify(message.getId(), android.R.drawable.ic_dialog_info, message.getTitle(),
                message.getContent(), intent);
    }

    private void notify(String msgId, int icon, String title, String text, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This one number is both the request code and the notification id. A repeated message id
        // replaces its earlier notification, and FLAG_UPDATE_CURRENT replaces its intent's extras,
        // while distinct ids keep separate PendingIntents. String.valueOf turns a null id into
        // "null", so all null ids share one slot.
        int notifyId = String.valueOf(msgId).hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setAutoCancel removes the notification once it is tapped, and DEFAULT_ALL adds the
        // default sound, vibration and lights.
        Notification notification = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
        mManager.notify(notifyId, notification);
    }
}
