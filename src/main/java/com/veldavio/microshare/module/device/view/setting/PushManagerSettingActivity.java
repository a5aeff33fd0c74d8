/*
 * Shows the push-notification accounts of the selected device and lets the user turn pushes on or
 * off for each one. For device type 1, onCreate registers an extend-data callback and then sends a
 * query. The device's JSON reply arrives in that callback, which writes the account/switch field
 * pairs and posts message 1 to the handler, and the handler then redraws the rows through
 * setPushInfo. Flipping any switch calls setPushParam, which sends a set command built from those
 * same fields. onDestroy unregisters the callback and drops any pending handler messages.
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
import com.veldavio.common.widget.SwitchView;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.sdk.DeviceSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class PushManagerSettingActivity extends BaseActivity implements DeviceSDK.DeviceParamsCallback {
    private static final String TAG = "PushManagerSettingActivity";

    /**
     * Set only when the device type is 1, and stays null otherwise; setPushParam and onDestroy
     * both depend on it.
     */
    private Device dnSHIXDevice;
    private LinearLayout ll_push1;
    private LinearLayout ll_push2;
    private LinearLayout ll_push3;
    private LinearLayout ll_push4;
    private TextView tv_push1;
    private TextView tv_push2;
    private TextView tv_push3;
    private TextView tv_push4;
    private SwitchView sv_push1;
    private SwitchView sv_push2;
    private SwitchView sv_push3;
    private SwitchView sv_push4;
    private SwitchView sv_push0;

	/**
	 * Returning null means no presenter is attached; all device traffic goes straight through the
	 * SDK in this class.
	 */
	@Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * Created with no Looper argument, so it runs on the thread that builds the activity, which is
     * the main thread. Message 1 redraws the rows from the stored fields, and message 2 is the
     * delayed fallback that hides the loading overlay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                setPushInfo();
            }else if (msg.what == 2) {
                hideLoading();
            }
        }
    };
    /**
     * Reply index i fills pair i+1. An empty account means "no account in this slot", a switch
     * value of 0 means off, and any other value shows as on.
     */
    private String account1 = "";
    private int push_switch1 = 0;
    private String account2 = "";
    private int push_switch2 = 0;
    private String account3 = "";
    private int push_switch3 = 0;
    private String account4 = "";
    private int push_switch4 = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_push_manager);


        // The loading overlay is hidden by a send error or by a device reply whose "result" is 0.
        // On device type 1, message 2 also hides it after 5 s if no such reply came.
        showLoading(getString(R.string.loading_tips));
        if(SystemValue.shix_devicetype==1) {
            dnSHIXDevice = SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice();
            // Registering before sending means the query's reply cannot arrive before a listener
            // exists.
            registerCallback(dnSHIXDevice.getDeviceId(), callback);
            Log.d("SHIX", "SHIXPUSHM registerCallback  ID:" + dnSHIXDevice.getDeviceId());

            SendExtendDataRequest request = new SendExtendDataRequest();
            // The query goes out on channel 1 as the raw bytes of a CGI-style string, with no JSON
            // body.
            request.setCh_no(1);
            request.setData("get_push_param.cgi?user=admin&pwd=a123&".getBytes());
            Velravik.get().getDeviceSdk().command().sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request)
                    .subscribe(new Subscriber<BaseCmdResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            CommonUtil.Log(1, "SHIXPUSHM sendExtendData" + e.getMessage());
                            hideLoading();
                            showToast(getResources().getString(R.string.n_get_timeout) + " " + e.getMessage());
                        }

                        @Override
                        public void onNext(BaseCmdResponse response) {
                            // onNext only logs the send status code; the settings themselves come
                            // back later through the registered callback.
                            Log.i("SHIX", "SHIXPUSHM send " + response.getCode() + " Len:" + "get_push_param.cgi?user=admin&pwd=a123&".length() + "  Send:" + "get_push_param.cgi?user=admin&pwd=a123&");
                        }
                    });
            handler.sendEmptyMessageDelayed(2, 5000);

        }
    }

    /**
     * Relies on the views looked up in initViews. The visible rows always form a prefix: row k is
     * shown only if accounts 1 through k are all non-empty. For example, account1 "a", account2 ""
     * and account3 "c" shows row 1 only, and rows 2 to 4 are hidden even though account3 is set.
     */
    private void setPushInfo() {
        if (account1!=null&&account1.length()>=1) {
            if (account2!=null&&account2.length()>=1 ) {
                if (account3!=null&&account3.length()>=1) {
                    if (account4!=null&&account4.length()>=1) {
                        ll_push1.setVisibility(View.VISIBLE);
                        tv_push1.setText(account1);
                        if (push_switch1==0) {
                            sv_push1.setOpened(false);
                        }else {
                            sv_push1.setOpened(true);
                        }
                        ll_push2.setVisibility(View.VISIBLE);
                        tv_push2.setText(account2);
                        if (push_switch2==0) {
                            sv_push2.setOpened(false);
                        }else {
                            sv_push2.setOpened(true);
                        }
                        ll_push3.setVisibility(View.VISIBLE);
                        tv_push3.setText(account3);
                        if (push_switch3==0) {
                            sv_push3.setOpened(false);
                        }else {
                            sv_push3.setOpened(true);
                        }
                        ll_push4.setVisibility(View.VISIBLE);
                        tv_push4.setText(account4);
                        if (push_switch4==0) {
                            sv_push4.setOpened(false);
                        }else {
                            sv_push4.setOpened(true);
                        }
                    }else {
                        ll_push1.setVisibility(View.VISIBLE);
                        tv_push1.setText(account1);
                        if (push_switch1==0) {
                            sv_push1.setOpened(false);
                        }else {
                            sv_push1.setOpened(true);
                        }
                        ll_push2.setVisibility(View.VISIBLE);
                        tv_push2.setText(account2);
                        if (push_switch2==0) {
                            sv_push2.setOpened(false);
                        }else {
                            sv_push2.setOpened(true);
                        }
                        ll_push3.setVisibility(View.VISIBLE);
                        tv_push3.setText(account3);
                        if (push_switch3==0) {
                            sv_push3.setOpened(false);
                        }else {
                            sv_push3.setOpened(true);
                        }
                        ll_push4.setVisibility(View.GONE);
                    }
                }else {
                    ll_push1.setVisibility(View.VISIBLE);
                    tv_push1.setText(account1);
                    if (push_switch1==0) {
                        sv_push1.setOpened(false);
                    }else {
                        sv_push1.setOpened(true);
                    }
                    ll_push2.setVisibility(View.VISIBLE);
                    tv_push2.setText(account2);
                    if (push_switch2==0) {
                        sv_push2.setOpened(false);
                    }else {
                        sv_push2.setOpened(true);
                    }
                    ll_push3.setVisibility(View.GONE);
                    ll_push4.setVisibility(View.GONE);
                }
            }else {
                ll_push1.setVisibility(View.VISIBLE);
                tv_push1.setText(account1);
                if (push_switch1==0) {
                    sv_push1.setOpened(false);
                }else {
                    sv_push1.setOpened(true);
                }
                ll_push2.setVisibility(View.GONE);
                ll_push3.setVisibility(View.GONE);
                ll_push4.setVisibility(View.GONE);
            }
        }else {
            ll_push1.setVisibility(View.GONE);
            ll_push2.setVisibility(View.GONE);
            ll_push3.setVisibility(View.GONE);
            ll_push4.setVisibility(View.GONE);
        }
        // The master switch is on if any of the four stored values equals exactly 1, including
        // values for hidden rows. The row switches, by contrast, treat any non-zero value as on,
        // so a value of 2 turns its row switch on but does not by itself turn on the master.
        if (push_switch1==1) {
            sv_push0.setOpened(true);
        }else if (push_switch2==1) {
            sv_push0.setOpened(true);
        }else if (push_switch3==1) {
            sv_push0.setOpened(true);
        }else if (push_switch4==1) {
            sv_push0.setOpened(true);
        }else {
            sv_push0.setOpened(false);
        }
    }

    /**
     * Registration is keyed by device id, and unregisterCallback must be given the same id and
     * callback instance to remove it.
     */
    private void registerCallback(String dnId, OnExtendDataCallback callback) {
        Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().register(dnId, callback);
    }

    private void unregisterCallback(String dnId, OnExtendDataCallback callback) {
        Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().unregister(dnId, callback);
    }

    /**
     * Only hideLoading goes through runOnUiThread. The field writes happen on the delivering
     * thread, and the redraw is handed to the handler through message 1.
     */
    final OnExtendDataCallback callback = new OnExtendDataCallback(){

        @Override
        public void onRecieve(String devId, MsgType cmd, byte[] seria) {
            Log.i("SHIX","SHIXPUSHM recive id:"+devId+"\n type:"+cmd+"\nLen:"+seria.length+"\n"+new String(seria));
            String da=new String(seria);
            try {
                JSONObject dataJson = new JSONObject(da);
                // A reply with no integer "result" throws JSONException and is dropped by the
                // catch below. A non-zero result is ignored, so the overlay stays until message 2
                // arrives.
                int result = dataJson.getInt("result");
                if (result==0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                    // Replies whose raw text is shorter than 18 characters only hide the overlay
                    // and are never checked for "cmd".
                    if (da.length()>=18) {
                        int cmd_get = dataJson.getInt("cmd");
				        Log.d("SHIX","SHIXPUSHM cmd:"+cmd_get);
                        // Only this cmd value updates the stored pairs. Any other successful
                        // reply, such as the one answering a set command, leaves them unchanged.
                        if (cmd_get==24865) {
                            int ap_number = dataJson.getInt("push_user_number");
                            // If the count is below 4, the higher pairs keep their earlier values
                            // (initially "" and 0). Indices above 3 match no case and are skipped.
                            // A missing key throws partway through, leaving the earlier indices
                            // already written and no redraw posted.
                            for (int i=0;i<ap_number;i++) {
                                String key1= "account["+i+"]";
                                String key2= "push_switch["+i+"]";
                                // Using toString lets a non-string JSON value still fill the
                                // account text.
                                String ssid_s = dataJson.get(key1).toString();
                                int psk_s = dataJson.getInt(key2);
                                switch (i) {
                                    case 0:
                                        account1 = ssid_s.toString();
                                        push_switch1=psk_s;
                                        break;
                                    case 1:
                                        account2 = ssid_s.toString();
                                        push_switch2=psk_s;
                                        break;
                                    case 2:
                                        account3 = ssid_s.toString();
                                        push_switch3=psk_s;
                                        break;
                                    case 3:
                                        account4 = ssid_s.toString();
                                        push_switch4=psk_s;
                                        break;
                                }
                            }
                            // Posted only after the whole loop succeeds, so the rows are redrawn
                            // once from a full set of values.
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
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.push_manager));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        // The save text is set and wired to this listener but stays hidden.
        showOperatorText(false);
        setOperatorText(getString(R.string.save));
        setOperatorOnClickListener(this);

        ll_push1 = (LinearLayout) findViewById(R.id.ll_push1);
        ll_push2 = (LinearLayout) findViewById(R.id.ll_push2);
        ll_push3 = (LinearLayout) findViewById(R.id.ll_push3);
        ll_push4 = (LinearLayout) findViewById(R.id.ll_push4);
        tv_push1 = (TextView)findViewById(R.id.tv_push1);
        tv_push2 = (TextView)findViewById(R.id.tv_push2);
        tv_push3 = (TextView)findViewById(R.id.tv_push3);
        tv_push4 = (TextView)findViewById(R.id.tv_push4);
        sv_push1 = (SwitchView)findViewById(R.id.sv_push1);
        // Each row switch sets its own visual state first and then sends the change at once, with
        // no save step. The displayed state is not rolled back if the send fails.
        sv_push1.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                sv_push1.setOpened(true);
                setPushParam(1,true,false);
            }
            @Override
            public void toggleToOff(SwitchView view) {
                sv_push1.setOpened(false);
                setPushParam(1,false,false);
            }
        });
        sv_push2 = (SwitchView)findViewById(R.id.sv_push2);
        sv_push2.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                sv_push2.setOpened(true);
                setPushParam(2,true,false);
            }
            @Override
            public void toggleToOff(SwitchView view) {
                sv_push2.setOpened(false);
                setPushParam(2,false,false);
            }
        });
        sv_push3 = (SwitchView)findViewById(R.id.sv_push3);
        sv_push3.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                sv_push3.setOpened(true);
                setPushParam(3,true,false);
            }
            @Override
            public void toggleToOff(SwitchView view) {
                sv_push3.setOpened(false);
                setPushParam(3,false,false);
            }
        });
        sv_push4 = (SwitchView)findViewById(R.id.sv_push4);
        sv_push4.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                sv_push4.setOpened(true);
                setPushParam(4,true,false);
            }
            @Override
            public void toggleToOff(SwitchView view) {
                sv_push4.setOpened(false);
                setPushParam(4,false,false);
            }
        });
        sv_push0 = (SwitchView)findViewById(R.id.sv_push0);
        // The master switch reuses slot 4, so its command carries account4, along with
        // push_switch_all set to 1.
        sv_push0.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                sv_push0.setOpened(true);
                setPushParam(4,true,true);
            }
            @Override
            public void toggleToOff(SwitchView view) {
                sv_push0.setOpened(false);
                setPushParam(4,false,true);
            }
        });
    }

    @Override
    protected void initEvents() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the operator text only shows an empty loading overlay; nothing is sent from
            // here.
            case R.id.tvOperator:
                showLoading("");
                break;
        }
    }

    /**
     * Requires dnSHIXDevice to have been set, which onCreate does only for device type 1. The who
     * value picks an account field, and a value outside 1 to 4 leaves "account" out. For example,
     * who=2, isOpen=true, isAll=false builds cmd 24869, account2, push_switch 1 and
     * push_switch_all 0. The key order is whatever the HashMap gives.
     */
    private void setPushParam(int who, boolean isOpen, boolean isAll) {
        Map<String, Object> sparams = new HashMap<String, Object>();
        sparams.put("cmd", 24869);

        if (who==1) {
            sparams.put("account", account1);
        }else if (who==2) {
            sparams.put("account", account2);
        }else if (who==3) {
            sparams.put("account", account3);
        }else if (who==4) {
            sparams.put("account", account4);
        }
        if (isOpen) {
            sparams.put("push_switch", 1);
        }else {
            sparams.put("push_switch", 0);
        }
        if (isAll) {
            sparams.put("push_switch_all", 1);
        }else {
            sparams.put("push_switch_all", 0);
        }
        JSONObject jsonObject = new JSONObject(sparams);
        // The JSON text is appended directly after the query string prefix, with no separator or
        // encoding.
        final String dataSend = "push_user_switch.cgi?user=admin&pwd=a123&" + jsonObject.toString();
        SendExtendDataRequest request = new SendExtendDataRequest();
        request.setCh_no(1);
        request.setData(dataSend.getBytes());
        // Any reply to this command comes back through the registered callback, where a result of
        // 0 hides the overlay.
        Velravik.get().getDeviceSdk().command().sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request)
                .subscribe(new Subscriber<BaseCmdResponse>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        Log.i("SHIX sendExtendData", "SHIX " + e);
                        // Failures only surface as a toast showing the exception message, with an
                        // empty prefix.
                        showToast("" + e.getMessage());
                    }
                    @Override
                    public void onNext(BaseCmdResponse response) {
                        Log.i("SHIX", "SHIXPUSHM send " + response.getCode()  + " Len:" + dataSend.length()  + "  Send:" + dataSend);
                    }
                });
    }

    /**
     * Both interface methods are left empty; this screen receives device data only through the
     * extend-data callback.
     */
    @Override
    public void onGetParamsResult(long userId, long paramsType, String jsonParams) {

    }

    @Override
    public void onSetParamsResult(long userId, long paramsType, int code) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the device is only set, and the callback only registered, for device type 1
        if (dnSHIXDevice != null) {
            unregisterCallback(dnSHIXDevice.getDeviceId(), callback);
            // Clears the delayed message 2, so it cannot fire after the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
}
