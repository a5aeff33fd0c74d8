/*
 * Shows the settings list for one device and sends each row tap to a matching sub-screen. It runs
 * one of two flows, picked by the global SystemValue.shix_devicetype: value 1 works on a platform
 * device taken from SystemValue.mDNDeviceList at shix_position, and any other value works on a
 * Device passed in the launching intent. The flow decides which rows initViews hides or shows,
 * using the product type and model stored per device id or the Device's own type. In the platform
 * flow, an Rx interval can poll firmware every 4 seconds to drive the new-firmware badge and to
 * end the wait that the upgrade button starts. A Handler repeats delay-sleep commands, the
 * force-logout receiver lives from onResume to onPause, and onDestroy stops the poll and clears
 * the Handler.
 */
package com.veldavio.microshare.module.device.view.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velravik.firmupgrade.checker.FirmwaveChecker;
import com.velravik.firmupgrade.entity.DevFirmwaveInfo;
import com.velravik.firmupgrade.helper.UpgradeStatusHelper;
import com.velravik.firmupgrade.upgrader.FirmwaveUpgrader;
import com.velravik.firmupgrade.util.UpgradeTypeUtil;
import com.velravik.sdk.Velravik;
import com.velravik.sdk.device.service.BaseCmdResponse;
import com.velravik.sdk.device.service.request.SendExtendDataRequest;
import com.velravik.sdk.platform.cache.UserCache;
import com.velravik.sdk.utils.MetaDataUtil;
import com.velravik.video.broadcast.ForceLogoutBroadcastFinishReceiver;
import com.velravik.video.setting.model.SettingModelImpl;
import com.velravik.video.setting.presenter.SettingPresenter;
import com.velravik.video.setting.presenter.SettingPresenterImpl;
import com.velravik.video.setting.view.SettingView;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.ContentCommon;
import com.elneren.tools.SystemValue;
import com.veldavio.microshare.MicroShareApplication;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.sdk.DeviceSDK;
import com.veldavio.microshare.util.DeviceHelper;
import com.veldavio.microshare.util.DeviceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 设备设置界面
 */
public class DeviceSettingsActivity extends BaseActivity implements
        DeviceSDK.DeviceParamsCallback, SettingView {

    /**
     * The restart and update dialogs are built once at the end of initViews; the delete dialog is
     * built lazily by initDeleteDialog and then reused.
     */
    private Dialog restartDialog, updateDialog, deleteDialog;
    /**
     * Sends commands for the intent-supplied Device; the Handler's message 1 is its only user in
     * this class.
     */
    private DeviceHelper deviceHelper;
    private LinearLayout llFtp, llEmail, llVoice, llLeaveMsg;
    private View lineFtp, lineVoice;
    private ImageView ivNewFirmware, ivUserPwd;
    private TextView tvUpdateFirmware, tvUpdateLog, tvVersions, tvDelete, tvUserPwdState;
    private Device device;
    /**
     * List index taken from the intent extra "position" (default 0) and forwarded to the Wi-Fi and
     * user screens.
     */
    private int position;
    /**
     * Rewritten by every firmware poll from isNeedUpgrade(); the llUpdate tap reads it to choose
     * between the update dialog and a no-new-version toast.
     */
    private boolean hasNewFirmware = false;
    /**
     * True from the tap on tvUpdate until a poll reports upgrade status 0, which hides the spinner
     * and shows the success toast exactly once.
     */
    private boolean isUping = false;
    /**
     * Both versions come from the first entry of the latest poll; newVer is shown as the badge
     * text and in the update dialog.
     */
    private String curVer = "";
    private String newVer = "";
    /**
     * A new receiver is created on each onResume and unregistered in onPause, so only one is
     * registered at a time.
     */
    private ForceLogoutBroadcastFinishReceiver mforceLogoutReceiver;

    /**
     * Message code for delaySleepHandler: it shows a timeout toast and hides the loading spinner.
     */
    public static final int CHECK_SDCARD_TIMEOUT = 3;

    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity.
     * Message 1 keeps itself going by re-posting, and any clear of the queue stops that loop.
     */
    private Handler delaySleepHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.d("DeviceSettingsActivity", "Send delay sleep command.");
                    deviceHelper.delayBatDeviceSleep();
                    // Re-posting message 1 after 20000 ms makes the command repeat every 20
                    // seconds until the queue is cleared.
                    delaySleepHandler.sendEmptyMessageDelayed(1, 20000);
                    break;
                case 2:
                    // Clearing with null removes every pending message: the re-posted message 1
                    // and any pending timeout message.
                    delaySleepHandler.removeCallbacksAndMessages(null);

                    break;
                case CHECK_SDCARD_TIMEOUT:
                    showToast(getString(R.string.check_sdcard_status_timeout));
                    // The timeout path only hides the spinner; it leaves any other pending
                    // messages in the queue.
                    hideLoading();
                    break;
            }
        }
    };

    @Override
    protected BasePresenter createPresenter() {
        // No BasePresenter backs this screen; the SettingPresenter used for deletion is created on
        // demand in deleteDevice.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Value 1 selects the Velravik-based flow backed by dnSHIXDevice; any other value uses the
        // Device passed in the intent.
        if (SystemValue.shix_devicetype == 1) {
            // The platform device is read from the shared list at the shared index; initViews
            // fetches it again if it is still null there.
            dnSHIXDevice = SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice();
            findViewById(R.id.llUser).setVisibility(View.GONE);
            // The Velravik flow always uses type 22 to set up the sleep-delay handler, whatever the
            // device's own type is.
            initDelaySleepHanlder(22);
            // The heartbeat flag is set on the list entry only when the index is inside the list.
            if(SystemValue.shix_position < SystemValue.mDNDeviceList.size()) {
                SystemValue.mDNDeviceList.get(SystemValue.shix_position).setSendHeat(true);
                if (SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice() != null) {
                }
            }
            // These values fill the fields declared above onClick, keyed by the platform device
            // id; the poll condition below reads them.
            product_type = CommonUtil.GetProductType(this, dnSHIXDevice.getDeviceId());
            product_model = CommonUtil.GetProductMode(this, dnSHIXDevice.getDeviceId());
            // Read from the shared preference "SAVE_PRODUCT_ISLOG", defaulting to 0, so polling is
            // off unless the value was stored as 1.
            isopenlog = CommonUtil.GetCommonShareIntValue(this, "SAVE_PRODUCT_ISLOG", 0);
            // All three must hold. Example: product type 12 with the log value 0 starts no poll,
            // so hasNewFirmware stays false and tapping llUpdate only shows the no-new-version
            // toast.
            if (isopenlog == 1 && product_type >= 10 &&  ContentCommon.isSupporOTA(product_model)) {
                // The list holds a single id, which is why the subscriber only looks at the first
                // result.
                List<String> ids = new ArrayList<>();
                ids.add(dnSHIXDevice.getDeviceId());
                // The interval first fires after 4000 ms and then every 4000 ms. flatMap merges
                // the checks, so a check slower than 4 s can overlap the next one. The
                // Subscription is kept so that onDestroy can stop it.
                checkObservable = Observable
                        .interval(4000, TimeUnit.MILLISECONDS)
                        .flatMap(new Func1<Long, Observable<List<DevFirmwaveInfo>>>() {
                                     @Override
                                     public Observable<List<DevFirmwaveInfo>> call(
                                             Long aLong) {
                                         CommonUtil.Log4(1, " user");
                                         CommonUtil.Log4(1, " user1:" +
                                                 UserCache.getCache().getUser().getAccountName() +
                                                 "  type:" + UpgradeTypeUtil.getUpgradeType(
                                                 dnSHIXDevice.getDeviceId()));
                                         // The account name and the upgrade type are looked up
                                         // afresh on every tick, so later changes to either are
                                         // picked up by the next check.
                                         return FirmwaveChecker.checkFirmwave(MicroShareApplication.get(),
                                                 UserCache.getCache().getUser().getAccountName(), ids,
                                                 UpgradeTypeUtil.getUpgradeType(dnSHIXDevice.getDeviceId()))
                                                 .onErrorResumeNext(Observable.<List<DevFirmwaveInfo>>empty());
                                     }
                                 }
                        )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<DevFirmwaveInfo>>() {
                            @Override
                            public void call(List<DevFirmwaveInfo> devFirmwaveInfos) {
                                // An empty result leaves the badge, the versions and
                                // hasNewFirmware as the last non-empty poll set them.
                                if (devFirmwaveInfos.isEmpty()) {
                                    return;
                                }
                                DevFirmwaveInfo devFirmwaveInfo = devFirmwaveInfos.get(0);
                                int upgradeType = UpgradeTypeUtil.getUpgradeType(devFirmwaveInfo.getDeviceId());
                                int romStatus = UpgradeStatusHelper.getUpgradeStatus(DeviceSettingsActivity.this,
                                        devFirmwaveInfo.getDeviceId());
                                // Only upgrade types other than 1 look at the status; among the
                                // statuses only 0 does anything, while 1, 2 and 4 fall through
                                // with no action.
                                if (upgradeType != 1) {
                                    CommonUtil.Log4(1, " romStatus :" + romStatus );
                                    if (romStatus == 1) {

                                    } else if (romStatus == 2
                                            ) {

                                    } else if (romStatus == 4
                                            ) {

                                    } else if (romStatus == 0
                                            ) {
                                        // Example: a tap on tvUpdate sets isUping and shows the
                                        // spinner; a later poll with status 0 clears the flag, so
                                        // the toast appears once even though polls keep coming.
                                        if(isUping){
                                            isUping = false;
                                            hideLoading();
                                            showToast(R.string.success);
                                        }

                                    }
                                }
                                // The versions are recorded for every upgrade type, after the
                                // status handling.
                                curVer = devFirmwaveInfo.getCurrentFirmwaveInfo().getRomVersion();
                                newVer = devFirmwaveInfo.getNewestFirmwaveInfo().getRomVersion();
                                CommonUtil.Log4(1, "UP  :"+devFirmwaveInfo.getCurrentFirmwaveInfo().getRomVersion() +
                                        "   :"+devFirmwaveInfo.getNewestFirmwaveInfo().getRomVersion() + "   :" +
                                        devFirmwaveInfo.isNeedUpgrade() );
                                if (devFirmwaveInfo.isNeedUpgrade()) {
                                    hasNewFirmware = true;
                                } else {
                                    hasNewFirmware = false;
                                }
                                // The subscriber already observes on the main thread, so
                                // runOnUiThread runs this block at once rather than queuing it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (hasNewFirmware) {
                                            ivNewFirmware.setVisibility(View.VISIBLE);
                                            tvUpdateFirmware.setVisibility(View.VISIBLE);
                                            // The badge shows the newest version string reported
                                            // by the check.
                                            tvUpdateFirmware.setText(newVer);
                                        } else {
                                            ivNewFirmware.setVisibility(View.GONE);
                                            tvUpdateFirmware.setVisibility(View.GONE);
                                            tvUpdateFirmware.setText("");
                                        }
                                    }
                                });
                            }
                        }, new Action1<Throwable>() {
                            // A failed check is skipped in flatMap so polling goes on; any other
                            // error reaching here ends the interval subscription.
                            @Override
                            public void call(Throwable throwable) {
                            }
                        });
            }
        } else {
            // This reads device, which is set only by initData from the intent. Only battery
            // devices start the delay-sleep Handler, using the device's own type.
            if (device.isBatDevice())
                initDelaySleepHanlder(device.getDeviceType());
            // Registers for parameter results; onGetParamsResult handles the SD-card status reply,
            // which needs device to be non-null.
            DeviceSDK.getInstance().setDeviceParamsCallback(this);
            // The same value 300 also changes what the back key does in onKeyDown.
            if (SystemValue. isLonginForAP == 300) {
                findViewById(R.id.llUser).setVisibility(View.GONE);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState, boolean setContentView) {
        // This overload only passes its arguments up to the base class.
        super.onCreate(savedInstanceState, setContentView);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The intent extras are read only outside the Velravik flow. Without a device the screen
        // finishes, but the helper below is still created with null.
        if (SystemValue.shix_devicetype != 1) {
            device = (Device) getIntent().getSerializableExtra("device");
            // When the extra is missing, position defaults to 0.
            position = getIntent().getIntExtra("position", 0);
            if (device == null) {
                finish();
            }
            // deviceHelper exists only in this branch, while the handler's message 1 calls it.
            // Sending message 1 in the Velravik flow depends on it being set somewhere else.
            deviceHelper = new DeviceHelper(this, device);
        }
    }

    @Override
    protected void initViews() {
        // These calls set up the header: title, back arrow, back icon and status bar colour.
        setHeadTitle(getString(R.string.setting));
        showBack(true);
        ComToMain(false, this);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.white);
        llFtp = (LinearLayout) findViewById(R.id.llFtp);
        lineFtp = findViewById(R.id.lineFtp);
        llEmail = (LinearLayout) findViewById(R.id.llEmail);
        llVoice = (LinearLayout) findViewById(R.id.llVoice);
        lineVoice = findViewById(R.id.lineVoice);
        llLeaveMsg = (LinearLayout) findViewById(R.id.llLeaveMsg);

        ivNewFirmware = (ImageView) findViewById(R.id.ivNewFirmware);
        tvUpdateFirmware = (TextView) findViewById(R.id.tvUpdateFirmware);
        ivUserPwd = (ImageView) findViewById(R.id.ivUserPwd);
        tvUserPwdState = (TextView) findViewById(R.id.tvUserPwdState);
        // The device-set row, the delete text and the backlight row get their listeners here;
        // initEvents wires the rest.
        findViewById(R.id.llDeviceSet).setOnClickListener(this);
        tvDelete = (TextView) findViewById(R.id.tvDelete);
        tvDelete.setOnClickListener(this);
        findViewById(R.id.llBacklight).setOnClickListener(this);
        // In the Velravik flow most rows are hidden first; the branches below show again only the
        // ones the product supports.
        if (SystemValue.shix_devicetype == 1){
            llVoice.setVisibility(View.GONE);
            lineVoice.setVisibility(View.GONE);
            llFtp.setVisibility(View.GONE);
            lineFtp.setVisibility(View.GONE);
            llEmail.setVisibility(View.GONE);
            findViewById(R.id.llTag).setVisibility(View.GONE);
            findViewById(R.id.ivTagSplit).setVisibility(View.GONE);
            findViewById(R.id.llWarmD).setVisibility(View.GONE);
            findViewById(R.id.llMODE).setVisibility(View.GONE);
            findViewById(R.id.llLeaveMsg).setVisibility(View.GONE);
            findViewById(R.id.llBacklight).setVisibility(View.GONE);
            findViewById(R.id.lineBacklight).setVisibility(View.GONE);
            // Fetched again when still null, so the product lookups below always have a platform
            // device to read.
            if(dnSHIXDevice == null)
                dnSHIXDevice = SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice();

            // These locals hide the fields of the same names that onCreate fills.
            int product_type = CommonUtil.GetProductType(this, dnSHIXDevice.getDeviceId());
            int product_mode = CommonUtil.GetProductMode(this, dnSHIXDevice.getDeviceId());
            CommonUtil.Log3(1,"SHIXMODE product_type:"+product_type+"  product_mode:"+product_mode);
            // Types of 10 or more hide the delete row and swap llWarm for llWarmD; the model is
            // mapped to a device type with ContentCommon.getDevType.
            if (product_type >=10) {
                tvDelete.setVisibility(View.GONE);
                int productType = ContentCommon.getDevType(product_mode);
                findViewById(R.id.llWarm).setVisibility(View.GONE);
                findViewById(R.id.llWarmD).setVisibility(View.VISIBLE);

                switch (productType){
                    case 8:
                        tvDelete.setVisibility(View.GONE);
                        break;
                    case 9:
                        tvDelete.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            } else {
                // Below type 10: type 2 shows the mode row only for models up to 3 (model 3 shows
                // it, model 4 hides it); types 8 and 9 swap llWarm for llWarmD; type 5 shows the
                // leave-message row. Other types keep the rows hidden above.
                switch (product_type){
                    case 2:
                        if(product_mode <=3)
                            findViewById(R.id.llMODE).setVisibility(View.VISIBLE);
                        else
                            findViewById(R.id.llMODE).setVisibility(View.GONE);
                        break;
                    case 8:
                        findViewById(R.id.llWarm).setVisibility(View.GONE);
                        findViewById(R.id.llWarmD).setVisibility(View.VISIBLE);
                        break;
                    case 9:
                        findViewById(R.id.llWarm).setVisibility(View.GONE);
                        findViewById(R.id.llWarmD).setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        findViewById(R.id.llLeaveMsg).setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        } else {
            // In the intent-Device flow, the backlight and push-manager rows are hidden for every
            // device.
            findViewById(R.id.llBacklight).setVisibility(View.GONE);
            findViewById(R.id.lineBacklight).setVisibility(View.GONE);
            findViewById(R.id.llPushManager).setVisibility(View.GONE);
            // The type is looked up here by device id, while the onClick branches of this flow
            // look it up by getDeviceAPName().
            if(CommonUtil.GetProductType(this, device.getDeviceId()) == 9 ){
                findViewById(R.id.llWarmD).setVisibility(View.GONE);
            }

            // The delete row is hidden in this flow, so the tvDelete branch of onClick, which
            // reads dnSHIXDevice, is reached only in the platform flow.
            tvDelete.setVisibility(View.GONE);
            // The badge appears for an empty or a weak password; when both hold, the
            // empty-password text is the one shown.
            if (device.isEmptyPassword() || device.isWeakPassword()) {
                ivUserPwd.setVisibility(View.VISIBLE);
                tvUserPwdState.setVisibility(View.VISIBLE);
                tvUserPwdState.setText(getString(device.isEmptyPassword() ? R.string.user_pwd_empty
                        : R.string.user_pwd_weak));
            }

            // The tag row is hidden for every device here; the type branches below hide it again
            // with the rows they drop.
            findViewById(R.id.llTag).setVisibility(View.GONE);

            // Type 21 drops FTP, email, voice, leave message and tag. Type 39 also drops Wi-Fi,
            // time zone, user, alarm and mode. Type 16 drops only leave message and tag. Type 22
            // drops voice, FTP, email and tag. Other types keep their rows.
            if (device.getDeviceType() == 21) {
                llFtp.setVisibility(View.GONE);
                lineFtp.setVisibility(View.GONE);
                llEmail.setVisibility(View.GONE);
                llVoice.setVisibility(View.GONE);
                lineVoice.setVisibility(View.GONE);
                llLeaveMsg.setVisibility(View.GONE);
                findViewById(R.id.llTag).setVisibility(View.GONE);
                findViewById(R.id.ivTagSplit).setVisibility(View.GONE);
            } else if (device.getDeviceType() == 39) {
                llVoice.setVisibility(View.GONE);
                lineVoice.setVisibility(View.GONE);
                llFtp.setVisibility(View.GONE);
                lineFtp.setVisibility(View.GONE);
                llEmail.setVisibility(View.GONE);
                findViewById(R.id.llTag).setVisibility(View.GONE);
                findViewById(R.id.ivTagSplit).setVisibility(View.GONE);
                findViewById(R.id.llMODE).setVisibility(View.GONE);
                findViewById(R.id.llLeaveMsg).setVisibility(View.GONE);
                findViewById(R.id.llWifi).setVisibility(View.GONE);
                findViewById(R.id.llTimeZone).setVisibility(View.GONE);
                findViewById(R.id.llUser).setVisibility(View.GONE);
                findViewById(R.id.llWarm).setVisibility(View.GONE);
            } else if (device.getDeviceType() == 16) {
                llLeaveMsg.setVisibility(View.GONE);
                findViewById(R.id.llTag).setVisibility(View.GONE);
            } else if (device.getDeviceType() == 22) {
                llVoice.setVisibility(View.GONE);
                lineVoice.setVisibility(View.GONE);
                llFtp.setVisibility(View.GONE);
                lineFtp.setVisibility(View.GONE);
                llEmail.setVisibility(View.GONE);
                findViewById(R.id.llTag).setVisibility(View.GONE);
                findViewById(R.id.ivTagSplit).setVisibility(View.GONE);
            }
        }


        // The update dialog also provides tvUpdateLog and tvVersions, which the llUpdate branch
        // writes into before showing it.
        initRestartDialog();
        initUpdateDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back-key path finishes this screen. With isLonginForAP equal to 300 it also opens
        // MainActivity. Type 39 and the other devices take the same action and differ only in the
        // log line.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (SystemValue. isLonginForAP != 300) {
                if(device != null &&  device.getDeviceType() == 39){
                    finish();
                    CommonUtil.Log2(1, "SHIXBACK---finish();");
                }else {
                    CommonUtil.Log2(1, "SHIXBACK---finish()1;");
                    finish();
                }
            }
            else {
                CommonUtil.Log2(1, "SHIXBACK---finish()2;");
                finish();
                Intent intent1s = new Intent(DeviceSettingsActivity.this, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and clears the
                // activities stacked above it, instead of adding a second copy.
                intent1s.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1s);
            }
        }
        // Every key event, back included, is still passed to the base class.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both buttons go to onClick. The delete dialog also has a tvCancel id, but it uses its own
     * listeners, so only this dialog's cancel reaches the tvCancel branch.
     */
    private void initRestartDialog() {
        restartDialog = new Dialog(this, R.style.customDialog);
        restartDialog.setContentView(R.layout.dialog_restart_equ);
        restartDialog.findViewById(R.id.tvCancel).setOnClickListener(this);
        restartDialog.findViewById(R.id.tvRestart).setOnClickListener(this);
    }

    /**
     * Cancel and update taps both go to onClick; the two text views are kept so that llUpdate can
     * fill them on each show.
     */
    private void initUpdateDialog() {
        updateDialog = new Dialog(this, R.style.customDialog);
        updateDialog.setContentView(R.layout.dialog_update_equ);
        updateDialog.findViewById(R.id.tvCancelUpdate).setOnClickListener(this);
        updateDialog.findViewById(R.id.tvUpdate).setOnClickListener(this);
        tvUpdateLog = (TextView) updateDialog.findViewById(R.id.tvUpdateLog);
        tvVersions = (TextView) updateDialog.findViewById(R.id.tvVersions);
        updateDialog.findViewById(R.id.tvUpdate).setOnClickListener(this);
    }

    @Override
    protected void initEvents() {
        // Every row wired here is handled by the switch in onClick; hidden rows keep their
        // listeners but cannot be tapped.
        findViewById(R.id.llWifi).setOnClickListener(this);
        llFtp.setOnClickListener(this);
        findViewById(R.id.llUser).setOnClickListener(this);
        findViewById(R.id.llWarm).setOnClickListener(this);
        findViewById(R.id.llWarmD).setOnClickListener(this);
        llEmail.setOnClickListener(this);
        findViewById(R.id.llSd).setOnClickListener(this);
        findViewById(R.id.llTag).setOnClickListener(this);
        findViewById(R.id.llRestart).setOnClickListener(this);
        findViewById(R.id.llUpdate).setOnClickListener(this);
        findViewById(R.id.llEqu).setOnClickListener(this);
        llLeaveMsg.setOnClickListener(this);
        llVoice.setOnClickListener(this);
        findViewById(R.id.llTimeZone).setOnClickListener(this);
        findViewById(R.id.llMODE).setOnClickListener(this);
        findViewById(R.id.llPushManager).setOnClickListener(this);
    }

    /**
     * The platform device; it is assigned only when shix_devicetype is 1, and remains null in the
     * other flow.
     */
    private com.velravik.sdk.platform.entity.device.Device dnSHIXDevice;
    /**
     * Subscription of the firmware poll; it stays null when the poll conditions in onCreate are
     * not met.
     */
    Subscription checkObservable;

    /**
     * Turns pushes off on the device for this account, then deletes the device only once the
     * device answers. The command goes through the SDK's extended-data channel 1 as a
     * set_push_param request that carries a JSON body. On a reply it deletes through a
     * SettingPresenter, broadcasts the deletion and finishes. On an error it shows a toast and
     * resets the shared flags.
     */
    private void deleteDevice()
    {
        Log.e("tlq", "tlq delete 设置界面删除设备");
        // The account comes from the "loguserpwd" preferences under "loginuser", with an empty
        // string when nothing is stored.
        SharedPreferences loguserpwd = getSharedPreferences("loguserpwd", Context.MODE_PRIVATE);
        String dnAccount = loguserpwd.getString("loginuser","");
        Calendar  calendar = Calendar.getInstance();

        // The current time in whole seconds since the epoch, narrowed to int, is sent as
        // update_time.
        int now = (int) (calendar.getTimeInMillis() / 1000);
        Map<String, Object> sparams = new HashMap<>();
        sparams.put("cmd", 33033);
        sparams.put("account", dnAccount);
        sparams.put("push_number", 2);
        sparams.put("app_pack_name", "com.veldavio.microshare");
        sparams.put("update_time", now);
        sparams.put("push_switch", 0);
        sparams.put("valid_time", 120);
        // master is 1 only when the logged-in account equals the device's owner account, and 0
        // otherwise.
        if( dnAccount.equals(dnSHIXDevice.getOwnerAccount())){
            sparams.put("master",1);
        }else{
            sparams.put("master",0);
        }
        // With the "isgoole" value 2 (also the default), two push entries are sent, with indices
        // [0] and [1]. For phoneType 2 their push types are 5 and 7, otherwise 4 and 7. Any other
        // stored value sends the single entry with type 3.
        if(CommonUtil.GetCommonShareIntValue(this,"isgoole",2) == 2){
            if(SystemValue.phoneType == 2){
                sparams.put("app_id[0]", "");
                sparams.put("app_key[0]", "");
                sparams.put("app_secret[0]", "");
                sparams.put("device_token[0]","");
                sparams.put("push_type[0]",5);
                // Each push title is the device alias followed by a fixed suffix for that entry.
                sparams.put("push_title[0]","" + dnSHIXDevice.getAlias() + "HW");
                sparams.put("ispush_current[0]", 0);

                sparams.put("app_id[1]", "");
                sparams.put("app_key[1]", "");
                sparams.put("app_secret[1]", "");
                sparams.put("device_token[1]","");
                sparams.put("push_type[1]",7);
                sparams.put("push_title[1]","" + dnSHIXDevice.getAlias() + "XG");
                sparams.put("ispush_current[1]", 0);
            }else {
                sparams.put("app_id[0]", "");
                sparams.put("app_key[0]", "");
                sparams.put("app_secret[0]", "");
                sparams.put("device_token[0]","");
                sparams.put("push_type[0]",4);
                sparams.put("push_title[0]","" + dnSHIXDevice.getAlias() + "XM");
                sparams.put("ispush_current[0]", 0);

                sparams.put("app_id[1]", "");
                sparams.put("app_key[1]", "");
                sparams.put("app_secret[1]", "");
                sparams.put("device_token[1]","");
                sparams.put("push_type[1]",7);
                sparams.put("push_title[1]","" + dnSHIXDevice.getAlias() + "XG");
                sparams.put("ispush_current[1]", 0);
            }
        }else {
            sparams.put("app_id[0]", "");
            sparams.put("app_key[0]", "");
            sparams.put("app_secret[0]", "");
            sparams.put("device_token[0]", "");
            sparams.put("push_type[0]", 3);
            sparams.put("push_title[0]", "" + dnSHIXDevice.getAlias() + "FCM");
            sparams.put("ispush_current[0]", 0);
        }
        // The bracketed names such as "app_id[0]" are plain map keys, so they appear as literal
        // keys in the JSON text.
        JSONObject jsonObject = new JSONObject(sparams);
        // The request is the CGI path and query prefix with the JSON text appended directly after
        // it.
        String setdata = "set_push_param.cgi?user=admin&pwd=a123&" +jsonObject.toString();
        CommonUtil.Log(1,"发送关闭推送pushsparams:" + setdata);
        SendExtendDataRequest request = new SendExtendDataRequest();
        request.setCh_no(1);
        // getBytes() with no charset encodes the string in the platform's default charset.
        request.setData(setdata.getBytes());
        Velravik.get().getDeviceSdk().command().sendExtendData(dnSHIXDevice.getCmdDeviceInfo(),request).subscribe(new Subscriber<BaseCmdResponse>() {
            @Override
            public void onCompleted() {
                CommonUtil.Log1("Send","发送关闭推送SHIX onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                // On failure the screen stays open and the shared flags set by initDeleteDialog
                // are reset, so the list no longer waits on this device.
                CommonUtil.Log1("Send","发送关闭推送SHIX onError="+ e.getMessage());
                showToast(R.string.delete_fail);
                SystemValue.isWaitRefresh=false;
                SystemValue.mDNDeviceList.get(SystemValue.shix_position).setSendPush(false);
            }
            @Override
            public void onNext(BaseCmdResponse response) {
                CommonUtil.Log1("Send","发送关闭推送onNext:getCode=" + response.getCode() +
                        " Len:" + "set_push_param.cgi?user=admin&pwd=a123&".length()
                        + "  Send:set_push_param.cgi?user=admin&pwd=a123&");
                // The presenter is built with this activity as its SettingView, so it reports the
                // deletion result back through the SettingView callbacks here.
                SettingPresenter mPresenter = new SettingPresenterImpl(new SettingModelImpl(), DeviceSettingsActivity.this);
                mPresenter.deleteDevice(dnSHIXDevice.getDeviceId(), MetaDataUtil.getCoreCode(DeviceSettingsActivity.this));
                Intent intent = new Intent();
                intent.setAction("delete.dn.device.action");
                // The local broadcast reaches only receivers in this app process that are
                // registered for "delete.dn.device.action".
                LocalBroadcastManager.getInstance(DeviceSettingsActivity.this).sendBroadcast(intent);
                // The screen finishes right after the delete request is handed to the presenter,
                // without waiting for its result.
                finish();
            }
        });
        // The dialog is dismissed right after subscribing, before any reply from the device
        // arrives.
        deleteDialog.dismiss();

    }

    /**
     * Sets the shared wait and send-push flags before showing. Cancel resets only send-push;
     * isWaitRefresh is reset only on deleteDevice's error path.
     */
    private void initDeleteDialog() {
        SystemValue.isWaitRefresh=true;
        SystemValue.mDNDeviceList.get(SystemValue.shix_position).setSendPush(true);
        if (deleteDialog == null) {
            deleteDialog = new Dialog(this, R.style.customDialog);
            deleteDialog.setCanceledOnTouchOutside(true);
            // setCancelable(false) stops the back key from cancelling, so the two buttons are the
            // way to close this dialog.
            deleteDialog.setCancelable(false);
            deleteDialog.setContentView(R.layout.dialog_delete_equ);
            Window window = deleteDialog.getWindow();
            // A scale animation is used for showing and hiding, and the dialog window is centred.
            window.setWindowAnimations(R.style.dialog_scale);  //添加动画
            window.setGravity(Gravity.CENTER);
            deleteDialog.findViewById(R.id.tvCancel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SystemValue.mDNDeviceList.get(SystemValue.shix_position).setSendPush(false);
                            deleteDialog.dismiss();
                        }
                    });
            deleteDialog.findViewById(R.id.tvDelete).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDevice();
                        }
                    });
            // The dialog is built only on the first call; later calls just show it again with the
            // listeners bound at that first build.
            deleteDialog.show();
        } else {
            deleteDialog.show();
        }
    }

    /**
     * These fields are filled only in the Velravik flow in onCreate. onClick declares locals of the
     * same names, which hide these fields.
     */
    int isopenlog = 0;
    int product_type = 0;
    int product_model = 0;

    @Override
    public void onClick(View v) {
        // Handles taps from the main layout and from the restart and update dialogs, all keyed by
        // view id.
        switch (v.getId()) {
            case R.id.llTimeZone:
                Intent intent = new Intent(this, TimeZoneSettingActivity.class);
                // The extras are added only when shix_devicetype is exactly 10; any other non-1
                // value starts the screen with no extras at all.
                if (SystemValue.shix_devicetype == 10){
                    intent.putExtra("userId",device.getUserId());
                    intent.putExtra("deviceType",device.getDeviceType());
                }
                startActivity(intent);
                break;
            case R.id.llEqu:
                Intent intentInfo = new Intent(this, DeviceInfoActivity.class);
                if (SystemValue.shix_devicetype == 10){
                    intentInfo.putExtra("userId",device.getUserId());
                    intentInfo.putExtra("deviceType",device.getDeviceType());
                    intentInfo.putExtra("deviceapname",device.getDeviceAPName());
                }
                startActivity(intentInfo);
                break;
            // Email, FTP and tag use device without a check, so they are meant to be reached only
            // outside the Velravik flow, where those rows are hidden.
            case R.id.llEmail:
                Intent emailIntent = new Intent(this, EmailSettingActivity.class);
                emailIntent.putExtra("userId",device.getUserId());
                emailIntent.putExtra("deviceType",device.getDeviceType());
                startActivity(emailIntent);
                break;
            case R.id.llVoice:
                Intent voiceIntent = new Intent(this, VoiceSettingActivity.class);
                if (SystemValue.shix_devicetype == 10){
                    voiceIntent.putExtra("userId",device.getUserId());
                    voiceIntent.putExtra("deviceType",device.getDeviceType());
                }
                startActivity(voiceIntent);
                break;
            case R.id.llLeaveMsg:
                Intent leaveMsgIntent = new Intent(this, LeaveMsgSettingActivity.class);
                if (SystemValue.shix_devicetype == 10){
                    leaveMsgIntent.putExtra("userId",device.getUserId());
                    leaveMsgIntent.putExtra("deviceType",device.getDeviceType());
                }
                startActivity(leaveMsgIntent);
                break;
            case R.id.llDeviceSet:
                Intent intentdset = new Intent(this, DevSettingActivity.class);
                if (SystemValue.shix_devicetype == 10){
                    intentdset.putExtra("userId",device.getUserId());
                    intentdset.putExtra("deviceType",device.getDeviceType());
                }
                startActivity(intentdset);
                break;
            // The push-manager screen is started with no extras.
            case R.id.llPushManager:
                Intent intentpushManager = new Intent(this, PushManagerSettingActivity.class);
                startActivity(intentpushManager);
                break;
            case R.id.llWifi:
                Intent wifiIntent = new Intent(this, WifiSettingActivity.class);
                if (SystemValue.shix_devicetype == 10){
                    wifiIntent.putExtra("userId",device.getUserId());
                    wifiIntent.putExtra("deviceType",device.getDeviceType());
                    // Only the Wi-Fi screen also gets the list position.
                    wifiIntent.putExtra("position",position);
                }
                startActivity(wifiIntent);
                break;
            case R.id.llFtp:
                Intent ftpIntent = new Intent(this, FtpSettingActivity.class);
                ftpIntent.putExtra("userId",device.getUserId());
                ftpIntent.putExtra("deviceType",device.getDeviceType());
                startActivity(ftpIntent);
                break;
            case R.id.llBacklight:
                // The backlight row opens the same push-manager screen as llPushManager, also with
                // no extras.
                Intent backlightIntent = new Intent(this, PushManagerSettingActivity.class);
                startActivity(backlightIntent);
                break;
            case R.id.llUser:
                // The user screen gets the position and the Device; its row is hidden in the
                // platform flow, where device is null.
                Intent intent1 = new Intent(this, UserSettingActivity.class);
                intent1.putExtra("position", position);
                intent1.putExtra("device", device);
                startActivity(intent1);
                break;
            case R.id.llWarm:
                CommonUtil.Log3(1,"SHIXALRM  llWarm");
                // The platform flow always opens the doorbell alarm screen. The Device flow looks
                // up the product by AP name: type 5, or type 2 with model 8, opens the doorbell
                // screen; for example type 2 with model 3 opens DNAlarmSettingActivity.
                if (SystemValue.shix_devicetype == 1){
                    Intent intent3 = new Intent(this, DoorBellAlarmSettingActivity.class);
                    startActivity(intent3);
                }else {
                    int product_type = CommonUtil.GetProductType(this, device.getDeviceAPName());
                    int product_mode = CommonUtil.GetProductMode(this, device.getDeviceAPName());
                    CommonUtil.Log3(1, "SHIX product_type:" + product_type + "  product_mode:" + product_mode);
                    if (product_type != 5 && (product_type != 2 || product_mode != 8)) {
                        Intent intent3 = new Intent(this, DNAlarmSettingActivity.class);
                        intent3.putExtra("userId",device.getUserId());
                        intent3.putExtra("deviceType",device.getDeviceType());
                        // The second put with the same key replaces the first, so the alarm screen
                        // receives product_type as "deviceType".
                        intent3.putExtra("deviceType",product_type);
                        startActivity(intent3);
                    } else {
                        Intent intent3 = new Intent(this, DoorBellAlarmSettingActivity.class);
                        intent3.putExtra("userId",device.getUserId());
                        intent3.putExtra("deviceType",device.getDeviceType());
                        startActivity(intent3);
                    }
                }
                break;
            case R.id.llWarmD:
                CommonUtil.Log3(1,"SHIXALRM  llWarmD");
                if (SystemValue.shix_devicetype == 1) {
                    int product_type = CommonUtil.GetProductType(this, dnSHIXDevice.getDeviceId());
                    int product_mode = CommonUtil.GetProductMode(this, dnSHIXDevice.getDeviceId());
                    CommonUtil.Log3(1, "SHIX product_type:" + product_type +
                            "  product_mode:" + product_mode);
                    // The model is mapped to a device type, and that mapped type chooses the alarm
                    // screen for products of type 10 or above.
                    int newType = ContentCommon.getDevType(product_mode);
                    // This exact type and model pair goes to the doorbell screen before any other
                    // check is made.
                    if (product_type == 110 && product_mode == 110) {
                        Intent intent3 = new Intent(this, DoorBellAlarmSettingActivity.class);
                        startActivity(intent3);
                        return;
                    }
                    // Example: type 12 whose model maps to 3 or 0 opens DNAlarmSettingActivity; a
                    // mapped type 5 opens BatAlarmSettingActivity with deviceType 5.
                    if (product_type >= 10) {
                        if (newType == 3 || newType == 0) {
                            Intent intent3 = new Intent(this, DNAlarmSettingActivity.class);
                            startActivity(intent3);
                        } else {
                            Intent intent3 = new Intent(this, BatAlarmSettingActivity.class);
                            intent3.putExtra("deviceType", newType);
                            startActivity(intent3);
                        }
                        return;
                    } else {
                        // Below type 10, the platform flow always opens DNAlarmSettingActivity
                        // with no extras.
                        Intent intent3 = new Intent(this, DNAlarmSettingActivity.class);
                        startActivity(intent3);
                    }
                }else {
                    int product_type = CommonUtil.GetProductType(this, device.getDeviceAPName());
                    int product_mode = CommonUtil.GetProductMode(this, device.getDeviceAPName());
                    CommonUtil.Log3(1, "SHIX product_type:" + product_type + "  product_mode:" + product_mode);
                    int newType = ContentCommon.getDevType(product_mode);
                    // Follows the same rule as the platform branch, but adds the user id and a
                    // deviceType extra.
                    if (product_type >= 10) {
                        if (newType == 3 || newType == 0) {
                            Intent intent3 = new Intent(this, DNAlarmSettingActivity.class);
                            intent3.putExtra("userId", device.getUserId());
                            intent3.putExtra("deviceType", device.getDeviceType());
                            startActivity(intent3);
                        } else {
                            Intent intent3 = new Intent(this, BatAlarmSettingActivity.class);
                            intent3.putExtra("userId", device.getUserId());
                            intent3.putExtra("deviceType", newType);
                            startActivity(intent3);
                        }
                    } else {
                        // Below type 10, this applies the same doorbell rule as the llWarm branch.
                        if (product_type != 5 && (product_type != 2 || product_mode != 8)) {
                            Intent intent3 = new Intent(this, DNAlarmSettingActivity.class);
                            intent3.putExtra("userId", device.getUserId());
                            intent3.putExtra("deviceType", device.getDeviceType());
                            intent3.putExtra("deviceType", product_type);
                            startActivity(intent3);
                        } else {
                            Intent intent3 = new Intent(this, DoorBellAlarmSettingActivity.class);
                            intent3.putExtra("userId", device.getUserId());
                            intent3.putExtra("deviceType", device.getDeviceType());
                            startActivity(intent3);
                        }
                    }
                }
                break;
            case R.id.llSd:
                // The platform flow opens the SD screen with no extras. In the Device flow,
                // "deviceType" ends as 1 unless the product type is 5 and the model does not map
                // to 10; in that case it keeps the device's own type.
                if (SystemValue.shix_devicetype == 1){
                    Intent intent3 = new Intent(this, SDSettingActivity.class);
                    startActivity(intent3);
                }else {
                    int product_type = CommonUtil.GetProductType(this, device.getDeviceAPName());
                    int product_mode = CommonUtil.GetProductMode(this, device.getDeviceAPName());
                    CommonUtil.Log3(1, "SHIX product_type:" + product_type + "  product_mode:" + product_mode);
                    int newType = ContentCommon.getDevType(product_mode);
                    if (newType == 10) {
                        Intent intent3 = new Intent(this, SDSettingActivity.class);
                        intent3.putExtra("userId",device.getUserId());
                        intent3.putExtra("deviceType",device.getDeviceType());
                        // The second put replaces the device type, so the SD screen receives 1.
                        intent3.putExtra("deviceType",1);
                        startActivity(intent3);
                    } else if (product_type == 5) {
                        Intent intent3 = new Intent(this, SDSettingActivity.class);
                        intent3.putExtra("userId",device.getUserId());
                        intent3.putExtra("deviceType",device.getDeviceType());
                        startActivity(intent3);
                    } else {
                        Intent intent3 = new Intent(this, SDSettingActivity.class);
                        intent3.putExtra("userId",device.getUserId());
                        intent3.putExtra("deviceType",device.getDeviceType());
                        intent3.putExtra("deviceType",1);
                        startActivity(intent3);
                    }
                }
                break;
            case R.id.llTag:
                Intent intent4 = new Intent(this, TagSettingActivity.class);
                intent4.putExtra("userId",device.getUserId());
                intent4.putExtra("deviceType",device.getDeviceType());
                startActivity(intent4);
                break;
            case R.id.llMODE:
                Intent intentmode = new Intent(this, ModeSettingActivity.class);
                startActivity(intentmode);
                break;
            case R.id.llRestart:
                // The restart dialog's buttons come back to the tvCancel and tvRestart cases
                // below.
                restartDialog.show();
                break;
            case R.id.llUpdate:
                // Example: after a poll with isNeedUpgrade() true, the dialog shows newVer; with
                // no poll or no upgrade the tap gives only a toast.
                if (hasNewFirmware) {
                    tvUpdateLog.setText(R.string.dialog_new_version_title);
                    tvVersions.setText(newVer);
                    updateDialog.show();
                } else {
                    showToast(getString(R.string.setting_update_no_new_version));
                }
                break;
            case R.id.tvDelete:
                // Reads the stored value under a key built from the Velravik device id, with an
                // empty string when nothing is stored.
                String ccid = CommonUtil.GetCommonShareStringValue(this, "commonICCI" + dnSHIXDevice.getDeviceId(),"");
                Intent intent7 = new Intent(this, RedeemVoucherActivity.class);
                intent7.putExtra("ccid",ccid);
                startActivity(intent7);
                break;
            case R.id.tvCancel:
                // Only the restart dialog sends tvCancel here; the delete dialog's cancel has its
                // own listener.
                restartDialog.dismiss();
                break;
            case R.id.tvRestart:
                // A restart closes the device connection and opens it again on the same handle;
                // a platform device (no Device here) keeps no connection of its own to restart.
                if (device != null)
                DeviceManager.getInstance().reCreateAndConnectDevice(device);
                break;
            case R.id.tvCancelUpdate:
                updateDialog.dismiss();
                break;
            case R.id.tvUpdate:
                // The upgrade finishing is seen only through the poll: status 0 clears isUping and
                // hides the spinner shown below.
                isUping = true;
                FirmwaveUpgrader.upgrade(MicroShareApplication.get(),
                        UserCache.getCache().getUser().getAccountName(),dnSHIXDevice.getDeviceId(),
                        UpgradeTypeUtil.getUpgradeType(dnSHIXDevice.getDeviceId()));
                updateDialog.dismiss();
                // The spinner stays until the poll in onCreate hides it, or the Handler's timeout
                // message does.
                showLoading(getString(R.string.dialog_please_wait));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SystemValue.shix_devicetype == 1){
            // The platform flow passes the platform device, the other flow passes the Device's
            // user id; onPause stops it with stopDelaySleep.
            startDelaySleep(dnSHIXDevice);
        }else {
            startDelaySleep(device.getUserId());
        }
        // The receiver is registered on every resume and dropped on every pause, so force-logout
        // is handled only while this screen is in the foreground.
        registerForceLogoutBroadCast();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopDelaySleep();
        unRegisterForceLogoutBroadCast();
    }

    private void registerForceLogoutBroadCast()
    {
        Log.e("FORCRLOGOUT", "regist broadcast");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.velravik.video.force_logout");
        mforceLogoutReceiver = new ForceLogoutBroadcastFinishReceiver(this);
        // LocalBroadcastManager delivers only broadcasts sent inside this app process.
        LocalBroadcastManager.getInstance(this).registerReceiver(mforceLogoutReceiver, intentFilter);
    }

    private void unRegisterForceLogoutBroadCast(){
        // The null check covers a pause that arrives before any receiver has been registered.
        if(mforceLogoutReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mforceLogoutReceiver);
    }

    @Override
    protected void onDestroy() {
        Log.e("TAG", "DeviceSettingActivity destory()");
        super.onDestroy();
        // Stops the 4-second firmware checks, so no later result touches the views of a destroyed
        // activity.
        if(checkObservable != null && !checkObservable.isUnsubscribed()){
            checkObservable.unsubscribe();
        }
        // Resets the global heartbeat counter to 0 when this screen goes away.
        SystemValue.isHeartBeatSend = 0;
        // Removing every message ends the 20-second delay-sleep loop and drops any pending timeout
        // message.
        delaySleepHandler.removeCallbacksAndMessages(null);

    }

    /**
     * The owner, device-id, producer and product-type callbacks are accepted and ignored.
     */
    @Override
    public void onGetOwner(String owner) {

    }

    @Override
    public void onGetDeviceId(String deviceId, String AP) {

    }

    @Override
    public void onGetProducer(String producer) {

    }

    @Override
    public void onGetProductType(String productType) {

    }

    @Override
    public void onGetParamsResult(long userId, long paramType, String result) {
        // Acts only on a result for this Device's user id with parameter type 8225, and needs
        // device to be non-null.
        Log.e("TAG","onGetParamsResult, param:"+result);
        // 8225: SD card status query
        if(device.getUserId() == userId && paramType == 8225L) {
            hideLoading();
            // Clears the Handler queue, which drops any pending timeout message and also stops the
            // delay-sleep loop.
            delaySleepHandler.removeCallbacksAndMessages(null);
            try {
                JSONObject jObj = new JSONObject(result);
                // A missing or non-integer "sdcard_status" makes getInt throw, and the empty catch
                // ends the handling with nothing shown.
                int sdCardState = jObj.getInt("sdcard_status");
                if (sdCardState != 1) {
                    showToast(R.string.not_sdcard_upgrade_tips);

                } else {
                    // The dialog is posted to the UI thread, so it is shown there whichever thread
                    // delivered the result.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDialog.show();
                        }
                    });
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Results of setting a parameter are ignored here.
     */
    @Override
    public void onSetParamsResult(long userId, long paramType, int errorCode) {

    }

    /**
     * Neither deletion callback does anything; deleteDevice finishes the screen as soon as it
     * hands the deletion to the presenter.
     */
    @Override
    public void onDeviceDeleted() {

    }

    @Override
    public void onDeviceDeletedFail() {

    }

    /**
     * Firmware version and update-info callbacks are ignored; the badge is driven only by the poll
     * in onCreate.
     */
    @Override
    public void onGetDeviceFirmwaveVersion(String currentVersion, String ota_version, boolean b) {

    }

    @Override
    public void onGetUpdateFirmwaveInfo(String deviceId, String ota_href, String ota_md5) {

    }

    /**
     * The loading callbacks do not touch the spinner; only the upgrade, the poll and the SD result
     * change it.
     */
    @Override
    public void onLoading() {

    }

    @Override
    public void onLoadFinish() {

    }

    /**
     * Firmware info delivered through this callback is ignored; hasNewFirmware and the badge come
     * only from the interval poll.
     */
    @Override
    public void onFirmwaveInfo(DevFirmwaveInfo currentInfo, DevFirmwaveInfo newstInfo) {

    }
}
