/*
 * Lists system messages in a pull-to-refresh list that pages backwards in time, and lets the user
 * accept or decline shared devices and delete messages. Resume and refresh reload from now plus
 * ten hours, scrolling to the end loads older pages, and the presenter answers through
 * onLoadSystemMessage, where mRefreshType picks replace or append. listMsgIds mirrors the ids of
 * every loaded message and feeds the clear-all action. That action is confirmed through dlgExit
 * before the presenter is asked to delete the messages and the list is emptied locally.
 */
package com.velravik.video.message;

import android.app.Dialog;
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

import com.baoyz.widget.PullRefreshLayout;
import com.velravik.video.base.context.BaseActivity;
import com.velravik.video.message.model.RefreshType;
import com.velravik.video.message.model.SystemMessage;
import com.velravik.video.message.presenter.SystemMessagePresenterImpl;
import com.velravik.video.message.view.SystemMessageViewInterface;
import com.msharepro.camera.R;
import com.veldavio.common.utils.SystemBarHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:系统消息
 *
 */
public class SystemMessageActivity extends BaseActivity implements SystemMessageViewInterface {

    private SystemMessageRecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private SystemMessagePresenterImpl mPresenter;
    /**
     * Paging cursor: one less than the UTC time of the oldest loaded message.
     */
    private long mEarliestMsgTime;
    private View lyHeader;
    private View lyBack;
    private TextView tvTitle;
    /**
     * One confirmation dialog serves both single and clear-all deletion; isDeletAll picks which
     * branch its confirm button runs.
     */
    private Dialog dlgExit;
    /**
     * Id and adapter position of the message to delete when isDeletAll is false.
     */
    private String delMsgId;
    private int postionD = 0;
    RecyclerView mRecyclerView;
    TextView mEmptyView;
    PullRefreshLayout mSwipeRefreshLayout;
    private RefreshType mRefreshType;

    private boolean isDeletAll;//是否是全部删除
    TextView tv;
    /**
     * Ids of all currently loaded messages in list order; rebuilt on a full reload and extended on
     * load-more.
     */
    List<String> listMsgIds;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SystemMessageActivity.class);
        context.startActivity(intent);
    }

    /**
     * 初始化删除确认dialog
     */
    private void initExitDialog() {
        // The dialog and its tip text view are created once; tv is kept so the clear button can
        // reset the tip text each time.
        dlgExit = new Dialog(this, R.style.customDialog);
        dlgExit.setContentView(R.layout.dialog_exit_play);
        tv = (TextView) dlgExit.findViewById(R.id.tvTips);
        tv.setText(R.string.message_sure_clear_all);
        dlgExit.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgExit.dismiss();
            }
        });
        dlgExit.findViewById(R.id.tvExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgExit.dismiss();
                // Single delete: the request carries a one-id list, and the row at postionD is
                // removed at once without waiting for the server.
                if (!isDeletAll) {
                    List<String> dels = new ArrayList<String>();
                    dels.add(delMsgId);
                    mPresenter.delSysMsgList(dels);
                    mAdapter.removeNotes(postionD);
                } else {
                    // Clear-all empties the screen immediately: the footer is hidden, the spinner
                    // stopped, the adapter and id list cleared, and the empty view shown.
                    mAdapter.setFooterVisible(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                    // A copy is passed because listMsgIds is cleared right after, and the
                    // presenter must still receive every id.
                    mPresenter.delSysMsgList(new ArrayList<String>(listMsgIds));
                    mAdapter.ClearAll();
                    listMsgIds.clear();
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        ButterKnife.bind(this);
        // Created before init and before any load callback, since both the clear button and
        // onLoadSystemMessage read it.
        listMsgIds = new ArrayList<String>();
        init();
        setListener();
        // Must run before the user can tap clear, whose listener uses dlgExit and tv.
        initExitDialog();
        mAdapter.setOnItemLongClickListener(new SystemMessageRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public void OnItemLongClick(int p, String msgID) {
            }
        });
    }

    private void init() {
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
        TextView tvOperator = (TextView) lyHeader.findViewById(R.id.tvOperator);
        tvOperator.setVisibility(View.VISIBLE);
        tvOperator.setText(R.string.message_clear);
        tvOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear is ignored when no ids have been loaded; otherwise it arms the clear-all
                // branch and asks for confirmation.
                if (listMsgIds!=null && listMsgIds.size()>0)
                {
                    tv.setText(R.string.message_sure_clear_all);
                    isDeletAll = true;
                    dlgExit.show();
                }
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_system_message);
        mEmptyView = (TextView) findViewById(R.id.empty_view);
        mSwipeRefreshLayout = (PullRefreshLayout) findViewById(R.id.swiperefreshlayout_system_message);
        tvTitle.setText(getResources().getString(R.string.system_message));
        mPresenter = new SystemMessagePresenterImpl(this.getApplicationContext(), this);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new SystemMessageRecyclerViewAdapter(this);
        // Accept and decline taps on a shared-device message go straight to the presenter with the
        // device id, message id and choice.
        mAdapter.setOnHandleSharedDeviceListener(new SystemMessageRecyclerViewAdapter.OnHandleSharedDeviceListener() {
            @Override
            public void onHandleSharedDevice(String deviceId, String msgId, boolean isAgreed) {
                mPresenter.handleSharedDevice(deviceId, msgId, isAgreed);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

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

    @Override
    protected void onResume() {
        super.onResume();
        mRefreshType = RefreshType.SET_DATA;
        // 10 * 60 * 60 * 1000L is 36,000,000 ms, ten hours past the current time, and each request
        // asks for up to 30 messages; the L makes the product a long.
        mPresenter.loadSystemMessage(System.currentTimeMillis() + 10 * 60 * 60 * 1000L, 30);
    }

    private void setListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh uses the same bound as onResume and replaces the list.
                mRefreshType = RefreshType.SET_DATA;
                mPresenter.loadSystemMessage(System.currentTimeMillis() + 10 * 60 * 60 * 1000L, 30);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && mLayoutManager.findLastVisibleItemPosition() + 1 == mLayoutManager.getItemCount()) {
                    // The footer acts as a guard: it is hidden before the request, so idle scrolls
                    // send no second request until it is shown again.
                    if (mAdapter.isFooterVisible()) {
                        mAdapter.setFooterVisible(false);
                        mRefreshType = RefreshType.LOAD_MORE;
                        mPresenter.loadSystemMessage(mEarliestMsgTime, 30);
                    }
                }
            }
        });
    }

    @Override
    public void onLoadSystemMessage(@NonNull List<SystemMessage> list) {
        if (mRefreshType == RefreshType.SET_DATA) {
            // a full reload replaces the data set, so the collected ids start over
            listMsgIds.clear();
            if (list.size() == 0) {
                mRecyclerView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
                // Subtracting 1 starts the next page just before the oldest message; for example,
                // a last time of 5,000 gives a cursor of 4,999.
                mEarliestMsgTime = list.get(list.size() - 1).getUtcTime() - 1;
                mAdapter.setDataSet(list);
                // Ids are collected in display order so clear-all can delete everything loaded.
                for (int i = 0; i < list.size(); i++) {
                    listMsgIds.add(list.get(i).getId());
                }
            }
            mSwipeRefreshLayout.setRefreshing(false);
        } else if (mRefreshType == RefreshType.LOAD_MORE) {
            if (list.size() == 0) {
                Toast.makeText(getApplicationContext(), R.string.message_no_more, Toast.LENGTH_SHORT).show();
                // An empty page marks the end: a toast is shown and the footer stays hidden, so no
                // more requests are sent.
                mAdapter.setFooterVisible(false);
            } else {
                mEarliestMsgTime = list.get(list.size() - 1).getUtcTime() - 1;
                mAdapter.insertItemsFromTail(list);
                // Appending the ids keeps listMsgIds in step with the adapter after load-more.
                for (int i = 0; i < list.size(); i++) {
                    listMsgIds.add(list.get(i).getId());
                }
            }
        }
    }

    @Override
    public void onHandleSuccess() {
    }

    @Override
    public void onHandleFailed(String reason) {
        // Shows the failure reason and stops the refresh spinner.
        Toast.makeText(getApplicationContext(), reason, Toast.LENGTH_SHORT).show();
        mSwipeRefreshLayout.setRefreshing(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No null check is needed here because init always assigns the view.
        mRecyclerView.clearOnScrollListeners();
    }

    public void onClick(View view) {
    }
}
