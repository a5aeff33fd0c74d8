/*
 * Shows alarm messages for one device in a pull-to-refresh list that pages backwards in time. The
 * device is looked up by id in the shared SystemValue.mDNDeviceList, and the activity closes if
 * none matches or if the device's online type is OTHER. Refreshing, resuming and scrolling to the
 * end call the presenter, which answers through onLoadWarningMessage or onHandleFailed.
 * mRefreshType is set before each request and decides whether a result replaces the list or is
 * appended, while mEarliestMsgTime carries the paging cursor between requests.
 */
package com.velravik.video.message;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baoyz.widget.PullRefreshLayout;
import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.video.base.context.BaseActivity;
import com.velravik.video.message.model.RefreshType;
import com.velravik.video.message.model.WarningMessage;
import com.velravik.video.message.presenter.DeviceMsgPresenter;
import com.velravik.video.message.presenter.DeviceMsgPresenterImpl;
import com.velravik.video.message.view.DeviceMsgView;
import com.velravik.video.util.ToastUtil;
import com.msharepro.camera.R;
import com.elneren.tools.SHIXDeviceBean;
import com.elneren.tools.SystemValue;
import com.veldavio.common.utils.SystemBarHelper;

import java.util.List;

/**
 * 描述:设备报警信息页面
 *
 */
public class DeviceMsgActivity extends BaseActivity implements DeviceMsgView {

    private WarningMessageRecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private DeviceMsgPresenter mPresenter;
    /**
     * Paging cursor: one less than the UTC time of the oldest message loaded so far, passed as the
     * start of the next load-more request.
     */
    private long mEarliestMsgTime;
    private View lyHeader;
    private View lyBack;
    private Device mDevice;
    private TextView tvTitle;
    RecyclerView mRecyclerView;
    PullRefreshLayout mSwipeRefreshLayout;
    TextView mEmptyView;
    private RefreshType mRefreshType;

    /**
     * The device id travels in the "DeviceId" extra, which init reads back.
     */
    public static void startActivity(Context context, String deviceId) {
        Intent intent = new Intent(context, DeviceMsgActivity.class);
        intent.putExtra("DeviceId", deviceId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_msg);
        ButterKnife.bind(this);
        init();
        // init may have called finish() with mDevice still null or the views not yet found, so the
        // rest of setup must be skipped.
        if (isFinishing()) {
            return;
        }
        setListener();
        tvTitle.setText(mDevice.getAlias());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the page reloads from scratch, so the next result replaces the list
        // instead of being appended.
        mRefreshType = RefreshType.SET_DATA;
        loading();
        mPresenter.checkCloudInfo(mDevice.getDeviceId());
    }

    private void init() {
        String deviceid = getIntent().getStringExtra("DeviceId");
        if(SystemValue.mDNDeviceList != null) {
            for (int i = 0; i < SystemValue.mDNDeviceList.size(); i++) {
                SHIXDeviceBean snDeviceBean = SystemValue.mDNDeviceList.get(i);
                // Ids are compared case-insensitively and the loop does not stop at a match, so if
                // there are duplicates the last matching entry wins.
                if (snDeviceBean.getDnDevice() != null && snDeviceBean.getDnDevice().getDeviceId().equalsIgnoreCase(deviceid)) {
                    mDevice = snDeviceBean.getDnDevice();
                }
            }
        }
        if(mDevice==null)
        {
            finish();
            return;
        }
        if (mDevice.getOnlineType()== OnlineType.OTHER) {
            finish();
            return;
        }

        lyHeader = findViewById(R.id.lyHeader);
        lyBack = lyHeader.findViewById(R.id.lyBack);
        lyBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lyBack.setVisibility(View.VISIBLE);
        tvTitle = (TextView) lyHeader.findViewById(R.id.tvHeaderTitle);
        ImageView ivBack = (ImageView) lyHeader.findViewById(R.id.ivBack);
        ivBack.setImageResource(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);

        mEmptyView = (TextView) findViewById(R.id.empty_view);
        mSwipeRefreshLayout = (PullRefreshLayout) findViewById(R.id.swiperefreshlayout_warning_msg);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_warning_msg);
        mPresenter = new DeviceMsgPresenterImpl(this, this.getApplicationContext());
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new WarningMessageRecyclerViewAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * On API 23+ or Flyme 4+/MIUI 6+, the status bar is switched to dark mode and tinted with a
     * 0.0 alpha argument; on other systems it is only tinted. The return value is always 0.
     */
    @ColorRes
    public int setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || SystemBarHelper.isFlyme4Later() || SystemBarHelper.isMIUI6Later()) {
            SystemBarHelper.setStatusBarDarkMode(this);
            SystemBarHelper.tintStatusBar(this, getResources().getColor(color), 0.0F);
        } else {
            SystemBarHelper.tintStatusBar(this, getResources().getColor(color));
        }
        return 0;
    }

    private void setListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRefreshType = RefreshType.SET_DATA;
                // Refresh asks for up to 30 messages starting from now plus 10 minutes (10 * 60 *
                // 1000 = 600,000 ms), so messages stamped slightly ahead of the local clock are
                // included.
                mPresenter.loadWarningMessage(mDevice.getDeviceId(), System.currentTimeMillis() + 10 * 60 * 1000, 30);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Load-more fires only when scrolling stops with the last adapter item visible,
                // i.e. when the last visible position + 1 equals the item count, e.g. position 29
                // of 30 items.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && mLayoutManager.findLastVisibleItemPosition() + 1 == mLayoutManager.getItemCount()) {
                    // The footer doubles as a guard: it is hidden before the request is sent, so
                    // further idle scrolls do nothing until it is shown again.
                    if (mAdapter.isFooterVisible()) {
                        mAdapter.setFooterVisible(false);
                        mRefreshType = RefreshType.LOAD_MORE;
                        mPresenter.loadWarningMessage(mDevice.getDeviceId(), mEarliestMsgTime, 30);
                    }
                }
            }
        });

        mAdapter.setOnRecyclerViewItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, WarningMessage message) {
                // A tap only gives feedback when the message's cloud service is not open;
                // otherwise nothing happens.
                if (!message.isCloudOpened()) {
                    ToastUtil.showToast(DeviceMsgActivity.this, "state of cloud service is not normal");
                }
            }
        });
    }

    @Override
    public void onLoadWarningMessage(@NonNull List<WarningMessage> list) {
        cancelLoading();
        // SET_DATA replaces the list or shows the empty view, then stops the refresh spinner;
        // LOAD_MORE appends, and an empty page there means the end was reached.
        if (mRefreshType == RefreshType.SET_DATA) {
            if (list.size() == 0) {
                mRecyclerView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                // Subtracting 1 makes the next request start just before the oldest shown message;
                // for example, an oldest time of 1,000 gives a cursor of 999.
                mEarliestMsgTime = list.get(list.size() - 1).getUtcTime() - 1;
                mAdapter.setDataSet(list);
            }
            mSwipeRefreshLayout.setRefreshing(false);
        } else if (mRefreshType == RefreshType.LOAD_MORE) {
            if (list.size() == 0) {
                Toast.makeText(getApplicationContext(), R.string.message_no_more, Toast.LENGTH_SHORT).show();
                // The footer stays hidden, so the scroll listener sends no more load-more
                // requests.
                mAdapter.setFooterVisible(false);
            } else {
                mEarliestMsgTime = list.get(list.size() - 1).getUtcTime() - 1;
                mAdapter.insertItemsFromTail(list);
            }
        }
    }

    @Override
    public void onHandleFailed(String reason) {
        cancelLoading();
        Toast.makeText(getApplicationContext(), reason, Toast.LENGTH_SHORT).show();
        // Stops the spinner after a failed refresh; a footer hidden by a failed load-more is not
        // shown again here.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view may be unset when init finished early, hence the null check.
        if (mRecyclerView != null) {
            mRecyclerView.clearOnScrollListeners();
        }
    }

    @OnClick(R.id.lyBack)
    void onClickTitleBack() {
        finish();
    }
}
