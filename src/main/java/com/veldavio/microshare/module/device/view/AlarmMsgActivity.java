/*
 * Loads a device's alarm log, shows it as a list with the newest entry first, and lets the user
 * clear the log on the device. onCreate picks one of two sources. The first sends a text request
 * over the Velravik extended-data channel, and the registered callback parses the JSON reply. The
 * second requests a DeviceSDK parameter, and the reply arrives in onGetParamsResult. Both paths
 * rebuild the shared alarmList and then sort it and hand it to the adapter on the UI thread.
 * Clearing runs from the confirm dialog to handler message 2 and then to a command whose reply
 * empties the list. onDestroy unregisters the callback and suspends the device again.
 */
package com.veldavio.microshare.module.device.view;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velravik.sdk.Velravik;
import com.velravik.sdk.device.callback.data.OnExtendDataCallback;
import com.velravik.sdk.device.constant.MsgType;
import com.velravik.sdk.device.service.BaseCmdResponse;
import com.velravik.sdk.device.service.request.SendExtendDataRequest;
import com.velravik.sdk.platform.constant.device.SuspendLevel;
import com.velravik.sdk.utils.device.DeviceFeatureHelper;
import com.velravik.video.device.lowpower.SuspendManager;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.SystemValue;
import com.veldavio.common.adapter.RecycleViewHolder;
import com.veldavio.common.adapter.RecyclerViewCommonAdapter;
import com.veldavio.common.irecyclerview.IRecyclerView;
import com.veldavio.common.irecyclerview.OnLoadMoreListener;
import com.veldavio.common.irecyclerview.OnRefreshListener;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.utils.PreferenceManager;
import com.veldavio.common.utils.StringUtil;
import com.veldavio.common.widget.RefreshItemDecoration;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.constant.ErrorCode;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.module.device.model.entity.Alarm;
import com.veldavio.microshare.module.device.model.entity.AlarmMsg;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.module.device.presenter.AlarmMsgPresenter;
import com.veldavio.microshare.module.device.view.inter.IAlarmMsgView;
import com.veldavio.microshare.sdk.DeviceSDK;
import com.veldavio.microshare.util.DeviceHelper;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class AlarmMsgActivity extends BaseActivity<AlarmMsgPresenter> implements IAlarmMsgView, OnRefreshListener,
        OnLoadMoreListener, DeviceSDK.DeviceParamsCallback {
    private static final String TAG = "AlarmMsgActivity";
    private Device device;
    private DeviceHelper deviceHelper;
    private String deviceId;
    private String accessToken;
    /**
     * Page index passed to the presenter. It is reset to 1 in initData and after a successful
     * delete.
     */
    private int pageNo;
    private RecyclerViewCommonAdapter<Alarm> adapterMsg;
    /**
     * Source for selectAll. The IDs of its entries become keys in chooseAlarmMsgMap.
     */
    private List<AlarmMsg> listAlarmMsg = new ArrayList<AlarmMsg>();
    private CheckBox cbSelectAll;
    private TextView tvSelectAll, tvDeleteMsg, tvOperator;
    private LinearLayout llNoData, llDelete;
    private IRecyclerView rvMsg;
    private LoadMoreFooterView loadMoreFooterView;
    /**
     * Selected messages keyed by alarm ID, so selecting the same ID twice keeps a single entry.
     */
    private Map<Integer, AlarmMsg> chooseAlarmMsgMap = new HashMap<Integer, AlarmMsg>();
    /**
     * Video thumbnails keyed by alarm ID, filled by handler message 1. onDestroy sets it to null,
     * and the handler recreates it if a late message still arrives.
     */
    private Map<Integer, Bitmap> videoThumbMap = new HashMap<Integer, Bitmap>();
    private JCVideoPlayerStandard jcVideoPlayerStandard;
    private Dialog deleteDialog;
    private boolean isSelectAll;
    private boolean isDelete = false;

    /**
     * Set only in onCreate when shix_devicetype is 1. Its null-ness decides whether the clear
     * button is shown and whether the callback is unregistered in onDestroy.
     */
    private com.velravik.sdk.platform.entity.device.Device dnSHIXDevice;
    /**
     * Firmware version string read from shared preferences under a key suffixed with the device
     * ID. The empty default skips the version check.
     */
    String sys_ver = "";

    // 告警列表
    private List<Alarm> alarmList = new ArrayList<>();

    /**
     * onCreate switches this to UTC, so alarm times are shown in UTC rather than local time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs on the
     * main thread. what 1 delivers a thumbnail; what 2 sends the clear-log command.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int ararmId = msg.arg1;
                Bitmap bitmap = (Bitmap) msg.obj;
                if (videoThumbMap == null) {
                    videoThumbMap = new HashMap<Integer, Bitmap>();
                }
                // Keeps the first bitmap received for an alarm ID; later bitmaps for the same ID
                // are dropped, but the list still redraws.
                if (videoThumbMap.get(ararmId) == null) {
                    videoThumbMap.put(ararmId, bitmap);
                }
                adapterMsg.notifyDataSetChanged();
            } else if (msg.what == 2) {
                // The clear command goes to channel 1 of the device, the same channel the log
                // request in onCreate uses.
                SendExtendDataRequest request = new SendExtendDataRequest();
                request.setCh_no(1);
                request.setData(("set_alarmlogclr.cgi?user=admin&pwd=a123&").getBytes());
                Velravik.get().getDeviceSdk().command().sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request).subscribe(new Subscriber<BaseCmdResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("SHIX sendExtendData","SHIXAlarm111 "+e);
                    }

                    @Override
                    public void onNext(BaseCmdResponse response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clears the same list object the adapter holds and passes it
                                // back, so the adapter and the tvOperator check both see zero
                                // alarms.
                                alarmList.clear();
                                adapterMsg.setData(alarmList);
                                adapterMsg.notifyDataSetChanged();
                            }
                        });
                        Log.i("SHIX","SHIXAlarm111 " + "send " + response.getCode() + " Len:"+("set_alarmlogclr.cgi?user=admin&pwd=a123&").length()+"  Send:set_alarmlogclr.cgi?user=admin&pwd=a123&");
                    }
                });
            }
        }
    };

    /**
     * Set in onCreate from the firmware version. When true, the clear button is hidden.
     */
    private boolean isHideSeek = false;

    /**
     * Sorts in place in descending alarmTime order. For times 100 and 200, 100 - 200 is below
     * zero, so compare returns 1 and 200 goes first. Equal times return 0 and keep their relative
     * order, since Collections.sort is stable.
     */
    private void sortData(List<Alarm> mList) {
        Collections.sort(mList, new Comparator<Alarm>() {
            @Override
            public int compare(Alarm sharedMessage, Alarm t1) {
                if((sharedMessage.getAlarmTime()-t1.getAlarmTime())<0){
                    return 1;
                }else if((sharedMessage.getAlarmTime()-t1.getAlarmTime())>0){
                    return -1;
                }else {
                    return 0;
                }
            }
        });
    }

    /**
     * Registered per device ID in onCreate. It receives every extended-data reply as bytes,
     * decodes them as a JSON string, and acts only when "result" is 0.
     */
    final OnExtendDataCallback callback = new OnExtendDataCallback() {
        @Override
        public void onRecieve(final String deviceId,final MsgType type, final byte[] data) {
            Log.i("SHIX","SHIXAlarm recive id:"+deviceId+"\n type:"+type+"\nLen:"+data.length+"\n"+new String(data));
            String da = new String(data);
            JSONObject dataJson;
            try {
                dataJson = new JSONObject(da);
                // If "result" or any later key is missing, the JSONException is caught below.
                // Loading then stays visible, and any entries already added stay in alarmList
                // without a redraw.
                int result = dataJson.getInt("result");
                if (result == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                    // The length test is on the decoded string and runs before "cmd" is read.
                    // Shorter replies only hide the loading indicator.
                    if(da.length()>=18) {
                        int cmd = dataJson.getInt("cmd");
                        Log.d("SHIX","SHIXAlarm111 cmd:" + Integer.toHexString(cmd));
                        // 0x6033 is 24627 in decimal, the same number as the DeviceSDK parameter
                        // used for the other device type.
                        if (cmd == 0x6033) {//告警
                            alarmList.clear();
                            int logalarmcount = dataJson.getInt("logalarmcount");
                            CommonUtil.Log4(1,"logalarmcount:"+logalarmcount);
                            // Keys are indexed strings. For logalarmcount 2, it reads
                            // logalarmtype[0] and logalarmtime[0], then logalarmtype[1] and
                            // logalarmtime[1]. Alarm IDs are the indices 0 to count-1.
                            for(int i1=0;i1<logalarmcount;i1++) {
                                String key1 = "logalarmtype"+"["+i1+"]";
                                String key2 = "logalarmtime"+"["+i1+"]";

                                Alarm alarm = new Alarm();
                                alarm.setAlarmId(i1);
                                alarm.setAlarmType(dataJson.getInt(key1));
                                alarm.setAlarmTime(dataJson.getLong(key2));
                                alarmList.add(alarm);
                            }

                            // Sorting and adapter updates happen on the UI thread after the list
                            // is fully built.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sortData(alarmList);
                                    rvMsg.setVisibility(View.VISIBLE);
                                    llNoData.setVisibility(View.GONE);
                                    adapterMsg.setData(alarmList);
                                    adapterMsg.notifyDataSetChanged();

                                }
                            });
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    protected AlarmMsgPresenter createPresenter() {
        return new AlarmMsgPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_msg);

        // initAdapter attaches the adapter to rvMsg, so rvMsg must already be assigned by the time
        // onCreate gets here.
        initAdapter();
        // Without an access token initData has already closed the screen; nothing is requested.
        if (isFinishing()) {
            return;
        }

        // Device type 1 talks to the device through the Velravik extended-data channel. Any other
        // type reads the alarm log through DeviceSDK parameter 24627, using the Device passed in
        // the intent.
        if(SystemValue.shix_devicetype == 1) {
            // The device comes from the global device list at the globally stored position.
            dnSHIXDevice = SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice();
            isHideSeek = false;
            sys_ver = CommonUtil.GetCommonShareStringValue(this,"commonSYSVER"+dnSHIXDevice.getDeviceId(), "");
            // Runs only when the stored version contains one of the two listed prefixes.
            // Dot-separated parts 4 and 5 must exist. For "51.1.18.1.25", str[3] is 1 and str[4]
            // is 25, and 25 <= 27, so the clear button is hidden.
            if(sys_ver.length()>3 && (sys_ver.indexOf("51.1.18")>=0||sys_ver.indexOf("51.1.26")>=0)) {
                CommonUtil.Log6(1, "SHIXSYS 1 sys_ver:" + sys_ver);
                String[] str = sys_ver.split("\\.");
                CommonUtil.Log6(1, "SHIXSYS count:"+str.length);
                if(str.length>4) {
                    for (String s : str) {
                        System.out.println("SHIXSYS  :" + s);
                    }
                    int iV1 = Integer.parseInt(str[3]);
                    int iV2 = Integer.parseInt(str[4]);
                    CommonUtil.Log6(1, "SHIXSYS  iV1:" + iV1 + "   iV2:" + iV2);
                    if(iV1==1&&iV2<=27) {
                        isHideSeek = true;
                    }
                }
            }else {
                CommonUtil.Log6(1,"SHIXSYS  null");
            }

            if(isHideSeek) {
                showOperatorText(false);
            }

            // The device is woken before any command is sent. onDestroy puts it back into suspend
            // with SuspendLevel.SUSPEND.
            if (SystemValue.shix_position < SystemValue.mDNDeviceList.size() && SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice() != null && DeviceFeatureHelper.isSuspend(SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice())) {
                SuspendManager.suspend(SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice(), SuspendLevel.CANCEL_SUSPEND);
            }
            SystemValue.mDNDeviceList.get(SystemValue.shix_position).setSendHeat(true);

            //设置数据回调
            registerCallback(dnSHIXDevice.getDeviceId(), callback);
            Log.d("SHIX","SHIXAlarm registerCallback  ID:" + dnSHIXDevice.getDeviceId());

            SendExtendDataRequest request = new SendExtendDataRequest();
            request.setCh_no(1);
            request.setData(("get_alarmlog.cgi?user=admin&pwd=a123").getBytes());
            Velravik.get().getDeviceSdk().command().sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request).subscribe(new Subscriber<BaseCmdResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Log.i("SHIX sendExtendData","SHIXAlarm "+e);
                }

                @Override
                public void onNext(BaseCmdResponse response) {
                    Log.i("SHIX","SHIXAlarm "+"send " + response.getCode() + " Len:"+("get_alarmlog.cgi?user=admin&pwd=a123").length()+"  Send:get_alarmlog.cgi?user=admin&pwd=a123");
                }
            });
        }else {
            // The callback is set before the request, so the result reaches onGetParamsResult.
            // That method accepts only this device's userId and parameter 24627.
            DeviceSDK.getInstance().setDeviceParamsCallback(this);
            // 获取告警消息
            Log.e(TAG, "Start to get alarm log, userId:" + device.getUserId());
            DeviceSDK.getInstance().getDeviceParam(device.getUserId(), 24627);
        }

        // Set here on the UI thread. Any parsed list is drawn in a runnable posted after onCreate
        // returns, so rows are formatted in UTC.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Without a Velravik device, the clear button stays hidden, and tvOperator clicks also
        // require one.
        if (dnSHIXDevice == null) {
            showOperatorText(false);
        }
    }

    /**
     * The dispatcher keys callbacks by device ID. unregisterCallback must pass the same ID and the
     * same callback instance.
     */
    private void registerCallback(String deviceId, OnExtendDataCallback callback) {
        Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().register(deviceId, callback);
    }

    /**
     * Called from onDestroy only when dnSHIXDevice is set, which is also the only case where
     * registerCallback was called.
     */
    private void unregisterCallback(String deviceId, OnExtendDataCallback callback) {
        Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().unregister(deviceId, callback);
    }

    /**
     * Runs before onCreate's isFinishing check. Calling finish here is what makes onCreate return
     * before any request is sent.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        if(SystemValue.shix_devicetype != 1) {
            // Only non-Velravik devices need the Device extra; deviceId and device stay null
            // otherwise.
            device = (Device) getIntent().getSerializableExtra("device");
            deviceId = device.getDeviceId();
        }

        accessToken = PreferenceManager.getInstance().getString("accessToken", "");
        if (StringUtil.isEmpty(accessToken)) {
            showToast(getString(R.string.no_user_profile));
            finish();
            return;
        }

        // The loading indicator is hidden by a callback reply with result 0, or by
        // onGetParamsResult.
        showLoading(getString(R.string.loading_tips));
        pageNo = 1;
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.equ_alarm_msg));

        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        findViewById(R.id.ivBack).setOnClickListener(this);
        setStatusBarColor(R.color.yellow);

        // The header's operator text acts as the clear button. Its clicks reach onClick under
        // R.id.tvOperator.
        showOperatorText(true);
        setOperatorText(getString(R.string.message_clear));
        setOperatorOnClickListener(this);

        tvOperator = (TextView) findViewById(R.id.tvOperator);
        jcVideoPlayerStandard = (JCVideoPlayerStandard) findViewById(R.id.jcVideoPlayer);
        initDeleteDialog();
        llNoData = (LinearLayout) findViewById(R.id.llNoData);
        rvMsg = (IRecyclerView) findViewById(R.id.rvMsg);
        rvMsg.setLayoutManager(new LinearLayoutManager(this));
        RefreshItemDecoration refreshItemDecoration = new RefreshItemDecoration(this, 1);
        refreshItemDecoration.setDividerColor(R.color.bg_trans);
        refreshItemDecoration.setDividerHeight(0);
        rvMsg.addItemDecoration(refreshItemDecoration);
        // The footer is kept so onRefresh can hide it and mark the list as ended.
        loadMoreFooterView = (LoadMoreFooterView) rvMsg.getLoadMoreFooterView();
        rvMsg.setOnRefreshListener(this);
        rvMsg.setOnLoadMoreListener(this);
        cbSelectAll = (CheckBox) findViewById(R.id.cbSelectAll);
        cbSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAll();
            }
        });
        tvDeleteMsg = (TextView) findViewById(R.id.tvDeleteMsg);
        llDelete = (LinearLayout) findViewById(R.id.llDelete);
        tvSelectAll = (TextView) findViewById(R.id.tvSelectAll);
        // Pull-to-refresh is turned off, so onRefresh is reached only if refresh is enabled again.
        rvMsg.setRefreshEnabled(false);
    }

    /**
     * Both dialog buttons route to this activity's onClick. tvDelete confirms, and tvCancel only
     * dismisses.
     */
    private void initDeleteDialog() {
        deleteDialog = new Dialog(this, R.style.customDialog);
        deleteDialog.setContentView(R.layout.dialog_delete_equ);
        deleteDialog.findViewById(R.id.tvCancel).setOnClickListener(this);
        deleteDialog.findViewById(R.id.tvDelete).setOnClickListener(this);
    }

    /**
     * Each row shows a title chosen from alarmType and the alarm time as text. The adapter starts
     * empty and is replaced by setData once a log is parsed.
     */
    private void initAdapter() {
        adapterMsg = new RecyclerViewCommonAdapter<Alarm>(this, R.layout.rv_item_alarm_msg, new ArrayList<Alarm>()) {
            @Override
            protected void convert(RecycleViewHolder holder, final Alarm alarmMsg, int position) {
                TextView tvTitle = (TextView) holder.getView(R.id.tvTitle);
                int alarmType = alarmMsg.getAlarmType();
                // Types 41 to 46 each pick a string resource. Any other type gets the same text as
                // 46.
                if (alarmType == 41) {
                    tvTitle.setText(getString(R.string.alarm_msg_ring));
                } else if (alarmType == 42) {
                    tvTitle.setText(getString(R.string.alarm_msg_pir));
                } else if (alarmType == 43) {
                    tvTitle.setText(getString(R.string.alarm_msg_low_battery));
                } else if (alarmType == 44) {
                    tvTitle.setText(getString(R.string.alarm_msg_equ_move));
                } else if (alarmType == 45) {
                    tvTitle.setText(getString(R.string.warn_message_motion));
                } else if (alarmType == 46) {
                    tvTitle.setText(getString(R.string.alarm_msg_external_alarm_ring));
                } else {
                    tvTitle.setText(getString(R.string.alarm_msg_external_alarm_ring));
                }

                TextView tvCreateTime = (TextView) holder.getView(R.id.tvCreateTime);
                try {
                    // Alarm times are seconds, so they are multiplied by 1000 for Date. For
                    // example, 90 becomes 90000 ms, shown as 00:01:30 in the time part. A
                    // formatting error leaves the field blank.
                    tvCreateTime.setText(dateFormat.format(new Date(alarmMsg.getAlarmTime()*1000L)));
                } catch (Exception e) {
                    tvCreateTime.setText("");
                }
            }
        };
        rvMsg.setIAdapter(adapterMsg);
    }

    /**
     * Grabs a frame from the alarm's video on a new thread, then posts it to the handler as
     * message 1 with the alarm ID in arg1. The bitmap is null when no frame could be read.
     */
    private void createVideoThumbnail(final AlarmMsg alarmMsg, final int width, final int height) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                //kind决定thumbnail的尺寸
                int kind = MediaStore.Images.Thumbnails.MINI_KIND;
                try {
                    // From API 14 on, the data source is set with an empty header map.
                    if (Build.VERSION.SDK_INT >= 14) {
                        retriever.setDataSource(alarmMsg.getAlarmVideo(), new HashMap<String, String>());
                    } else {
                        retriever.setDataSource(alarmMsg.getAlarmVideo());
                    }
                    bitmap = retriever.getFrameAtTime();
                } catch (IllegalArgumentException ex) {
                    // 取帧失败时缩略图为空
                } catch (RuntimeException ex) {
                    // 取帧失败时缩略图为空
                } finally {
                    // The retriever is released in every case, and errors from the release itself
                    // are ignored.
                    try {
                        retriever.release();
                    } catch (Exception ex) {
                    }
                }

                if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                }
                // The bitmap is handed to the main thread, because videoThumbMap and the adapter
                // are changed only there.
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.arg1 = alarmMsg.getAlarmId();
                msg.obj = bitmap;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the status bar becomes transparent; otherwise it returns to the yellow set
        // in initViews.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setStatusBarColor(android.R.color.transparent);
        } else {
            setStatusBarColor(R.color.yellow);
        }
    }

    @Override
    protected void initEvents() {
        tvDeleteMsg.setOnClickListener(this);
        tvSelectAll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSelectAll:
                selectAll();
                break;
            case R.id.tvDeleteMsg:
                deleteDialog.show();
                break;
            case R.id.tvDelete:
                deleteDialog.dismiss();
                // With a delay of 0, the clear command is queued on the handler and runs after
                // this click has been handled.
                handler.sendEmptyMessageDelayed(2, 0);
                break;
            case R.id.tvCancel:
                deleteDialog.dismiss();
                break;
            case R.id.tvOperator:
                // The confirm dialog opens only for a Velravik device with at least one alarm
                // listed.
                if(dnSHIXDevice!=null && alarmList!=null && alarmList.size()>0){
                    deleteDialog.show();
                }
                break;
        }
    }

    /**
     * Toggles select-all. When turned on, it checks the box and adds each listed message whose ID
     * is not yet a key. When turned off, it unchecks the box and clears the map. The list redraws
     * in both cases.
     */
    private void selectAll() {
        isSelectAll = !isSelectAll;
        if (isSelectAll) {
            cbSelectAll.setChecked(true);
            for (AlarmMsg alarmMsg : listAlarmMsg) {
                if (chooseAlarmMsgMap == null) {
                    chooseAlarmMsgMap.put(alarmMsg.getAlarmId(), alarmMsg);
                } else {
                    if (chooseAlarmMsgMap.get(alarmMsg.getAlarmId()) == null) {
                        chooseAlarmMsgMap.put(alarmMsg.getAlarmId(), alarmMsg);
                    }
                }
            }
        } else {
            cbSelectAll.setChecked(false);
            if (chooseAlarmMsgMap != null) {
                chooseAlarmMsgMap.clear();
            }
        }
        adapterMsg.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Hides the footer and marks it as ended, so no further load-more indicator is shown.
        loadMoreFooterView.setVisibility(View.GONE);
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void loadAlarmMsgList(List<AlarmMsg> alarmMsgs, boolean requestSuccess) {
    }

    /**
     * On failure, the error code is mapped to a string resource and shown. On success, the
     * selection and edit state are reset and page 1 is requested again from the presenter.
     */
    @Override
    public void afterDeleteAlarmMsg(boolean isSuccess, String errorCode) {
        if(!isSuccess){
            showToast(getString(ErrorCode.getErrorCodeRes(errorCode)));
        } else {
            chooseAlarmMsgMap.clear();
            isDelete = false;
            llDelete.setVisibility(View.GONE);
            setOperatorText(getString(R.string.edit));
            cbSelectAll.setChecked(false);
            pageNo = 1;
            presenter.loadAlarmMsgList(deviceId, pageNo, accessToken);
        }
    }

    @Override
    public void onBackPressed() {
        // The video player handles back first, for example to leave full screen. The activity
        // closes only if the player does not consume it.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the shared texture view and releases playback so no video keeps running while
        // paused.
        JCMediaManager.textureView = null;
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(handler != null) {
            // Drops queued thumbnail and clear messages, so none runs after the views are gone.
            handler.removeCallbacksAndMessages(null);
        }
        videoThumbMap.clear();
        videoThumbMap = null;
        // The global flag is reset on leaving this screen.
        SystemValue.isHeartBeatSend = 0;

        if(dnSHIXDevice!=null) {
            unregisterCallback(dnSHIXDevice.getDeviceId(), callback);
            // Pairs with the suspend cancel in onCreate. Suspendable devices are put back into
            // suspend when the screen closes.
            if (DeviceFeatureHelper.isSuspend(dnSHIXDevice)) {
                SuspendManager.suspend(dnSHIXDevice, SuspendLevel.SUSPEND);
            }
        }
    }

    @Override
    public void onGetParamsResult(long userId, long paramType, String param) {
        // Called for every parameter result. The loading indicator is hidden even when the result
        // is for another user or parameter.
        hideLoading();
        Log.d(TAG, "onGetParamsResult, userId:" + userId + ", paramType:" + paramType + ", param:\n" + param);
        // Only the requested user and parameter with a non-empty payload are parsed. Any other
        // result shows the empty view.
        if (userId == device.getUserId() && paramType == 24627L && !StringUtil.isEmpty(param)) {
            alarmList.clear();
            try {
                JSONArray jsonArray = new JSONArray(param);
                // The payload is a JSON array with one object per alarm. Here the alarm ID comes
                // from each object's "logalarmcount" field.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    Alarm alarm = new Alarm();
                    alarm.setAlarmId(jsonObject.getInt("logalarmcount"));
                    alarm.setAlarmType(jsonObject.getInt("logalarmtype"));
                    alarm.setAlarmTime(jsonObject.getLong("logalarmtime"));

                    alarmList.add(alarm);
                }
            }catch (JSONException e) {
                Log.e(TAG, "Parse alarm info failed. error:" + e.getMessage(), e);
            }

            // Posted to the UI thread because this callback is not guaranteed to arrive there. The
            // sort runs before setData so the adapter gets the ordered list.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sortData(alarmList);
                    rvMsg.setVisibility(View.VISIBLE);
                    llNoData.setVisibility(View.GONE);
                    adapterMsg.setData(alarmList);
                    adapterMsg.notifyDataSetChanged();
                }
            });

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rvMsg.setVisibility(View.GONE);
                    llNoData.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onSetParamsResult(long userId, long paramType, int result) {

    }
}
