/*
 * Lets the user pick a start day, searches a seven-day window of recordings stored on a camera
 * device, lists the files found, and opens playback for the tapped one. Two paths are chosen by
 * SystemValue.shix_devicetype. When it is 1, a text query goes out through the Velravik
 * extend-data channel, and the JSON reply is parsed in an extend-data callback that onCreate
 * registers and onDestroy removes. Otherwise DeviceSDK.searchRecordFileByTime is called and the
 * result arrives in onSearchRecordFileResult. startTime and endTime are set by initData and the
 * picker and read by the Search button. Device times are epoch seconds that get a UTC offset added
 * before being formatted with UTC-zoned formatters, so the text shows the device's wall-clock
 * time.
 */
package com.veldavio.microshare.module.device.view.live;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velravik.sdk.Velravik;
import com.velravik.sdk.device.callback.data.OnExtendDataCallback;
import com.velravik.sdk.device.constant.MsgType;
import com.velravik.sdk.device.service.BaseCmdResponse;
import com.velravik.sdk.device.service.request.SendExtendDataRequest;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.video.device.RecordActivity;
import com.velravik.video.device.constant.VideoDataType;
import com.google.gson.Gson;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.SystemValue;
import com.veldavio.common.adapter.MultiItemTypeAdapter;
import com.veldavio.common.adapter.RecycleViewHolder;
import com.veldavio.common.adapter.RecyclerViewCommonAdapter;
import com.veldavio.common.pickerview.TimePickerView;
import com.veldavio.common.utils.CollectionUtil;
import com.veldavio.common.widget.DividerItemDecoration;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.sdk.DeviceSDK;
import com.veldavio.microshare.sdk.entity.RecordFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 回放搜索页面
 */
public class RecordFileSearchActivity extends BaseActivity implements DeviceSDK.RecordFileCallback {

    private static final String TAG = RecordFileSearchActivity.class.getSimpleName();

    /**
     * Shown in place of rvRecord when a reply holds no files; each reply handler sets the two
     * views to opposite visibilities, so exactly one of them shows.
     */
    private LinearLayout llNoRecord;
    private RecyclerView rvRecord;
    private TextView tvStartTime;

    /**
     * Built in initTimePicker and opened by a tap on llStartTime; its selection rewrites both
     * startTime and endTime.
     */
    private TimePickerView pvStartTime;


    /**
     * Formats the start-day label; initData sets its zone to UTC, so the label shows the UTC
     * calendar day of startTime.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Read from the intent with -1 as the default; passed to the DeviceSDK search, to the
     * delayed-sleep calls and to the playback intent.
     */
    private long userId;
    /**
     * Bounds of the search window; initData makes them seven days apart, ending at the next UTC
     * midnight, and the picker replaces both.
     */
    private DateTime startTime;
    private DateTime endTime;
    /**
     * Starts empty; each reply handler swaps in a new list with setData and then redraws.
     */
    private RecyclerViewCommonAdapter<RecordFile> recordFileAdapter;
    /**
     * Replaced by a fresh list on each extend-data reply with cmd 0x6109; it stays null until the
     * first such reply arrives.
     */
    private List<RecordFile> recordFileList;
    /**
     * Read from stored per-device settings in onCreate, and only when shix_devicetype is 1;
     * convert uses product_type1 to choose which file-type table applies.
     */
    int product_type1;
    int product_mode1;

    private TimeZone timeZone;
    /**
     * Offset in seconds that is added to epoch seconds for the search bounds and for file-name
     * labels outside device type 1; initData overwrites it from the "deviceUTCOffset" extra.
     */
    private int utcOffset = 28800;
    /**
     * Starts equal to utcOffset, and for the Velravik device type it is overwritten in onCreate from
     * stored settings.
     */
    private int shixUtcOffset = 28800;
    /**
     * Read from the "product_type" extra with 0 as the default; selects the file-type table in the
     * branch for other device types.
     */
    private int product_type = 0;

    /**
     * Makes the DeviceSDK result callback get installed only once, on the first Search tap,
     * however many searches follow.
     */
    private boolean hasSetCallback = false;


    /**
     * Adds the callback to the SDK's extend-data dispatcher under this device id; onDestroy must
     * unregister the same id and the same instance.
     */
    private void registerCallback(String mDeviceId, OnExtendDataCallback callback){
        Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().register(mDeviceId,callback);
    }

    private void unregisterCallback(String mDeviceId, OnExtendDataCallback callback){
        Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().unregister(mDeviceId,callback);
    }

    /**
     * Set in onCreate only when shix_devicetype is 1; the search, the item click and contrDev call
     * methods on it in that mode, so they depend on onCreate having run first.
     */
    Device dnSHIXDevice = null;
    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; every piece of logic lives in this activity.
        return null;
    }

    /**
     * Reads the intent extras and builds the default window. endTime is the next UTC midnight and
     * startTime is seven days before it. Example: if it is 14:30 UTC on day 10, endTime is day 11
     * at 00:00 and startTime is day 4 at 00:00.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        userId = getIntent().getLongExtra("userId", -1);

        utcOffset =getIntent().getIntExtra("deviceUTCOffset",28800);
        // The intent value is the default, and onCreate replaces it with the stored per-device
        // zone for the Velravik type.
        shixUtcOffset = utcOffset;
        product_type = getIntent().getIntExtra("product_type",0);
        CommonUtil.Log5(1,"PLAYBECKTIME:" +  utcOffset+"   product_type:"+product_type);
        // Builds a fixed-offset zone from the offset in milliseconds; for 28800 that is
        // forOffsetMillis(28800000).
        timeZone = DateTimeZone.forOffsetMillis(utcOffset*1000).toTimeZone();
        // Both formatters use UTC so that adding the offset by hand gives the wall-clock time;
        // without this the phone's own zone would be applied on top of the offset.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        fileNameFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        endTime = new DateTime(cal.getTime()).plusDays(1);
        startTime = endTime.minusDays(7);

        Log.d(TAG, "Default startTime:" + startTime.getMillis() + ", endTime:" + endTime.getMillis() + "  utcOffset:"+utcOffset);
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.search_record_title));
        showBack(true);
        ComToMain(false,this);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        showOperatorImage(true);
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);

        // Must run after initData, because the picker preselects startTime.toDate().
        initTimePicker();

        rvRecord = (RecyclerView) findViewById(R.id.rvRecord);
        rvRecord.setLayoutManager(new LinearLayoutManager(this));
        // convert picks the offset used for the file-name label and the table that maps the file's
        // numeric type to an icon and a label string. res and restv keep their starting values
        // when a switch matches no case.
        recordFileAdapter = new RecyclerViewCommonAdapter<RecordFile>(this, R.layout.rv_record_item, new ArrayList<RecordFile>()) {

            @Override
            protected void convert(RecycleViewHolder holder, RecordFile recordFile, int position) {
                TextView tvFileName = (TextView) holder.getView(R.id.tvFileName);
                TextView tvFileType = (TextView) holder.getView(R.id.tvFileType);
                ImageView ivIcon = (ImageView) holder.getView(R.id.ivIcon);
                // 文件图标
                int res = R.drawable.video_icon_time;
                // 文件类型
                int restv = R.string.n_file_type_1;
                CommonUtil.Log5(1,"File  recordFile.getFileType():"+recordFile.getFileType()+"  product_type:"+product_type);
                // Device type 1 uses shixUtcOffset and the stored product_type1; any other type
                // uses utcOffset and the intent's product_type.
                if (SystemValue.shix_devicetype==1){
                    Log.e(TAG,"tlq dn tvFileName.setText shixUtcOffset="+shixUtcOffset);
                    if (product_type1 == 5) {
                        CommonUtil.Log5(1,"File  recordFile.getFileType() 1");
                        // Start seconds become milliseconds before the offset is added. Example:
                        // start 100 with offset 28800 gives 100000 + 28800000 = 28900000 ms, which
                        // the UTC formatter shows as 08:01:40.
                        tvFileName.setText(fileNameFormat.format(recordFile.getStartTime() * 1000L + shixUtcOffset *1000));
                        // This table is keyed from 0 to 5; any other code keeps the starting time
                        // icon and n_file_type_1.
                        switch (recordFile.getFileType()) {
                            case 0:
                                res = R.drawable.video_icon_time;
                                restv = R.string.n_file_type_1;
                                break;
                            case 1:
                                res = R.drawable.video_icon_move;
                                restv = R.string.n_file_type_2;
                                break;
                            case 2:
                                res = R.drawable.video_icon_warning;
                                restv = R.string.n_file_type_3;
                                break;
                            case 3:
                                res = R.drawable.video_icon_mes;
                                restv = R.string.n_file_type_4;
                                break;
                            case 4:
                                res = R.drawable.video_icon_pir;
                                restv = R.string.n_file_type_5;
                                break;
                            case 5:
                                res = R.drawable.video_icon_bell;
                                restv = R.string.n_file_type_6;
                                break;
                            default:
                                break;
                        }
                        tvFileType.setText(restv);
                        ivIcon.setImageResource(res);
                    }else if (product_type1 == 2) {
                        CommonUtil.Log5(1,"File  recordFile.getFileType() 2");
                        tvFileName.setText(fileNameFormat.format(recordFile.getStartTime() * 1000L + shixUtcOffset * 1000));
                        switch (recordFile.getFileType()) {
                            case 0:
                                res = R.drawable.video_icon_time;
                                restv = R.string.n_file_type_1;
                                break;
                            case 1:
                                res = R.drawable.video_icon_move;
                                restv = R.string.n_file_type_2;
                                break;
                            case 2:
                                res = R.drawable.video_icon_time;
                                restv = R.string.n_file_type_1;
                                break;
                            case 3:
                                res = R.drawable.video_icon_mes;
                                restv = R.string.n_file_type_4;
                                break;
                            case 4:
                                res = R.drawable.video_icon_pir;
                                restv = R.string.n_file_type_5;
                                break;
                            case 5:
                                res = R.drawable.video_icon_bell;
                                restv = R.string.n_file_type_6;
                                break;
                            default:
                                break;
                        }
                        tvFileType.setText(restv);
                        ivIcon.setImageResource(res);
                    }else if (product_type1 == 8) {
                        CommonUtil.Log5(1,"File  recordFile.getFileType() 3");
                        tvFileName.setText(fileNameFormat.format(recordFile.getStartTime() * 1000L + shixUtcOffset * 1000));
                        switch (recordFile.getFileType()) {
                            case 1:
                                res = R.drawable.video_icon_time;
                                restv = R.string.n_file_type_1;
                                break;
                            case 2:
                                res = R.drawable.video_icon_move;
                                restv = R.string.n_file_type_2;
                                break;
                            case 3:
                                res = R.drawable.video_icon_move;
                                restv = R.string.n_file_type_1;
                                break;
                            case 4:
                                res = R.drawable.video_icon_mes;
                                restv = R.string.n_file_type_4;
                                break;
                            case 5:
                            case 0x10:
                                res = R.drawable.video_icon_pir;
                                restv = R.string.n_file_type_5;
                                break;
                            case 6:
                            case 0x20:
                            case 0x30:
                                res = R.drawable.video_icon_bell;
                                restv = R.string.n_file_type_6;
                                break;
                            default:
                                res = R.drawable.video_icon_mes;
                                restv = R.string.n_file_type_7;
                                break;
                        }
                        tvFileType.setText(restv);
                        ivIcon.setImageResource(res);
                    }else {
                        CommonUtil.Log5(1,"File  recordFile.getFileType() 4");
                        // Tested only after 5, 2 and 8, so this table serves product_type1 values
                        // of 10 and above; unmatched codes keep the starting time icon and
                        // n_file_type_1.
                        if (product_type1 >= 10) {
                            CommonUtil.Log5(1,"File  recordFile.getFileType() 5");
                            tvFileName.setText(fileNameFormat.format(recordFile.getStartTime() * 1000L +shixUtcOffset *1000));
                            switch (recordFile.getFileType()) {
                                case 1:
                                    res = R.drawable.video_icon_time;
                                    restv = R.string.n_file_type_1;
                                    break;
                                case 2:
                                    res = R.drawable.video_icon_move;
                                    restv = R.string.n_file_type_2;
                                    break;
                                case 3:
                                    res = R.drawable.video_icon_move;
                                    restv = R.string.n_file_type_1;
                                    break;
                                case 4:
                                    res = R.drawable.video_icon_time;
                                    restv = R.string.n_file_type_1;
                                    break;
                                case 8:
                                    res = R.drawable.video_icon_mes;
                                    restv = R.string.n_file_type_4;
                                    break;
                                case 0x10:
                                    res = R.drawable.video_icon_pir;
                                    restv = R.string.n_file_type_5;
                                    break;
                                case 0x11:
                                    res = R.drawable.video_icon_pir;
                                    restv = R.string.n_file_type_1;
                                    break;
                                case 0x20:
                                case 0x30:
                                    res = R.drawable.video_icon_bell;
                                    restv = R.string.n_file_type_6;
                                    break;
                                default:
                                    break;
                            }
                            tvFileType.setText(restv);
                            ivIcon.setImageResource(res);
                        } else {
                            // Every remaining product_type1 value lands here; the table matches
                            // the product_type1 8 table except that code 3 shows the warning icon
                            // and n_file_type_3.
                            CommonUtil.Log5(1,"File  recordFile.getFileType() 6");

                            tvFileName.setText(fileNameFormat.format(recordFile.getStartTime() * 1000L + shixUtcOffset * 1000));
                            switch (recordFile.getFileType()) {
                                case 1:
                                    res = R.drawable.video_icon_time;
                                    restv = R.string.n_file_type_1;
                                    break;
                                case 2:
                                    res = R.drawable.video_icon_move;
                                    restv = R.string.n_file_type_2;
                                    break;
                                case 3:
                                    res = R.drawable.video_icon_warning;
                                    restv = R.string.n_file_type_3;
                                    break;
                                case 4:
                                    res = R.drawable.video_icon_mes;
                                    restv = R.string.n_file_type_4;
                                    break;
                                case 5:
                                case 0x10:
                                    res = R.drawable.video_icon_pir;
                                    restv = R.string.n_file_type_5;
                                    break;
                                case 6:
                                case 0x20:
                                case 0x30:
                                    res = R.drawable.video_icon_bell;
                                    restv = R.string.n_file_type_6;
                                    break;
                                default:
                                    res = R.drawable.video_icon_mes;
                                    restv = R.string.n_file_type_7;
                                    break;
                            }
                            tvFileType.setText(restv);
                            ivIcon.setImageResource(res);
                        }
                    }
                } else {
                    CommonUtil.Log5(1,"File  recordFile.getFileType() 7");
                    Log.e(TAG,"tlq dn tvFileName.setText utcOffset="+utcOffset);
                    tvFileName.setText(fileNameFormat.format(recordFile.getStartTime() * 1000L + utcOffset *1000));
                    CommonUtil.Log5(1,"PLAYBECKTIME1:" +  utcOffset);
                    CommonUtil.Log3(1,"SHIXPLAYBACK1:"+product_type);
                    // These values are preset before the switch, so any code that no case matches
                    // in the three tables below shows video_icon_mes and n_file_type_7; for
                    // example, product_type 2 with code 7.
                    res = R.drawable.video_icon_mes;
                    restv = R.string.n_file_type_7;
                    // Same table as the product_type1 10-and-above branch, but selected by the
                    // intent's product_type.
                    if (product_type >= 10) {
                        switch (recordFile.getFileType()) {
                            case 1:
                                res = R.drawable.video_icon_time;
                                restv = R.string.n_file_type_1;
                                break;
                            case 2:
                                res = R.drawable.video_icon_move;
                                restv = R.string.n_file_type_2;
                                break;
                            case 3:
                                res = R.drawable.video_icon_move;
                                restv = R.string.n_file_type_1;
                                break;
                            case 4:
                                res = R.drawable.video_icon_time;
                                restv = R.string.n_file_type_1;
                                break;
                            case 8:
                                res = R.drawable.video_icon_mes;
                                restv = R.string.n_file_type_4;
                                break;
                            case 0x10:
                                res = R.drawable.video_icon_pir;
                                restv = R.string.n_file_type_5;
                                break;
                            case 0x11:
                                res = R.drawable.video_icon_pir;
                                restv = R.string.n_file_type_1;
                                break;
                            case 0x20:
                            case 0x30:
                                res = R.drawable.video_icon_bell;
                                restv = R.string.n_file_type_6;
                                break;
                            default:
                                break;
                        }
                        tvFileType.setText(restv);
                        ivIcon.setImageResource(res);
                    } else if (product_type == 2) {
                        // Table keyed from 0, the same as the product_type1 2 table.
                        switch (recordFile.getFileType()) {
                            case 0:
                                res = R.drawable.video_icon_time;
                                restv = R.string.n_file_type_1;
                                break;
                            case 1:
                                res = R.drawable.video_icon_move;
                                restv = R.string.n_file_type_2;
                                break;
                            case 2:
                                res = R.drawable.video_icon_time;
                                restv = R.string.n_file_type_1;
                                break;
                            case 3:
                                res = R.drawable.video_icon_mes;
                                restv = R.string.n_file_type_4;
                                break;
                            case 4:
                                res = R.drawable.video_icon_pir;
                                restv = R.string.n_file_type_5;
                                break;
                            case 5:
                                res = R.drawable.video_icon_bell;
                                restv = R.string.n_file_type_6;
                                break;
                            default:
                                break;
                        }
                        tvFileType.setText(restv);
                        ivIcon.setImageResource(res);
                    }else {
                        // Any other product_type uses this table keyed from 1; codes 1 to 6 are
                        // matched and the rest keep the preset values.
                        switch (recordFile.getFileType()) {
                            case 1:
                                res = R.drawable.video_icon_time;
                                restv = R.string.n_file_type_1;
                                break;
                            case 2:
                                res = R.drawable.video_icon_move;
                                restv = R.string.n_file_type_2;
                                break;
                            case 3:
                                res = R.drawable.video_icon_move;
                                restv = R.string.n_file_type_1;
                                break;
                            case 4:
                                res = R.drawable.video_icon_mes;
                                restv = R.string.n_file_type_4;
                                break;
                            case 5:
                                res = R.drawable.video_icon_pir;
                                restv = R.string.n_file_type_5;
                                break;
                            case 6:
                                res = R.drawable.video_icon_bell;
                                restv = R.string.n_file_type_6;
                                break;
                            default:
                                break;
                        }
                        CommonUtil.Log5(1,"File  recordFile.getFileType() 8");
                        tvFileType.setText(restv);
                        ivIcon.setImageResource(res);
                    }
                }
            }
        };
        recordFileAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                // Device type 1 plays the file from the device through RecordActivity; other types
                // hand the file to PlayRecordFileActivity.
                if (SystemValue.shix_devicetype==1){
                    RecordFile recondefile = (RecordFile) o;
                    // Duration in seconds, computed from the parsed times. Example: start 1000 and
                    // end 1060 give 60.
                    long len =  recondefile.getEndTime()-recondefile.getStartTime();
                    CommonUtil.Log6(1,"FILEPLAY : StartTime:"+recondefile.getStartTime()+"  EndTime:"+recondefile.getEndTime()+" LEN:"+len);
                    // Passes the DISK source, the start time in seconds and the length; relies on
                    // dnSHIXDevice having been set in onCreate.
                    RecordActivity.startActivity(RecordFileSearchActivity.this,dnSHIXDevice.getDeviceId(), VideoDataType.DISK, recondefile.getStartTime(), len);
                }
                else {
                    Intent intent = new Intent(RecordFileSearchActivity.this, PlayRecordFileActivity.class);
                    RecordFile recondefile = (RecordFile)o;
                    Gson gson = new Gson();
                    Log.d("tlq" ,"tlq recondefile not dn=" + gson.toJson(recondefile));
                    intent.putExtra("userId", userId);
                    intent.putExtra("playRecordFile", recondefile);
                    // The name is computed exactly like the row label in the same branch, so the
                    // playback screen shows the same text as the list.
                    intent.putExtra("recordFileName", fileNameFormat.format(recondefile.getStartTime() * 1000L + utcOffset * 1000));
                    startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                return false;
            }
        });
        rvRecord.setAdapter(recordFileAdapter);
        DividerItemDecoration refreshItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        refreshItemDecoration.setDividerColor(R.color.line_color);
        refreshItemDecoration.setDividerHeight(1);
        rvRecord.addItemDecoration(refreshItemDecoration);

        llNoRecord = (LinearLayout) findViewById(R.id.llNoRecord);

        // The first label shows the UTC day of the default startTime.
        tvStartTime.setText(dateFormat.format(startTime.toDate()));
    }

    /**
     * Wires the Search button and the start-day row. Each search shows the loading view first; it
     * is hidden by onSearchRecordFileResult, by the extend callback when cmd 0x6109 arrives, or by
     * onError.
     */
    @Override
    protected void initEvents() {
        findViewById(R.id.tvSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasSetCallback) {
                    hasSetCallback = true;
                    if (SystemValue.shix_devicetype==1) {
                        Log.e(TAG,"tlq searchRecor SHIX_DEVICE_TYPE_DN");
                    }else {
                        Log.e(TAG,"tlq searchRecor not not SHIX_DEVICE_TYPE_DN");
                        // Only other device types need this; type 1 results come through the
                        // extend callback that onCreate registered.
                        DeviceSDK.getInstance().setRecordFileCallback(RecordFileSearchActivity.this);
                    }
                }
                Log.e(TAG,"tlq searchRecor record file");
                showLoading(getString(R.string.loading_tips));
                Log.e(TAG,"tlq searchRecor record file utcOffset="+utcOffset);
                Log.e(TAG,"tlq searchRecor record file, userId:" + userId + ", startTime:" + (startTime.getMillis() / 1000 + utcOffset) + ", endTime:" + (endTime.getMillis() / 1000  + utcOffset));
                if (SystemValue.shix_devicetype==1){
                    JSONObject obj = new JSONObject();
                    try {
                        // Bounds are epoch seconds plus utcOffset. Example: startTime
                        // 1700000000000 ms becomes 1700000000 + 28800 = 1700028800.
                        obj.put("record_startime",startTime.getMillis()/1000+utcOffset);
                        obj.put("record_endtime",endTime.getMillis()/1000+utcOffset);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The query is a fixed cgi path and query prefix followed by the JSON text of
                    // the two bounds, sent as bytes on channel 1.
                    String testData = "get_recordfile_bytime.cgi?user=admin&pwd=a123&"+obj.toString();
                    Log.d(TAG, "Default "+testData);
                    CommonUtil.Log(1,"tlq searchRecor SHIX1 SEND testData:"+testData);
                    SendExtendDataRequest request = new SendExtendDataRequest();
                    request.setCh_no(1);
                    request.setData(testData.getBytes());
                    // onNext only logs the send code; the file list arrives later through the
                    // extend callback, while onError hides the loading view and shows a toast.
                    Velravik.get().getDeviceSdk().command().sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request).subscribe(new Subscriber<BaseCmdResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            CommonUtil.Log(1,"tlq searchRecor onError e="+e);
                            hideLoading();
                            showToast(getResources().getString(R.string.n_get_timeout) + " " + e.getMessage());
                        }

                        @Override
                        public void onNext(BaseCmdResponse baseCmdResponse) {
                            CommonUtil.Log(1,"tlq searchRecor SHIX1 send "+baseCmdResponse.getCode()+ " Len:" +testData.length()+"  Send:"+testData);
                        }
                    });
                }else {
                    Log.e(TAG, "tlq searchRecor not not SHIX_DEVICE_TYPE_DN");
                    // Same offset-shifted second bounds as the type 1 query; the reply comes back
                    // through onSearchRecordFileResult.
                    DeviceSDK.getInstance().searchRecordFileByTime(userId, startTime.getMillis() / 1000 + utcOffset, endTime.getMillis() / 1000 + utcOffset);
                }
            }
        });

        findViewById(R.id.llStartTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the day picker; its listener updates the label and the window, and no
                // search runs until Search is tapped again.
                pvStartTime.show();
            }
        });
    }

    /**
     * For device type 1, takes the device at shix_position in SystemValue.mDNDeviceList and
     * replaces shixUtcOffset with the stored "common.tz"+deviceId value (default 28800). It then
     * registers the extend callback, calls setSendHeat(true) on that entry and reads the stored
     * product type and mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_file_search);
        if (SystemValue.shix_devicetype==1){
            dnSHIXDevice = SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice();
            shixUtcOffset = CommonUtil.GetCommonShareIntValue(this, "common.tz"+dnSHIXDevice.getDeviceId(), 28800);
            Log.e(TAG,"tlq dn CommonUtil.GetCommonShareIntValue shixUtcOffset="+shixUtcOffset);
            registerCallback(dnSHIXDevice.getDeviceId(), callback);
            SystemValue.mDNDeviceList.get(SystemValue.shix_position).setSendHeat(true);
            product_type1= CommonUtil.GetProductType(this,dnSHIXDevice.getDeviceId());
            product_mode1= CommonUtil.GetProductMode(this,dnSHIXDevice.getDeviceId());
        }
    }

    /**
     * Removes the same callback instance that onCreate registered for that device id.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (SystemValue.shix_devicetype==1) {
            unregisterCallback(dnSHIXDevice.getDeviceId(),callback);
        }
    }

    /**
     * Back closes the screen; other device types also start MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, which returns to an existing MainActivity and drops the activities
     * above it. The key event is still passed on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (SystemValue.shix_devicetype==1) {
                finish();
            }else {
                finish();
                Intent intent1 ;
                intent1= new Intent(RecordFileSearchActivity.this,MainActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles every extend-data message for the device; only JSON replies with result 0, at least
     * 40 characters and cmd 0x6109 fill the list, and any other message is ignored.
     */
    final OnExtendDataCallback callback = new OnExtendDataCallback() {
        @Override
        public void onRecieve(String deviceId, MsgType msgType, byte[] bytes) {
            CommonUtil.Log3(1,"SHIXSDFIL recive id:"+deviceId+"\n"+" type:"
                    +msgType+"\n"+"Len:"+bytes.length+"\n"+new String(bytes));
            // The bytes are decoded with the platform default charset before being parsed as JSON.
            String da = new String(bytes);
            try {
                JSONObject jsondata = new JSONObject(da);
                int result = jsondata.getInt("result") ;
                if (result == 0 && da.length() >= 40) {
                    int cmd = jsondata.getInt("cmd");
                    // record file list reply
                    if (cmd ==0x6109) {
                        hideLoading();
                        CommonUtil.Log3(1,"SHIXSDFILE:"+da);
                        // Each reply replaces the list. Entries are read by index keys; for i = 2
                        // the start key is "record_starttime0[2]". recordnum 0 leaves the list
                        // empty, which brings up the empty view.
                        recordFileList = new ArrayList<RecordFile>();
                        int recordnum = jsondata.getInt("record_num0");
                        CommonUtil.Log3(1,"SHIXSDFILE recordnum:"+recordnum);
                        for (int i =0;i <recordnum;i++) {
                            CommonUtil.Log3(1, "SHIXSDFILE recordnum:" + i);
                            String keyname = "record_name0[" + i + "]";
                            String keysize = "record_size0[" + i + "]";
                            String key3 = "record_starttime0[" + i + "]";
                            String key4 = "record_endtime0[" + i + "]";
                            String key5 = "record_alarm0[" + i + "]";
                            RecordFile rf= new RecordFile();
                            // The file name is the start time as a decimal string, and the start
                            // and end seconds come from string values.
                            rf.setFileName(""+Long.valueOf(jsondata.getString(key3)));
                            rf.setStartTime(Long.valueOf(jsondata.getString(key3)));
                            rf.setEndTime(Long.valueOf(jsondata.getString(key4)));
                            CommonUtil.Log6(1,"FILE:   StartTime:"+Long.valueOf(jsondata.getString(key3))+"   EndTime:"+
                                    Long.valueOf(jsondata.getString(key4))+"  Len:"+(rf.getEndTime()-rf.getStartTime()));
                            // Entries whose end time is 0 are skipped and never read their alarm
                            // field.
                            if (rf.getEndTime() ==0){
                                CommonUtil.Log3(1,"SHIXSDFILE recordFile.getEndTime() == 0");
                            }else {
                                rf.setFileType(jsondata.getInt(key5));
                                recordFileList.add(rf);
                            }
                        }
                        CommonUtil.Log3(1,"SHIXSDFILE recordFileList.size():"+recordFileList.size());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (CollectionUtil.isEmpty(recordFileList)) {
                                    llNoRecord.setVisibility(View.VISIBLE);
                                    rvRecord.setVisibility(View.GONE);
                                } else {
                                    llNoRecord.setVisibility(View.GONE);
                                    rvRecord.setVisibility(View.VISIBLE);
                                    // The list is reversed before display, which turns the
                                    // device's order upside down. A copy is reversed, so
                                    // recordFileList keeps the device's order for later redraws.
                                    List<RecordFile> shownList = new ArrayList<RecordFile>(recordFileList);
                                    Collections.reverse(shownList);
                                    recordFileAdapter.setData(shownList);
                                    recordFileAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            }catch (JSONException e1) {
                e1.printStackTrace();
                CommonUtil.Log3(1,"SHIXSDFILE  e.printStackTrace():"+e1.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (CollectionUtil.isEmpty(recordFileList)) {
                            llNoRecord.setVisibility(View.VISIBLE);
                            rvRecord.setVisibility(View.GONE);
                        } else {
                            llNoRecord.setVisibility(View.GONE);
                            rvRecord.setVisibility(View.VISIBLE);
                            List<RecordFile> shownList = new ArrayList<RecordFile>(recordFileList);
                            Collections.reverse(shownList);
                            recordFileAdapter.setData(shownList);
                            recordFileAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    };

    /**
     * Receives DeviceSDK results for other device types. The list passed in is reversed in place
     * inside the runnable, unlike the extend path, which reverses a copy.
     */
    @Override
    public void onSearchRecordFileResult(long userId, final List<RecordFile> recordFileList) {

        Log.d(TAG, "onSearchRecordFileResult, file size:" + recordFileList.size());
        Gson gson = new Gson();
        Log.d("tlq" ,"tlq recondefile dn=" + gson.toJson(recordFileList));

        // Called before the redraw is posted, so the loading view closes even for an empty result.
        hideLoading();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (CollectionUtil.isEmpty(recordFileList)) {
                    llNoRecord.setVisibility(View.VISIBLE);
                    rvRecord.setVisibility(View.GONE);
                } else {
                    llNoRecord.setVisibility(View.GONE);
                    rvRecord.setVisibility(View.VISIBLE);
                    Collections.reverse(recordFileList);
                    recordFileAdapter.setData(recordFileList);
                    recordFileAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Declared below its first use, but field initializers run when the instance is built, so the
     * formatter exists before initData sets its zone.
     */
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Builds the year-month-day picker, preselected to the current startTime and without
     * wrap-around scrolling; choosing a day resets the window to that day plus seven days.
     */
    private void initTimePicker() {
        // 开始时间
        pvStartTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        // 默认选中时间
        pvStartTime.setTime(startTime.toDate());
        pvStartTime.setCyclic(false);
        pvStartTime.setCancelable(true);
        //时间选择后回调
        pvStartTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                Log.e(TAG, "select time:" + date.getTime() + ", timezone:" + date.getTimezoneOffset());
                // This offset-shifted value exists only to render the label; the next lines
                // replace startTime with the raw selection.
                startTime = new DateTime(date.getTime() + shixUtcOffset * 1000);
                Log.d(TAG, "choose start time:" + startTime.getMillis());
                tvStartTime.setText(dateFormat.format(startTime.toDate()));
                startTime = new DateTime(date.getTime());
                Log.d(TAG, "choose start time1:" + startTime.getMillis());
                // The window is 7 * 24 * 3600 * 1000 = 604800000 ms long, measured from the raw
                // selected time.
                endTime = new DateTime(date.getTime() + 7 * 24 * 3600 * 1000L);
            }
        });
        pvStartTime.setCancleText("");
        pvStartTime.setTitle(getString(R.string.search_record_starttime));
        pvStartTime.setTitleSize(18);
        pvStartTime.setSumitTextSize(16);
        pvStartTime.setTitleColor(R.color.z6);
        pvStartTime.setSumitTextColor(R.color.green);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The delayed-sleep timer runs only for the non-Velravik device type while the screen is
        // visible. onPause stops it.
        if (SystemValue.shix_devicetype!=1){
            startDelaySleep(userId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (SystemValue.shix_devicetype!=1){
            stopDelaySleep();
        }
    }
    /**
     * Sends a camera_control request whose JSON holds param and value, on channel 1 through the
     * extend channel. The send happens in onPreExecute, which runs on the main thread;
     * doInBackground does nothing. Requires dnSHIXDevice to be set.
     */
    private void contrDev(final int parms,final int value) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }

            @Override
            protected void onPreExecute() {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("param",parms);
                    obj.put("value",value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String batcontrol = "camera_control.cgi?user=admin&pwd=a123&"+obj.toString();
                SendExtendDataRequest request = new SendExtendDataRequest();
                request.setCh_no(1);
                request.setData(batcontrol.getBytes());
                Velravik.get().getDeviceSdk().command().sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request).subscribe(new Subscriber<BaseCmdResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        CommonUtil.Log(1,"SHIXINFO onError e="+e.getMessage());
                    }

                    @Override
                    public void onNext(BaseCmdResponse sendExtendedDataResponse) {
                        CommonUtil.Log(1,"SHIXINFO   send "+sendExtendedDataResponse.getCode());
                    }
                });
            }
        }.execute();
    }
}
