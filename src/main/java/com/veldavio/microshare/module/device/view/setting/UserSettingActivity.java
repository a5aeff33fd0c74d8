/*
 * Lets the user read and change a device's user name and password through the DeviceSDK. On
 * creation it requests parameter types 8195 and 8192. A parsed 8195 reply fills the fields through
 * Handler message 1, while message 2, after 5 s, reports failure if nothing was parsed. Saving
 * checks the password locally and sends "user3"/"pwd3" as type 8194, and the result is handled as
 * message 3 after a 3 s delay. On success, the new password is stored on the passed Device, on
 * matching entries in SystemValue.shixDevicesArray and in DeviceCacheUtil. A local broadcast then
 * announces the change and MainActivity is started.
 */
package com.veldavio.microshare.module.device.view.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.elneren.tools.CommonUtil;
import com.elneren.tools.SystemValue;
import com.veldavio.common.utils.PreferenceManager;
import com.veldavio.common.utils.StringUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.constant.ErrorCode;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.module.device.model.entity.Firmware;
import com.veldavio.microshare.module.device.presenter.DevicePresenter;
import com.veldavio.microshare.module.device.view.inter.IDeviceView;
import com.veldavio.microshare.sdk.DeviceSDK;
import com.veldavio.microshare.util.DeviceCacheUtil;
import com.veldavio.microshare.util.ValidateUtil;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingActivity extends BaseActivity<DevicePresenter> implements DeviceSDK.DeviceParamsCallback, IDeviceView {

    private long userId;
    private String accessToken;
    private EditText etUserName;
    private EditText etPwd;
    private ImageView ivShowPwd;

    private String userName;
    private String password;
    /**
     * Holds the parsed reply to param type 8193.
     */
    private JSONObject netobj;

    private DeviceSDK deviceSDK;
    private boolean isGetSuccess = false;

    private int count = 0;
    /**
     * Tracks whether the password field currently shows plain text. Each eye-icon click flips it.
     */
    private boolean isShowPwd = false;

    /**
     * Comes from the "device" intent extra. It supplies userId and the device type, and receives
     * the new password.
     */
    private Device device;
    /**
     * Index passed in by the caller and sent back unchanged in the password-changed broadcast.
     */
    private int position = 0;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                hideLoading();
                etUserName.setText("" + userName);
                etPwd.setText("" + password);
                // Moves the cursor to the end of the loaded password.
                Selection.setSelection(etPwd.getText(), etPwd.getText().toString().length());
            } else if (msg.what == 2) {
                hideLoading();
                if (!isGetSuccess) {
                    showToast(getString(R.string.user_getparams_failed));
                }
            } else if (msg.what == 3) {
                // Hidden in both branches, which ends the loading view started in setUserParam.
                hideLoading();
                if (msg.arg1 == 0) {
                    showToast(getResources().getString(R.string.user_set_failed));
                }
                else {
                    // Stores the trimmed text, which is the same value setUserParam sent as
                    // "pwd3".
                    device.setDeviceMgrUserPwd(etPwd.getText().toString().trim());
                    // Device ids are compared case-insensitively, and every matching entry gets
                    // the new password and flag 111, not just the first.
                    for (int j = 0; j < SystemValue.shixDevicesArray.size(); j++) {
                        if (device.getDeviceId().equalsIgnoreCase(SystemValue.shixDevicesArray.get(j).getDeviceId())) {
                            SystemValue.shixDevicesArray.get(j).setDeviceMgrUserPwd(device.getDeviceMgrUserPwd());
                            SystemValue.shixDevicesArray.get(j).setIsAddOrEditeOrUpdate(111);
                        }
                    }
                    device.setIsAddOrEditeOrUpdate(111);
                    DeviceCacheUtil.getInstance(UserSettingActivity.this).addOrUpdateDevice(device);
                    showToast(getString(R.string.change_password_success));
                    SystemValue.isInfoChange = true;
                    Intent intent = new Intent();
                    // Sent through LocalBroadcastManager, so only receivers in this app get the
                    // new password and position.
                    intent.setAction("device.pwd.changed.action");
                    intent.putExtra("password", etPwd.getText().toString().trim());
                    intent.putExtra("position", position);
                    LocalBroadcastManager.getInstance(UserSettingActivity.this).sendBroadcast(intent);
                    Intent mainIntent = new Intent(UserSettingActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                }
            }
        }
    };


    @Override
    protected DevicePresenter createPresenter() {
        return new DevicePresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_user);
        showLoading(getString(R.string.loading_tips));

        deviceSDK = DeviceSDK.getInstance();
        deviceSDK.setDeviceParamsCallback(this);
        deviceSDK.getDeviceParam(userId, 8195);//获取用户信息
        deviceSDK.getDeviceParam(userId, 8192);
        handler.sendEmptyMessageDelayed(2, 5000);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        accessToken = PreferenceManager.getInstance().getString("accessToken", "");
        // A "device" extra is required, because device.getUserId() is called on it without a
        // check.
        device = (Device) getIntent().getSerializableExtra("device");
        position = getIntent().getIntExtra("position", 0);
        userId = device.getUserId();
        CommonUtil.Log(1, "tlq device:"+device.getDeviceId()+"  curPosition="+position);
        initDelaySleepHanlder(device.getDeviceType());
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.setting_user));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        showOperatorText(true);
        setOperatorOnClickListener(this);
        setOperatorText(getString(R.string.save));

        etUserName = (EditText) findViewById(R.id.etUser);
        etPwd = (EditText) findViewById(R.id.etPwd);
        ivShowPwd = (ImageView) findViewById(R.id.ivShowPwd);
    }

    @Override
    protected void initEvents() {
        ivShowPwd.setOnClickListener(this);
        setOperatorOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvOperator:
                setUserParam();
                break;
            case R.id.ivShowPwd:
                // PasswordTransformationMethod masks the text, while
                // HideReturnsTransformationMethod shows it plainly. The icon is changed to match.
                if (isShowPwd) {
                    isShowPwd = false;
                    ivShowPwd.setImageResource(R.drawable.btn_eye);
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    isShowPwd = true;
                    ivShowPwd.setImageResource(R.drawable.btn_eye_selected);
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the display mode changes.
                Selection.setSelection(etPwd.getText(), etPwd.getText().toString().length());
                break;
        }
    }

    /**
     * Checks run in order: an empty password, then a password that ValidateUtil.isChar or
     * isNumeric reports true for, then any forbidden symbol. Only a password that passes all three
     * is sent. The user name is sent untrimmed, while the password is trimmed.
     */
    private void setUserParam() {
        userName = etUserName.getText().toString();
        password = etPwd.getText().toString().trim();
        if (StringUtil.isEmpty(password)) {
            showToast(getString(R.string.hint_pwd));
        }
        else if (ValidateUtil.isChar(password) || ValidateUtil.isNumeric(password)) {
            showToast(getString(R.string.weak_passowrd_tips));
        }
        else {
                // Matches a single ASCII or full-width punctuation character. For example,
                // "abc123!" is rejected because "!" matches, while "abc123" passes this check.
                String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                Pattern p = Pattern.compile(regEx);
                Matcher m1 = p.matcher(password);
                if (m1.find()) {
                    showToast(getResources().getString(R.string.user_pwd_no_show));
                }
                else {
                    showLoading("");
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("user3", userName);
                        obj.put("pwd3", password);
                        // The reply arrives in onSetParamsResult as type 8194.
                        deviceSDK.setDeviceParam(userId, 8194, obj.toString());
                    } catch (JSONException e) {
                        showToast(getResources().getString(R.string.user_set_failed));
                        e.printStackTrace();
                    }
                }
        }
    }

    @Override
    public void onGetParamsResult(long userId, long paramType, String param) {
        // Only a parsed 8195 reply marks the read as done, so the 5 s timeout will not show the
        // failure toast.
        if (paramType == 8195 && userId == this.userId) {
            try {
                JSONObject userList = new JSONObject(param);
                userName = userList.getString("user3");
                password = userList.getString("pwd3");
                isGetSuccess = true;
                handler.sendEmptyMessage(1);
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getString(R.string.user_getparams_failed));
            }
        } else if (paramType == 8193 && userId == this.userId) {
            try {
                netobj = new JSONObject(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSetParamsResult(long userId, long paramType, int result) {
        if (paramType == 8194 && userId == this.userId) {
            // arg1 carries the SDK result, so 0 leads to the failure toast. The 3 s delay keeps
            // the loading view up before the outcome is shown.
            Message msg = handler.obtainMessage(3, result, 0);
            handler.sendMessageDelayed(msg, 3000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending timeout and any delayed result message, then clears the callback
        // that was registered in onCreate.
        if(handler!=null) handler.removeCallbacksAndMessages(null);
        deviceSDK.setDeviceParamsCallback(null);
    }

    @Override
    public void loadDevices(List<Device> devices, boolean requestSuccess) {

    }

    @Override
    public void afterDeleteDevice(boolean isSuccess, String errorMsg) {

    }

    /**
     * Presenter callback that repeats the success steps of message 3 (toast, broadcast,
     * MainActivity) without updating the cached device. On failure, ErrorCode maps errorMsg to a
     * string resource.
     */
    @Override
    public void afterAddOrUpdateDevice(boolean isSuccess, String errorMsg) {
        Log.e("tlq","position="+(position)+" errorMsg="+errorMsg);
        if(!isSuccess){
            showToast(getString(ErrorCode.getErrorCodeRes(errorMsg)));
        }else{
            showToast(getString(R.string.change_password_success));
            Intent intent = new Intent();
            intent.setAction("device.pwd.changed.action");
            intent.putExtra("password",etPwd.getText().toString().trim());
            intent.putExtra("position",position);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);
        }
    }

    @Override
    public void afterGetDeviceQRCode(boolean isSuccess, String qrcodeUrl) {

    }

    @Override
    public void afterBindDevice(boolean isSuccess, String errorCode) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopDelaySleep in onPause, for the userId taken from the device.
        startDelaySleep(userId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopDelaySleep();
    }

    @Override
    public void afterGetNewFirmware(Map<String, List<Firmware>> firmwareMap) {

    }
}
