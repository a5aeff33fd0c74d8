/*
 * Shows the recordings for one day of the device passed in or picked through SystemValue, from either the cloud
 * or the SD card. onCreate binds the views, then initData picks the device and creates the
 * presenter, and resumeData computes today's midnight and asks the presenter for the cloud or SD
 * state. The presenter answers through showCloudInfo or showSDState, which request page 1 of the
 * record list only when the state allows it. The list comes back through showRecordList, which
 * installs a RecordAdapter whose row taps return through onItemClick.
 */
package com.velravik.video.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.baoyz.widget.PullRefreshLayout;
import com.velravik.sdk.device.service.response.GetBaseInfoResponse;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.video.base.context.BaseActivity;
import com.velravik.video.cloud.model.CloudDetailState;
import com.velravik.video.cloud.model.DeviceCloudInfo;
import com.velravik.video.device.adapter.RecordAdapter;
import com.velravik.video.device.bean.CloudRecordInfo;
import com.velravik.video.device.constant.VideoDataType;
import com.velravik.video.device.presenter.ICloudAndSDPresenter;
import com.velravik.video.device.presenter.impl.CloudAndSdPresenter;
import com.velravik.video.device.view.ICloudAndSdView;
import com.msharepro.camera.R;
import com.elneren.tools.SystemValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordListActivity extends BaseActivity implements ICloudAndSdView, RecordAdapter.OnItemClickListener {

    RecyclerView       recyclerView;
    PullRefreshLayout  pullRefresh;
    TextView           title;

    String device_id;

    VideoDataType dataType;

    private int mYear;
    private int mMonth;
    private int mDay;

    private long startTime;

    RecordAdapter recordAdapter;

    List<CloudRecordInfo> cloudRecordInfoList;

    ICloudAndSDPresenter cloudAndSDPresenter;

    /**
     * Passes the device id and data type as intent extras under the keys "device_id" and
     * "data_type".
     */
    public static void startActivity(Context context, String device_id,VideoDataType video_type){
        Intent intent = new Intent();
        intent.setClass(context,RecordListActivity.class);
        intent.putExtra("device_id",device_id);
        intent.putExtra("data_type",video_type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        ButterKnife.bind(this);
        // initData must run before resumeData because it creates the presenter, and initView must
        // too because resumeData writes the title.
        initData();
        initView();
        resumeData();
    }

    private void initData(){

        // The device id and type come from the intent extras when present; otherwise the device is
        // taken from the shared SystemValue list at the shared selected index.
        device_id = getIntent().getStringExtra("device_id");
        if (device_id == null) {
            Device dnSHIXDevice = SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice();
            device_id = dnSHIXDevice.getDeviceId();
        }

        // Without a type extra the type defaults to CLOUD, so resumeData takes the cloud branch.
        dataType = (VideoDataType) getIntent().getSerializableExtra("data_type");
        if (dataType == null) {
            dataType = VideoDataType.CLOUD;
        }
        cloudAndSDPresenter = new CloudAndSdPresenter(this,dataType);
    }

    private void initView(){
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        pullRefresh = (PullRefreshLayout) findViewById(R.id.pull_refresh);
        // The title view is looked up with the SDK's resource id, not the app's R class.
        title = (TextView) findViewById(com.velravik.sdk.R.id.title);

        LinearLayoutManager mLayoutManager=new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    private void resumeData(){
        getTime();
        // The device id is handed to the presenter before any state request, so the requests and
        // their follow-up list calls target this device.
        cloudAndSDPresenter.setData(device_id);
        if(dataType == VideoDataType.CLOUD){
            cloudAndSDPresenter.getCloudState();
            title.setText(R.string.cloud_record);
        }else if(dataType == VideoDataType.DISK){
            cloudAndSDPresenter.getSDState();
            title.setText(R.string.sd_record);
        }
    }

    /**
     * Hour, minute, second and milliseconds are cleared, so startTime is today's local
     * midnight.
     */
    private void getTime(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        startTime = calendar.getTimeInMillis();

        mYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March reads as 2 and is stored as 3 for
        // getSDRecordList.
        mMonth = calendar.get(Calendar.MONTH) + 1;
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public void onClickBack(View view){
         finish();
    }


    @Override
    public void selectDateTime(long time) {

    }

    @Override
    public void showSDState(GetBaseInfoResponse getBaseInfoResponse) {
        // Any non-negative card size requests page 1 of today's SD records; a negative size
        // requests nothing, so the list stays empty.
        if (getBaseInfoResponse.getSdc_size() >= 0L )
            cloudAndSDPresenter.getSDRecordList(mYear,mMonth,mDay,1);
    }

    @Override
    public void showCloudInfo(DeviceCloudInfo mDeviceCloudInfo) {
        CloudDetailState cloudDetailState = mDeviceCloudInfo.getCloudState();
        // Only an active or nearly expired cloud service fetches page 1 of records from today's
        // midnight; every other state leaves the screen empty.
        switch (cloudDetailState) {
            //正常开通状态
            case OPENED_NORMAL:
            case NEAR_EXPIRE:
                cloudAndSDPresenter.getCloudRecordList(startTime,1);
                break;
            default:
                break;
        }
    }

    @Override
    public void showRecordList(ArrayList<CloudRecordInfo> recordInfoList) {
        cloudRecordInfoList = recordInfoList;
        // On a null or empty result no adapter is set, so whatever the RecyclerView showed before
        // stays visible.
        if(cloudRecordInfoList != null && cloudRecordInfoList.size()>0){
            recordAdapter = new RecordAdapter(RecordListActivity.this,cloudRecordInfoList);
            recordAdapter.setOnItemClickListener(this);
            // The refresh colours are applied only once a non-empty list has arrived.
            pullRefresh.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_light), getResources().getColor(android.R.color.holo_orange_light),
                    getResources().getColor(android.R.color.holo_green_light));
            recyclerView.setAdapter(recordAdapter);
        }

    }

    @Override
    public void onItemClick(int position) {

    }
}
