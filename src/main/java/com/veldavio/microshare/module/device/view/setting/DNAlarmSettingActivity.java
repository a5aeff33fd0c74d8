/*
 * Shows and edits a camera's alarm settings: timer, motion and PIR alarms, their record flags, one
 * switch for each weekday, and two sensitivity levels. SystemValue.shix_devicetype picks one of
 * two transports. When it is 1, a text command goes over the Velravik SDK extend-data channel and
 * the JSON reply arrives in callback. Otherwise DeviceSDK.getDeviceParam is called and the JSON
 * arrives in onGetParamsResult. Both readers fill the same alarm_* fields and post message 1 to
 * handler, which redraws the views through setAlarmInfo. Switch listeners and pickers then change
 * those fields, and the save action calls setAlarmParam, which rebuilds the JSON, sends it back
 * over the same transport and finishes the activity.
 */
package com.veldavio.microshare.module.device.view.setting;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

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
import com.veldavio.microshare.sdk.DeviceSDK;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Implements DeviceParamsCallback for the non-SHIX transport. onCreate registers the activity as
 * the DeviceSDK callback and onDestroy clears it, so results that arrive after the screen closes
 * are not delivered here.
 */
public class DNAlarmSettingActivity extends BaseActivity implements  DeviceSDK.DeviceParamsCallback{
    private final static String TAG = "DNAlarmSettingActivity";

    /**
     * Read from the "userId" intent extra in initData, with -1 when the extra is missing. Passed
     * to DeviceSDK to address the device on the non-SHIX path.
     */
    private long userId;
    /**
     * Both deviceType and apdeviceType read the same "deviceType" extra. Only apdeviceType is
     * checked, where the value 8 hides or skips the PIR rows.
     */
    private int deviceType;
    private DeviceSDK deviceSDK;
    private OptionsPickerView pvOptions;
    private TextView tvPir;
    private TextView tvMo;
    /**
     * Filled in initData with high, middle and low in that order. The picker index maps to a level
     * as 2 - index, so this order must stay in step with setAlarmInfo.
     */
    private ArrayList<String> sensitivityList;

    private LinearLayout llalarm_timer_enable,llalarm_motion_enable,llalarm_pir_enable, llalarm_timer_week,llalarm_timer_record
            ,llalarm_motion_record,llalarm_pir_record,llalarm_timer_other,llalarm_pir_other,llalarm_motion_other,llPir,llMo;
    private SwitchView svalarm_timer_enable,svalarm_motion_enable,svalarm_pir_enable,svalarm_week0,svalarm_week1,svalarm_week2,svalarm_week3,svalarm_week4,svalarm_week5,svalarm_week6
        ,svalarm_timer_record,svalarm_motion_record,svalarm_pir_record;
    private Button btn_start,btn_end,btn_start_time,btn_end_time;

    /**
     * Flags for the alarm and record switches. setAlarmInfo treats 0 as off and any other value as
     * on, while the switch listeners write exactly 0 or 1.
     */
    int alarm_motion_enable;
    int alarm_pir_enable;
    int alarm_timer_enable;
    int alarm_timer_record;
    int alarm_motion_record;
    int alarm_pir_record;
    /**
     * Each weekday has a 0/1 on-off flag and a matching _utc seconds value. Index 0 is Sunday
     * through 6 for Saturday, following the case order in getDataWeek. When the settings are read,
     * a day counts as on only if its _utc value is greater than 0.
     */
    private int alarm_timer_week0;
    private long alarm_timer_week0_utc;
    private int alarm_timer_week1;
    private long alarm_timer_week1_utc;
    private int alarm_timer_week2;
    private long alarm_timer_week2_utc;
    private int alarm_timer_week3;
    private long alarm_timer_week3_utc;
    private int alarm_timer_week4;
    private long alarm_timer_week4_utc;
    private int alarm_timer_week5;
    private long alarm_timer_week5_utc;
    private int alarm_timer_week6;
    private long alarm_timer_week6_utc;
    /**
     * Sensitivity levels: 0 shows as low, 1 as middle and 2 as high in setAlarmInfo. The picker
     * writes them as 2 - index.
     */
    private int alarm_pir_level;
    private int alarm_motion_level;

    /**
     * Seconds since the epoch, cast to int. The start and end date and time dialogs in onClick set
     * them.
     */
    int alarm_timer_start_timer;
    int alarm_timer_end_timer;

    /**
     * Each calendar collects both a date pick and a time pick. Calendar.set(y, m, d) leaves hour
     * and minute alone and the time picker leaves the date alone, so the two dialogs can be used
     * in either order.
     */
    private Calendar calendarStart = Calendar.getInstance();
    private Calendar calendarend = Calendar.getInstance();

    /**
     * Tells the shared options picker which level to write: true writes alarm_pir_level, false
     * writes alarm_motion_level. onClick sets it just before the picker is shown.
     */
    private boolean isSelectPir = false;

    /**
     * The year, month, day, hour and minute defaults below are replaced in onCreate from
     * calendarNow before any dialog uses them. Those values then seed the date and time pickers.
     */
    Calendar calendarNow = Calendar.getInstance();
    int yearNow = 2018;
    int monthNow = 6;
    int dayNow = 1;
    int hourNow = 1;
    int minuteNow=1;

    /**
     * The creation time in whole seconds, cast to int. It is only written to the save log.
     */
    int nowLongTime = 0;

    private Spinner spinner_start;
    private Spinner spinner_end;
    private List<String> list;
    private List<String> list1 = null;

    /**
     * Raw results from the date and time dialogs. The months here are 0-based, as DatePickerDialog
     * delivers them.
     */
    private int StartY;
    private int StartM;
    private int StartD;
    private int EndY;
    private int EndM;
    private int EndD;
    private int StartTH;
    private int StartTM;
    private int EndTH;
    private int EndTM;

    private int apdeviceType;
    int product_type;
    int product_mode;

    /**
     * The Handler is created while the activity is constructed, so its messages run on that
     * thread. Message 1 means new settings were parsed: hide the spinner and redraw. Message 2 is
     * the 5-second timeout from onCreate and only hides the spinner.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                hideLoading();
                setAlarmInfo();
            } else if (msg.what == 2) {
                hideLoading();
            }
        }
    };

    /**
     * Set only when shix_devicetype is 1. onDestroy reads it only in that same branch.
     */
    private Device dnSHIXDevice ;
    /**
     * Reset in onCreate and set to true by each date and time dialog.
     */
    boolean ischangeData;

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; all device traffic is handled in this activity.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_alarm_dn);

        // The loading spinner stays up until a reply is parsed. On either path the delayed
        // message 2 also clears it. On the SHIX path a reply with result 0 in callback also clears
        // it.
        showLoading(getString(R.string.loading_tips));
        ischangeData = false;


        // Calendar.MONTH is 0-based, which is the form DatePickerDialog expects as its initial
        // month.
        yearNow = calendarNow.get(Calendar.YEAR);
        monthNow = calendarNow.get(Calendar.MONTH);
        dayNow = calendarNow.get(Calendar.DATE);
        hourNow = calendarNow.get(Calendar.HOUR_OF_DAY);
        minuteNow = calendarNow.get(Calendar.MINUTE);

        // Converts milliseconds to seconds before the int cast. The int value stays positive until
        // early 2038.
        nowLongTime = (int) (calendarNow.getTimeInMillis()/1000);



        // A query string in the device's CGI-style command format. setAlarmParam uses the same
        // prefix form for the set command.
        final String getsend="get_alarm_v1.cgi?user=admin&pwd=a123&";
        if (SystemValue.shix_devicetype == 1) {
            // Picks the device the user selected earlier, using SystemValue.shix_position as an
            // index into mDNDeviceList.
            dnSHIXDevice = SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice();
            // The reply listener is registered before the request is sent, so a fast reply already
            // has a receiver. onDestroy removes the same instance.
            registerCallback(dnSHIXDevice.getDeviceId(), callback);

            Log.d("SHIX","SHIX registerCallback  ID:"+dnSHIXDevice.getDeviceId());

            // Channel 1 carries the command text as raw bytes, using the platform's default
            // charset.
            final SendExtendDataRequest request = new SendExtendDataRequest();
            request.setCh_no(1);
            request.setData(getsend.getBytes());
            // This subscriber only logs the send status. The settings themselves come back
            // asynchronously through callback, not through onNext.
            Velravik.get().getDeviceSdk()
                    .command()
                    .sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request)
                    .subscribe(new Subscriber<BaseCmdResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                            Log.i("SHIX sendExtendData","SHIX "+e);
                        }

                        @Override
                        public void onNext(BaseCmdResponse response) {

                            Log.i("SHIX","SHIX send " + response.getCode() +" Len:"+ getsend.length()+"  Send:"+ getsend);
                        }
                    });
            // A timeout: if no usable reply arrives within 5 seconds, message 2 hides the spinner.
            handler.sendEmptyMessageDelayed(2, 5000);
            // Product type and mode, looked up by device id, decide which rows are shown. The
            // switch below uses them.
            product_type= CommonUtil.GetProductType(this, dnSHIXDevice.getDeviceId());

            product_mode= CommonUtil.GetProductMode(this, dnSHIXDevice.getDeviceId());

            CommonUtil.Log(1,"SHIXMODE product_type:"+product_type+"  product_mode:"+product_mode);
            // Type 0 hides the PIR row and its two divider views. Type 5 reveals the leave-message
            // row. Type 8 shows the PIR row only when the mode is 6 and hides it otherwise. All
            // other types keep the layout's defaults.
            switch (product_type) {
                case 0:
                    llalarm_pir_enable.setVisibility(View.GONE);
                    findViewById(R.id.viewPIR1).setVisibility(View.GONE);
                    findViewById(R.id.viewPIR2).setVisibility(View.GONE);
                    break;
                case 5:
                    findViewById(R.id.llLeaveMsg).setVisibility(View.VISIBLE);
                    break;
                case 8:
                    if (product_mode == 6) {
                        llalarm_pir_enable.setVisibility(View.VISIBLE);
                        findViewById(R.id.viewPIR1).setVisibility(View.VISIBLE);
                        findViewById(R.id.viewPIR2).setVisibility(View.VISIBLE);

                    } else {
                        llalarm_pir_enable.setVisibility(View.GONE);
                        findViewById(R.id.viewPIR1).setVisibility(View.GONE);
                        findViewById(R.id.viewPIR2).setVisibility(View.GONE);

                    }

                    break;

                default:
                    break;
            }
        } else {

            // On the DeviceSDK path, device type 8 has no PIR row. setAlarmInfo skips the PIR
            // switches for the same value.
            if(apdeviceType==8){
                llalarm_pir_enable.setVisibility(View.GONE);
                findViewById(R.id.viewPIR1).setVisibility(View.GONE);
                findViewById(R.id.viewPIR2).setVisibility(View.GONE);
            }
            deviceSDK = DeviceSDK.getInstance();
            deviceSDK.setDeviceParamsCallback(this);
            // 24632 is 0x6038, which the log line prints in hex. It is the same number that the
            // SHIX callback compares against the reply's cmd field. The result comes back in
            // onGetParamsResult.
            deviceSDK.getDeviceParam(userId, 24632);
            CommonUtil.Log2(1,"NEWALARM----发送新版报警协议获取:"+String.format("%x", 24632)+"  userId:"+userId);
            // A timeout: if no result arrives within 5 seconds, message 2 hides the spinner. If a
            // result arrives first, message 1 hides it and the later message 2 only calls
            // hideLoading again. onDestroy removes any message still pending.
            handler.sendEmptyMessageDelayed(2, 5000);
        }
    }
    /**
     * Sets alarm_timer_week0_utc to week6_utc to the local midnight, in epoch seconds, of each day
     * of the current week. Sunday is index 0 and Saturday index 6, so every value is today's
     * midnight shifted by a whole number of days. setAlarmParam calls this before building the
     * JSON.
     */
    private void getDataWeek(){


        // Only hour, minute and second are zeroed; milliseconds keep their current value. The
        // division by 1000 drops them, so startTime is exactly local midnight in seconds.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        long startTime = today.getTimeInMillis() / 1000;
        CommonUtil.Log2(1,"TIMEZONE startTime1:"+startTime);
        final long today_time = startTime;

        CommonUtil.Log2(1,"TIMEZONE startTime2:"+startTime);
        final Calendar cal = Calendar.getInstance();
        Date mydate = new Date();
        cal.setTime(mydate);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Each case shifts the indices so
        // that index w-1 equals today. For example, on a Wednesday (w=4), week0 is today_time -
        // 3*86400 and week6 is today_time + 3*86400.
        int w = cal.get(Calendar.DAY_OF_WEEK);
        CommonUtil.Log2(1,"SHIXWEEK :"+w);
        // 1-7: Sunday, Monday, ... Saturday
        switch(w)
        {
            // Sunday: today is index 0, so each later day adds 86400 seconds per step.
            case 1:
            {
                alarm_timer_week0_utc = today_time;
                alarm_timer_week1_utc = today_time + 24 * 60 * 60;
                alarm_timer_week2_utc = today_time + 24 * 2 * 60 * 60;
                alarm_timer_week3_utc = today_time + 24 * 3 * 60 * 60;


                alarm_timer_week4_utc = today_time + 24 * 4 * 60 * 60;
                alarm_timer_week5_utc = today_time + 24 * 5 * 60 * 60;
                alarm_timer_week6_utc = today_time + 24 * 6 * 60 * 60;
            }
            break;
            case 2:
            {
                alarm_timer_week0_utc = today_time - 24 * 60 * 60;
                alarm_timer_week1_utc = today_time;
                alarm_timer_week2_utc = today_time  + 24 * 1 * 60 * 60;
                alarm_timer_week3_utc = today_time + 24 * 2 * 60 * 60;


                alarm_timer_week4_utc = today_time + 24 * 3 * 60 * 60;
                alarm_timer_week5_utc = today_time + 24 * 4 * 60 * 60;
                alarm_timer_week6_utc = today_time + 24 * 5 * 60 * 60;

            }
            break;
            case 3:
            {
                alarm_timer_week0_utc = today_time - 24 * 2 * 60 * 60;
                alarm_timer_week1_utc = today_time - 24 * 1 * 60 * 60;
                alarm_timer_week2_utc = today_time;
                alarm_timer_week3_utc = today_time + 24 * 1 * 60 * 60;


                alarm_timer_week4_utc = today_time + 24 * 2 * 60 * 60;
                alarm_timer_week5_utc = today_time + 24 * 3 * 60 * 60;
                alarm_timer_week6_utc = today_time + 24 * 4 * 60 * 60;


            }
            break;
            case 4:
            {
                alarm_timer_week0_utc = today_time - 24 * 3 * 60 * 60;
                alarm_timer_week1_utc = today_time - 24 * 2 * 60 * 60;
                alarm_timer_week2_utc = today_time - 24 * 1 * 60 * 60;
                alarm_timer_week3_utc = today_time ;


                alarm_timer_week4_utc = today_time + 24 * 1 * 60 * 60;
                alarm_timer_week5_utc = today_time + 24 * 2 * 60 * 60;
                alarm_timer_week6_utc = today_time + 24 * 3 * 60 * 60;

            }
            break;
            case 5:
            {
                alarm_timer_week0_utc = today_time - 24 * 4 * 60 * 60;
                alarm_timer_week1_utc = today_time - 24 * 3 * 60 * 60;
                alarm_timer_week2_utc = today_time - 24 * 2 * 60 * 60;
                alarm_timer_week3_utc = today_time - 24 * 1 * 60 * 60;


                alarm_timer_week4_utc = today_time ;
                alarm_timer_week5_utc = today_time + 24 * 1 * 60 * 60;
                alarm_timer_week6_utc = today_time + 24 * 2 * 60 * 60;

            }
            break;
            case 6:
            {
                alarm_timer_week0_utc = today_time - 24 * 5 * 60 * 60;
                alarm_timer_week1_utc = today_time - 24 * 4 * 60 * 60;
                alarm_timer_week2_utc = today_time - 24 * 3 * 60 * 60;
                alarm_timer_week3_utc = today_time - 24 * 2 * 60 * 60;


                alarm_timer_week4_utc = today_time - 24 * 1* 60 * 60;
                alarm_timer_week5_utc = today_time ;
                alarm_timer_week6_utc = today_time + 24 * 1 * 60 * 60;

            }
            break;
            // Saturday: today is index 6, and each earlier index subtracts one more day.
            case 7:
            {
                alarm_timer_week0_utc = today_time - 24 * 6 * 60 * 60;
                alarm_timer_week1_utc = today_time - 24 * 5 * 60 * 60;
                alarm_timer_week2_utc = today_time - 24 * 4 * 60 * 60;
                alarm_timer_week3_utc = today_time - 24 * 3 * 60 * 60;


                alarm_timer_week4_utc = today_time - 24 * 2 * 60 * 60;
                alarm_timer_week5_utc = today_time - 24 * 1* 60 * 60;
                alarm_timer_week6_utc = today_time;

            }
            break;
        }

        // This debug line prints the Thursday (index 4) value twice.
        CommonUtil.Log2(1,"SHIXDNALARM startTime:"+startTime+"   "+alarm_timer_week4_utc+"  alarm_timer_week4_utc:"+alarm_timer_week4_utc);
    }

    /**
     * One picker instance serves both the PIR and the motion sensitivity rows. isSelectPir, set in
     * onClick, decides which field and label the selection updates.
     */
    private void initOptionsPickerView() {
        pvOptions = new OptionsPickerView<String>(this);
        pvOptions.setCancelable(true);
        pvOptions.setPicker(sensitivityList);
        // An empty cancel label, so the picker is closed by a selection or, because
        // setCancelable(true), by tapping outside.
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
                //返回的分别是三个级别的选中位置
                if (isSelectPir) {
                    String selectStr = sensitivityList.get(options1);
                    tvPir.setText(selectStr);
                    // Converts the list index to the level used by setAlarmInfo: high is index 0
                    // and gives 2, middle is 1 and gives 1, low is 2 and gives 0.
                    alarm_pir_level = (2-options1);
                } else {
                    String selectStr = sensitivityList.get(options1);
                    tvMo.setText(selectStr);
                    alarm_motion_level = (2-options1);
                }

                // Closes the picker once the choice is stored, if it is still showing.
                if (pvOptions.isShowing()) {
                    pvOptions.dismiss();
                }
            }
        });
    }

    /**
     * Copies the alarm_* fields into the views. handler runs it after each parse, so it runs on
     * the UI thread. A level outside 0 to 2 leaves the label's previous text unchanged.
     */
    private void setAlarmInfo() {
        switch (alarm_pir_level) {
            case 0:
                tvPir.setText(getResources().getString(R.string.select_voice_low));
                break;
            case 1:
                tvPir.setText(getResources().getString(R.string.select_voice_middle));
                break;
            case 2:
                tvPir.setText(getResources().getString(R.string.select_voice_high));

                break;
        }
        switch (alarm_motion_level) {
            case 0:
                tvMo.setText(getResources().getString(R.string.select_voice_low));
                break;
            case 1:
                tvMo.setText(getResources().getString(R.string.select_voice_middle));
                break;
            case 2:
                tvMo.setText(getResources().getString(R.string.select_voice_high));
                break;
        }

        // Both the device readers and setAlarmParam copy the record flag into alarm_timer_enable,
        // so after a read this switch shows the same state as the timer-record switch.
        if (alarm_timer_enable == 0) {
            svalarm_timer_enable.setOpened(false);
        } else {
            svalarm_timer_enable.setOpened(true);
        }


        // The weekday row is visible only while timer recording is on. The timer-record listener
        // in initViews uses the same rule.
        if (alarm_timer_record == 0) {
            svalarm_timer_record.setOpened(false);
            llalarm_timer_week.setVisibility(View.GONE);
        } else {
            svalarm_timer_record.setOpened(true);
            llalarm_timer_week.setVisibility(View.VISIBLE);
        }

        // The motion detail row, with its record switch and sensitivity, follows the motion-enable
        // flag.
        if (alarm_motion_enable == 0) {
            svalarm_motion_enable.setOpened(false);
            llalarm_motion_other.setVisibility(View.GONE);
        } else {
            svalarm_motion_enable.setOpened(true);
            llalarm_motion_other.setVisibility(View.VISIBLE);
        }

        if (alarm_motion_record == 0) {
            svalarm_motion_record.setOpened(false);
        } else {
            svalarm_motion_record.setOpened(true);
        }

        // Each weekday switch shows its 0/1 flag. The parse step derives that flag from whether
        // the device's value for the day is positive.
        if(alarm_timer_week0 == 0){
            svalarm_week0.setOpened(false);
        } else {
            svalarm_week0.setOpened(true);
        }
        if(alarm_timer_week1 == 0){
            svalarm_week1.setOpened(false);
        } else {
            svalarm_week1.setOpened(true);
        }
        if(alarm_timer_week2 == 0){
            svalarm_week2.setOpened(false);
        } else {
            svalarm_week2.setOpened(true);
        }
        if(alarm_timer_week3 == 0){
            svalarm_week3.setOpened(false);
        } else {
            svalarm_week3.setOpened(true);
        }
        if(alarm_timer_week4 == 0){
            svalarm_week4.setOpened(false);
        } else {
            svalarm_week4.setOpened(true);
        }
        if(alarm_timer_week5 == 0){
            svalarm_week5.setOpened(false);
        } else {
            svalarm_week5.setOpened(true);
        }
        if(alarm_timer_week6 == 0){
            svalarm_week6.setOpened(false);
        } else {
            svalarm_week6.setOpened(true);
        }

        // For type 8 on either transport, the PIR switches are left as they are. onCreate hides
        // their row for those types.
        if (apdeviceType == 8||product_type == 8) {

        }else{
            if (alarm_pir_enable == 0) {
                svalarm_pir_enable.setOpened(false);
                llalarm_pir_other.setVisibility(View.GONE);
            } else {
                svalarm_pir_enable.setOpened(true);
                llalarm_pir_other.setVisibility(View.VISIBLE);
            }

            if (alarm_pir_record == 0) {
                svalarm_pir_record.setOpened(false);
            } else {
                svalarm_pir_record.setOpened(true);
            }
        }



    }

    /**
     * Formats a time in milliseconds as yyyy-MM-dd HH:mm in the device's default time zone. A
     * seconds value, as used elsewhere here, would need multiplying by 1000 first. The long is
     * boxed to a Long, which SimpleDateFormat.format(Object) accepts as a millisecond count.
     */
    private String getStrTime(long result_time) {

        CommonUtil.Log(1,"SHIX recive result_time:"+result_time);
        SimpleDateFormat dspFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dspFmt.setTimeZone(TimeZone.getDefault());

        CommonUtil.Log(1,"SHIX recive TimeZone.getDefault():"+TimeZone.getDefault());

        return dspFmt.format( result_time);
    }

    /**
     * Registers the listener for extend-data replies from one device id. onDestroy must pass the
     * same id and the same instance to unregisterCallback.
     */
    private void registerCallback(String deviceId, OnExtendDataCallback callback) {
        Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().register(deviceId, callback);
    }

    private void unregisterCallback(String deviceId, OnExtendDataCallback callback) {
        Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().unregister(deviceId, callback);
    }


    /**
     * Handles extend-data replies on the SHIX path. A reply changes state only if it parses as
     * JSON, has result 0, is at least 18 characters long and carries cmd 0x6038. Any other reply
     * is logged and ignored.
     */
    final OnExtendDataCallback callback = new OnExtendDataCallback() {
        @Override
        public void onRecieve(String deviceId, MsgType type, byte[] data) {

            // The log decodes the payload with the platform's default charset, the same way it is
            // decoded for parsing below.
            Log.i("SHIX","SHIX recive id:"+deviceId+"\n type:"+type+"\nLen:"+data.length+"\n"+new String(data));
            final String da = new String(data);
            try {
                // A payload that is not JSON, or has no result field, throws JSONException. The
                // catch below only prints it; the delayed message 2 hides the spinner.
                final JSONObject dataJson = new JSONObject(da);
                int result = dataJson.getInt("result");
                if (result == 0) {
                    // hideLoading touches views, so it is posted to the UI thread. The field
                    // updates below are handed over later through handler.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();

                        }
                    });


                    // Acts as a minimum length check on the raw reply before its cmd field is
                    // read.
                    if(da.length()>=18) {

                        int cmd = dataJson.getInt("cmd");//0X6038
                        Log.d("SHIX","SHIX cmd:"+cmd);
                        if(cmd == 0X6038){


                            try {
                                // When either level key is missing, both levels fall back to 0,
                                // which shows as low.
                                alarm_motion_level = dataJson.getInt("alarm_motion_level");
                                alarm_pir_level = dataJson.getInt("alarm_pir_level");
                            } catch (Exception e) {

                                alarm_motion_level = 0;
                                alarm_pir_level = 0;
                            }

                            alarm_timer_enable = alarm_timer_record;

                            // From here on every key is required. The first missing one throws
                            // JSONException, skipping the rest of the parse and message 1, so the
                            // views keep their old values.
                            alarm_timer_enable = dataJson.getInt("alarm_timer_enable");
                            alarm_timer_record = dataJson.getInt("alarm_timer_record");

                            alarm_motion_enable = dataJson.getInt("alarm_motion_enable");
                            alarm_motion_record = dataJson.getInt("alarm_motion_record");
                            alarm_pir_enable = dataJson.getInt("alarm_pir_enable");
                            alarm_pir_record = dataJson.getInt("alarm_pir_record");


                            // Each weekday value is read as an int and widened into its long
                            // field. Only whether it is positive is used for display.
                            alarm_timer_week0_utc = dataJson.getInt("alarm_timer_week0");
                            alarm_timer_week1_utc = dataJson.getInt("alarm_timer_week1");
                            alarm_timer_week2_utc = dataJson.getInt("alarm_timer_week2");
                            alarm_timer_week3_utc = dataJson.getInt("alarm_timer_week3");
                            alarm_timer_week4_utc = dataJson.getInt("alarm_timer_week4");
                            alarm_timer_week5_utc = dataJson.getInt("alarm_timer_week5");
                            alarm_timer_week6_utc = dataJson.getInt("alarm_timer_week6");



                            // A positive value turns the day on. Zero or a negative value turns it
                            // off.
                            if(alarm_timer_week0_utc>0){alarm_timer_week0 = 1;}else{alarm_timer_week0 = 0;}
                            if(alarm_timer_week1_utc>0){alarm_timer_week1 = 1;}else{alarm_timer_week1 = 0;}
                            if(alarm_timer_week2_utc>0){alarm_timer_week2 = 1;}else{alarm_timer_week2 = 0;}
                            if(alarm_timer_week3_utc>0){alarm_timer_week3 = 1;}else{alarm_timer_week3 = 0;}
                            if(alarm_timer_week4_utc>0){alarm_timer_week4 = 1;}else{alarm_timer_week4 = 0;}
                            if(alarm_timer_week5_utc>0){alarm_timer_week5 = 1;}else{alarm_timer_week5 = 0;}
                            if(alarm_timer_week6_utc>0){alarm_timer_week6 = 1;}else{alarm_timer_week6 = 0;}

                            // The timer-enable flag is set to the record flag, so the two values
                            // saved later are always equal.
                            alarm_timer_enable = alarm_timer_record;

                            // Hands the parsed fields to handler so that setAlarmInfo runs on the
                            // thread that owns the views.
                            handler.sendEmptyMessage(1);
                        }

                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Reads the device id and type from the launching intent and fills the sensitivity labels. The
     * null check only creates the list; the three labels are appended on every call.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        userId = getIntent().getLongExtra("userId", -1);
        deviceType = getIntent().getIntExtra("deviceType", 0);
        apdeviceType = getIntent().getIntExtra("deviceType", 0);

        if (sensitivityList == null) {
            sensitivityList = new ArrayList<>();
        }
        // The order high, middle, low is what gives level = 2 - index in the picker listener.
        sensitivityList.add(getString(R.string.select_voice_high));
        sensitivityList.add(getString(R.string.select_voice_middle));
        sensitivityList.add(getString(R.string.select_voice_low));
    }

    /**
     * Sets up the header with a save action, finds all rows and switches, and wires listeners. The
     * switch listeners write fields only; nothing is sent until save is pressed.
     */
    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.alarm_record_setting));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        showOperatorText(true);
        setOperatorText(getString(R.string.save));
        // The header's operator text, labelled with the save string, sends its clicks to onClick,
        // where the R.id.tvOperator case calls setAlarmParam.
        setOperatorOnClickListener(this);

        // Gives the picker the sensitivity labels that initData added. onClick passes the list to
        // setPicker again each time the picker opens.
        initOptionsPickerView();

        tvPir = (TextView) findViewById(R.id.tvPir);
        tvMo = (TextView) findViewById(R.id.tvMo);
        llPir = (LinearLayout) findViewById(R.id.llPir);
        llMo = (LinearLayout) findViewById(R.id.llMo);
        llPir.setOnClickListener(this);
        llMo.setOnClickListener(this);

        llalarm_timer_enable = (LinearLayout) findViewById(R.id.llalarm_timer);
        llalarm_motion_enable = (LinearLayout) findViewById(R.id.llalarm_motion);
        llalarm_pir_enable = (LinearLayout) findViewById(R.id.llalarm_pir);
        llalarm_timer_week = (LinearLayout) findViewById(R.id.llalarm_timer_week);

        llalarm_timer_other = (LinearLayout) findViewById(R.id.llalarm_timer_other);
        llalarm_pir_other = (LinearLayout) findViewById(R.id.llalarm_pir_other);
        llalarm_motion_other = (LinearLayout) findViewById(R.id.llalarm_motion_other);

        // Each switch listener sets the switch's own state, stores 0 or 1 in its field and, where
        // it has one, shows or hides the detail row. Turning the timer alarm on also shows the
        // weekday row.
        svalarm_timer_enable  = (SwitchView) findViewById(R.id.svalarm_timer);
        svalarm_timer_enable.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                svalarm_timer_enable.setOpened(true);
                alarm_timer_enable =1;
                llalarm_timer_week.setVisibility(View.VISIBLE);
            }
            @Override
            public void toggleToOff(SwitchView view) {
                svalarm_timer_enable.setOpened(false);
                alarm_timer_enable =0;
                llalarm_timer_week.setVisibility(View.GONE);
            }
        });

        // Turning motion off hides the motion detail row but leaves alarm_motion_record and
        // alarm_motion_level unchanged; they are still saved.
        svalarm_motion_enable  = (SwitchView) findViewById(R.id.svalarm_motion);
        svalarm_motion_enable.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                svalarm_motion_enable.setOpened(true);
                alarm_motion_enable =1;
                llalarm_motion_other.setVisibility(View.VISIBLE);
            }
            @Override
            public void toggleToOff(SwitchView view) {
                svalarm_motion_enable.setOpened(false);
                alarm_motion_enable =0;
                llalarm_motion_other.setVisibility(View.GONE);
            }
        });

        // Turning PIR off hides its detail row. alarm_pir_record and alarm_pir_level keep their
        // values.
        svalarm_pir_enable  = (SwitchView) findViewById(R.id.svalarm_pir);
        svalarm_pir_enable.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                svalarm_pir_enable.setOpened(true);
                alarm_pir_enable =1;
                CommonUtil.Log(1,"SHIXTIME alarm_pir_enable:"+alarm_pir_enable);
                llalarm_pir_other.setVisibility(View.VISIBLE);
            }
            @Override
            public void toggleToOff(SwitchView view) {
                svalarm_pir_enable.setOpened(false);
                alarm_pir_enable =0;
                llalarm_pir_other.setVisibility(View.GONE);
                CommonUtil.Log(1,"SHIXTIME alarm_pir_enable:"+alarm_pir_enable);
            }
        });

        // Weekday switches 0 to 6 correspond to Sunday through Saturday, the index order that
        // getDataWeek fills.
        svalarm_week0  = (SwitchView) findViewById(R.id.svalarm_week0);
        svalarm_week0.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                svalarm_week0.setOpened(true);
                alarm_timer_week0 =1;
                CommonUtil.Log(1,"SHIXTIME alarm_timer_week0:"+alarm_timer_week0);
            }
            @Override
            public void toggleToOff(SwitchView view) {
                svalarm_week0.setOpened(false);
                alarm_timer_week0 =0;
                CommonUtil.Log(1,"SHIXTIME alarm_timer_week0:"+alarm_timer_week0);
            }
        });
        svalarm_week1  = (SwitchView) findViewById(R.id.svalarm_week1);
        svalarm_week1.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                svalarm_week1.setOpened(true);
                alarm_timer_week1 =1;
                CommonUtil.Log(1,"SHIXTIME alarm_timer_week1:"+alarm_timer_week1);
            }
            @Override
            public void toggleToOff(SwitchView view) {
                svalarm_week1.setOpened(false);
                alarm_timer_week1 =0;
                CommonUtil.Log(1,"SHIXTIME alarm_timer_week1:"+alarm_timer_week1);
            }
        });
        svalarm_week2  = (SwitchView) findViewById(R.id.svalarm_week2);
        svalarm_week2.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                svalarm_week2.setOpened(true);
                alarm_timer_week2 =1;
                CommonUtil.Log(1,"SHIXTIME alarm_timer_week2:"+alarm_timer_week2);
            }
            @Override
            public void toggleToOff(SwitchView view) {
                svalarm_week2.setOpened(false);
                alarm_timer_week2 =0;
                CommonUtil.Log(1,"SHIXTIME alarm_timer_week2:"+alarm_timer_week2);
            }
        });
        svalarm_week3  = (SwitchView) findViewById(R.id.svalarm_week3);
        svalarm_week3.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                svalarm_week3.setOpened(true);
                alarm_timer_week3 =1;
                CommonUtil.Log(1,"SHIXTIME alarm_timer_week3:"+alarm_timer_week3);
            }
            @Override
            public void toggleToOff(SwitchView view) {
                svalarm_week3.setOpened(false);
                alarm_timer_week3 =0;
                CommonUtil.Log(1,"SHIXTIME alarm_timer_week3:"+alarm_timer_week3);
            }
        });
        svalarm_week4  = (SwitchView) findViewById(R.id.svalarm_week4);
        svalarm_week4.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                svalarm_week4.setOpened(true);
                alarm_timer_week4 =1;
                CommonUtil.Log(1,"SHIXTIME alarm_timer_week4:"+alarm_timer_week4);
            }
            @Override
            public void toggleToOff(SwitchView view) {
                svalarm_week4.setOpened(false);
                alarm_timer_week4 =0;
                CommonUtil.Log(1,"SHIXTIME alarm_timer_week4:"+alarm_timer_week4);
            }
        });
        svalarm_week5  = (SwitchView) findViewById(R.id.svalarm_week5);
        svalarm_week5.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                svalarm_week5.setOpened(true);
                alarm_timer_week5 =1;
                CommonUtil.Log(1,"SHIXTIME alarm_timer_week5:"+alarm_timer_week5);
            }
            @Override
            public void toggleToOff(SwitchView view) {
                svalarm_week5.setOpened(false);
                alarm_timer_week5 =0;
                CommonUtil.Log(1,"SHIXTIME alarm_timer_week5:"+alarm_timer_week5);
            }
        });
        svalarm_week6  = (SwitchView) findViewById(R.id.svalarm_week6);
        svalarm_week6.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                svalarm_week6.setOpened(true);
                alarm_timer_week6 =1;
                CommonUtil.Log(1,"SHIXTIME alarm_timer_week6:"+alarm_timer_week6);
            }
            @Override
            public void toggleToOff(SwitchView view) {
                svalarm_week6.setOpened(false);
                alarm_timer_week6 =0;
                CommonUtil.Log(1,"SHIXTIME alarm_timer_week6:"+alarm_timer_week6);
            }
        });

        llalarm_timer_record = (LinearLayout) findViewById(R.id.llalarm_timer_record);
        llalarm_motion_record = (LinearLayout) findViewById(R.id.llalarm_motion_record);
        llalarm_pir_record = (LinearLayout) findViewById(R.id.llalarm_pir_record);

        // The timer-record switch controls the weekday row in the same way as the timer-enable
        // switch. Because saving copies record into enable, this switch decides the saved timer
        // state.
        svalarm_timer_record  = (SwitchView) findViewById(R.id.svalarm_timer_record);
        svalarm_timer_record.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                svalarm_timer_record.setOpened(true);
                alarm_timer_record =1;
                CommonUtil.Log(1,"SHIXTIME alarm_timer_record:"+alarm_timer_record);
                llalarm_timer_week.setVisibility(View.VISIBLE);
            }
            @Override
            public void toggleToOff(SwitchView view) {
                svalarm_timer_record.setOpened(false);
                alarm_timer_record =0;
                CommonUtil.Log(1,"SHIXTIME alarm_timer_record:"+alarm_timer_record);
                llalarm_timer_week.setVisibility(View.GONE);
            }
        });

        svalarm_motion_record  = (SwitchView) findViewById(R.id.svalarm_motion_record);
        svalarm_motion_record.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                svalarm_motion_record.setOpened(true);
                alarm_motion_record =1;

            }
            @Override
            public void toggleToOff(SwitchView view) {
                svalarm_motion_record.setOpened(false);
                alarm_motion_record =0;

            }
        });

        svalarm_pir_record  = (SwitchView) findViewById(R.id.svalarm_pir_record);
        svalarm_pir_record.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                svalarm_pir_record.setOpened(true);
                alarm_pir_record =1;
                CommonUtil.Log(1,"SHIXTIME alarm_pir_record:"+alarm_pir_record);
            }
            @Override
            public void toggleToOff(SwitchView view) {
                svalarm_pir_record.setOpened(false);
                alarm_pir_record =0;
                CommonUtil.Log(1,"SHIXTIME alarm_pir_record:"+alarm_pir_record);
            }
        });

        // The four date and time buttons send their clicks to onClick, where each opens a picker
        // dialog.
        btn_start = (Button) findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);

        btn_start_time = (Button) findViewById(R.id.btn_start_time);
        btn_start_time.setOnClickListener(this);

        btn_end = (Button) findViewById(R.id.btn_end);
        btn_end.setOnClickListener(this);

        btn_end_time = (Button) findViewById(R.id.btn_end_time);
        btn_end_time.setOnClickListener(this);
    }


    /**
     * Builds a string adapter for a Spinner, with the platform's item layout and drop-down layout.
     */
    private ArrayAdapter<String> showSpnner(java.util.List<String> list) {
        ArrayAdapter<String> urladapter = new ArrayAdapter<String>(DNAlarmSettingActivity.this, android.R.layout.simple_spinner_item, list);
        //adapter设置一个下拉列表样式，参数为系统子布局，这是Android自带的一个样式
        urladapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return urladapter;
    }

    @Override
    protected void initEvents() {


    }

    /**
     * Handles taps on the sensitivity rows, the four date and time buttons and the save action.
     * The sensitivity and date/time cases only change fields and labels; only the save case sends
     * anything to the device.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llPir:
                // The flag has to be set before show() so that the shared selection listener
                // updates the PIR level and label.
                isSelectPir = true;
                pvOptions.setTitle(getString(R.string.alarm_pir_sensitivity));
                pvOptions.setPicker(sensitivityList);
                pvOptions.show();

                break;
            case R.id.llMo:
                isSelectPir = false;
                pvOptions.setTitle(getString(R.string.alarm_move_value));
                pvOptions.setPicker(sensitivityList);
                pvOptions.show();
                break;
            case R.id.btn_start:
                // The dialog opens on the date captured in onCreate.
                new DatePickerDialog(DNAlarmSettingActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view,
                                                  int year, int monthOfYear,
                                                  int dayOfMonth) {
                                ischangeData = true;
                                StartY = year;
                                StartM = monthOfYear;
                                StartD = dayOfMonth;
                                //Set the Selected Date in Select date Variable
                                calendarStart.set(StartY,StartM,StartD);
                                long startTime = calendarStart.getTimeInMillis()/1000;
                                // Seconds since the epoch in local time, cast to int.
                                alarm_timer_start_timer = (int) startTime;
                                // The picker's month is 0-based, so one is added for display. For
                                // example, picking March gives monthOfYear 2 and shows 3.
                                btn_start.setText(year + "-"
                                        + (monthOfYear + 1) + "-" + dayOfMonth);
                                CommonUtil.Log(1,"SHIXTIME year:"+year+"  monthOfYear:"+monthOfYear+"  dayOfMonth:"+dayOfMonth+"  alarm_timer_start_timer:"+alarm_timer_start_timer);
                            }
                        }, yearNow, monthNow, dayNow).show();
                break;
            case R.id.btn_start_time:
                // The final true argument gives a 24-hour dialog, opening on the hour and minute
                // captured in onCreate.
                new TimePickerDialog(DNAlarmSettingActivity.this,new TimePickerDialog.OnTimeSetListener(){

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        StartTH = hourOfDay;
                        StartTM = minute;
                        ischangeData = true;

                        // Changes only the time fields, keeping the date from the start-date
                        // dialog or the creation date.
                        calendarStart.set(Calendar.HOUR_OF_DAY, StartTH);
                        calendarStart.set(Calendar.MINUTE, StartTM);
                        long startTime = calendarStart.getTimeInMillis()/1000;
                        alarm_timer_start_timer = (int) startTime;
                        btn_start_time.setText( hourOfDay + ":" + minute);
                        CommonUtil.Log(1,"SHIXTIME hourOfDay:"+hourOfDay+"  minute:"+minute+"  alarm_timer_start_timer:"+alarm_timer_start_timer);
                    }
                }, hourNow, minuteNow, true).show();

                break;
            case R.id.btn_end:
                new DatePickerDialog(DNAlarmSettingActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view,
                                                  int year, int monthOfYear,
                                                  int dayOfMonth) {
                                ischangeData = true;
                                EndY = year;
                                EndM = monthOfYear;
                                EndD = dayOfMonth;
                                //Set the Selected Date in Select date Variable
                                calendarend.set(EndY,EndM,EndD);
                                long startTime = calendarend.getTimeInMillis()/1000;
                                alarm_timer_end_timer = (int) startTime;
                                btn_end.setText(year + "-"
                                        + (monthOfYear + 1) + "-" + dayOfMonth);
                                CommonUtil.Log(1,"SHIXTIME year:"+year+"  monthOfYear:"+monthOfYear+"  dayOfMonth:"+dayOfMonth+"  alarm_timer_end_timer:"+alarm_timer_end_timer);
                            }
                        }, yearNow, monthNow, dayNow).show();
                break;
            case R.id.btn_end_time:
                new TimePickerDialog(DNAlarmSettingActivity.this,new TimePickerDialog.OnTimeSetListener(){

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        ischangeData = true;
                        EndTH = hourOfDay;
                        EndTM = minute;
                        // Changes only the end calendar's hour and minute, leaving its date as
                        // set.
                        calendarend.set(Calendar.HOUR_OF_DAY, EndTH);
                        calendarend.set(Calendar.MINUTE, EndTM);
                        long startTime = calendarend.getTimeInMillis()/1000;
                        alarm_timer_end_timer = (int) startTime;
                        btn_end_time.setText( hourOfDay + ":" + minute);
                        CommonUtil.Log(1,"SHIXTIME hourOfDay:"+hourOfDay+"  minute:"+minute+"  alarm_timer_end_timer:"+alarm_timer_end_timer);
                    }
                }, hourNow, minuteNow, true).show();
                break;

            // The save action from the header's operator text.
            case R.id.tvOperator:

                CommonUtil.Log(1,"SHIXTIME nowLongTime:"+nowLongTime+"  alarm_timer_start_timer:"+alarm_timer_start_timer+"  alarm_timer_end_timer:"+alarm_timer_end_timer+"  alarm_pir_record:"+alarm_pir_record);

                setAlarmParam();

                break;
            default:
                break;
        }
    }

    /**
     * Builds the settings JSON from the current fields and sends it over the active transport. On
     * success the activity closes; a JSON error shows a failure toast and keeps the screen open.
     */
    private void setAlarmParam() {
        // Runs first and replaces every _utc value, including those read from the device, with
        // this week's local midnights. Only the 0/1 day flags decide which days are sent.
        getDataWeek();
        try {
            JSONObject obj = new JSONObject();

                // The timer-enable value sent is always the record flag.
                alarm_timer_enable = alarm_timer_record;

            obj.put("alarm_timer_enable", alarm_timer_enable);
            obj.put("alarm_timer_record", alarm_timer_record);
            obj.put("alarm_motion_enable", alarm_motion_enable);
            obj.put("alarm_motion_record", alarm_motion_record);
            obj.put("alarm_pir_enable", alarm_pir_enable);
            obj.put("alarm_pir_record", alarm_pir_record);
            obj.put("alarm_motion_level", alarm_motion_level);
            obj.put("alarm_pir_level", alarm_pir_level);

            // An off day sends 0. An on day sends its midnight modulo 604800, the number of
            // seconds in a week, and a result of 0 is changed to 1 so it stays positive. For
            // example, 1,700,000,000 gives 512,000, while an exact multiple of 604800 gives 0 and
            // is sent as 1.
            if (alarm_timer_week0 == 0) {
                alarm_timer_week0_utc = 0;
            } else {
                alarm_timer_week0_utc = alarm_timer_week0_utc%(7*24 *60 *60);
                if(alarm_timer_week0_utc == 0){
                    alarm_timer_week0_utc =1;
                }

            }
            if (alarm_timer_week1 == 0) {
                alarm_timer_week1_utc = 0;
            } else {
                alarm_timer_week1_utc = alarm_timer_week1_utc%(7*24 *60 *60);
                if(alarm_timer_week1_utc == 0){
                    alarm_timer_week1_utc =1;
                }
            }
            if (alarm_timer_week2 == 0) {
                alarm_timer_week2_utc = 0;
            } else {
                alarm_timer_week2_utc = alarm_timer_week2_utc%(7*24 *60 *60);
                if(alarm_timer_week2_utc == 0){
                    alarm_timer_week2_utc =1;
                }
            }

            if (alarm_timer_week3 == 0) {
                alarm_timer_week3_utc =  0;
            } else {
                alarm_timer_week3_utc = alarm_timer_week3_utc%(7*24 *60 *60);
                if(alarm_timer_week3_utc == 0){
                    alarm_timer_week3_utc =1;
                }
            }
            if (alarm_timer_week4 == 0) {
                alarm_timer_week4_utc =  0;
            } else {
                alarm_timer_week4_utc = alarm_timer_week4_utc%(7*24 *60 *60);
                if(alarm_timer_week4_utc == 0){
                    alarm_timer_week4_utc =1;
                }
            }
            if (alarm_timer_week5 == 0) {
                alarm_timer_week5_utc = 0;
            } else {
                alarm_timer_week5_utc = alarm_timer_week5_utc%(7*24 *60 *60);
                if(alarm_timer_week5_utc == 0){
                    alarm_timer_week5_utc =1;
                }
            }
            if (alarm_timer_week6 == 0) {
                alarm_timer_week6_utc =0;
            } else {
                alarm_timer_week6_utc = alarm_timer_week6_utc%(7*24 *60 *60);
                if(alarm_timer_week6_utc == 0){
                    alarm_timer_week6_utc =1;
                }
            }


            obj.put("alarm_timer_week0", alarm_timer_week0_utc);
            obj.put("alarm_timer_week1", alarm_timer_week1_utc);
            obj.put("alarm_timer_week2", alarm_timer_week2_utc);
            obj.put("alarm_timer_week3", alarm_timer_week3_utc);
            obj.put("alarm_timer_week4", alarm_timer_week4_utc);
            obj.put("alarm_timer_week5", alarm_timer_week5_utc);
            obj.put("alarm_timer_week6", alarm_timer_week6_utc);

            // Uses the same transport choice as onCreate, so dnSHIXDevice is set whenever this
            // branch runs.
            if (SystemValue.shix_devicetype == 1) {
                final SendExtendDataRequest request = new SendExtendDataRequest();
                request.setCh_no(1);
                // The set command is the CGI-style prefix followed by the JSON text, sent as bytes
                // on channel 1.
                final String dataSend = "set_alarm_v1.cgi?user=admin&pwd=a123&" + obj.toString();
                request.setData(dataSend.getBytes());
                Velravik.get().getDeviceSdk()
                        .command()
                        .sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request)
                        .subscribe(new Subscriber<BaseCmdResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                                Log.i("SHIX sendExtendData", "SHIX " + e);
                            }

                            @Override
                            public void onNext(BaseCmdResponse response) {

                                Log.i("SHIX", "SHIX send " + response.getCode() + " Len:" + dataSend.length() + "  Send:" + dataSend);
                                // The activity closes only after the send reports back. An error
                                // is logged and the screen stays open.
                                finish();
                            }
                        });

            }else {

                CommonUtil.Log2(1, "NEWALARM set:" + obj.toString());


                // 24633 is the parameter type used for writing, one above the 24632 used for
                // reading. The activity finishes at once without waiting for onSetParamsResult.
                deviceSDK.setDeviceParam(userId, 24633, obj.toString());

                finish();
            }




        } catch (JSONException e) {
            // Reached only if a put fails while building the JSON. Nothing has been sent at that
            // point.
            e.printStackTrace();
            showToast(getString(R.string.alarm_set_failed));
        }

    }
     /**
      * The DeviceSDK reply for the 24632 request. It parses the same keys as the SHIX callback but
      * checks no result or cmd field, and any missing required key shows a failure toast.
      */
     @Override
     public void onGetParamsResult(long userId, long paramType, String param) {
         Log.d(TAG, "NEWALARM Get alarm param, reuslt:\n" + param);
         try {
             final JSONObject dataJson = new JSONObject(param);

             // Missing level keys make both levels fall back to 0, as in the SHIX callback.
             try {
                 alarm_motion_level = dataJson.getInt("alarm_motion_level");
                 alarm_pir_level = dataJson.getInt("alarm_pir_level");
             } catch (Exception e) {

                 alarm_motion_level = 0;
                 alarm_pir_level = 0;
             }
             // Every key from here on is required. One missing key skips the rest of the parse, so
             // message 1 is never sent and the 5-second timeout is what hides the spinner.
             alarm_timer_enable = dataJson.getInt("alarm_timer_enable");
             alarm_timer_record = dataJson.getInt("alarm_timer_record");

             alarm_motion_enable = dataJson.getInt("alarm_motion_enable");
             alarm_motion_record = dataJson.getInt("alarm_motion_record");
             alarm_pir_enable = dataJson.getInt("alarm_pir_enable");
             alarm_pir_record = dataJson.getInt("alarm_pir_record");


             alarm_timer_week0_utc = dataJson.getInt("alarm_timer_week0");
             alarm_timer_week1_utc = dataJson.getInt("alarm_timer_week1");
             alarm_timer_week2_utc = dataJson.getInt("alarm_timer_week2");
             alarm_timer_week3_utc = dataJson.getInt("alarm_timer_week3");
             alarm_timer_week4_utc = dataJson.getInt("alarm_timer_week4");
             alarm_timer_week5_utc = dataJson.getInt("alarm_timer_week5");
             alarm_timer_week6_utc = dataJson.getInt("alarm_timer_week6");



             // A day is on when the device's value is positive. setAlarmParam keeps enabled days
             // positive by changing a 0 remainder to 1.
             if(alarm_timer_week0_utc>0){alarm_timer_week0 = 1;}else{alarm_timer_week0 = 0;}
             if(alarm_timer_week1_utc>0){alarm_timer_week1 = 1;}else{alarm_timer_week1 = 0;}
             if(alarm_timer_week2_utc>0){alarm_timer_week2 = 1;}else{alarm_timer_week2 = 0;}
             if(alarm_timer_week3_utc>0){alarm_timer_week3 = 1;}else{alarm_timer_week3 = 0;}
             if(alarm_timer_week4_utc>0){alarm_timer_week4 = 1;}else{alarm_timer_week4 = 0;}
             if(alarm_timer_week5_utc>0){alarm_timer_week5 = 1;}else{alarm_timer_week5 = 0;}
             if(alarm_timer_week6_utc>0){alarm_timer_week6 = 1;}else{alarm_timer_week6 = 0;}

             // As in the SHIX callback, the displayed timer-enable state follows the record flag.
             alarm_timer_enable = alarm_timer_record;

             // Hands the parsed fields to handler, which redraws on the handler's thread after
             // hiding the spinner.
             handler.sendEmptyMessage(1);
         } catch (JSONException e) {
             e.printStackTrace();
             showToast(getString(R.string.alarm_getparams_failed));
         }

     }

     /**
      * Empty; setAlarmParam has already finished the activity by the time a write result could
      * arrive.
      */
     @Override
     public void onSetParamsResult(long userId, long paramType, int result) {

     }

    /**
     * Tears down only what the chosen transport set up. The SHIX path unregisters the extend-data
     * listener and drops the pending timeout message. The other path drops the pending timeout
     * message and detaches the DeviceSDK callback.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (SystemValue.shix_devicetype == 1) {
            unregisterCallback(dnSHIXDevice.getDeviceId(), callback);
            handler.removeCallbacksAndMessages(null);
        } else {
            if (handler != null) {
                // Removing every message with a null token also cancels the 5-second timeout, so
                // no hideLoading runs after the screen is gone.
                handler.removeCallbacksAndMessages(null);
            }

            deviceSDK.setDeviceParamsCallback(null);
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
