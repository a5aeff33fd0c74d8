/*
 * Full-screen doorbell alert that reads the target device from the launching intent and finds its
 * entry in the static SystemValue.mDNDeviceList. It then wakes or reconnects that device and rings
 * and vibrates until the user acts or 15 seconds pass. In onCreate, IDs longer than 20 characters
 * go through the SDK device path (getDnDevice) and shorter ones through the older Device path
 * (getOldDevice). The open button repeats the lookup and starts a live-view activity, while the
 * close button can send a stop command and returns to MainActivity. Both exit() and onDestroy()
 * release the ringtone, so either way of ending stops it.
 */
package com.veldavio.microshare.module.device.view.live;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velravik.sdk.Velravik;
import com.velravik.sdk.device.service.BaseCmdResponse;
import com.velravik.sdk.device.service.request.SendExtendDataRequest;
import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.sdk.platform.constant.device.SuspendLevel;
import com.velravik.sdk.utils.device.DeviceFeatureHelper;
import com.velravik.video.NDNCameraLiveActivity;
import com.velravik.video.device.lowpower.SuspendManager;
import com.google.gson.Gson;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.SHIXDeviceBean;
import com.elneren.tools.SystemValue;
import com.veldavio.common.utils.StringUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.sdk.DeviceSDK;
import com.veldavio.microshare.util.DeviceManager;
import com.threadpool.ThreadPoolExecutor;

import rx.Subscriber;

/**
 * 门铃按下通知页面
 */
public class DoorbellNotifyActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "DoorbellNotifyActivity";
    private ImageView ivGif;
    private AnimationDrawable animationDrawable;
    private Device device;
    /**
     * Taken from the intent; the open button may replace it with the full ID of the list entry it
     * matched by prefix.
     */
    String deviceId;
    private MediaPlayer mediaPlayer;
    /**
     * Static, so it is shared across instances; set in onCreate and cleared by exit() and by the
     * empty-password dialog's button.
     */
    private static boolean isShowing = false;
    private Dialog dlgEmptyPwdTips;
    /**
     * Older-path device matched in onCreate from the static list; onClick either opens its live
     * view or shows the empty-password dialog.
     */
    private Device SYDevice;
    private TextView tvDevName;

    /**
     * Any message posted here closes the screen. The only one is the 15-second timeout sent from
     * onCreate, and onDestroy removes it if it is still pending.
     */
    private Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            exit();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because window features can't be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Raised for the life of this alert; the close button and onDestroy set it back to false.
        SystemValue.isInListingOrPlay = true;
        isShowing = true;
        setContentView(R.layout.activity_doorbell_notify);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initEmptyPwdDialog();
        tvDevName = (TextView)findViewById(R.id.tvDevName);
        String alarmMsg = getIntent().getStringExtra("alarmMsg");
        deviceId = getIntent().getStringExtra("deviceId");
        String deviceName = getIntent().getStringExtra("deviceName");
        String deviceMgrUser = getIntent().getStringExtra("deviceMgrUser");
        String deviceMgrUserPwd = getIntent().getStringExtra("deviceMgrUserPwd");
        // -1 is the fallback when the extra is absent, and the check below rejects it.
        int deviceType = getIntent().getIntExtra("deviceType", -1);
        Log.e(TAG, "deviceType:" + deviceType + ", deviceId:" + deviceId + ", deviceMgrUser:" + deviceMgrUser);
        // Without an ID, a manager user or a type, the alert can't target a device, so it closes
        // before any view, sound or timeout is set up.
        if (StringUtil.isEmpty(deviceId) || StringUtil.isEmpty(deviceMgrUser) || deviceType == -1) {
            Log.e(TAG, "deviceId, deviceMgrUser or deviceType is invalid.");
            finish();
            return;
        } else {
            // A Device is built from the extras only for IDs of 20 characters or fewer; longer IDs
            // are resolved through the SDK entries of the list below.
            if (deviceId.length() <= 20){
                device = new Device();
                device.setDeviceId(deviceId);
                device.setDeviceName(deviceName);
                device.setDeviceMgrUser(deviceMgrUser);
                device.setDeviceMgrUserPwd(deviceMgrUserPwd);
                device.setDeviceType(deviceType);
            }
        }

        ivGif = (ImageView) findViewById(R.id.ivGif);
        // The drawable set on ivGif in the layout must be an AnimationDrawable, or this cast
        // throws.
        animationDrawable = (AnimationDrawable) ivGif.getDrawable();
        animationDrawable.start();

        findViewById(R.id.ivOpen).setOnClickListener(this);
        findViewById(R.id.ivClose).setOnClickListener(this);

        TextView tvAlarmMsg = (TextView) findViewById(R.id.tvAlarmMsg);
        tvAlarmMsg.setText(alarmMsg);

        Gson gson = new Gson();
        Log.e("DoorbellNotifyActivity","tlq doorbell deviceId="+deviceId);
        Log.e("DoorbellNotifyActivity","tlq doorbell list="+gson.toJson(SystemValue.mDNDeviceList));

        if (deviceId.length() > 20) {    //判断是否能与SystemValue.mDNDeviceList中的设备相匹配，如果能，就主动向camera发送摄像头抬起消息

            if(SystemValue.mDNDeviceList != null && SystemValue.mDNDeviceList.size() > 0){
                // The scan doesn't stop at a match, so if several entries carry the same ID, the
                // last matching index is the one left in shix_position.
                for (int i = 0; i < SystemValue.mDNDeviceList.size(); i++) {
                    SHIXDeviceBean bean = SystemValue.mDNDeviceList.get(i);
                    if (bean.getDnDevice() != null) {
                        if (bean.getDnDevice().getDeviceId().equals(deviceId)) {
                            dnDevice = bean.getDnDevice();
                            SystemValue.shix_position = i;
                        }
                    }
                }
            }

            SystemValue.isRecivePush = true;

            // With no matching entry the alert still rings; only the SDK-side wake-up is skipped.
            if (dnDevice != null) {
                // An OTHER online type closes the alert at once, before any sound starts.
                if(dnDevice.getOnlineType() == OnlineType.OTHER){
                    finish();
                    return;
                }
                // Any exception here, from cancelling suspend or from indexing the list at
                // shix_position, ends the activity before ringing.
                try{
                    // Only a suspended device is woken: suspend is cancelled, the list entry at
                    // shix_position gets setSendHeat(true), and the device alias replaces the name
                    // label.
                    if(DeviceFeatureHelper.isSuspend(dnDevice)){
                        SuspendManager.suspend(dnDevice, SuspendLevel.CANCEL_SUSPEND);
                        SystemValue.mDNDeviceList.get(SystemValue.shix_position).setSendHeat(true);
                        tvDevName.setText(dnDevice.getAlias());
                    }
                }catch (Exception e){
                    /**
                     * 可能已经不在列表中
                     */
                    finish();
                    return;
                }
            }
        } else {

            if(SystemValue.mDNDeviceList != null && SystemValue.mDNDeviceList.size() > 0){
                for (int i = 0; i < SystemValue.mDNDeviceList.size(); i++) {
                    SHIXDeviceBean bean = SystemValue.mDNDeviceList.get(i);
                    if (bean.getOldDevice() != null) {
                        // Underscores in the pushed ID become hyphens before comparing, so a
                        // pushed "AB_12" matches a stored "AB-12".
                        String id = deviceId.replaceAll("_", "-");
                        if (bean.getOldDevice().getDeviceId().equals(id)) {
                            SYDevice = bean.getOldDevice();
                            SystemValue.shix_position = i;
                        }
                    }
                }
            }

            // Status 202 is written before the reconnect is queued, and a device already at 202 is
            // skipped, so a repeated alert for the same object won't queue a second reconnect; the
            // reconnect itself runs on the pool thread, not the UI thread.
            if (SYDevice != null && SYDevice.getDeviceStatus()!= 202) {
                SYDevice.setDeviceStatus(202);
                ThreadPoolExecutor.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        DeviceManager.getInstance().reConnectDevice(SYDevice);
                    }
                });
            }
        }
        // Ringing starts on every path that reaches here, including when no list entry matched.
        playVoiceAndVibrate();

        //15秒超时退出
        exitHandler.sendEmptyMessageDelayed(0, 15000);
    }

    //振动器
    Vibrator vibratorSHIX = null;
    /**
     * 播放报警语音和震动语音
     */
    private void playVoiceAndVibrate() {
        // MediaPlayer.create returns a prepared player, so start() can be called directly; it is
        // kept in the field so that stopPlay can release it.
        mediaPlayer = MediaPlayer.create(this, R.raw.doorbell);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looping keeps the ringtone going until stopPlay stops and releases it.
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
        }).start();

        // The null check stops a second call from starting another vibration. The pattern {1000,
        // 1000} with repeat index 0 waits 1000 ms, vibrates 1000 ms, and repeats from the start
        // until cancel() in onDestroy.
        if (vibratorSHIX == null) {
            vibratorSHIX = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibratorSHIX.vibrate(new long[]{1000, 1000}, 0);
        }
    }

    /**
     * Shared ending path: it stops the ringtone and animation, then finishes; the vibration is
     * cancelled later, in onDestroy.
     */
    private void exit() {
        isShowing = false;
        stopPlay();

        // Reads the drawable back from ivGif, so this relies on the views set up in onCreate.
        AnimationDrawable animationDrawable = (AnimationDrawable) ivGif.getDrawable();
        animationDrawable.stop();
        finish();
    }

    /**
     * Nulling the field turns later calls into no-ops, so exit() followed by onDestroy() releases
     * the player only once.
     */
    private void stopPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Built once in onCreate and shown only from the open button. Back and outside taps can't
     * dismiss it, so its button, which opens MainActivity and finishes, is the way out.
     */
    private void initEmptyPwdDialog() {
        dlgEmptyPwdTips = new Dialog(this, R.style.customDialog);
        dlgEmptyPwdTips.setContentView(R.layout.dialog_device_pwd_empty);
        dlgEmptyPwdTips.setCancelable(false);
        dlgEmptyPwdTips.setCanceledOnTouchOutside(false);
        TextView tvSetting = (TextView) dlgEmptyPwdTips.findViewById(R.id.tvExit);
        tvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DoorbellNotifyActivity.this, MainActivity.class);
                startActivity(intent);
                isShowing = false;
                finish();
            }
        });
    }

    /**
     * SDK device matched in onCreate; the open button clears and re-resolves it, and the close
     * button overwrites it with each exact match.
     */
    com.velravik.sdk.platform.entity.device.Device dnDevice;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivOpen://点击打开摄像头
                CommonUtil.Log3(1,"deviceId.length():"+deviceId.length()+" SystemValue.mDNDeviceList.size():"+SystemValue.mDNDeviceList.size());
                // IDs of exactly 15 characters also take this path here, whereas onCreate sends
                // only IDs over 20 characters to the SDK lookup.
                if (deviceId.length() == 15 || deviceId.length() > 20) { //Velravik 设备
                    dnDevice = null;
                    if(SystemValue.mDNDeviceList != null && SystemValue.mDNDeviceList.size() > 0){
                        for (int i = 0; i < SystemValue.mDNDeviceList.size(); i++) {
                            SHIXDeviceBean bean = SystemValue.mDNDeviceList.get(i);
                            if (bean.getDnDevice() != null) {
                                // Matching is by prefix, so a short pushed ID resolves to the full
                                // stored ID, which then replaces deviceId; as in onCreate, the
                                // last match wins.
                                if (bean.getDnDevice().getDeviceId().startsWith(deviceId)) {
                                    deviceId = bean.getDnDevice().getDeviceId();
                                    dnDevice = bean.getDnDevice();
                                    SystemValue.shix_position = i;
                                }
                            }
                        }
                    }
                    // With no match, a toast shows the ID and the alert keeps ringing instead of
                    // closing.
                    if(dnDevice == null){
                        Toast.makeText(DoorbellNotifyActivity.this,deviceId+" "+getResources().getString(R.string.notify_status_no),Toast.LENGTH_LONG).show();
                        return;
                    }
                    SystemValue.isRecivePush = true;
                    // No extras are attached; the only device context set here is
                    // SystemValue.shix_position and isRecivePush.
                    Intent intent1 = new Intent(this, NDNCameraLiveActivity.class);
                    startActivity(intent1);
                    // exit() runs right after startActivity, so the ringtone stops as the live
                    // view opens.
                    exit();
                }else{ //DeviceSDK 设备
                    DeviceSDK deviceSDK = DeviceSDK.getInstance();
                    // DeviceSDK is initialised on first use, just before a non-Velravik live view
                    // opens.
                    if(!deviceSDK.isInit()){
                        DeviceSDK.init("");
                    }
                    // An empty password stops only the ringtone and shows the blocking dialog;
                    // vibration continues until the activity is destroyed.
                    if (SYDevice != null && "".equals(SYDevice.getDeviceMgrUserPwd())) {
                        stopPlay();
                        dlgEmptyPwdTips.show();
                    } else {
                        if (SYDevice != null) {
                            Intent intent1 = new Intent(this, CameraLiveActivity.class);
                            intent1.putExtra("device", SYDevice);
                            startActivity(intent1);
                            exit();
                        }else {
                            // SYDevice is null when onCreate found no old-device match; the toast
                            // appears and the alert keeps ringing.
                            Toast.makeText(DoorbellNotifyActivity.this,deviceId+" "+getResources().getString(R.string.notify_status_no),Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case R.id.ivClose://点击不看直接退出
                // Only IDs over 20 characters get a stop command, and it is sent to every list
                // entry whose ID equals deviceId exactly.
                if (deviceId.length() > 20) {
                    if(SystemValue.mDNDeviceList != null && SystemValue.mDNDeviceList.size() > 0){
                        for (int i = 0; i < SystemValue.mDNDeviceList.size(); i++) {
                            SHIXDeviceBean bean = SystemValue.mDNDeviceList.get(i);
                            if (bean.getDnDevice() != null) {
                                if (bean.getDnDevice().getDeviceId().equals(deviceId)) {
                                    dnDevice = bean.getDnDevice();
                                    SystemValue.shix_position = i;
                                    CommonUtil.Log3(1, "发送挂断指令1");
                                    sendStop(dnDevice);

                                }
                            }
                        }
                    }
                }

                // Cleared before leaving; onDestroy clears it again.
                SystemValue.isInListingOrPlay = false;
                Intent intent2 = new Intent(this, MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task has the activities above it
                // removed rather than having a new copy stacked on top.
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                exit();
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to MainActivity like the close button but sends no stop command; onDestroy
        // still resets isInListingOrPlay.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void sendStop(com.velravik.sdk.platform.entity.device.Device dndevice){
        CommonUtil.Log3(1, "发送挂断指令2");
        // The payload is a CGI-style query with a JSON object appended that sets the control type
        // to 0, sent as raw bytes on channel 1.
        String batcontrol ="bat_door_control.cgi?user=admin&pwd=a123&"+"{\"conntrol_type\":"+0+"}";
        SendExtendDataRequest request = new SendExtendDataRequest();
        request.setCh_no(1);
        request.setData(batcontrol.getBytes());
        // Fire-and-forget: the response code and any error are only logged, and the caller goes on
        // to exit without waiting for them.
        Velravik.get().getDeviceSdk().command().sendExtendData(dndevice.getCmdDeviceInfo(), request)
                .subscribe(new Subscriber<BaseCmdResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonUtil.Log3(1, "SHIX " + e);
                    }

                    @Override
                    public void onNext(BaseCmdResponse response) {
                        // The string logged and its length are those of this local prefix only.
                        String batcontrol ="bat_door_control.cgi?user=admin&pwd=a123&";
                        CommonUtil.Log3(1, "SHIX send " + response.getCode()+" Len:"+batcontrol.length()+"  "+"Send:"+batcontrol);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Releases whatever the alert may still hold. Each step is guarded, so this works whether
        // or not exit() already ran or onCreate returned early.
        super.onDestroy();
        if (vibratorSHIX != null) {
            vibratorSHIX.cancel();
            vibratorSHIX = null;
        }
        SystemValue.isInListingOrPlay = false;
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        stopPlay();
        // Removing pending messages keeps the 15-second timeout from calling exit() on a destroyed
        // activity.
        exitHandler.removeCallbacksAndMessages(null);
        if (dlgEmptyPwdTips != null && dlgEmptyPwdTips.isShowing()) {
            dlgEmptyPwdTips.dismiss();
        }
    }
}
