/*
 * Shows and edits one device's alarm settings. onCreate registers the activity as the params
 * callback of the shared DeviceSDK and requests param type 8216. onGetParamsResult parses the
 * matching reply into an AlarmModel and posts message 1, so setAlarmInfo fills the switches, rows
 * and labels. A message sent 5 seconds later hides the loading dialog and reports failure if no
 * matching reply came. Switch listeners and one shared options picker edit the model in place;
 * save sends it as JSON with type 8215, and onSetParamsResult relays the result to the handler,
 * which shows a toast and closes on success.
 */
package com.veldavio.microshare.module.device.view.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.common.pickerview.OptionsPickerView;
import com.veldavio.common.widget.SwitchView;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.module.device.model.entity.AlarmModel;
import com.veldavio.microshare.sdk.DeviceSDK;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 设置-报警
 */

public class AlarmSettingActivity extends BaseActivity implements DeviceSDK.DeviceParamsCallback {
    private SwitchView svMore;
    private SwitchView svInput;
    private SwitchView svVoice;
    private SwitchView svIo;
    private SwitchView svImage;
    private SwitchView svPir;
    private SwitchView svMall;
    private SwitchView svVideo;

    private LinearLayout llMore;
    private LinearLayout llLevel;
    private LinearLayout llVoice;
    private LinearLayout llOutputLevel;
    private LinearLayout llImage;

    private View viewAlarmEvent;

    private TextView tvLevel;
    private TextView tvMove;
    private TextView tvVoice;
    private TextView tvLinkage;
    private TextView tvOutputLevel;
    private TextView tvImageNum;

    /**
     * One picker instance serves all six rows; onClick swaps its title and list and sets
     * selectWhich before showing it.
     */
    private OptionsPickerView pvOptions;             //选择器

    /**
     * Filled in initData with "10" down to "1", so index i shows the number 10 - i; motion
     * sensitivity and image count both map back with that formula.
     */
    private ArrayList<String> numberTypeList;         //数字选择列表
    /**
     * Index 0 is high and index 1 is low, so the stored level is 1 - index (high 1, low 0),
     * matching setAlarmInfo where 0 shows low.
     */
    private ArrayList<String> levelTypeList;          //高低电平
    /**
     * Indexes 0 to 2 are high, middle and low, and index 3 is forbid; the picker stores index + 1
     * for the first three and 0 for forbid.
     */
    private ArrayList<String> voiceTypeList;          //声音灵敏度
    /**
     * Index 0 is "none" and indexes 1 to 16 show their own number, so the index itself is stored
     * as the preset.
     */
    private ArrayList<String> linkageTypeList;       //联动预置点

    private DeviceSDK deviceSDK;

    /**
     * Records which row opened the shared picker: 1 motion, 2 input level, 3 voice, 4 linkage, 5
     * output level, 6 image count; set in onClick and read in onOptionsSelect.
     */
    private int selectWhich;
    /**
     * Stays null until a matching reply parses; switch listeners and save check for null, and
     * every edit writes into this one object, which is what save serializes.
     */
    private AlarmModel alarmModel;

    /**
     * Taken from the intent extra "userId" and used both to address requests and to filter
     * callbacks coming from the shared SDK.
     */
    private long userId;
    private boolean isGetSuccess=false;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity, and SDK callbacks post here to touch views. Message 1 fills the views, 2 is
     * the load timeout, and 3 carries the save result in arg1.
     */
    private Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Posted by onGetParamsResult once alarmModel has been parsed, so it is non-null here.
            if(msg.what == 1){
                setAlarmInfo();
            }else if(msg.what == 2){
                hideLoading();
                if(!isGetSuccess) {
                    showToast(getString(R.string.alarm_getparams_failed));
                }
            } else if(msg.what==3){
                // arg1 is the SDK result code from onSetParamsResult; 0 counts as failure, and any
                // other value counts as success, which also closes the screen.
                if(msg.arg1==0){
                    showToast(getResources().getString(R.string.alarm_set_failed));
                } else {
                    showToast(getResources().getString(R.string.alarm_set_success));
                    finish();
                }
            }
        }
    };


    /**
     * Copies every field of alarmModel onto the views; each switch sets its own state and shows or
     * hides its detail row, so a value of 0 (off) also hides the row that opens the picker for
     * that setting.
     */
    private void setAlarmInfo(){
        if (alarmModel.getMotionArmedEnable() == 0) {
            llMore.setVisibility(View.GONE);
            svMore.setOpened(false);
        } else {
            llMore.setVisibility(View.VISIBLE);
            svMore.setOpened(true);
        }
        // Written as a raw number; a sensitivity of 10 shows "10", the same text the motion picker
        // shows at index 0.
        tvMove.setText(String.valueOf(alarmModel.getMotionSensitivity()));

        if (alarmModel.getInputArmedEnable() == 0) {
            llLevel.setVisibility(View.GONE);
            svInput.setOpened(false);
        } else {
            llLevel.setVisibility(View.VISIBLE);
            svInput.setOpened(true);
        }

        // Only 0 shows low and any other value shows high, the same split that the picker's 1 -
        // index produces.
        if (alarmModel.getIoInLevel() == 0) {
            tvLevel.setText(getResources().getString(R.string.select_level_low));
        } else {
            tvLevel.setText(getResources().getString(R.string.select_level_high));
        }

        if (alarmModel.getPirEnable() == 1)
            svPir.setOpened(true);
        else
            svPir.setOpened(false);

        // Audio is judged by its sensitivity, not an enable flag: 0 means off and shows forbid,
        // while 1 to 3 map to high, middle and low.
        if (alarmModel.getAudioSensitivity() == 0) {
            llVoice.setVisibility(View.GONE);
            tvVoice.setText(getResources().getString(R.string.select_voice_forbid));
            svVoice.setOpened(false);
        } else {
            svVoice.setOpened(true);
            llVoice.setVisibility(View.VISIBLE);
            // A value outside 1 to 3 leaves tvVoice with the text it already had.
            switch (alarmModel.getAudioSensitivity()) {
                case 1:
                    tvVoice.setText(getResources().getString(R.string.select_voice_high));
                    break;
                case 2:
                    tvVoice.setText(getResources().getString(R.string.select_voice_middle));
                    break;
                case 3:
                    tvVoice.setText(getResources().getString(R.string.select_voice_low));
                    break;
            }
        }

        if (alarmModel.getIoLinkageEnable() == 0) {
            llOutputLevel.setVisibility(View.GONE);
            svIo.setOpened(false);
        } else {
            svIo.setOpened(true);
            llOutputLevel.setVisibility(View.VISIBLE);
        }

        if (alarmModel.getIoOutLevel() == 0) {
            tvOutputLevel.setText(getResources().getString(R.string.select_level_low));
        } else {
            tvOutputLevel.setText(getResources().getString(R.string.select_level_high));
        }

        // 0 means no preset and shows the "none" label; any other number is shown as is.
        if (alarmModel.getAlarmPresetsit() == 0) {
            tvLinkage.setText(getResources().getString(R.string.select_linkage_none));
        } else {
            tvLinkage.setText(String.valueOf(alarmModel.getAlarmPresetsit()));
        }

        if (alarmModel.getMailEnable() == 0) {
            svMall.setOpened(false);
        } else {
            svMall.setOpened(true);
        }

        if (alarmModel.getAlarmVideoEnable() == 1) {
            svVideo.setOpened(true);
        } else {
            svVideo.setOpened(false);
        }

        // The image switch follows the upload count rather than an enable flag, so a count of 0
        // reads as off.
        if(alarmModel.getUploadImgNum() == 0){
            svImage.setOpened(false);
            llImage.setVisibility(View.GONE);
        }else{
            llImage.setVisibility(View.VISIBLE);
            svImage.setOpened(true);
        }

        // With a count of 0, tvImageNum keeps whatever text it already had.
        if(alarmModel.getUploadImgNum() > 0){
            tvImageNum.setText(String.valueOf(alarmModel.getUploadImgNum()));
        }

        //如果所有的事件都未开启，那么报警事件隐藏，直到有事件开启才显示，因为暂时支持4个事件
        if (alarmModel.getMotionArmedEnable() == 1 || alarmModel.getInputArmedEnable() == 1 || alarmModel.getAudioSensitivity() > 0 ||
                alarmModel.getPirEnable() == 1) {
            viewAlarmEvent.setVisibility(View.VISIBLE);
        } else {
            viewAlarmEvent.setVisibility(View.GONE);
        }
    }

    /**
     * No presenter is used; the activity calls DeviceSDK directly.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_alarm);

        showLoading(getString(R.string.loading_tips));

        // getInstance hands back a shared instance, so this screen registers itself as the one
        // params callback, and onDestroy removes it again.
        deviceSDK=DeviceSDK.getInstance();
        deviceSDK.setDeviceParamsCallback(this);
        // Requests param type 8216; onGetParamsResult accepts only replies with this type and this
        // userId.
        deviceSDK.getDeviceParam(userId,8216);
        // Timeout guard: if no reply arrives within 5 seconds, message 2 hides the loading dialog
        // and shows the failure toast.
        handler.sendEmptyMessageDelayed(2,5000);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // -1 is used when the extra is missing.
        userId=getIntent().getLongExtra("userId",-1);

        if(numberTypeList == null)
            numberTypeList = new ArrayList<>();
        // i running from 1 to 10 yields "10", "9", … "1", so list index 0 is "10" and index 9 is
        // "1".
        for (int i = 1; i <= 10; i++) {
            numberTypeList.add("" + (11 - i));
        }

        if(levelTypeList == null)
            levelTypeList = new ArrayList<>();
        levelTypeList.add(getString(R.string.select_level_high));
        levelTypeList.add(getString(R.string.select_level_low));

        if(voiceTypeList == null)
            voiceTypeList = new ArrayList<>();
        voiceTypeList.add(getString(R.string.select_voice_high));
        voiceTypeList.add(getString(R.string.select_voice_middle));
        voiceTypeList.add(getString(R.string.select_voice_low));
        voiceTypeList.add(getString(R.string.select_voice_forbid));

        if (linkageTypeList == null)
            linkageTypeList = new ArrayList<>();
        linkageTypeList.add(getString(R.string.select_linkage_none));
        // Adds "1" to "16" after "none", giving 17 entries whose index equals the preset number.
        for (int i = 1; i <= 16; i++) {
            linkageTypeList.add("" + i);
        }
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.setting_alarm));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        showOperatorText(true);
        setOperatorText(getString(R.string.save));
        // Sends clicks on the save text to onClick, where they are handled as the tvOperator case.
        setOperatorOnClickListener(this);

        tvLevel = (TextView) findViewById(R.id.tvLevel);
        tvMove = (TextView) findViewById(R.id.tvMore);
        tvVoice = (TextView) findViewById(R.id.tvVoice);
        tvLinkage = (TextView) findViewById(R.id.tvLinkage);
        tvOutputLevel = (TextView) findViewById(R.id.tvOutputLevel);
        tvImageNum = (TextView) findViewById(R.id.tvImageNum);

        // Sets defaults for the motion row; onClick resets the title and list before every show.
        initOptionsPickerView();
        llMore = (LinearLayout) findViewById(R.id.llMove);
        svMore = (SwitchView) findViewById(R.id.svMove);
        svMore.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // Before the parameters load, each toggle returns without updating the model or
                // the rows.
                if (alarmModel == null) return;
                view.setOpened(true);
                llMore.setVisibility(View.VISIBLE);
                alarmModel.setMotionArmedEnable(1);
                viewAlarmEvent.setVisibility(View.VISIBLE);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                if (alarmModel == null) return;
                view.setOpened(false);
                llMore.setVisibility(View.GONE);
                alarmModel.setMotionArmedEnable(0);
                // The alarm event section hides only when this was the last active event among
                // motion, input, audio and PIR; audio counts by its sensitivity, as in
                // setAlarmInfo.
                if (alarmModel.getInputArmedEnable() == 0 && alarmModel.getAudioSensitivity() == 0 && alarmModel.getPirEnable() == 0) {
                    viewAlarmEvent.setVisibility(View.GONE);
                }
            }
        });
        llLevel = (LinearLayout) findViewById(R.id.llLevel);
        svInput = (SwitchView) findViewById(R.id.svInput);
        viewAlarmEvent = (View) findViewById(R.id.llAlarmEvent);
        svInput.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                if (alarmModel == null) return;
                view.setOpened(true);
                llLevel.setVisibility(View.VISIBLE);
                alarmModel.setInputArmedEnable(1);
                viewAlarmEvent.setVisibility(View.VISIBLE);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                if (alarmModel == null) return;
                view.setOpened(false);
                llLevel.setVisibility(View.GONE);
                alarmModel.setInputArmedEnable(0);
                if (alarmModel.getMotionArmedEnable() == 0 && alarmModel.getAudioSensitivity() == 0 && alarmModel.getPirEnable() == 0) {
                    viewAlarmEvent.setVisibility(View.GONE);
                }
            }
        });
        llVoice = (LinearLayout) findViewById(R.id.llVoice);
        svVoice = (SwitchView) findViewById(R.id.svVoice);
        svVoice.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                if (alarmModel == null) return;
                view.setOpened(true);
                llVoice.setVisibility(View.VISIBLE);
                // Turning audio on sets only the enable flag; the sensitivity keeps its current
                // value until one is picked in the voice row, and setAlarmInfo reads the
                // sensitivity, not this flag.
                alarmModel.setAudioArmedEnable(1);
                viewAlarmEvent.setVisibility(View.VISIBLE);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                if (alarmModel == null) return;
                view.setOpened(false);
                llVoice.setVisibility(View.GONE);
                alarmModel.setAudioArmedEnable(0);
                // Clearing the sensitivity as well makes audio count as inactive for the event
                // section checks and for setAlarmInfo, which treats sensitivity 0 as off.
                alarmModel.setAudioSensitivity(0);
                if (alarmModel.getMotionArmedEnable() == 0 && alarmModel.getInputArmedEnable() == 0 && alarmModel.getPirEnable() == 0) {
                    viewAlarmEvent.setVisibility(View.GONE);
                }
            }
        });
        llOutputLevel = (LinearLayout) findViewById(R.id.llOutputLevel);
        svIo = (SwitchView) findViewById(R.id.svIO);
        svIo.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                if (alarmModel == null) return;
                view.setOpened(true);
                // IO linkage is not one of the alarm events, so it leaves the event section alone.
                alarmModel.setIoLinkageEnable(1);
                llOutputLevel.setVisibility(View.VISIBLE);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                if (alarmModel == null) return;
                view.setOpened(false);
                alarmModel.setIoLinkageEnable(0);
                llOutputLevel.setVisibility(View.GONE);
            }
        });

        llImage=(LinearLayout)findViewById(R.id.llImage);
        svImage=(SwitchView)findViewById(R.id.svImage);
        svImage.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                if (alarmModel == null) return;
                view.setOpened(true);
                alarmModel.setUploadImgEnable(1);
                llImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                if (alarmModel == null) return;
                view.setOpened(false);
                alarmModel.setUploadImgEnable(0);
                // Zeroing the count keeps setAlarmInfo consistent, because it decides this
                // switch's state from the count.
                alarmModel.setUploadImgNum(0);
                llImage.setVisibility(View.GONE);
            }
        });

        svPir = (SwitchView) findViewById(R.id.svPir);
        svPir.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                if (alarmModel == null) return;
                // PIR has no detail row; only its flag and the event section change.
                svPir.setOpened(true);
                alarmModel.setPirEnable(1);
                viewAlarmEvent.setVisibility(View.VISIBLE);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                if (alarmModel == null) return;
                svPir.setOpened(false);
                alarmModel.setPirEnable(0);
                if (alarmModel.getMotionArmedEnable() == 0 && alarmModel.getInputArmedEnable() == 0 && alarmModel.getAudioSensitivity() == 0) {
                    viewAlarmEvent.setVisibility(View.GONE);
                }
            }
        });

        // The mail and video switches only flip their flags; they have no rows and do not affect
        // the event section.
        svMall = (SwitchView) findViewById(R.id.svMall);
        svMall.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                if (alarmModel == null) return;
                svMall.setOpened(true);
                alarmModel.setMailEnable(1);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                if (alarmModel == null) return;
                svMall.setOpened(false);
                alarmModel.setMailEnable(0);
            }
        });

        svVideo = (SwitchView) findViewById(R.id.svVideo);
        svVideo.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                if (alarmModel == null) return;
                svVideo.setOpened(true);
                alarmModel.setAlarmVideoEnable(1);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                if (alarmModel == null) return;
                svVideo.setOpened(false);
                alarmModel.setAlarmVideoEnable(0);
            }
        });
    }

    private void initOptionsPickerView() {
        pvOptions = new OptionsPickerView(this);
        pvOptions.setCancelable(true);
        pvOptions.setPicker(numberTypeList);
        pvOptions.setCancleText("");
        pvOptions.setTitle(getString(R.string.alarm_move_value));
        pvOptions.setTitleSize(18);
        pvOptions.setSumitTextSize(16);
        pvOptions.setTitleColor(R.color.z6);
        pvOptions.setSumitTextColor(R.color.green);
        pvOptions.setCyclic(false);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 is an index into whichever list onClick set. For example, motion index
                // 2 shows "8" and stores 10 - 2 = 8.
                if (selectWhich == 1) {
                    String selectStr = numberTypeList.get(options1);
                    tvMove.setText(selectStr);
                    alarmModel.setMotionSensitivity(10 - options1);
                } else if (selectWhich == 2) {
                    String selectStr = levelTypeList.get(options1);
                    tvLevel.setText(selectStr);
                    // Index 0 (high) stores 1 and index 1 (low) stores 0.
                    alarmModel.setIoInLevel((1 - options1));
                } else if (selectWhich == 3) {
                    String selectStr = voiceTypeList.get(options1);
                    tvVoice.setText(selectStr);
                    // Forbid is index 3 and stores 0; index 0 (high) stores 1 and index 2 (low)
                    // stores 3, matching the cases in setAlarmInfo.
                    if (options1 == 3) {
                        alarmModel.setAudioSensitivity(0);
                    } else {
                        alarmModel.setAudioSensitivity(options1 + 1);
                    }
                } else if (selectWhich == 4) {
                    String selectStr = linkageTypeList.get(options1);
                    tvLinkage.setText(selectStr);
                    // Index 0 ("none") stores 0; index 5 shows "5" and stores 5.
                    alarmModel.setAlarmPresetsit(options1);
                } else if (selectWhich == 5) {
                    String selectStr = levelTypeList.get(options1);
                    tvOutputLevel.setText(selectStr);
                    alarmModel.setIoOutLevel(1 - options1);
                }else {
                    String selectStr = numberTypeList.get(options1);
                    tvImageNum.setText(selectStr);
                    alarmModel.setUploadImgNum(10 - options1);
                }
                // Closes the picker once the choice has been applied.
                if (pvOptions.isShowing()) {
                    pvOptions.dismiss();
                }
            }
        });
    }

    @Override
    protected void initEvents() {
        // The rows use the activity as their click listener; onClick tells them apart by view id.
        findViewById(R.id.llMove).setOnClickListener(this);
        findViewById(R.id.llLevel).setOnClickListener(this);
        findViewById(R.id.llVoice).setOnClickListener(this);
        findViewById(R.id.llLinkage).setOnClickListener(this);
        findViewById(R.id.llOutputLevel).setOnClickListener(this);
        findViewById(R.id.llImage).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.llMove:
                selectWhich = 1;
                pvOptions.setTitle(getString(R.string.alarm_move_value));
                pvOptions.setPicker(numberTypeList);
                pvOptions.show();
                break;
            case R.id.llLevel:
                selectWhich = 2;
                pvOptions.setTitle(getString(R.string.alarm_level));
                pvOptions.setPicker(levelTypeList);
                pvOptions.show();
                break;
            case R.id.llVoice:
                selectWhich = 3;
                pvOptions.setTitle(getString(R.string.alarm_voice_value));
                pvOptions.setPicker(voiceTypeList);
                pvOptions.show();
                break;
            // The save text; with no loaded parameters there is nothing to send, so it only
            // repeats the load failure toast.
            case R.id.tvOperator:
                if (alarmModel == null) {
                    showToast(getString(R.string.alarm_getparams_failed));
                    break;
                }
                // The loading dialog stays up until onSetParamsResult hides it.
                showLoading("");
                setAlarmParam();
                break;
            case R.id.llLinkage:
                selectWhich = 4;
                pvOptions.setTitle(getString(R.string.alarm_linkage));
                pvOptions.setPicker(linkageTypeList);
                pvOptions.show();
                break;
            case R.id.llOutputLevel:
                selectWhich = 5;
                pvOptions.setTitle(getString(R.string.alarm_output_level));
                pvOptions.setPicker(levelTypeList);
                pvOptions.show();
                break;
            case R.id.llImage:
                selectWhich = 6;
                pvOptions.setTitle(getString(R.string.alarm_image_num));
                pvOptions.setPicker(numberTypeList);
                pvOptions.show();
                break;
        }
    }

    /**
     * 设置报警参数
     */
    private void setAlarmParam() {
        try {
            // Serializes the edited model; the JSON goes out as param type 8215, the type
            // onSetParamsResult matches.
            String param = AlarmModel.toJson(alarmModel);
            Log.e("setAlarmParam", "param" + param);
            deviceSDK.setDeviceParam(userId, 8215, param);
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(getString(R.string.alarm_set_failed));
        }
    }

    @Override
    public void onGetParamsResult(long userId, long paramType, String param) {
        Log.e("onGetParamsResult","param"+param);
        hideLoading();
        if(paramType==8216&&userId==this.userId){ //报警参数
            // Set only for this device's alarm reply, which suppresses the timeout toast.
            isGetSuccess=true;
            try {
                // Parsing runs on the callback's thread; the view updates are handed to the
                // handler through message 1.
                alarmModel= AlarmModel.jsonToModel(param);
                handler.sendEmptyMessage(1);
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getString(R.string.alarm_getparams_failed));
            }
        }
    }

    @Override
    public void onSetParamsResult(long userId, long paramType, int result) {
        hideLoading();
        if (paramType == 8215 && userId == this.userId) {//报警参数
            // arg1 carries the result that the what-3 branch compares with 0; arg2 is 1 and is not
            // read.
            Message msg = handler.obtainMessage(3, result, 1);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages, including the 5-second timeout, so none of them runs after
        // destroy.
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        // Unregisters from the shared SDK so later replies are no longer delivered to this
        // destroyed activity.
        deviceSDK.setDeviceParamsCallback(null);
    }
}
