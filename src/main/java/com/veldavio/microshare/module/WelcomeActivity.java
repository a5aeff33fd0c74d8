/*
 * Splash screen that checks runtime permissions, sends the user on to the main or login screen,
 * and records doorbell push data in SystemValue.ReciveMessage and SystemValue.RecivePushId.
 * onCreate and onRestart reset isQXOK and hand permission checking to
 * CommonUtil.checkPermissionAll. onResume re-checks six permissions itself and queues GOTOLOGIN
 * only when none is missing. onRequestPermissionsResult lists the missing ones and posts
 * SHOWDIALOG; refreshUIHandler then either queues GOTOLOGIN or shows a dialog. onResume also reads
 * three push sources in turn (an XG click result, FCM intent extras, a MiPush message) and drops
 * any whose timestamp is more than 300 seconds old.
 */
package com.veldavio.microshare.module;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.sdk.platform.entity.device.Device;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.SHIXAllDeviceBean;
import com.elneren.tools.SHIXDeviceBean;
import com.elneren.tools.SystemValue;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.device.util.SharedPreferenceUtil;
import com.veldavio.microshare.module.index.view.LoginActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class WelcomeActivity extends AppCompatActivity {

    int isLOG = 0;
    /**
     * Message text for the permission dialog, rebuilt by onRequestPermissionsResult with one
     * localized line per missing permission, each ending in rn.
     */
    StringBuffer stringBufferShow = new StringBuffer();
    /**
     * Message codes for refreshUIHandler: SHOWDIALOG decides between dialog and navigation,
     * GOTOLOGIN runs GoTO.
     */
    private final int SHOWDIALOG = 0;

    private final int GOTOLOGIN = 1;
    /**
     * True only while no checked permission is missing. Every check path sets it back to true
     * first, and any failed check clears it.
     */
    private boolean isQXOK = false;

    /**
     * Same preferences file holds the loginuser, loginpwd and isLOG keys read in this class.
     */
    private SharedPreferences preSHIX;//保存用户名和密码
    private String rn = "\r\n";
    
    /**
     * Handler created with no Looper, so it runs messages on the thread that builds the activity.
     * GoTO and the dialog code run there.
     */
    @SuppressLint("HandlerLeak") private Handler refreshUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOWDIALOG:
                    CommonUtil.Log5(1, "checkPermission1  isQXOK1:" + isQXOK);
                    // Removing first means a GOTOLOGIN already queued by onResume is replaced
                    // rather than doubled, so GoTO runs only once.
                    if (isQXOK) {
                        refreshUIHandler.removeMessages(GOTOLOGIN);
                        refreshUIHandler.sendEmptyMessageDelayed(GOTOLOGIN, 500);
                    }
                    if (!isQXOK) {
                        // 权限未全部授予，提示用户去权限设置界面开启
                        AlertDialog.Builder dialog = new AlertDialog.Builder(WelcomeActivity.this).setTitle(R.string.Permission_prompt).setMessage(stringBufferShow.toString()).setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // 跳转到权限设置界面。
                                Intent intent = new Intent();
                                // Opens the system details page for this package. Coming back from
                                // it goes through onRestart and onResume, which check the
                                // permissions again.
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);

                            }
                        });
                        // Cancel closes the splash screen without navigating anywhere.
                        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // 关闭页面
                                finish();
                            }
                        }).create().show();
                    }
                    break;
                case GOTOLOGIN:
                    GoTO();
                    break;
            }
        }

    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are loaded before anything else, because GoTO reads the stored credentials
        // from preSHIX.
        preSHIX = getSharedPreferences("loguserpwd", MODE_PRIVATE);
        isLOG = preSHIX.getInt("isLOG", 0);

        setContentView(R.layout.activity_welcome);
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

       
        // Assume granted. Only the later checks in onResume or onRequestPermissionsResult can
        // clear it.
        isQXOK = true;
        // Runtime permission checks run only from Android version 6 up. Below that, isQXOK stays
        // true.
        if (CommonUtil.getAndroidVersion() >= 6) {
            CommonUtil.checkPermissionAll(this);
        }
        pingGoole();
        Log.e("Tet", "FCM -----welcomActivity 进入");

    }



    /**
     * Picks the next screen. A LONGIN_FOR_AP value of 300 goes straight to MainActivity.
     * Otherwise, stored credentials lead to MainActivity after restoring the cached device list,
     * and their absence leads to LoginActivity. Every branch finishes this activity.
     */
    private void GoTO() {
        CommonUtil.Log5(1, "checkPermission1  GoTO:");
        SystemValue.isLonginForAP = CommonUtil.GetCommonShareIntValue(this, "LONGIN_FOR_AP", 0);
        if (SystemValue.isLonginForAP == 300) {
            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            String ac = preSHIX.getString("loginuser", "");
            String pwd = preSHIX.getString("loginpwd", "");
            // Both the account and the password must be non-empty. Either one missing means the
            // login screen.
            if (ac != null && ac.length() > 0 && pwd != null && pwd.length() > 0) {
                // The device list is cached under the account name as its key. A null or empty
                // result still leads to MainActivity, with mDNDeviceList left as it was.
                List<SHIXAllDeviceBean> lists1 = (List<SHIXAllDeviceBean>) SharedPreferenceUtil.getBean(WelcomeActivity.this, ac);
                if (lists1 != null && lists1.size() > 0) {
                    CommonUtil.Log3(1, "DEV_SAVE 获取设备数目:" + lists1.size());
                    // Cleared before refilling so a repeat launch does not duplicate entries. Only
                    // entries with dev_type 1 become Device objects, each marked OnlineType.OTHER;
                    // other types are skipped.
                    SystemValue.mDNDeviceList.clear();
                    for (int i = 0; i < lists1.size(); i++) {
                        if (lists1.get(i).getDev_type() == 1) {
                            Device device = new Device();
                            device.setAlias(lists1.get(i).getDev_name());
                            device.setDeviceId(lists1.get(i).getDev_id());
                            device.setOwnerAccount(lists1.get(i).getDev_share());
                            device.setOnlineType(OnlineType.OTHER);
                            SHIXDeviceBean deviceBean = new SHIXDeviceBean(device, null, 1);
                            SystemValue.mDNDeviceList.add(deviceBean);
                        }
                    }
                }
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Runs on return from another screen, such as the settings page, so permission checking is
     * handed to CommonUtil.checkPermissionAll again.
     */
    @Override protected void onRestart() {
        super.onRestart();
        isQXOK = true;
        if (CommonUtil.getAndroidVersion() >= 6) {
            CommonUtil.checkPermissionAll(this);
        }
    }

    /**
     * Gates navigation on permissions, then collects doorbell push data. A later source overwrites
     * an earlier one, so a valid MiPush message wins over FCM, and FCM wins over XG.
     */
    @Override protected void onResume() {
        super.onResume();
        int ver = CommonUtil.getAndroidVersion();
        isQXOK = true;
        // Six permissions are checked here. Any one missing blocks navigation, which then waits
        // for onRequestPermissionsResult and its dialog.
        if (ver >= 6) {
            if (!CommonUtil.checkPermission(WelcomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                isQXOK = false;
            }
            if (!CommonUtil.checkPermission(WelcomeActivity.this, Manifest.permission.RECORD_AUDIO)) {
                isQXOK = false;
            }
            if (!CommonUtil.checkPermission(WelcomeActivity.this, Manifest.permission.CAMERA)) {
                isQXOK = false;
            }
            if (!CommonUtil.checkPermission(WelcomeActivity.this, Manifest.permission.ACCESS_WIFI_STATE)) {
                isQXOK = false;
            }
            if (!CommonUtil.checkPermission(WelcomeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                isQXOK = false;
            }
            if (!CommonUtil.checkPermission(WelcomeActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                isQXOK = false;
            }
        }
        if (isQXOK) {
            // Delayed by 500 ms. If SHOWDIALOG also queues GOTOLOGIN, it removes this message
            // first, so GoTO still runs only once.
            refreshUIHandler.sendEmptyMessageDelayed(GOTOLOGIN, 500);
        }

        // Cleared first so push data from an earlier launch does not survive when no source in
        // this intent carries any.
        SystemValue.ReciveMessage = null;
        SystemValue.RecivePushId = null;
        XGPushClickedResult click = XGPushManager.onActivityStarted(WelcomeActivity.this);
        
        if (click != null) {
            CommonUtil.Log(1, "xingeNotity 通知被点击111111111:" + click.toString());
            try {
                String customContent = click.getCustomContent();
                Log.e("tlq", "xingeNotity customContent:" + customContent);
                JSONObject jsonObject = new JSONObject(customContent);
                // devicetime is compared in seconds since the epoch. For example, devicetime 1000
                // with the current time 1400 gives cha 400, which is over 300, so the push is
                // dropped; with the current time 1200, cha is 200 and the push is kept.
                long time = Long.valueOf(jsonObject.getString("devicetime"));
                long curTime = System.currentTimeMillis() / 1000;
                long cha = curTime - time;
                Log.e("Tet", "xingeNotity -----time:" + time + "  curTime: " + curTime + "  cha:" + cha);
                if (cha > 300) {
                    SystemValue.ReciveMessage = null;
                    SystemValue.RecivePushId = null;
                    Log.e("Tet", " xingeNotity-----超过5分钟，不再进入门铃通知了: ");
                } else {
                    Log.e("Tet", "xingeNotity -----进入门铃通知了: ");
                    SystemValue.ReciveMessage = click.getTitle();
                    SystemValue.RecivePushId = jsonObject.getString("deviceid");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        // FCM data arrives as plain intent extras. Whatever order the keys come in, an expired
        // devicetime leaves both values null: it clears any deviceid read earlier, and the break
        // skips any deviceid later. It also clears values set from the XG click.
        if (getIntent().getExtras() != null) {
            Set<String> key=getIntent().getExtras().keySet();

            for (String s : key) {
                String value = getIntent().getExtras().get(s).toString().trim();
                Log.e("Tet", "FCM -----1Key: " + s + " Value: " + value);
                if ("devicetime".equals(s)) {
                    long time = Long.valueOf(value);
                    long curTime = 0;
                    try {
                        curTime = System.currentTimeMillis() / 1000;
                    } catch (Exception e) {
                        continue;
                    }

                    long cha = curTime - time;
                    Log.e("Tet", "FCM -----time:" + time + "  curTime: " + curTime + "  cha:" + cha);
                    if (cha > 300) {
                        Log.e("Tet", "FCM -----超过5分钟，不再进入门铃通知了: ");
                        SystemValue.ReciveMessage = null;
                        SystemValue.RecivePushId = null;
                        break;
                    } else {
                        long cha2 = curTime - curTime;
                        Log.e("Tet", "FCM -----cha: " + cha2);
                    }
                }
                if ("deviceid".equals(s.trim())) {
                    Log.e("Tet", "FCM -----deviceid=" + value);
                    // FCM carries no title, so a fixed message text marks the call as an FCM
                    // doorbell call.
                    SystemValue.ReciveMessage = "BAT_DOORBELL fcm door call";
                    SystemValue.RecivePushId = value;

                }
            }

        } else {
            Log.e("Tet", "FCM -----1getIntent().getExtras() == null");
        }

        //小米推送
        Log.e("Tet", "小米推送 welcomActivity -----");
        if (getIntent() != null) {
            // A MiPush message arrives as a serialized extra. Its title becomes the message and
            // its content becomes the device id.
            MiPushMessage message = (MiPushMessage) getIntent().getSerializableExtra("key_message");
            Log.e("Tet", "小米推送 welcomActivity -----message=" + message);
            if (message != null) {
                try {
                    SystemValue.ReciveMessage = message.getTitle()+"";
                    SystemValue.RecivePushId = message.getContent();
                    Log.e("tlq", "小米推送SystemValue.RecivePushId=" + SystemValue.RecivePushId);
                    long curTime = System.currentTimeMillis() / 1000;
                    // Defaults to the current time, so a missing or unparsable sendtime gives cha
                    // 0 and the message is kept.
                    long time = curTime;
                    try {
                        time = Long.valueOf(message.getExtra().get("sendtime"));
                    } catch (Exception e) {
                        Log.e("Tet", "小米推送 -----sendtime:获取失败");
                    }

                    long cha = curTime - time;
                    Log.e("Tet", "小米推送 -----time:" + time + "  cha:" + cha);
                    if (cha > 300) {
                        Log.e("Tet", "小米推送 -----超过5分钟，不再进入门铃通知了: ");
                        SystemValue.ReciveMessage = null;
                        SystemValue.RecivePushId = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("tlq", "小米推送 e=" + e.getMessage());
                }
            }
        }


    }

    /**
     * Runs CommonUtil.pingInternetGoole on a new thread, off the UI thread. Nothing waits for the
     * result.
     */
    private void pingGoole() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CommonUtil.pingInternetGoole(WelcomeActivity.this);
            }
        }).start();
    }

    /**
     * Ignores requestCode and the result arrays and queries each permission directly. isQXOK is
     * not reset here, so it keeps whatever the last reset and checks left in it.
     */
    @Override public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        CommonUtil.Log5(1, "checkPermission1:" + requestCode + "\n");
        stringBufferShow = new StringBuffer("");

            if (!CommonUtil.checkPermission(WelcomeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                stringBufferShow.append(this.getResources().getString(R.string.ACCESS_FINE_LOCATION) + rn);
                isQXOK = false;
            }

            // A missing coarse location permission blocks navigation but adds no line to the
            // dialog text.
            if (!CommonUtil.checkPermission(WelcomeActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                isQXOK = false;
            }

            if (!CommonUtil.checkPermission(WelcomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                stringBufferShow.append(this.getResources().getString(R.string.WRITE_EXTERNAL_STORAGE) + rn);
                isQXOK = false;
            }
            if (!CommonUtil.checkPermission(WelcomeActivity.this, Manifest.permission.RECORD_AUDIO)) {
                stringBufferShow.append(this.getResources().getString(R.string.RECORD_AUDIO) + rn);
                isQXOK = false;
            }
            if (!CommonUtil.checkPermission(WelcomeActivity.this, Manifest.permission.CAMERA)) {
                stringBufferShow.append(this.getResources().getString(R.string.CAMERA) + rn);
                isQXOK = false;
            }
            if (!CommonUtil.checkPermission(WelcomeActivity.this, Manifest.permission.ACCESS_WIFI_STATE)) {
                stringBufferShow.append(this.getResources().getString(R.string.ACCESS_WIFI_STATE) + rn);
                isQXOK = false;
            }
            CommonUtil.Log5(1, "checkPermission1  isQXOK:" + isQXOK);
            // Always posted. The handler decides between navigation and the dialog from isQXOK.
            refreshUIHandler.sendEmptyMessage(SHOWDIALOG);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
