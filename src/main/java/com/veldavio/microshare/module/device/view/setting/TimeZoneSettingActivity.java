/*
 * Shows and changes a device's time zone, clock and NTP settings for two device families, chosen
 * by the global SystemValue.shix_devicetype. When it is 1, the screen sends a get_params.cgi
 * request over the Velravik extend-data channel and reads the JSON reply in callback. Otherwise it
 * asks DeviceSDK for parameter 8214 and gets the reply in onGetParamsResult. Either reply replaces
 * dateModel and posts message 1, so the offset is rendered on the handler's thread, while message
 * 2 ends the loading state after 5 s. The shared picker and switch edit dateModel, and Save sends
 * it back as parameter 8213 or as a set_datetime.cgi request.
 */
package com.veldavio.microshare.module.device.view.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velravik.sdk.Velravik;
import com.velravik.sdk.device.callback.data.OnExtendDataCallback;
import com.velravik.sdk.device.constant.MsgType;
import com.velravik.sdk.device.service.BaseCmdResponse;
import com.velravik.sdk.device.service.request.SendExtendDataRequest;
import com.velravik.sdk.platform.entity.device.Device;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.SystemValue;
import com.veldavio.common.pickerview.OptionsPickerView;
import com.veldavio.common.widget.SwitchView;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.module.device.model.entity.DateModel;
import com.veldavio.microshare.sdk.DeviceSDK;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 时区设置
 */
public class TimeZoneSettingActivity extends BaseActivity implements DeviceSDK.DeviceParamsCallback {
    private static final String TAG = TimeZoneSettingActivity.class.getSimpleName();
    /**
     * Assigned only on the non-shix_devicetype-1 path in onCreate, and used there, in onDestroy,
     * in setTimeZoneParams and in the tvLocTime handler.
     */
    private DeviceSDK deviceSDK;
    /**
     * Read from the "userId" intent extra in initData, defaulting to -1. Both DeviceSDK callbacks
     * compare it with the reply's userId, so replies for other users are ignored.
     */
    private long userId;
    private TextView tvLocTime;
    private TextView tvEquTime;
    private TextView tvTimeZone;
    private TextView tvNtpServer;
    private View lineAuto; // 自动校时下面的虚线
    private View lineEquTime; // 获取设备时间下面的虚线
    private View lineTimeZone; // 时区设置下面的虚线

    /**
     * Twenty-nine labels in ascending offset order. Index i here must match case i in
     * updateTimeZone and the timezoneIndex set in setTimeZone; for example, index 23 is 28800 s,
     * which is eight hours east of GMT.
     */
    private ArrayList<String> timeZoneList;
    /**
     * Four server labels. The chosen label text itself is stored as dateModel's NTP server and
     * sent on save.
     */
    private ArrayList<String> ntpServerList;
    /**
     * One picker serves both lists; onClick swaps the list and title before each show, and
     * isSelectTimeZone tells the listener which list it is showing.
     */
    private OptionsPickerView pvOptions;

    /**
     * Holds the device's current settings once a reply is parsed, and the user's pending edits
     * until Save sends them.
     */
    private DateModel dateModel;
    /**
     * From the "deviceType" intent extra, defaulting to 0. Type 16 makes the auto-correction,
     * device-time and NTP rows visible and is the only type for which setTimeZoneInfo fills them.
     */
    private int deviceType;
    private SwitchView svAuto;
    private LinearLayout llEquTime;
    private LinearLayout llAutoCorrection;
    private LinearLayout llNtpServer;
    /**
     * True while the picker shows time zones and false while it shows NTP servers; set in onClick
     * just before show().
     */
    private boolean isSelectTimeZone;
    /**
     * Set by a parsed reply on either path and read when message 2 fires, to choose whether the
     * timeout shows a failure toast.
     */
    private boolean isGetSuccess = false;
    /**
     * Set only when shix_devicetype is 1; every later use sits behind the same test.
     */
    private Device dnSHIXDevice;
    /**
     * Index into timeZoneList of the offset last rendered by setTimeZone. It stays 0 until a
     * reply's offset matches one of its cases, and it preselects the time-zone picker.
     */
    private int timezoneIndex = 0;
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_timezone);
        showLoading(getString(R.string.loading_tips));
        // This empty model exists so that picker and switch handlers have something to write to
        // before the device replies. A reply replaces it, so it is made before the request.
        dateModel = new DateModel();
        // The same global test is repeated in setTimeZoneInfo, setTimeZoneParams, onResume and
        // onDestroy. Each branch uses only the object created here, either dnSHIXDevice or
        // deviceSDK, so the tests must stay consistent.
        if (SystemValue.shix_devicetype == 1) {
            // The device is taken from the shared list at SystemValue.shix_position.
            dnSHIXDevice = SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice();
            // Registers before sending, so a reply that arrives quickly still reaches callback.
            registerCallback(dnSHIXDevice.getDeviceId(), callback);
            Log.d("SHIX", "SHIX registerCallback  ID:" + dnSHIXDevice.getDeviceId());
            SendExtendDataRequest request = new SendExtendDataRequest();
            request.setCh_no(1);
            // The parameters come back asynchronously through callback, not through the Subscriber
            // below.
            String dataSend = "get_params.cgi?user=admin&pwd=a123";
            request.setData(dataSend.getBytes());
            Velravik.get()
                    .getDeviceSdk()
                    .command()
                    .sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request)
                    .subscribe(new Subscriber<BaseCmdResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.i("SHIX sendExtendData", "SHIX " + e);
                            hideLoading();
                            showToast(getResources().getString(R.string.n_get_timeout) + " " + e.getMessage());
                        }

                        @Override
                        public void onNext(BaseCmdResponse baseCmdResponse) {
                            Log.i("SHIX", "SHIX send " + baseCmdResponse.getCode() + " " + "Len:" + dataSend.length() + "  Send:" + dataSend);

                        }
                    });
            // As on the other branch, message 2 hides the loader after 5 s if no valid reply came.
            handler.sendEmptyMessageDelayed(2, 5000);
            // Called with the literal 22 on this path; initData has already called it with
            // deviceType.
            initDelaySleepHanlder(22);
        } else {
            deviceSDK = DeviceSDK.getInstance();
            deviceSDK.setDeviceParamsCallback(this);
            // Asks for parameter type 8214. The answer arrives in onGetParamsResult, which this
            // activity registered one line earlier.
            deviceSDK.getDeviceParam(userId, 8214);
            handler.sendEmptyMessageDelayed(2, 5000);
        }
    }

    /**
     * Listens for extend-data replies keyed by device id. It is paired with unregisterCallback in
     * onDestroy, which must receive the same final callback instance for the removal to match.
     */
    private void registerCallback(String deviceId, OnExtendDataCallback callback) {
        Velravik.get()
                .getDeviceSdk()
                .cbDispatcher().extendDispatcher()
                .register(deviceId, callback);
    }

    private void unregisterCallback(String deviceId, OnExtendDataCallback callback) {
        Velravik.get()
                .getDeviceSdk()
                .cbDispatcher().extendDispatcher()
                .unregister(deviceId, callback);
    }
    /**
     * Message codes: 1 renders dateModel, 2 is the 5 s load timeout, and 3 reports a set result
     * carried in arg1. It is created in a field initializer, so it is bound to the looper of the
     * thread that constructs the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                setTimeZoneInfo();
            } else if (msg.what == 2) {
                hideLoading();
                // isGetSuccess is set by either path's reply to this screen's request, so the
                // failure toast appears only if none came before the timeout.
                if (!isGetSuccess) {
                    showToast(getString(R.string.timezone_getparams_failed));
                }
            } else if (msg.what == 3) {
                // arg1 is the result passed from onSetParamsResult. A result of 0 keeps the screen
                // open so the user can retry, and any other value counts as success and closes it.
                if (msg.arg1 == 0) {
                    showToast(getResources().getString(R.string.date_setting_failed));
                } else {
                    showToast(getResources().getString(R.string.date_setting_success));
                    finish();
                }
            }
        }
    };
    /**
     * Runs through handler message 1 after a reply has replaced dateModel.
     */
    private void setTimeZoneInfo() {
        if (SystemValue.shix_devicetype == 1) {
            // Stores the device's offset in shared storage under "common.tz" plus the device id,
            // the same key the save path writes after sending.
            CommonUtil.SaveCommonShare(TimeZoneSettingActivity.this, "common.tz" + dnSHIXDevice.getDeviceId(), null, dateModel.getTimeZone());
            setTimeZone();
        } else {
            // Only type 16 shows the NTP switch and device time, so only that type copies them
            // from dateModel.
            if (deviceType == 16) {
                if (dateModel.getNtpEnable() == 1) {
                    svAuto.setOpened(true);
                    llNtpServer.setVisibility(View.VISIBLE);
                    lineAuto.setVisibility(View.VISIBLE);
                } else {
                    svAuto.setOpened(false);
                    llNtpServer.setVisibility(View.GONE);
                    lineAuto.setVisibility(View.GONE);
                }
                tvNtpServer.setText(dateModel.getNtpServer());
                // This raw text survives only when the offset matches no case in setTimeZone,
                // because a matching case overwrites tvEquTime with the formatted time.
                tvEquTime.setText("longtime:" + dateModel.getNow());
                setTimeZone();
            } else {
                setTimeZone();
            }
        }
    }

    /**
     * Receives extend-data replies for the registered device. It hides the loader on the UI thread
     * and hands parsed data to handler message 1, so no view is touched from this thread.
     */
    final OnExtendDataCallback callback = new OnExtendDataCallback() {
        @Override
        public void onRecieve(String devId, MsgType msgId, byte[] data) {
            try {
                Log.i("SHIX", "SHIX recive id:" + devId + "\n type:" + msgId + "\nLen:" + data.length
                        + "\n 收到的数据" + new String(data) + "   SHIX2:" + new String(data, "GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The reply is decoded with the platform default charset and must be a JSON object;
            // any parse error is caught below and ignored apart from the stack trace.
            String da = new String(data);
            try {
                JSONObject dataJson = new JSONObject(da);
                int result = dataJson.getInt("result");
                // Replies with a nonzero result are dropped silently, leaving the 5 s timeout to
                // report failure.
                if (result == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                    // A reply shorter than 18 characters with result 0 only hides the loader.
                    // getInt("cmd") throws if the key is absent, which lands in the catch below.
                    if (da.length() >= 18) {
                        int cmd = dataJson.getInt("cmd");
                        Log.d("SHIX", "SHIX cmd:" + cmd);
                        // Only command 24578 carries the parameters this screen asked for.
                        // isGetSuccess is set before message 1 is posted, so a timeout handled
                        // later sees the success.
                        if (cmd == 24578) {
                            isGetSuccess = true;
                            dateModel = DateModel.jsonToModelDN(da);
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    protected void initData(Bundle savedInstanceState) {
        userId = getIntent().getLongExtra("userId", -1);
        deviceType = getIntent().getIntExtra("deviceType", 0);
        initDelaySleepHanlder(deviceType);

        // The list is created only if absent. Entries are then appended, and their order fixes
        // each label's index.
        if (timeZoneList == null) {
            timeZoneList = new ArrayList<>();
        }

        timeZoneList.add(getString(R.string.date_middle_island));
        timeZoneList.add(getString(R.string.date_hawaii));
        timeZoneList.add(getString(R.string.date_alaska));
        timeZoneList.add(getString(R.string.date_pacific_time));
        timeZoneList.add(getString(R.string.date_mountain_time));
        timeZoneList.add(getString(R.string.date_middle_part_time));
        timeZoneList.add(getString(R.string.date_eastern_time));
        timeZoneList.add(getString(R.string.date_ocean_time));
        timeZoneList.add(getString(R.string.date_newfoundland));
        timeZoneList.add(getString(R.string.date_brasilia));
        timeZoneList.add(getString(R.string.date_center_ocean));
        timeZoneList.add(getString(R.string.date_cape_verde_island));
        timeZoneList.add(getString(R.string.date_greenwich));
        timeZoneList.add(getString(R.string.date_brussels));
        timeZoneList.add(getString(R.string.date_athens));
        timeZoneList.add(getString(R.string.date_nairobi));
        timeZoneList.add(getString(R.string.date_teheran));
        timeZoneList.add(getString(R.string.date_baku));
        timeZoneList.add(getString(R.string.date_kebuer));
        timeZoneList.add(getString(R.string.date_islamabad));
        timeZoneList.add(getString(R.string.date_calcutta));
        timeZoneList.add(getString(R.string.date_alamotu));
        timeZoneList.add(getString(R.string.date_bangkok));
        timeZoneList.add(getString(R.string.date_beijing));
        timeZoneList.add(getString(R.string.date_seoul));
        timeZoneList.add(getString(R.string.date_darwin));
        timeZoneList.add(getString(R.string.date_guam));
        timeZoneList.add(getString(R.string.date_suolumen));
        timeZoneList.add(getString(R.string.date_auckland));

        if (ntpServerList == null) {
            ntpServerList = new ArrayList<>();
        }

        // Order here is the picker order. Unlike time zones, the selection is stored as text, so
        // reordering does not change what is sent.
        ntpServerList.add(getString(R.string.date_ntp_server_time_nist_gov));
        ntpServerList.add(getString(R.string.date_ntp_server_time_kriss_re_kr));
        ntpServerList.add(getString(R.string.date_ntp_server_time_windows_com));
        ntpServerList.add(getString(R.string.date_ntp_server_time_nuri_net));
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.setting_timezone));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        showOperatorText(true);
        setOperatorText(getString(R.string.save));
        setOperatorOnClickListener(this);
        initOptionsPickerView();
        llEquTime = (LinearLayout) findViewById(R.id.llEquTime);
        llAutoCorrection = (LinearLayout) findViewById(R.id.llAutoCorrection);
        tvLocTime = (TextView) findViewById(R.id.tvLocTime);
        lineAuto = findViewById(R.id.lineAuto);
        lineEquTime = findViewById(R.id.lineEquTime);
        lineTimeZone = findViewById(R.id.lineTimeZone);
        tvEquTime = (TextView) findViewById(R.id.tvEquTime);
        tvTimeZone = (TextView) findViewById(R.id.tvTimeZone);
        tvNtpServer = (TextView) findViewById(R.id.tvNtpServer);
        llNtpServer = (LinearLayout) findViewById(R.id.llNtpServer);
        // Other device types keep these rows as the layout defines them.
        if (deviceType == 16) {
            llAutoCorrection.setVisibility(View.VISIBLE);
            llEquTime.setVisibility(View.VISIBLE);
            tvLocTime.setVisibility(View.VISIBLE);
            lineEquTime.setVisibility(View.VISIBLE);
            lineTimeZone.setVisibility(View.VISIBLE);
            lineAuto.setVisibility(View.VISIBLE);
        }
        svAuto = (SwitchView) findViewById(R.id.svAuto);
        // Flipping the switch updates dateModel's NTP flag to 1 or 0 and shows or hides the server
        // row to match; the flag reaches the device only when Save is pressed.
        svAuto.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                svAuto.setOpened(true);
                llNtpServer.setVisibility(View.VISIBLE);
                lineAuto.setVisibility(View.VISIBLE);
                dateModel.setNtpEnable(1);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                svAuto.setOpened(false);
                llNtpServer.setVisibility(View.GONE);
                lineAuto.setVisibility(View.GONE);
                dateModel.setNtpEnable(0);
            }
        });
    }

    /**
     * Configures the shared picker once. The initial list and title are replaced in onClick before
     * every show, and the empty cancel text leaves only the submit action labelled.
     */
    private void initOptionsPickerView() {
        pvOptions = new OptionsPickerView(this);
        pvOptions.setCancelable(true);
        pvOptions.setPicker(timeZoneList);
        pvOptions.setCancleText("");
        pvOptions.setTitle(getString(R.string.email_smtp_host));
        pvOptions.setTitleSize(18);
        pvOptions.setSumitTextSize(16);
        pvOptions.setTitleColor(R.color.z6);
        pvOptions.setSumitTextColor(R.color.green);
        pvOptions.setCyclic(false);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Keeps the writes below from failing if dateModel is null.
                if (dateModel == null) {
                    dateModel = new DateModel();
                }

                // options1 is an index into whichever list onClick last loaded. A time-zone index
                // is converted to seconds by updateTimeZone, while an NTP choice is stored as its
                // label.
                if (isSelectTimeZone) {
                    String selectStr = timeZoneList.get(options1);
                    tvTimeZone.setText(selectStr);
                    updateTimeZone(options1);
                } else {
                    String selectStr = ntpServerList.get(options1);
                    tvNtpServer.setText(selectStr);
                    dateModel.setNtpServer(selectStr);
                }
                // Dismisses the picker explicitly if it is still showing after a selection.
                if (pvOptions.isShowing()) {
                    pvOptions.dismiss();
                }
            }
        });
    }

    /**
     * Converts a timeZoneList index to an offset in seconds east of GMT. The switch replaces the
     * first computed value for every index the picker can produce, 0 to 28; for example, index 8
     * gives -12600, which is -3.5 hours.
     */
    private void updateTimeZone(int pos) {
        int timezone = -11 * 3600;
        dateModel.setTimeZone(timezone - pos * 3600);

        switch (pos) {
            case 0:
                dateModel.setTimeZone(-39600);
                break;

            case 1:
                dateModel.setTimeZone(-36000);
                break;

            case 2:
                dateModel.setTimeZone(-32400);
                break;

            case 3:
                dateModel.setTimeZone(-28800);
                break;

            case 4:
                dateModel.setTimeZone(-25200);
                break;

            case 5:
                dateModel.setTimeZone(-21600);
                break;

            case 6:
                dateModel.setTimeZone(-18000);
                break;

            case 7:
                dateModel.setTimeZone(-14400);
                break;

            case 8:
                dateModel.setTimeZone(-12600);
                break;

            case 9:
                dateModel.setTimeZone(-10800);
                break;

            case 10:
                dateModel.setTimeZone(-7200);
                break;

            case 11:
                dateModel.setTimeZone(-3600);
                break;

            case 12:
                dateModel.setTimeZone(0);
                break;

            case 13:
                dateModel.setTimeZone(3600);
                break;

            case 14:
                dateModel.setTimeZone(7200);
                break;

            case 15:
                dateModel.setTimeZone(10800);
                break;

            case 16:
                dateModel.setTimeZone(12600);
                break;

            case 17:
                dateModel.setTimeZone(14400);
                break;

            case 18:
                dateModel.setTimeZone(16200);
                break;

            case 19:
                dateModel.setTimeZone(18000);
                break;

            case 20:
                dateModel.setTimeZone(19800);
                break;

            case 21:
                dateModel.setTimeZone(21600);
                break;

            case 22:
                dateModel.setTimeZone(25200);
                break;

            case 23:
                dateModel.setTimeZone(28800);
                break;

            case 24:
                dateModel.setTimeZone(32400);
                break;

            case 25:
                dateModel.setTimeZone(34200);
                break;

            case 26:
                dateModel.setTimeZone(36000);
                break;

            case 27:
                dateModel.setTimeZone(39600);
                break;

            case 28:
                dateModel.setTimeZone(43200);
                break;

            default:
                break;
        }
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.llTimeZone).setOnClickListener(this);
        findViewById(R.id.llNtpServer).setOnClickListener(this);
        tvLocTime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llTimeZone:
                isSelectTimeZone = true;
                pvOptions.setTitle(getString(R.string.timezone));
                pvOptions.setPicker(timeZoneList);
                // Preselects the row matching the device's current offset, or row 0 if no offset
                // has matched yet.
                pvOptions.setSelectOptions(timezoneIndex);
                pvOptions.show();
                break;

            case R.id.llNtpServer:
                // No preselection here, so the picker's previous selected position is not reset
                // for the NTP list.
                pvOptions.setTitle(getString(R.string.timezone_ntp_server));
                pvOptions.setPicker(ntpServerList);
                isSelectTimeZone = false;
                pvOptions.show();
                break;

            case R.id.tvLocTime:  //设置时间为当前时间
                showLoading("");
                // Uses the phone's own zone and clock rather than the picker's value. The result
                // arrives through onSetParamsResult and message 3.
                TimeZone timeZone = TimeZone.getDefault();
                // Seconds east of GMT, as the picker writes through updateTimeZone. getRawOffset
                // excludes daylight saving, so the value does not change with the season.
                int tz = timeZone.getRawOffset() / 1000;
                Calendar calendar = Calendar.getInstance();
                // Whole seconds since the epoch, truncated to an int to match the "now" field the
                // device reports.
                int now1 = (int) (calendar.getTimeInMillis() / 1000);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("now", now1);
                    obj.put("timezone", tz);
                    obj.put("ntp_enable", dateModel.getNtpEnable());
                    obj.put("ntp_svr", dateModel.getNtpServer());
                    deviceSDK.setDeviceParam(userId, 8213, obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.tvOperator:
                // With no model there is nothing to send, so the screen simply closes.
                if (dateModel == null) {
                    finish();
                    return;
                }
                showLoading("");
                setTimeZoneParams();
                break;

            default:
                break;
        }
    }

    /**
     * Builds the settings JSON from dateModel, with "now" set to 0. The offset key is "tz" for
     * shix_devicetype 1 and "timezone" otherwise.
     */
    private void setTimeZoneParams() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("now", 0);
            if (SystemValue.shix_devicetype == 1) {
                obj.put("tz", dateModel.getTimeZone());
            } else {
                obj.put("timezone", dateModel.getTimeZone());
            }
            obj.put("ntp_enable", dateModel.getNtpEnable());
            obj.put("ntp_svr", dateModel.getNtpServer());
            if (SystemValue.shix_devicetype == 1) {
                SendExtendDataRequest request = new SendExtendDataRequest();
                request.setCh_no(1);
                // The JSON text is appended directly to the query string after the fixed
                // parameters.
                String dataSend = "set_datetime.cgi?user=admin&pwd=a123&" + obj.toString();
                request.setData(dataSend.getBytes());
                Velravik.get()
                        .getDeviceSdk()
                        .command()
                        .sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request)
                        .subscribe(new Subscriber<BaseCmdResponse>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.i("SHIX sendExtendData", "SHIX " + e);
                                hideLoading();
                                showToast(getResources().getString(R.string.date_setting_failed));
                            }

                            @Override
                            public void onNext(BaseCmdResponse baseCmdResponse) {
                                Log.i("SHIX", "SHIX send " + baseCmdResponse.getCode() + " " + "Len:" + dataSend.length() + "  Send:" + dataSend);
                                CommonUtil.SaveCommonShare(TimeZoneSettingActivity.this, "common.tz" + dnSHIXDevice.getDeviceId(), null, dateModel.getTimeZone());
                                finish();
                            }
                        });
            } else {
                // The device's answer comes back through onSetParamsResult, which posts message 3.
                deviceSDK.setDeviceParam(userId, 8213, obj.toString());
            }

        } catch (JSONException e) {
            showToast(getResources().getString(R.string.date_setting_failed));
            e.printStackTrace();
        }
    }

    /**
     * Maps dateModel's offset to a label, a picker index and the device time formatted in that
     * zone. An offset with no case leaves all three unchanged.
     */
    private void setTimeZone() {
        // 设备返回的 now 是秒，按所选时区换算成显示时间

        int utc = dateModel.getNow();
        // Multiplying through a Long keeps the product in long arithmetic. An int product would
        // overflow for any "now" above about 2147483 seconds.
        Long lon = new Long(utc);
        switch (dateModel.getTimeZone()) {
            case -39600:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT-11:00"));
                tvTimeZone.setText(R.string.date_middle_island);
                timezoneIndex = 0;
                break;

            case -36000:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT-10:00"));
                tvTimeZone.setText(R.string.date_hawaii);
                timezoneIndex = 1;
                break;

            case -32400:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT-09:00"));
                tvTimeZone.setText(R.string.date_alaska);
                timezoneIndex = 2;
                break;

            case -28800:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT-08:00"));
                tvTimeZone.setText(R.string.date_pacific_time);
                timezoneIndex = 3;
                break;

            case -25200:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT-07:00"));
                tvTimeZone.setText(R.string.date_mountain_time);
                timezoneIndex = 4;
                break;

            case -21600:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT-06:00"));
                tvTimeZone.setText(R.string.date_middle_part_time);
                timezoneIndex = 5;
                break;

            case -18000:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT-05:00"));
                tvTimeZone.setText(R.string.date_eastern_time);
                timezoneIndex = 6;
                break;

            case -14400:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT-04:00"));
                tvTimeZone.setText(R.string.date_ocean_time);
                timezoneIndex = 7;
                break;

            case -12600:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT-03:30"));
                tvTimeZone.setText(R.string.date_newfoundland);
                timezoneIndex = 8;
                break;

            case -10800:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT-03:00"));
                tvTimeZone.setText(R.string.date_brasilia);
                timezoneIndex = 9;
                break;

            case -7200:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT-02:00"));
                tvTimeZone.setText(R.string.date_center_ocean);
                timezoneIndex = 10;
                break;

            case -3600:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT-01:00"));
                tvTimeZone.setText(R.string.date_cape_verde_island);
                timezoneIndex = 11;
                break;

            case 0:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT"));
                tvTimeZone.setText(R.string.date_greenwich);
                timezoneIndex = 12;
                break;

            case 3600:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT+01:00"));
                tvTimeZone.setText(R.string.date_brussels);
                timezoneIndex = 13;
                break;

            case 7200:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT+02:00"));
                tvTimeZone.setText(R.string.date_athens);
                timezoneIndex = 14;
                break;

            case 10800:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT+03:00"));
                tvTimeZone.setText(R.string.date_nairobi);
                timezoneIndex = 15;
                break;

            case 12600:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT+03:30"));
                tvTimeZone.setText(R.string.date_teheran);
                timezoneIndex = 16;
                break;

            case 14400:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT+04:00"));
                tvTimeZone.setText(R.string.date_baku);
                timezoneIndex = 17;
                break;

            case 16200:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT+04:30"));
                tvTimeZone.setText(R.string.date_kebuer);
                timezoneIndex = 18;
                break;

            case 18000:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT+05:00"));
                tvTimeZone.setText(R.string.date_islamabad);
                timezoneIndex = 19;
                break;

            case 19800:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT+05:30"));
                tvTimeZone.setText(R.string.date_calcutta);
                timezoneIndex = 20;
                break;

            case 21600:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT+06:00"));
                tvTimeZone.setText(R.string.date_alamotu);
                timezoneIndex = 21;
                break;

            case 25200:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT+07:00"));
                tvTimeZone.setText(R.string.date_bangkok);
                timezoneIndex = 22;
                break;

            case 28800:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT+08:00"));
                tvTimeZone.setText(R.string.date_beijing);
                timezoneIndex = 23;
                break;

            case 32400:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT+09:00"));
                tvTimeZone.setText(R.string.date_seoul);
                timezoneIndex = 24;
                break;

            case 34200:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT+09:30"));
                tvTimeZone.setText(R.string.date_darwin);
                timezoneIndex = 25;
                break;

            case 36000:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT+10:00"));
                tvTimeZone.setText(R.string.date_guam);
                timezoneIndex = 26;
                break;

            case 39600:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT+11:00"));
                tvTimeZone.setText(R.string.date_suolumen);
                timezoneIndex = 27;
                break;

            case 43200:
                tvEquTime.setText(setDeviceTime(lon * 1000, "GMT+12:00"));
                tvTimeZone.setText(R.string.date_auckland);
                timezoneIndex = 28;
                break;

            default:
                break;
        }
    }
    /**
     * Formats an epoch-millisecond instant as calendar fields in the named GMT zone;
     * TimeZone.getTimeZone falls back to GMT for an ID it cannot parse.
     */
    private String setDeviceTime(long millisutc, String tz) {
        String imeiStr = tz;
        TimeZone timeZone;
        timeZone = TimeZone.getTimeZone(imeiStr);
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(millisutc);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to match the cases below.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        int weekNum = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        String strWeek = "";
        switch (weekNum) {
            case 1:
                strWeek = "Sun";
                break;
            case 2:
                strWeek = "Mon";
                break;
            case 3:
                strWeek = "Tues";
                break;
            case 4:
                strWeek = "Wed";
                break;
            case 5:
                strWeek = "Thur";
                break;
            case 6:
                strWeek = "Fri";
                break;
            case 7:
                strWeek = "Sat";
                break;
        }
        String strMonth = "";
        switch (month) {
            case 1:
                strMonth = "Jan";
                break;
            case 2:
                strMonth = "Feb";
                break;
            case 3:
                strMonth = "Mar";
                break;
            case 4:
                strMonth = "Apr";
                break;
            case 5:
                strMonth = "May";
                break;
            case 6:
                strMonth = "Jun";
                break;
            case 7:
                strMonth = "Jul";
                break;
            case 8:
                strMonth = "Aug";
                break;
            case 9:
                strMonth = "Sept";
                break;
            case 10:
                strMonth = "Oct";
                break;
            case 11:
                strMonth = "Nov";
                break;
            case 12:
                strMonth = "Dec";
                break;
        }
        String strHour;
        String strMinute;
        String strSecond;
        // Hours, minutes and seconds are padded to two digits, for example hour 7, minute 5 and
        // second 9 become 07:05:09, while the day of the month stays unpadded.
        if (hour < 10) {
            strHour = "0" + hour;
        } else {
            strHour = String.valueOf(hour);
        }
        if (minute < 10) {

            strMinute = "0" + minute;
        } else {
            strMinute = String.valueOf(minute);
        }
        if (second < 10) {

            strSecond = "0" + second;
        } else {
            strSecond = String.valueOf(second);
        }
        // The month name is joined to the year with no space between them, and the text ends in
        // the literal "  UTC" whatever zone was used.
        return strWeek + "," + day + " " + strMonth + year + " " + strHour + ":" + strMinute + ":" + strSecond + "  UTC";
    }

    @Override
    public void onGetParamsResult(long userId, long paramType, String param) {
        Log.e(TAG, "param" + param);
        hideLoading();
        // Only a get reply of type 8214 for this user is parsed and counts as success.
        // hideLoading above applies to any reply.
        if (paramType == 8214L && userId == this.userId) {
            isGetSuccess = true;
            try {
                dateModel = DateModel.jsonToModel(param);
                handler.sendEmptyMessage(1);
            } catch (JSONException e1) {
                e1.printStackTrace();
                showToast(getString(R.string.timezone_getparams_failed));
            }
        }
    }

    @Override
    public void onSetParamsResult(long userId, long paramType, int result) {
        hideLoading();
        if (paramType == 8213L && userId == this.userId) {
            Message msg = handler.obtainMessage(3, result, 1);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SystemValue.shix_devicetype == 1) {
            startDelaySleep(dnSHIXDevice);
        } else {
            startDelaySleep(userId);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        stopDelaySleep();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the branch used in onCreate has something to release: the pending timeout and the
        // data callback for SHIX devices, or the pending timeout and parameter callback for the
        // others.
        if (SystemValue.shix_devicetype == 1) {
            handler.removeCallbacksAndMessages(null);
            unregisterCallback(dnSHIXDevice.getDeviceId(), callback);
        } else {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            deviceSDK.setDeviceParamsCallback(null);
        }

    }
}
