/*
 * Screen for sharing one device with other accounts. onCreate reads the device id and builds the
 * presenter, which fetches the current sharers into onGetDevices. The share button trims the typed
 * account and, if it is not empty, asks checkUser to classify it against the current list. The
 * presenter answers through one of four callbacks, and only onUserIsNewSharer goes on to
 * shareDevice. A successful share clears the input and fetches the list again. Tapping a row asks
 * for confirmation before cancelDevice removes that account.
 */
package com.velravik.video.share.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.velravik.video.share.presenter.AddSharerPresenterImpl;
import com.veldavio.common.utils.StringUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares one of the user's devices (extra "deviceId") with another account, lists the accounts it
 * is shared with, and cancels a share when its row is tapped.
 */
public class AddSharerActivity extends BaseActivity implements AddSharerViewInterface {

    private EditText etAccount;
    private ListView lvSharer;
    private String deviceId;
    /**
     * The adapter is built over this very list, so it must be refilled in place, never replaced,
     * or the view would keep showing the old list.
     */
    private List<String> sharers = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private AddSharerPresenterImpl sharePresenter;

    /**
     * The base class gets no presenter; this screen builds its own AddSharerPresenterImpl in
     * onCreate.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sharer);
        deviceId = getIntent().getStringExtra("deviceId");
        sharePresenter = new AddSharerPresenterImpl(this);
        // First fetch of the sharer list; the result arrives in onGetDevices.
        sharePresenter.GetshareDevice(deviceId);
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.share_device));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        etAccount = (EditText) findViewById(R.id.etAccount);
        lvSharer = (ListView) findViewById(R.id.lvSharer);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, sharers);
        lvSharer.setAdapter(adapter);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.tvShare).setOnClickListener(this);
        lvSharer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Captured before the dialog opens, so the account confirmed is the one the user
                // tapped.
                final String account = sharers.get(position);
                showMsgDialog(null, getString(R.string.share_cancel_tips) + " " + account, null, null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sharePresenter.cancelDevice(deviceId, account);
                            }
                        }, null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvShare) {
            String account = etAccount.getText().toString().trim();
            if (StringUtil.isEmpty(account)) {
                showToast(getString(R.string.hint_input_account));
                return;
            }
            // The current sharers are passed along so the presenter can tell an existing sharer
            // from a new one.
            sharePresenter.checkUser(account, sharers);
        }
    }

    @Override
    public void onShowUserIsYourself(String account) {
        showToast(getString(R.string.share_user_is_yourself));
    }

    @Override
    public void onUserIsYourSharer(String account) {
        showToast(getString(R.string.share_user_is_sharer));
    }

    @Override
    public void onShowUserNotExisted(String account) {
        showToast(getString(R.string.share_user_not_exist));
    }

    @Override
    public void onUserIsNewSharer(String account) {
        // Only this outcome of checkUser actually shares the device.
        sharePresenter.shareDevice(deviceId, account);
    }

    @Override
    public void onShareDevSuccess(String msg) {
        showToast(msg);
        etAccount.setText("");
        // The list is fetched again after a share rather than changed locally, so it matches the
        // server's list.
        sharePresenter.GetshareDevice(deviceId);
    }

    @Override
    public void onShareDevFailed(String msg) {
        showToast(msg);
    }

    @Override
    public void onGetDevices(List<String> users) {
        // Clear then addAll keeps the adapter's backing list the same object.
        sharers.clear();
        sharers.addAll(users);
        adapter.notifyDataSetChanged();
    }
}
