/*
 * Lets the user read and change a device's voice language setting through DeviceSDK. onCreate
 * shows a loading indicator, registers this activity as the SDK's parameter callback, requests
 * parameter 10012 for userId and schedules a 5-second timeout message. The SDK callbacks pass
 * results to the handler, which updates the label, reports a missing reply, or reports the save
 * result and closes on success. The picker and the read result both write the shared language
 * field, which the save button sends as parameter 10011.
 */
package com.veldavio.microshare.module.device.view.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.veldavio.common.pickerview.OptionsPickerView;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.sdk.DeviceSDK;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceSettingActivity extends BaseActivity implements DeviceSDK.DeviceParamsCallback {

    private DeviceSDK deviceSDK;
    private OptionsPickerView pvOptions;
    private TextView   tvVoice;

    /**
     * Picker entries in display order; for deviceType 16 the mute entry comes first, so positions
     * differ between device types and the selection is matched by text rather than index.
     */
    private ArrayList<String> voiceTypeList;

    /**
     * Language code: 0 for the mute entry, 1 for the ch entry, 2 for the en entry; filled by the
     * read result or the picker and sent on save, staying 0 if neither happened.
     */
    private int    language;
    private long   userId;
    private int    deviceType;//设备类型
    /**
     * Set once a matching read result arrives, so the 5-second timeout message shows its failure
     * toast only when no reply came.
     */
    private boolean isGetSuccess=false;
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_voice);
        showLoading(getString(R.string.loading_tips));
        deviceSDK = DeviceSDK.getInstance();
        deviceSDK.setDeviceParamsCallback(this);
        // The request uses the userId field, which only initData assigns; the reply comes back
        // through onGetParamsResult.
        deviceSDK.getDeviceParam(userId, 10012);
        // Timeout: after 5 seconds the handler hides the loading indicator whether or not the read
        // has answered.
        handler.sendEmptyMessageDelayed(2, 5000);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Falls back to -1 when the intent has no userId extra.
        userId = getIntent().getLongExtra("userId", -1);
        deviceType = getIntent().getIntExtra("deviceType", 0);
        initDelaySleepHanlder(deviceType);
        if (voiceTypeList == null) {
            voiceTypeList = new ArrayList<>();
        }
        // Example: deviceType 16 gives [mute, ch, en], any other type gives [ch, en], so picking
        // index 0 yields language 0 for type 16 but 1 otherwise.
        if(deviceType == 16){
            voiceTypeList.add(getString(R.string.select_voice_language_mute));
        }
        voiceTypeList.add(getString(R.string.select_voice_language_ch));
        voiceTypeList.add(getString(R.string.select_voice_language_en));
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.setting_voice));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        showOperatorText(true);
        setOperatorText(getString(R.string.save));
        tvVoice = (TextView) findViewById(R.id.tvVoice);
        setOperatorOnClickListener(this);
        initOptionsPickerView();

    }


    private void initOptionsPickerView() {
        pvOptions = new OptionsPickerView(this);
        pvOptions.setCancelable(true);
        //设置选择器数据
        pvOptions.setPicker(voiceTypeList);
        pvOptions.setCancleText("");
        pvOptions.setTitle(getString(R.string.setting_voice));
        pvOptions.setTitleSize(18);
        pvOptions.setSumitTextSize(16);
        pvOptions.setTitleColor(R.color.z6);
        pvOptions.setSumitTextColor(R.color.green);
        pvOptions.setCyclic(false);

        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String selectStr = voiceTypeList.get(options1);
                // Any string that is neither the mute nor the ch text, in practice the en entry,
                // gives code 2.
                if (getString(R.string.select_voice_language_mute).equals(selectStr)) {
                    language = 0;
                } else if (getString(R.string.select_voice_language_ch).equals(selectStr)) {
                    language = 1;
                } else {
                    language = 2;
                }
                // Only the label and the language field change here; nothing is sent until the
                // save button is pressed.
                tvVoice.setText(selectStr);
                if (pvOptions.isShowing()) {
                    pvOptions.dismiss();
                }
            }
        });
    }


    @Override
    protected void initEvents() {
        findViewById(R.id.llVoice).setOnClickListener(this);
        setOperatorOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llVoice:
                pvOptions.show();
                break;
            case R.id.tvOperator:
                // Sends whatever language holds, including the default 0 if the read never
                // succeeded; the outcome arrives through onSetParamsResult.
                showLoading("");
                JSONObject obj = new JSONObject();
                try {
                    obj.put("language", language);
                    deviceSDK.setDeviceParam(userId, 10011, obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only a JSON build failure reaches this toast; a failed device write is
                    // reported later through message 3.
                    showToast(getResources().getString(R.string.tag_setting_failes));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onGetParamsResult(long userId, long paramType, String param) {
        Log.e("onGetParamsResult","param"+param);
        // The loading indicator is hidden for every callback, even one for another user or
        // parameter type that the filter below then ignores.
        hideLoading();
        if (paramType == 10012L && userId == this.userId) {
            isGetSuccess=true;
            try {
                JSONObject obj = new JSONObject(param);
                language = obj.getInt("language");
                // The label update is posted to the handler so it runs on the handler's thread;
                // arg1 carries the language code.
                Message msg = handler.obtainMessage(1, language, language);
                handler.sendMessage(msg);

            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getString(R.string.voice_getparams_failed));
            }
        }
    }

    @Override
    public void onSetParamsResult(long userId, long paramType, int result) {
        if (paramType == 10011L && userId == this.userId) {
            // arg1 carries the SDK result: 0 is treated as failure and any other value as success.
            Message msg = handler.obtainMessage(3, result, 1);
            handler.sendMessage(msg);
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to that
     * thread's looper and runs all view updates there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                // Codes outside 0 to 2 leave the label unchanged.
                if (msg.arg1 == 0) {
                    tvVoice.setText(getString(R.string.select_voice_language_mute));

                } else if (msg.arg1 == 1) {
                    tvVoice.setText(getString(R.string.select_voice_language_ch));

                } else if (msg.arg1 == 2) {
                    tvVoice.setText(getString(R.string.select_voice_language_en));

                }
            } else if (msg.what == 2) {
                hideLoading();
                if (!isGetSuccess){//请求失败才提示此错误
                    showToast(getString(R.string.voice_getparams_failed));
                }
            } else if (msg.what == 3) {
                hideLoading();
                // On success the activity closes; on failure it stays open so the user can retry.
                if (msg.arg1 == 0) {
                    showToast(getResources().getString(R.string.tag_setting_failes));
                } else {
                    showToast(getResources().getString(R.string.tag_setting_success));
                    finish();
                }
            }
        }
    };

    @Override
    protected void onResume() {

        super.onResume();
        startDelaySleep(userId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopDelaySleep();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages stops the 5-second timeout from running its toast after the
        // activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Clearing the callback stops the SDK from calling back into this destroyed activity.
        deviceSDK.setDeviceParamsCallback(null);
    }

}
