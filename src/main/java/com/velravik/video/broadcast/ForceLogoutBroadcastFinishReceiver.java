/*
 * Receiver bound to one activity. On the force-logout action it starts MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes the bound activity. Any other action, a null intent or a
 * null activity does nothing.
 */
package com.velravik.video.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.elneren.tools.CommonUtil;
import com.veldavio.microshare.module.MainActivity;

public class ForceLogoutBroadcastFinishReceiver extends BroadcastReceiver {
    /**
     * Same action string as in ForceLogoutBroadcastReceiver, so a receiver of either class
     * registered for it handles the same broadcast.
     */
    public static final String ACTION_FORCE_LOGOUT = "com.velravik.video.force_logout";

    private AlertDialog.Builder builder;
    private Activity mActivity;

    public ForceLogoutBroadcastFinishReceiver(Activity activity) {
        mActivity = activity;
    }

    @Override public void onReceive(Context context, Intent intent) {
        CommonUtil.Log(1, "ForceLogoutBroadcastReceiver");
        if (null != intent) {
            if (ACTION_FORCE_LOGOUT.equals(intent.getAction())) {
                Log.e("FORCRLOGOUT","receive logout broadcast");

                if (mActivity != null) {
                    Intent mainIntent = new Intent(mActivity, MainActivity.class);
                    // CLEAR_TOP closes the activities above an existing MainActivity in the task,
                    // if there is one, before it comes to the front.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mActivity.startActivity(mainIntent);
                    mActivity.finish();
                }
            }
        }
    }


}
