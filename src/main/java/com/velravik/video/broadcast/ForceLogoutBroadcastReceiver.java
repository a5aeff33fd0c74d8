/*
 * On the force-logout action, shows a non-cancelable dialog over the bound activity; confirming it
 * ends the session and opens the login screen. The dialog is built once per receiver and reused,
 * so later broadcasts only show it again if it is hidden. The confirm handler releases the user
 * and device caches, stops the push service and closes devices. It removes the stored phone-info
 * flag, unregisters the push clients and sets the push switch to true. It then clears the activity
 * stack and the shared device list and starts LoginActivity.
 */
package com.velravik.video.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.velravik.sdk.Velravik;
import com.velravik.sdk.platform.cache.DeviceCache;
import com.velravik.sdk.platform.cache.UserCache;
import com.velravik.sdk.push.DanaPushService;
import com.velravik.sdk.utils.device.DeviceHelper;
import com.velravik.video.util.ActivityStack;
import com.huawei.android.pushagent.PushManager;
import com.msharepro.camera.R;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.SystemValue;
import com.veldavio.common.utils.PreferenceManager;
import com.veldavio.microshare.module.index.view.LoginActivity;
import com.veldavio.microshare.util.SystemConfig;
import com.xiaomi.mipush.sdk.MiPushClient;

public class ForceLogoutBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_FORCE_LOGOUT = "com.velravik.video.force_logout";
    /**
     * Public so the owner can check or dismiss it. It is null until showKickOutDialog first runs
     * with a non-null activity.
     */
    public AlertDialog mKickOutDialog;

    private AlertDialog.Builder builder;
    private Activity mActivity;

    public ForceLogoutBroadcastReceiver(Activity activity) {
        mActivity = activity;
    }

    @Override public void onReceive(Context context, Intent intent) {
        CommonUtil.Log(1, "ForceLogoutBroadcastReceiver");
        if (null != intent) {
            if (ACTION_FORCE_LOGOUT.equals(intent.getAction())) {
                Log.e("FORCRLOGOUT","receive logout broadcast");
                showKickOutDialog(context);
            }
        }
    }


    /**
     * A null builder marks the first call, which creates and shows the dialog. Later calls only
     * show it again when it is hidden. Returns null if no dialog was ever built.
     */
    public AlertDialog showKickOutDialog(Context context) {
        if (mActivity != null) {
            if (builder == null) {
                builder = new AlertDialog.Builder(mActivity);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.exit_by_other_ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {

                        UserCache.getCache().release();
                        DeviceCache.getInstance().release();
                        DanaPushService.stopService(Velravik.get().getBuilder().getContext());
                        DeviceHelper.closeAll();
                        PreferenceManager.getInstance().remove("isUploadPhoneInfo");

                        //退登录Mipush
                        MiPushClient.unregisterPush(mActivity);
                        PushManager.enableReceiveNotifyMsg(mActivity, false);
                        PushManager.enableReceiveNotifyMsg(mActivity, false);

                        SystemConfig.getInstance().setPushSwitch(true);
                        ActivityStack.clearAll();

                        SystemValue.mDNDeviceList.clear();
                        Intent intent=new Intent(mActivity, LoginActivity.class);
                        mActivity.startActivity(intent);
                    }
                });
                builder.setTitle(R.string.exit_by_other_title);
                builder.setMessage(R.string.exit_by_other_message);
                builder.setCancelable(false);
                mKickOutDialog = builder.create();
                // With the non-cancelable builder, the back key and outside touches cannot close
                // the dialog, so the confirm button is the only way out.
                mKickOutDialog.setCanceledOnTouchOutside(false);
                mKickOutDialog.show();
            } else if (!mKickOutDialog.isShowing()) {
                mKickOutDialog.show();
            }
        }

        return mKickOutDialog;
    }


}
