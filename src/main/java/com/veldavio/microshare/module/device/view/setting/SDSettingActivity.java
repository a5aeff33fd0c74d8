/*
 * Reads the camera's SD card state and recording options, shows them, and sends changed options or
 * a format command back. onCreate picks one of two transports from SystemValue.shix_devicetype.
 * Type 1 devices get CGI strings over the Velravik SDK's extended-data channel and answer through
 * callback. Other devices use DeviceSDK get and set parameter calls, answered through
 * DeviceParamsCallback. Replies from either path are turned into handler messages, so the model
 * and views are changed only in handleMessage. The field pending marks which write awaits an
 * answer and is cleared when its result is handled.
 */
package com.veldavio.microshare.module.device.view.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velravik.sdk.Velravik;
import com.velravik.sdk.device.callback.data.OnExtendDataCallback;
import com.velravik.sdk.device.constant.MsgType;
import com.velravik.sdk.device.service.BaseCmdResponse;
import com.velravik.sdk.device.service.request.SendExtendDataRequest;
import com.velravik.sdk.platform.entity.device.Device;
import com.elneren.tools.SystemValue;
import com.veldavio.common.widget.SwitchView;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.module.device.model.entity.SDCardModel;
import com.veldavio.microshare.sdk.DeviceSDK;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * <h1>SD卡设置</h1> Card state and size, recording options, format. AP devices: GetParam 8225 /
 * SetParam 8224 (options) and 8226 (format); platform devices: get_record.cgi, set_recordsch.cgi,
 * set_formatsd.cgi.
 */
public class SDSettingActivity extends BaseActivity implements DeviceSDK.DeviceParamsCallback {

    /**
     * Parameter type codes passed to DeviceSDK; SET_SD and FORMAT_SD also act as the pending
     * marker on both transports.
     */
    private static final int GET_SD = 8225;
    private static final int SET_SD = 8224;
    private static final int FORMAT_SD = 8226;

    /**
     * What codes for handler messages: a loaded state, the read timeout, and a write result.
     */
    private static final int MSG_SHOW = 1;
    private static final int MSG_TIMEOUT = 2;
    private static final int MSG_SET_RESULT = 3;

    private long userId;
    private int deviceType;
    /**
     * Non-null only for shix_devicetype 1; every transport choice below tests this field.
     */
    private Device dnSHIXDevice;
    /**
     * Null until the first read succeeds, and clicks are refused until then.
     */
    private SDCardModel sdCardModel;
    /** The command whose answer is awaited: SET_SD or FORMAT_SD; reads need no marker. */
    private int pending;

    private TextView tvSdStatus, tvSdTotal, tvSdFree;
    private SwitchView svRecordCover, svRecordAudio, svTimeSchedule;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // -1 when the extra is missing; DeviceSDK replies are matched against this id.
        userId = getIntent().getLongExtra("userId", -1);
        deviceType = getIntent().getIntExtra("deviceType", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_sd);
        if (SystemValue.shix_devicetype == 1) {
            // Takes the device at the globally selected position and registers for its
            // extended-data replies.
            dnSHIXDevice = SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice();
            Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().register(dnSHIXDevice.getDeviceId(), callback);
        } else {
            DeviceSDK.getInstance().setDeviceParamsCallback(this);
            initDelaySleepHanlder(deviceType);
        }
        // The read starts only after a reply listener is registered on either path, so its answer
        // has somewhere to go.
        readSd();
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.setting_sd));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        showOperatorText(true);
        setOperatorText(getString(R.string.save));

        tvSdStatus = (TextView) findViewById(R.id.tvSdStatus);
        tvSdTotal = (TextView) findViewById(R.id.tvSdTotal);
        tvSdFree = (TextView) findViewById(R.id.tvSdFree);
        svRecordCover = (SwitchView) findViewById(R.id.svRecordCover);
        svRecordAudio = (SwitchView) findViewById(R.id.svRecordAudio);
        svTimeSchedule = (SwitchView) findViewById(R.id.svTimeSchedule);
    }

    @Override
    protected void initEvents() {
        setOperatorOnClickListener(this);
        findViewById(R.id.tvFormat).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both save and format need a loaded model, so a failed or unfinished read blocks them.
        if (sdCardModel == null) {
            showToast(getString(R.string.sd_getparams_failed));
            return;
        }
        switch (v.getId()) {
            case R.id.tvOperator:
                // Switch states are copied into the model as 1 or 0 before serializing.
                sdCardModel.setRecordCover(svRecordCover.isOpened() ? 1 : 0);
                sdCardModel.setRecordAudio(svRecordAudio.isOpened() ? 1 : 0);
                sdCardModel.setTimeScheduleEnable(svTimeSchedule.isOpened() ? 1 : 0);
                try {
                    JSONObject obj = new JSONObject();
                    // The two transports use different key names for the same options; the cover
                    // flag is record_cover_enable on the extended-data path and record_cover on
                    // the DeviceSDK path.
                    boolean dn = dnSHIXDevice != null;
                    obj.put(dn ? "record_cover_enable" : "record_cover", sdCardModel.getRecordCover());
                    obj.put("record_audio", sdCardModel.getRecordAudio());
                    obj.put(dn ? "record_time_enable" : "time_schedule_enable", sdCardModel.getTimeScheduleEnable());
                    // The record stream has no control here; the value read from the device is
                    // sent back unchanged.
                    obj.put(dn ? "recordstream" : "record_stream", sdCardModel.getRecordStream());
                    // The CGI name is used only on the extended-data path; DeviceSDK gets the type
                    // code and the JSON.
                    send(SET_SD, "set_recordsch.cgi", obj.toString());
                } catch (JSONException e) {
                    showToast(getString(R.string.sd_setting_failed));
                }
                break;
            case R.id.tvFormat:
                // Formatting runs only after the user confirms the warning dialog.
                showMsgDialog(null, getString(R.string.sd_format_tips), null, null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send(FORMAT_SD, "set_formatsd.cgi", "{}");
                    }
                }, null);
                break;
        }
    }

    private void readSd() {
        showLoading(getString(R.string.loading_tips));
        // Clearing the old timer first gives a repeated read, such as the one after a format, a
        // fresh 5-second limit.
        handler.removeMessages(MSG_TIMEOUT);
        // If no state arrives within 5 seconds the loading view closes with a failure toast; a
        // state that arrives later still fills the screen.
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 5000);
        if (dnSHIXDevice != null) {
            sendCgi("get_record.cgi?user=admin&pwd=a123&");
        } else {
            DeviceSDK.getInstance().getDeviceParam(userId, GET_SD);
        }
    }

    private void send(int type, String cgi, String json) {
        // Set before sending so the reply, which comes through a callback, finds the marker in
        // place.
        pending = type;
        showLoading("");
        if (dnSHIXDevice != null) {
            // The request is the CGI name, the fixed login query, then the JSON text appended as
            // it is.
            sendCgi(cgi + "?user=admin&pwd=a123&" + json);
        } else {
            DeviceSDK.getInstance().setDeviceParam(userId, type, json);
        }
    }

    private void sendCgi(final String data) {
        SendExtendDataRequest request = new SendExtendDataRequest();
        // Sent on channel 1, with the string encoded in the platform default charset.
        request.setCh_no(1);
        request.setData(data.getBytes());
        Velravik.get().getDeviceSdk().command().sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request)
                .subscribe(new Subscriber<BaseCmdResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("SHIXSD", "sendExtendData " + e);
                        // A send error counts as a failed write only while a write is pending; a
                        // failed read is left to the timeout.
                        if (pending != 0) {
                            handler.obtainMessage(MSG_SET_RESULT, 0, 0).sendToTarget();
                        }
                    }

                    @Override
                    public void onNext(BaseCmdResponse response) {
                        // A successful send is only logged; the device's answer comes later
                        // through callback.
                        Log.i("SHIXSD", "send " + response.getCode() + " " + data);
                    }
                });
    }

    @Override
    public void onGetParamsResult(long userId, long nType, String param) {
        // Replies for another device id or another parameter type are ignored.
        if (userId != this.userId || nType != GET_SD) {
            return;
        }
        try {
            handler.obtainMessage(MSG_SHOW, SDCardModel.jsonToModel(param)).sendToTarget();
        } catch (JSONException e) {
            // An unreadable reply is only logged, leaving the read to time out.
            Log.e("SHIXSD", "sd params " + param, e);
        }
    }

    @Override
    public void onSetParamsResult(long userId, long nType, int result) {
        // Matching against pending drops answers that were not asked for; result goes through as
        // arg1, where 0 means failure.
        if (userId == this.userId && nType == pending) {
            handler.obtainMessage(MSG_SET_RESULT, result, 0).sendToTarget();
        }
    }

    /**
     * Device replies come on the SDK's thread: the SD state (it carries "sdtotal") or the answer to
     * the pending save/format.
     */
    final OnExtendDataCallback callback = new OnExtendDataCallback() {
        @Override
        public void onRecieve(String id, MsgType msgType, byte[] data) {
            // Decoded in the platform default charset.
            String text = new String(data);
            try {
                JSONObject dataJson = new JSONObject(text);
                // A reply carrying sdtotal is taken as the state even while a write is pending;
                // any other reply during a pending write is that write's answer.
                if (dataJson.has("sdtotal")) {
                    handler.obtainMessage(MSG_SHOW, SDCardModel.jsonToModelDN(text)).sendToTarget();
                } else if (pending != 0) {
                    // A device result of 0 means success and becomes arg1 1, matching the
                    // handler's rule that only arg1 0 is a failure; any other result becomes 0.
                    handler.obtainMessage(MSG_SET_RESULT, dataJson.getInt("result") == 0 ? 1 : 0, 0).sendToTarget();
                }
            } catch (JSONException e) {
                Log.e("SHIXSD", "reply " + text, e);
            }
        }
    };

    /**
     * Created with the activity on the main thread, so every message is handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW:
                    hideLoading();
                    // Cancels the read timeout so a state that arrived in time is not followed by
                    // a failure toast.
                    handler.removeMessages(MSG_TIMEOUT);
                    sdCardModel = (SDCardModel) msg.obj;
                    showSd();
                    break;
                case MSG_TIMEOUT:
                    hideLoading();
                    showToast(getString(R.string.sd_getparams_failed));
                    break;
                case MSG_SET_RESULT:
                    hideLoading();
                    // Cleared before acting so a later reply or error is not taken as the answer
                    // to the same write.
                    int done = pending;
                    pending = 0;
                    if (msg.arg1 == 0) {
                        showToast(getString(R.string.sd_setting_failed));
                    } else if (done == FORMAT_SD) {
                        showToast(getString(R.string.sd_format_success));
                        // After a successful format the state is read again to refresh the card
                        // sizes.
                        readSd();
                    } else {
                        showToast(getString(R.string.sd_setting_success));
                        // A successful save closes the screen.
                        finish();
                    }
                    break;
            }
        }
    };

    private void showSd() {
        // 0: no card, 1: card ready, anything else: the card cannot be used.
        int status = sdCardModel.getSdcardStatus();
        int statusResId = status == 0 ? R.string.sd_status_none : status == 1 ? R.string.sd_status_normal : R.string.sd_status_error;
        tvSdStatus.setText(statusResId);
        tvSdTotal.setText(sdCardModel.getSdcardTotalSize() + " MB");
        // A negative free size shows as "-": -1 shows "-", 2048 shows "2048 MB".
        tvSdFree.setText(sdCardModel.getSdcardFreeSize() < 0 ? "-" : sdCardModel.getSdcardFreeSize() + " MB");
        svRecordCover.setOpened(sdCardModel.getRecordCover() == 1);
        svRecordAudio.setOpened(sdCardModel.getRecordAudio() == 1);
        svTimeSchedule.setOpened(sdCardModel.getTimeScheduleEnable() == 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Delayed sleep is started only on the DeviceSDK path, though onPause stops it on both.
        if (dnSHIXDevice == null) {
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
        // Drops queued messages, including a pending timeout, so nothing touches the views after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        // Unregisters from whichever transport onCreate set up.
        if (dnSHIXDevice != null) {
            Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().unregister(dnSHIXDevice.getDeviceId(), callback);
        } else {
            DeviceSDK.getInstance().setDeviceParamsCallback(null);
        }
    }
}
