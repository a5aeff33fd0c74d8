/*
 * Shows a device's current Wi-Fi connection and a list of scanned access points, and lets the user
 * pick one and send its SSID, channel and password to the device. SystemValue.shix_devicetype
 * picks one of two transports: value 1 sends query strings as extend data and parses the JSON
 * replies in callback, while any other value uses DeviceSDK parameter types 8211, 8212 and 8210,
 * whose answers arrive through the DeviceParamsCallback methods. Both paths hand their results to
 * freshHandler as messages 0 to 3, which update the views. A list click fills selectedWifiModel
 * and the header views and opens the password dialog, and its Connect button calls setWifiParam.
 */
package com.veldavio.microshare.module.device.view.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velravik.sdk.Velravik;
import com.velravik.sdk.device.callback.data.OnExtendDataCallback;
import com.velravik.sdk.device.constant.MsgType;
import com.velravik.sdk.device.service.BaseCmdResponse;
import com.velravik.sdk.device.service.request.SendExtendDataRequest;
import com.velravik.sdk.platform.entity.device.Device;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.SystemValue;
import com.veldavio.common.adapter.CommonAdapter;
import com.veldavio.common.adapter.ViewHolder;
import com.veldavio.common.utils.JsonUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.model.entity.WifiModel;
import com.veldavio.microshare.sdk.DeviceSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class WifiSettingActivity extends BaseActivity implements DeviceSDK.DeviceParamsCallback{
    private static final String TAG = WifiSettingActivity.class.getSimpleName();
    private DeviceSDK deviceSDK;
    private ListView lvWifi;
    private int deviceType;
    private long userId;
    private CommonAdapter<WifiModel> adapterWifi;
    /**
     * Request text for the opening shix query, kept in a field so the onNext log can print its
     * length.
     */
    String testData;
    /**
     * On the shix path it is created once in onCreate and refilled in place by callback. On the
     * other path onGetParamsResult replaces it with a new parsed list. It is both the adapter's
     * data and the source for item clicks, so list positions match.
     */
    private List<WifiModel> listWifiModel;
    private TextView tvSsid, tvSecurity, tvChannel;
    /**
     * curWifiModel holds the connection the device reports. selectedWifiModel is the access point
     * to send, and is set by a list click.
     */
    private WifiModel curWifiModel, selectedWifiModel;
    private Dialog wifiPwdDialog;
    private EditText etPwd;
    private ImageView ivPwd;
    /**
     * Security codes as reported by the device. setWifiParam checks auth types against NO and
     * WEP.
     */
    private final int NO = 0, WEP=1, WPA_PSK_AES=2, WPA_PSK_TKIP=3, WPA2_PSK_AES=4, WPA2_PSK_TKIP=5;
    private boolean isShowPwd = false;
    /**
     * Set to true by setWifiParam only on the shix path, once the set request has been subscribed.
     * The Connect handler reads it to decide whether to go on to MainActivity.
     */
    private boolean wifiParamSent = false;
    /**
     * List position received from the caller, echoed in the wifi-changed broadcast. It stays -1 on
     * the shix path, which never reads the intent.
     */
    private int position = -1;
	    /**
	     * Device picked from SystemValue.mDNDeviceList at shix_position. Every shix send, register
	     * and unregister uses its id or command info.
	     */
	    private Device dnSHIXDevice;

    @Override
    protected BasePresenter createPresenter() {
        // No presenter: device calls are made straight from this activity.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_wifi);

            // Devices with shix_devicetype 1 talk through Velravik extend-data requests and replies
            // arrive in callback. All others go through DeviceSDK keyed by userId.
            if(SystemValue.shix_devicetype == 1){
                listWifiModel = new ArrayList<>();

	                // This must be set before registerCallback and the first send, because both
	                // read its device id or command info.
	                dnSHIXDevice = SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice();

		                registerCallback(dnSHIXDevice.getDeviceId(),callback); //注册回调 不注册 返回不了信息
                Log.d("SHIX", "SHIXWIFI registerCallback  ID:" + dnSHIXDevice.getDeviceId());

                 testData = "get_params.cgi?user=admin&pwd=a123";


                // Both models start empty on this path, so setWifiParam's null check on
                // selectedWifiModel passes here even before any list click. On the other path
                // selectedWifiModel stays null until a click.
                curWifiModel = new WifiModel();
                selectedWifiModel = new WifiModel();
                SendExtendDataRequest req = new SendExtendDataRequest();
                req.setCh_no(1);//通道号固定填1
                req.setData(testData.getBytes());
                // onNext only logs the send code. The parameters come back through callback as
                // JSON with cmd 0x6002, which then leads to message 0.
                Velravik.get().getDeviceSdk().command()
                        .sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), req)
                        .subscribe(new Subscriber<BaseCmdResponse>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.i("SHIX sendExtendData", "SHIX " + e);
                                unregisterCallback(dnSHIXDevice.getDeviceId(), callback);
                                hideLoading();
                                showToast(getResources().getString(R.string.n_get_timeout) + " " + e.getMessage());
                            }

                            @Override
                            public void onNext(BaseCmdResponse response) {
                                Log.i("SHIX", "SHIXWIFI SHIX send " + response.getCode() + " Len:" + testData.length() + "  Send:"+testData);
                             }
                        });
                // Passes 22 where the other path passes the deviceType taken from the intent.
                initDelaySleepHanlder(22);
                freshHandler.sendEmptyMessageDelayed(3, 5000);
            }else{
                //初始化sdk操作的类
                deviceSDK = DeviceSDK.getInstance();
                //设置获取参数的结果回调
                deviceSDK.setDeviceParamsCallback(this);
                //从上一个页面获取userId,获取userId对应的设备的参数，并刷新页面
                userId = getIntent().getLongExtra("userId", -1);
                // Both extras default to -1 when the caller omits them. deviceType goes only to
                // initDelaySleepHanlder.
                deviceType = getIntent().getIntExtra("deviceType",-1);
                position = getIntent().getIntExtra("position", -1);
                initDelaySleepHanlder(deviceType);

                deviceSDK.getDeviceParam(userId, 8211);//当前连接wifi的连接情况
                deviceSDK.getDeviceParam(userId, 8212);//获取所有可以连接的wifi列表
                //5s后如果依然没有获取到，隐藏loading
                freshHandler.sendEmptyMessageDelayed(3, 5000);
            }

        // Dereferences lvWifi, so the views must already be bound.
        initAdapter();
        // Loading is hidden by handler messages 0, 1 or 3, or by the shix onError above. On both
        // paths message 3 is sent after 5 s as a fallback.
        showLoading(getString(R.string.loading_tips));
    }


    /**
     * Keyed by device id. It is paired with unregisterCallback in the onError paths and in
     * onDestroy, after which callback gets no more replies.
     */
    private void registerCallback(String deviceID, OnExtendDataCallback callback) {
        Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().register(deviceID, callback);
    }

    private void unregisterCallback(String deviceID, OnExtendDataCallback callback) {
        Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().unregister(deviceID, callback);
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.setting_wifi));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        showOperatorImage(true);
        setOperatorImage(R.drawable.icon_equ_refresh);
        // A tap on the refresh image reaches onClick as R.id.ivOperator and requests a fresh scan.
        setOperatorImageOnClickListener(this);

        initWifiPwdDialog();

        lvWifi = (ListView) findViewById(R.id.lvWifi);
        tvSsid = (TextView) findViewById(R.id.tvSsid);
        tvSecurity = (TextView) findViewById(R.id.tvSecurity);
        tvChannel = (TextView) findViewById(R.id.tvChannel);
    }

    /**
     * Built once and reused. Cancel, Connect and the eye icon all route to this activity's
     * onClick, and etPwd keeps its text between showings.
     */
    private void initWifiPwdDialog(){
        wifiPwdDialog = new Dialog(this, R.style.customDialog);
        wifiPwdDialog.setContentView(R.layout.dialog_wifi_pwd);
        wifiPwdDialog.findViewById(R.id.tvCancel).setOnClickListener(this);
        wifiPwdDialog.findViewById(R.id.tvConnect).setOnClickListener(this);

        etPwd = (EditText) wifiPwdDialog.findViewById(R.id.etPwd);
        ivPwd = (ImageView) wifiPwdDialog.findViewById(R.id.ivPwd);
        ivPwd.setOnClickListener(this);
    }

    @Override
    protected void initEvents() {

    }

    private void initAdapter() {
        // Starts with an empty list; message 1 later supplies listWifiModel.
        adapterWifi = new CommonAdapter<WifiModel>(this, new ArrayList<WifiModel>(), R.layout.lv_item_wifi) {
            @Override
            public void convert(ViewHolder holder, WifiModel wifiModel) {
                holder.setText(R.id.tvName, wifiModel.getSsid());

                String safeName = getSecurityType(wifiModel.getSecurity());
                holder.setText(R.id.tvSecurity, safeName);

                ImageView ivLevel = (ImageView) holder.getView(R.id.ivLevel);
                // dbm0 arrives as a string. Text that does not parse leaves 0, which falls in the
                // lowest band.
                int wifiLevel = 0;
                try {
                    wifiLevel = Integer.parseInt(wifiModel.getDbm0());
                } catch (Exception e) {

                }

                // Three bands over the parsed value: "20" or "-60" goes to n_wifi_sige_3, "50" to
                // n_wifi_sige_2, and "80" to n_wifi_sige_1.
                if (wifiLevel <= 33) {
                    ivLevel.setBackgroundResource(R.drawable.n_wifi_sige_3);
                } else if (wifiLevel <= 66) {
                    ivLevel.setBackgroundResource(R.drawable.n_wifi_sige_2);
                } else {
                    ivLevel.setBackgroundResource(R.drawable.n_wifi_sige_1);
                }
            }
        };
        lvWifi.setAdapter(adapterWifi);
        lvWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is valid because the adapter shows this same list object.
                WifiModel wifiModel = listWifiModel.get(position);
                // Copies the scanned security code into authType, which setWifiParam uses to
                // decide where the password goes.
                wifiModel.setAuthType(wifiModel.getSecurity());

                if (!TextUtils.isEmpty(wifiModel.getSsid())) {
                    tvSsid.setText(wifiModel.getSsid());
                } else {
                    tvSsid.setText(getResources().getString(R.string.wifi_no_safe));
                }
                // The channel shown here is the text setWifiParam later parses and sends, so a
                // click decides the channel as well as the SSID.
                tvChannel.setText("" + wifiModel.getChannel());
                String safeName = getSecurityType(wifiModel.getAuthType());
                tvSecurity.setText(safeName);

                selectedWifiModel = wifiModel;
                wifiPwdDialog.show();
            }
        });
    }

    /**
     * Maps the device codes 0 to 5 to display text. Any other code, such as 7, gives an empty
     * string, so the security label shows blank.
     */
    private String getSecurityType(int security) {
        String safeName;
        switch (security) {
            case NO:
                safeName = getResources().getString(R.string.wifi_no_safe);
                break;
            case WEP:
                safeName = "WEP";
                break;
            case WPA_PSK_AES:
                safeName = "WPA_PSK(AES)";
                break;
            case WPA_PSK_TKIP:
                safeName = "WPA_PSK(TKIP)";
                break;
            case WPA2_PSK_AES:
                safeName = "WPA2_PSK(AES)";
                break;
            case WPA2_PSK_TKIP:
                safeName = "WPA2_PSK(TKIP)";
                break;
            default:
                safeName = "";
                break;
        }
        return safeName;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Rescan. A shix scan reply comes back as cmd 0x6008 in callback. A DeviceSDK reply
            // comes back as type 8212 in onGetParamsResult. Both end in message 1, which hides the
            // loading again.
            case R.id.ivOperator:
                showLoading(getString(R.string.loading_tips));

                if(SystemValue.shix_devicetype == 1){
                    SendExtendDataRequest req = new SendExtendDataRequest();
                    req.setCh_no(1);//通道号固定填1

                    // On failure loading is hidden right away. On success it waits for the scan
                    // reply to arrive as message 1.
                    String scanCmd = "get_wifi_scan_result.cgi?user=admin&pwd=a123";
                    req.setData(scanCmd.getBytes());
                    Velravik.get().getDeviceSdk().command()
                            .sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), req)
                            .subscribe(new Subscriber<BaseCmdResponse>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.i("SHIX sendExtendData", "SHIXWIFI " + e);
                                    hideLoading();
                                }

                                @Override
                                public void onNext(BaseCmdResponse response) {
                                    Log.i("SHIX", "SHIXWIFI send " + response.getCode() + " Len:" + scanCmd.length() + "  Send:"+scanCmd);
                                }
                            });
                }else{
                    deviceSDK.getDeviceParam(userId, 8212);
                }
                break;
            case R.id.tvConnect:
                if(SystemValue.shix_devicetype == 1){
                    // The dialog is closed before validation, so a rejected password shows its
                    // toast with the dialog already gone.
                    if (wifiPwdDialog != null && wifiPwdDialog.isShowing()) {
                        wifiPwdDialog.dismiss();
                    }
                    // setWifiParam resets wifiParamSent first, so any early return in it, such as
                    // an empty channel, a password over 32 bytes or a missing password, stops
                    // here.
                    setWifiParam();
                    if (!wifiParamSent) {
                        return;
                    }

                    if (selectedWifiModel.getAuthType() != 0) {
                        String password = etPwd.getText().toString();
                        if (TextUtils.isEmpty(password) || password.length() < 1) {
                            showToast(getResources().getString(R.string.wifi_set_pwd_no_empty));
                            return;
                        }
                    }
                    // On the shix path MainActivity opens as soon as the request is sent, without
                    // waiting for a device reply, and no wifi-changed broadcast is sent.
                    Intent intent = new Intent(WifiSettingActivity.this, MainActivity.class);
                    startActivity(intent);
                }else{
                    // The broadcast and MainActivity follow from onSetParamsResult on success.
                    setWifiParam();
                }

                break;
            case R.id.tvCancel:
                wifiPwdDialog.dismiss();
                break;
            case R.id.ivPwd:
                // Toggles between masked and plain text, and swaps the eye icon to match
                // isShowPwd.
                if (isShowPwd) {
                    isShowPwd = false;
                    ivPwd.setImageResource(R.drawable.btn_eye);
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    isShowPwd = true;
                    ivPwd.setImageResource(R.drawable.btn_eye_selected);
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Moves the cursor back to the end of the password after the transformation method
                // changes.
                Selection.setSelection(etPwd.getText(), etPwd.getText().toString().length());
                break;
        }
    }

    /**
     * Checks run in this order: a selection exists, the channel text is not empty, the encoded
     * password fits in 32 bytes, and secured networks have a password. Then it fills the key
     * fields, shows loading and sends the model through the active path.
     */
    private void setWifiParam() {
        wifiParamSent = false;
        if (selectedWifiModel == null) {
            showToast(getResources().getString(R.string.wifi_set_no_change));
            return;
        }

        // Comes from tvChannel, last filled by message 0 with the current connection or by a list
        // click.
        String chanal = tvChannel.getText().toString();
        if (TextUtils.isEmpty(chanal)) {
            showToast(getResources().getString(R.string.wifi_set_channel_show));
            return;
        }

        String password = etPwd.getText().toString();
        try {
            // The byte limit below is checked on the URL-encoded form. "pa ss" becomes "pa+ss", 5
            // bytes, but each "é" becomes "%C3%A9", 6 bytes, so 6 such characters already exceed
            // 32.
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        if (password.getBytes().length > 32) {
            showToast(R.string.wifi_set_pwd_show);
        } else {
            // Open networks (code 0) get both key fields cleared and skip the password check.
            if (selectedWifiModel.getAuthType() == NO) {
                selectedWifiModel.setWpaPsk("");
                selectedWifiModel.setKey1("");
            } else {
                if (TextUtils.isEmpty(password) || password.length() < 1) {
                    showToast(getResources().getString(R.string.wifi_set_pwd_no_empty));
                    return;
                }
                // WEP (code 1) takes the password in key1, and codes 2 to 5 take it in wpaPsk. The
                // other field keeps whatever it held before.
                if (selectedWifiModel.getAuthType() == WEP) {
                    selectedWifiModel.setKey1(password);
                } else {
                    selectedWifiModel.setWpaPsk(password);
                }
            }
            // On the DeviceSDK path onSetParamsResult hides this loading.
            showLoading("");
            selectedWifiModel.setChannel(Integer.parseInt(tvChannel.getText().toString().trim()));
            try {
                // On the shix path the JSON text is appended after "&" in the query exactly as
                // toJson returns it.
                String obj = selectedWifiModel.toJson(selectedWifiModel);
                if(SystemValue.shix_devicetype == 1){
                    SendExtendDataRequest req = new SendExtendDataRequest();
                    req.setCh_no(1);//通道号固定填1
                    String dataSend = "set_wifi.cgi?user=admin&pwd=a123&" + obj.toString() ;
                    req.setData(dataSend.getBytes());
                    Velravik.get().getDeviceSdk().command()
                            .sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), req)
                            .subscribe(new Subscriber<BaseCmdResponse>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.i("SHIX sendExtendData", "SHIXWIFI " + e);
                                }

                                @Override
                                public void onNext(BaseCmdResponse response) {
                                    Log.i("SHIX", "SHIXWIFI send " + response.getCode() + " Len:" + dataSend.length());

                                }
                            });

                    // Set right after subscribing, whatever the send later reports, because the
                    // Connect handler reads it straight away.
                    wifiParamSent = true;
                 }else{
                    // Parameter type 8210. The outcome arrives in onSetParamsResult.
                    deviceSDK.setDeviceParam(userId, 8210, obj);
                }


            } catch (Exception e) {
                hideLoading();
                showToast(getResources().getString(R.string.wifi_set_failed));
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores results for any userId other than this screen's, and any type other than 8211 or
     * 8212.
     */
    @Override
    public void onGetParamsResult(long userId, long paramType, String param) {
        if (paramType == 8212L && userId == this.userId) {
            //获得WIFI list,刷新adapter
            listWifiModel = JsonUtil.json2list(param, WifiModel.class);
            // Sorts only when there are two or more entries, in the order WifiModel's own
            // comparison defines.
            if (listWifiModel != null && listWifiModel.size() > 1) {
                Collections.sort(listWifiModel);
            }

            // Views are touched only in freshHandler, which was created with this activity and so
            // runs its messages on the main thread.
            freshHandler.sendEmptyMessage(1);

        } else if (paramType == 8211L && userId == this.userId) {
            //获取当前连接wifi的信息，刷新wifi界面
            try {
                // Reads the keys ssid, channel, mode and authtype. If any is missing a
                // JSONException is thrown and only logged, so no message 0 is sent and loading
                // waits for message 3.
                JSONObject object = new JSONObject(param);
                if (curWifiModel == null) {
                    curWifiModel = new WifiModel();
                }
                curWifiModel.setSsid(object.get("ssid").toString());
                curWifiModel.setChannel(object.getInt("channel"));
                curWifiModel.setMode(object.getInt("mode"));
                curWifiModel.setSecurity(object.getInt("authtype"));

                freshHandler.sendEmptyMessage(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSetParamsResult(long userId, long paramType, int result) {
        /*发送修改Wifi的返回结果 result : 0.修改失败  1.修改成功
        交给freshHandler提示修改成功或者失败
         */
        hideLoading();
        // Message 2 carries result in arg1; arg2 is set to 1 but the handler never reads it.
        if (userId == this.userId && paramType == 8210L) {
            Message ms = freshHandler.obtainMessage(2, result, 1);
            freshHandler.sendMessage(ms);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each path keeps the device awake by its own handle: the Velravik device or the userId.
        if(SystemValue.shix_devicetype == 1){
            startDelaySleep(dnSHIXDevice);
        }else{
            startDelaySleep(userId);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the keep-awake started in onResume, so it lasts only while the screen is in front.
        stopDelaySleep();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both paths clear pending messages, including the delayed message 3. The shix path also
        // drops its extend callback, and the other path detaches from DeviceSDK so no result
        // reaches a destroyed activity.
        if(SystemValue.shix_devicetype == 1) {
            freshHandler.removeCallbacksAndMessages(null);
            unregisterCallback(dnSHIXDevice.getDeviceId(), callback);
        }else{
            if(freshHandler != null){
                freshHandler.removeCallbacksAndMessages(null);
            }
            deviceSDK.setDeviceParamsCallback(null);
        }
    }

    /**
     * One listener serves every shix reply. It decodes the bytes with the platform's default
     * charset, parses them as JSON and branches on cmd, but only when result is 0.
     */
    final OnExtendDataCallback callback = new com.velravik.sdk.device.callback.data.OnExtendDataCallback() {
        @Override
        public void onRecieve(String s, MsgType msgType, byte[] bytes) {
            Log.i("SHIX", "SHIXWIFI recive id:" + s + "\n" + " type:" + msgType + "\n" + "Len:" + bytes.length + "\n" + new String(bytes));
            String da = new String(bytes);
            try {
                JSONObject testobj = new JSONObject(da);

                Log.d("SHIX", "SHIXWIFI cmd:" + testobj.getInt("cmd"));
                // Replies with a non-zero result are dropped silently; on opening, the delayed
                // message 3 hides loading for them.
                if (testobj.getInt("result") == 0) {
                    // 0x6002 is the reply to the opening parameter query. Its keys carry a wifi_
                    // prefix, unlike the DeviceSDK path.
                    if (testobj.getInt("cmd") == 0x6002){
                        if (curWifiModel == null) {
                            curWifiModel = new WifiModel();
                        }
                        curWifiModel.setSsid(testobj.get("wifi_ssid").toString());
                        curWifiModel.setChannel(testobj.getInt("wifi_channel"));
                        curWifiModel.setMode(testobj.getInt("wifi_mode"));
                        curWifiModel.setSecurity(testobj.getInt("wifi_authtype"));

                        // On this path message 0 also sends the scan request, so the access point
                        // list always follows the current-connection reply.
                        freshHandler.sendEmptyMessage(0);
                    }else if (testobj.getInt("cmd") == 0x6008) {
                        //wifi扫描列表
                        int ap_number = testobj.getInt("ap_number");
                        Log.d("SHIX", "SHIXWIFI ap_number:" + ap_number);
                        // Clears the list in place, so repeated scans replace the old entries
                        // instead of adding to them.
                        listWifiModel.clear();
                        for (int i = 0; i < ap_number; i++) {
                            String key1 = "ap_ssid[" + i + "]";
                            String key3 = "ap_security[" + i + "]";
                            String key4 = "ap_dbm0[" + i + "]";
                            String key5 = "ap_dbm1[" + i + "]";
                            String key6 = "ap_mode[" + i + "]";
                            String key7 = "ap_channel[" + i + "]";
                            CommonUtil.Log(1, "key1:" + key1+"  key3:"+key3);

                            WifiModel wifiModel = new WifiModel();
                            // A missing indexed key throws JSONException, which ends the loop with
                            // the list partly filled and sends no message 1.
                            wifiModel.setSsid(testobj.get(key1).toString()) ;
                            wifiModel.setSecurity(testobj.getInt(key3));
                            wifiModel.setDbm0(testobj.get(key4).toString());
                            wifiModel.setDbm1(testobj.get(key5).toString());
                            wifiModel.setMode(testobj.getInt(key6));
                            wifiModel.setChannel(testobj.getInt(key7));

                            // Entries with an empty SSID are skipped, so the list can be shorter
                            // than ap_number.
                            if(wifiModel.getSsid()!=null&&wifiModel.getSsid().length()>0){
                                listWifiModel.add(wifiModel);
                                CommonUtil.Log(1, "SHIXWIFI listWifiModel.add  size:" + listWifiModel.size());
                            }
                        }
                        if (listWifiModel != null && listWifiModel.size() > 1) {
                            Collections.sort(listWifiModel);
                        }

                        freshHandler.sendEmptyMessage(1);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    };

    /**
     * Message 0 shows the current connection, 1 loads the list into the adapter, 2 reports the
     * DeviceSDK set result and 3 is the 5-second fallback that only hides loading.
     */
    private Handler freshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                hideLoading();
                // Fills the same three views a list click fills, so the channel shown here is what
                // setWifiParam sends if no item is picked.
                tvChannel.setText(""+curWifiModel.getChannel());
                if (!TextUtils.isEmpty(curWifiModel.getSsid())) {
                    tvSsid.setText(curWifiModel.getSsid());
                } else {
                    tvSsid.setText(getResources().getString(R.string.wifi_no_safe));
                }
                tvSecurity.setText(""+getSecurityType(curWifiModel.getSecurity()));
                if (SystemValue.shix_devicetype == 1) {
                    SendExtendDataRequest req = new SendExtendDataRequest();
                    req.setCh_no(1);//通道号固定填1

                    String scanCmd = "get_wifi_scan_result.cgi?user=admin&pwd=a123";
                    req.setData(scanCmd.getBytes());
                    Velravik.get().getDeviceSdk().command()
                            .sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), req)
                            .subscribe(new Subscriber<BaseCmdResponse>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.i("SHIX sendExtendData", "SHIXWIFI " + e);
                                    // A failed scan send unregisters callback, so later shix
                                    // replies on this screen are no longer dispatched to it.
                                    unregisterCallback(dnSHIXDevice.getDeviceId(), callback);
                                }

                                @Override
                                public void onNext(BaseCmdResponse response) {
                                    Log.i("SHIX", "SHIXWIFI send " + response.getCode() + " Len:" + scanCmd.length() + "  Send:"+scanCmd);
                                }
                            });
                }

            } else if (msg.what == 1) {
                hideLoading();
                CommonUtil.Log(1, "listWifiModel:" + listWifiModel.size());
                CommonUtil.Log(1, "listWifiModel:" + listWifiModel.size());
                // Passes the current listWifiModel object, which keeps adapter positions matched
                // with onItemClick.
                adapterWifi.setData(listWifiModel);
                adapterWifi.notifyDataSetChanged();

            } else if (msg.what == 2) {
                // arg1 holds the device result: 1 means success and 0 failure, and any other value
                // shows nothing.
                if (msg.arg1 == 1) {
                    //设备wifi修改成功
                    showToast(getResources().getString(R.string.wifi_set_success));
                    wifiPwdDialog.dismiss();
                    //通知外层做一些变化
                    Intent intent1 = new Intent("device.wifi.changed.action");
                    intent1.putExtra("position", position);
                    LocalBroadcastManager.getInstance(WifiSettingActivity.this).sendBroadcast(intent1);

                    Intent intent = new Intent(WifiSettingActivity.this, MainActivity.class);
                    startActivity(intent);
                } else if (msg.arg1 == 0) {
                    //设备wifi修改失败
                    showToast(getResources().getString(R.string.wifi_set_failed));
                }
            } else if (msg.what == 3) {
                // Fallback only. If a real reply arrived first, hideLoading simply runs a second
                // time.
                hideLoading();
            }
        }
    };
}
