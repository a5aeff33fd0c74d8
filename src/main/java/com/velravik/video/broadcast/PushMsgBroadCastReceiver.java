/*
 * Turns SDK push broadcasts into notifications. The alarm action passes its PushMsg extra to
 * notifyAlarmMsg, and the system action passes its SdkBaseSysMsg extra to notifySysMsg. Any
 * non-null intent, whatever its action, then sends an INTENT_NEW_MSG broadcast to announce unread
 * messages.
 */
package com.velravik.video.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velravik.sdk.platform.entity.v3.PushMsg;
import com.velravik.sdk.platform.message.system.SdkBaseSysMsg;
import com.velravik.video.notifycation.NotificationManager;

public class PushMsgBroadCastReceiver extends BroadcastReceiver {

  public static final String INTENT_ACTION_ALARM_MSG = "com.velravik.video.sdk.intent.ACTION_ALARM_MSG_2";
  public static final String INTENT_ACTION_SYS_MSG = "com.velravik.video.sdk.intent.ACTION_SYS_MSG_2";
  public static final String INTENT_NEW_MSG = "INTENT_NEW_MSG";

  @Override public void onReceive(Context context, Intent intent) {
    if (null != intent) {
      if (INTENT_ACTION_ALARM_MSG.equals(intent.getAction())) {
        // Casts the serializable extra stored under EXTRA_MSG. If the extra is missing the result
        // is null, and it is handed on unchanged.
        PushMsg msg = (PushMsg) intent.getSerializableExtra(EXTRA_MSG);
        NotificationManager.getInstance().notifyAlarmMsg(msg);
      } else if (INTENT_ACTION_SYS_MSG.equals(intent.getAction())) {
        SdkBaseSysMsg msg = (SdkBaseSysMsg) intent.getSerializableExtra(EXTRA_MSG);
        NotificationManager.getInstance().notifySysMsg(msg);
      }
      notifyNewMsg(context); // 有未读消息
    }
  }

  public static final String EXTRA_MSG = "extra_msg";

  private void notifyNewMsg(Context context){
     // The broadcast carries no extras, so receivers learn only that new messages arrived.
     Intent intent = new Intent();
     intent.setAction(INTENT_NEW_MSG);
    context.sendBroadcast(intent);
  }
}
