/*
 * Shows the cloud service state of the user's video devices in a pull-to-refresh list. onCreate
 * fills the static device list from SystemValue.mDNDeviceList and creates the presenter; each
 * onResume and each pull refresh passes the filtered devices to the presenter, which answers
 * through the CloudStateView callbacks. onShowCloudState switches between the list and an empty
 * layout and feeds the adapter, while the complete and failed callbacks stop the refresh spinner.
 */
package com.velravik.video.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baoyz.widget.PullRefreshLayout;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.sdk.utils.device.DeviceHelper;
import com.velravik.video.base.context.BaseActivity;
import com.velravik.video.cloud.model.DeviceCloudInfo;
import com.velravik.video.cloud.presenter.CloudStatePresenter;
import com.velravik.video.cloud.presenter.CloudStatePresenterImpl;
import com.velravik.video.cloud.view.CloudStateView;
import com.msharepro.camera.R;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.SHIXDeviceBean;
import com.elneren.tools.SystemValue;

import java.util.ArrayList;
import java.util.List;

public class CloudStateActivity extends BaseActivity implements CloudStateView{

    TextView mTitleTv;
    ImageView mBackBtn;
    PullRefreshLayout mSwipeLayout;
    RecyclerView mCloudRecyclerView;
    RelativeLayout mCloudListEmptyLayout;
    CloudStateAdapter mAdapter;
    CloudStatePresenter cloudStatePresenter;
    /**
     * Static, so it is shared by all instances and outlives any one activity.
     */
    static List<Device> mMyVideoDevices;

    public static void startActivity(Context context, List<Device> list){
        Intent it = new Intent();
        it.setClass(context, CloudStateActivity.class);
        context.startActivity(it);
        // Assigned after startActivity returns; onCreate runs later and rebuilds mMyVideoDevices,
        // so this list is replaced before onResume reads it.
        mMyVideoDevices = list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_state);
        // Rebuilds the device list from SystemValue.mDNDeviceList, skipping entries that have no
        // Velravik device.
        mMyVideoDevices = new ArrayList<>();
        for(int i=0;i<SystemValue.mDNDeviceList.size();i++){
            SHIXDeviceBean deviceBean=SystemValue.mDNDeviceList.get(i);
            Device dev=deviceBean.getDnDevice();
            if(dev!=null){
                mMyVideoDevices.add(dev);
            }
        }
        CommonUtil.Log(1,"mMyVideoDevices size:"+mMyVideoDevices.size());
        // Binding connects the @OnClick back handler; the views themselves are found with
        // findViewById in initViews.
        ButterKnife.bind(this);
        cloudStatePresenter = new CloudStatePresenterImpl(this);
        initViews();
    }

    private void initViews() {
        mTitleTv = (TextView) findViewById(R.id.tv_titlebar_title);
        mBackBtn = (ImageView) findViewById(R.id.img_titlebar_left);
        mCloudRecyclerView = (RecyclerView) findViewById(R.id.rv_cloud_list);
        mSwipeLayout = (PullRefreshLayout) findViewById(R.id.sl_refresh);
        mCloudListEmptyLayout = (RelativeLayout) findViewById(R.id.rl_cloud_list_empty);
        mTitleTv.setText(R.string.cloud_service);
        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mCloudRecyclerView.setLayoutManager(lm);
        mSwipeLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                cloudStatePresenter.loadCloudState(filterSupportCloudDev());
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tests the unfiltered list, so the spinner starts even when filtering leaves no device,
        // and the presenter's answer then decides what is shown.
        if (mMyVideoDevices != null && mMyVideoDevices.size() > 0) {
            mCloudListEmptyLayout.setVisibility(View.GONE);
            mSwipeLayout.setVisibility(View.VISIBLE);
            mSwipeLayout.setRefreshing(true);
            cloudStatePresenter.loadCloudState(filterSupportCloudDev());
        } else {
            mCloudListEmptyLayout.setVisibility(View.VISIBLE);
            mSwipeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShowCloudState(List<DeviceCloudInfo> list) {
        if(list!=null){
            CommonUtil.Log(1,"onShowCloudState size:"+list.size());
        }else {
            CommonUtil.Log(1,"onShowCloudState == null");
        }
        if (list == null || list.isEmpty()) {
            // An empty or null result shows the empty layout in place of the list. The refresh
            // spinner is stopped only by the complete or failed callbacks.
            mCloudListEmptyLayout.setVisibility(View.VISIBLE);
            mSwipeLayout.setVisibility(View.GONE);
            return;
        }
        mCloudListEmptyLayout.setVisibility(View.GONE);
        mSwipeLayout.setVisibility(View.VISIBLE);
        // The adapter is created and attached on the first non-empty result; later results only
        // replace its data.
        if (mAdapter == null) {
            mAdapter = new CloudStateAdapter(this);
            mCloudRecyclerView.setAdapter(mAdapter);
            mAdapter.updateData(list);
        } else {
            mAdapter.updateData(list);
        }
    }

    @Override
    public void onShowCloudStateComplete() {
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public void onLoadCloudStateFailed(String errorMsg) {
        // The error message is not shown; the list keeps its last content and only the spinner
        // stops.
        mSwipeLayout.setRefreshing(false);
    }

    @OnClick(R.id.img_titlebar_left)
    void onClickBack() {
        finish();
    }

    /**
     * Builds a new list on each call from the current mMyVideoDevices, keeping devices that
     * DeviceHelper reports as both the user's own and video devices.
     */
    private List<Device> filterSupportCloudDev() {
        List<Device> allDevices = mMyVideoDevices;
        List<Device> supportCloudDevices = new ArrayList<Device>();

        for (Device device : allDevices) {
            if (DeviceHelper.isMyDevice(device) && DeviceHelper.isVideoDevice(device)) {
                supportCloudDevices.add(device);
            }
        }

        return supportCloudDevices;
    }
}
