/*
 * Runs the search screen for one-key device adding. When the intent carries a Wi-Fi name, the
 * credentials go to three senders at once: a VoicePlayer sound thread, the Neeze packet loop in
 * SendTask and the smart-add presenter. With no Wi-Fi name the screen only searches, although
 * SendTask is started in both modes, and both searches run in both modes. Devices arrive one at a
 * time as JSON from DeviceSDK, polled every 2 s by updateHandler, or in batches from the search
 * presenter, and both paths merge into mDatas by device ID. Tapping a row reaches handlerDN, and
 * onDestroy sets isExit and tears down the volume change, task, SDK search and pending messages.
 */
package com.veldavio.microshare.module.device.view.add;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.broadcom.neeze.Neeze;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velravik.sdk.platform.constant.deviceinfo.AddedState;
import com.velravik.video.addDevice.SearchAdapter;
import com.velravik.video.addDevice.entity.DeviceInfoEntity;
import com.velravik.video.addDevice.entity.WifiInfoEntity;
import com.velravik.video.addDevice.presenter.AddDevicePresenterImpl;
import com.velravik.video.addDevice.presenter.IAddDevicePresenter;
import com.velravik.video.addDevice.presenter.SearchDevPresenterImpl;
import com.velravik.video.addDevice.presenter.SmartAddPresenterImpl;
import com.velravik.video.addDevice.view.AddDeviceView;
import com.velravik.video.addDevice.view.ISearchDevView;
import com.google.gson.Gson;
import com.elneren.tools.CommonUtil;
import com.veldavio.common.utils.DisplayUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.sdk.DeviceSDK;
import com.veldavio.microshare.util.DataEncoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import voice.encoder.VoicePlayer;

/**
 * Implements three callback interfaces: ISearchDevView receives batches from mSearchPresenter,
 * DeviceSDK.SearchDeviceCallback receives one JSON device per call, and the AddDeviceView
 * callbacks only log.
 */
public class OneKeyAddDeviceVelravikSearchActivity extends BaseActivity implements ISearchDevView, DeviceSDK.SearchDeviceCallback, AddDeviceView {
    private SmartAddPresenterImpl msmartAddPresenter;
    private SearchDevPresenterImpl mSearchPresenter;
    private DeviceSDK deviceSDK;
    private IAddDevicePresenter IAddDevicePresenter;
    private VoicePlayer player;
    /**
     * Set only in onDestroy and polled by the voice thread and SendTask; nothing resets it, so
     * those loops end for good once it is true.
     */
    private boolean isExit = false;
    /**
     * Counts SDK search calls; it only appears in a log line.
     */
    private int searchCount = 0;
    /**
     * Comes from the "localIp" extra (0 when absent) and is passed unchanged to every Neeze.send
     * call.
     */
    private int localIp;

    private String wifiName;
    private String wifiPwd;

    /**
     * Counts voice plays; the voice thread stops after the third.
     */
    private int countConfig = 0;
    /**
     * Message 2 polls itself: each handling calls searchDevice and posts message 2 again 2 s
     * later. After the 5 s delay posted in onCreate, searches run at about 5, 7, 9 s and on until
     * onDestroy removes all messages.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    deviceSDK.searchDevice();
                    CommonUtil.Log6(1, "SHIXSER-----deviceSDK.searchDevice()");
                    searchCount++;
                    System.out.println("tlq shangyun onSearchDevice searchCount=" + searchCount);
                    updateHandler.sendEmptyMessageDelayed(2, 2000);
                    break;
            }
        }
    };

    private ImageView ivGif;
    private TextView tvNum;
    RecyclerView mRecycView;
    /**
     * Shared with SearchAdapter and indexed by handlerDN. Both updateList overloads add only
     * entries with a non-blank device ID, which is why the lookups can call getDeviceId().equals
     * on stored entries without a null check.
     */
    private List<DeviceInfoEntity> mDatas = new ArrayList<DeviceInfoEntity>();
    SearchAdapter mAdapter;

    private LinearLayout ll_all_lan;
    private RelativeLayout ll_all_dn;

    private TextView tv_show_tip;
    private ImageView im_show;

    boolean isLanSertch = false; //是否是局域网内搜索

    private Dialog helpDialog;

    static {
        // Loaded once when the class is first initialized, so the native library is present before
        // onCreate runs.
        System.loadLibrary("voiceRecog");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_key_add_device_velravik_search);
        IAddDevicePresenter = new AddDevicePresenterImpl(this);
        tvNum = (TextView) findViewById(R.id.search_num);
        mRecycView = (RecyclerView) findViewById(R.id.search_recyc_view);
        LinearLayoutManager lm = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        mRecycView.setLayoutManager(lm);
        // The adapter gets handlerDN, so row taps come back to this activity as messages.
        mAdapter = new SearchAdapter(this, mDatas, handlerDN);
        mRecycView.setAdapter(mAdapter);

        ll_all_lan = (LinearLayout) findViewById(R.id.ll_all_lan);
        ll_all_dn = (RelativeLayout) findViewById(R.id.ll_all_dn);
        tv_show_tip = (TextView) findViewById(R.id.tv_show_tip);
        im_show = (ImageView) findViewById(R.id.im_show);


        countConfig = 0;
        findViewById(R.id.add_more).setOnClickListener(this);

        // An absent localIp reads as 0, and absent strings read as null.
        localIp = getIntent().getIntExtra("localIp", 0);
        wifiName = getIntent().getStringExtra("wifyName");
        wifiPwd = getIntent().getStringExtra("wifyPass");

        isLanSertch = false;
        // A null or empty name such as "" selects LAN mode; any other value, even a single space,
        // selects provisioning mode.
        if (wifiName == null || wifiName.length() < 1) {
            isLanSertch = true;
        }


        if (isLanSertch) {
            CommonUtil.Log3(1, "ll_all_lan.setVisibility(View.VISIBLE)");
            ll_all_lan.setVisibility(View.VISIBLE);
            ll_all_dn.setVisibility(View.GONE);
        } else {
            ll_all_lan.setVisibility(View.GONE);
            ll_all_dn.setVisibility(View.VISIBLE);
        }


        // Must come after isLanSertch is decided, because initAudioAndVoicePlayer and
        // initSearchDevice both branch on it and use wifiName and wifiPwd.
        initAudioAndVoicePlayer();
        // Started regardless of isLanSertch; onDestroy cancels it.
        sendTask = new SendTask();
        sendTask.execute();

        // deviceSDK has to be assigned before the first message 2 fires, because the handler calls
        // deviceSDK.searchDevice without a null check.
        deviceSDK = DeviceSDK.getInstance();
        deviceSDK.initSearchDevice();
        deviceSDK.setSearchDeviceCallback(this);
        CommonUtil.Log6(1, "SHIXSER-----setSearchDeviceCallback");
        updateHandler.sendEmptyMessageDelayed(2, 5000);

        initSearchDevice();
        initResetDialog();


        CommonUtil.Log3(1, "isLanSertch " + isLanSertch);

        //是否显示悬浮框
        TextView tvHelp = (TextView) findViewById(R.id.tvOperator);
        tvHelp.setVisibility(View.GONE);

        //播放wifi动画
        ImageView im_wifi = (ImageView) findViewById(R.id.im_show);
        // The cast works only because wifi_anim inflates as an AnimationDrawable; start() then
        // runs the frames.
        im_wifi.setImageResource(R.drawable.wifi_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) im_wifi.getDrawable();
        animationDrawable.start();

        ImageView im_sertch = (ImageView) findViewById(R.id.im_sertch);
        im_sertch.setImageResource(R.drawable.sertch_anim);
        AnimationDrawable sertchAnimation = (AnimationDrawable) im_sertch.getDrawable();
        sertchAnimation.start();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }


    private AudioManager audioManager;
    private int currentVolume;

    /**
     * Does nothing in LAN mode, which leaves audioManager null so onDestroy skips the volume
     * restore. Music volume is saved and then set to half the maximum, truncated: a maximum of 15
     * gives (int) 7.5 = 7.
     */
    public void initAudioAndVoicePlayer() {
        if (!isLanSertch) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Log.e("tlq", "current volume:" + currentVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (max * .5), 0); //设置系统音量
            player = new VoicePlayer();
            player.setFreqs(new int[]{3000, 3150, 3300, 3450, 3600, 3750, 3900, 4050, 4200,
                    4350, 4500, 4650, 4800, 4950, 5100, 5250, 5400, 5550, 5700});
            countConfig = 0;
            // Plays the encoded SSID and password, then waits 5 s, at most three times. With
            // countConfig at 1, 2 and 3 the third pass hits the limit and stops the player. isExit
            // ends the loop earlier only when it is checked at the top of a pass.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    while (!isExit) {
                        if (isExit) {
                            player.stop();
                            break;
                        }
                        countConfig++;
                        player.play(DataEncoder.encodeSSIDWiFi(wifiName, wifiPwd), 1, 3000);
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (countConfig >= 3) {
                            player.stop();
                            break;
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Builds both presenters that onStop and onRestart later toggle. Smart add starts only in
     * provisioning mode, while the presenter search starts in both modes.
     */
    private void initSearchDevice() {
        System.out.println("searchO --------------");
        msmartAddPresenter = new SmartAddPresenterImpl();
        mSearchPresenter = new SearchDevPresenterImpl(this);
        if (!isLanSertch) {
            WifiInfoEntity entity = new WifiInfoEntity();
            entity.setSsid(wifiName);
            entity.setPassword(wifiPwd);
            msmartAddPresenter.startSmartAdd(entity);
        }
        mSearchPresenter.startSearchDevice();
    }


    private void initResetDialog() {
        // A tap outside does not close this dialog; the im_close button dismisses it.
        helpDialog = new Dialog(this, R.style.customDialog);
        helpDialog.setCanceledOnTouchOutside(false);
        helpDialog.setContentView(R.layout.dialog_get_help);

        helpDialog.findViewById(R.id.im_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpDialog.dismiss();
            }
        });

        Window window = helpDialog.getWindow();
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is the screen width in pixels minus 40 dp as converted by DisplayUtil.dip2px,
        // which leaves a margin around the centred dialog.
        int width = getResources().getDisplayMetrics().widthPixels - DisplayUtil.dip2px(this, 40.0F);
        layoutParams.width = width;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initViews() {
        setHeadTitle(getResources().getString(R.string.add_device_velravik_ssarch_title));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.white);

        TextView tvHelp = (TextView) findViewById(R.id.tvOperator);
        tvHelp.setText(getResources().getString(R.string.add_device_velravik_ssarch_help));
        tvHelp.setVisibility(View.GONE);
        tvHelp.setOnClickListener(this);
        CommonUtil.Log3(1, "isLanSertch1 " + isLanSertch);
        tvHelp.setVisibility(View.GONE);

        ivGif = (ImageView) findViewById(R.id.ivGif);
        Glide.with(this).load(R.drawable.wifi).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivGif);
    }

    @Override
    protected void initEvents() {

    }


    /**
     * Smart add and the presenter search stop whenever the activity is hidden, and are
     * restarted in onRestart on return; the SDK search, voice playback and SendTask keep running
     * until onDestroy.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (msmartAddPresenter != null && !isLanSertch) {
            WifiInfoEntity entity = new WifiInfoEntity();
            entity.setSsid(wifiName);
            entity.setPassword(wifiPwd);
            msmartAddPresenter.startSmartAdd(entity);
        }
        if (mSearchPresenter != null) {
            mSearchPresenter.startSearchDevice();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (msmartAddPresenter != null) {
            msmartAddPresenter.stopSmartAdd();
        }
        if (mSearchPresenter != null) {
            mSearchPresenter.stopSearchDevice();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvOperator:
                helpDialog.show();
                break;
            case R.id.add_more:
                helpDialog.show();
                break;
        }
    }


    private SendTask sendTask;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Restores the volume saved in initAudioAndVoicePlayer; this runs only in provisioning
        // mode, where audioManager was set.
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        }
        // Set before the task is cancelled, because SendTask swallows the interrupt and relies on
        // isExit to leave its loop.
        isExit = true;
        if (player != null) {
            // Stopping on a new thread lets onDestroy return without waiting for player.stop.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    player.stop();
                }
            }.start();
        }

        if (sendTask != null) {
            // cancel(true) interrupts the background thread; the sleep in progress throws, is
            // caught, and the loop then checks isExit.
            sendTask.cancel(true);
        }

        if (deviceSDK != null) {
            // Ends the SDK search and clears the callback so no device results reach this activity
            // after it is destroyed.
            deviceSDK.unInitSearchDevice();
            deviceSDK.setSearchDeviceCallback(null);
            CommonUtil.Log6(1, "SHIXSER-----unInitSearchDevice");
        }

        if (updateHandler != null) {
            // Removes the pending message 2 so the 2 s search poll stops.
            updateHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Kept as fields, so they hold their values across loop rounds: count0 counts rounds and
     * count1 counts sends within a round.
     */
    private int count0 = 0;
    private int count1 = 0;

    /**
     * Runs once in the background: after a 2 s wait it makes up to 4 rounds of 10 Neeze sends, 2 s
     * apart, each round followed by a 6 s pause. That is 40 sends over roughly 2 + 4 × (20 + 6) =
     * 106 s, unless isExit ends it early.
     */
    private class SendTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            int result;

            int interval = 8;
            // The interval value is handed to the Neeze library before any send.
            Neeze.SetPacketInterval(interval);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
            // Exits at once if the activity was destroyed during the first wait.
            if (isExit) {
                return null;
            }

            while (!isExit && 4 != count0) {
                try {
                    while (!isExit) {
                        // count1 reaches 10 only after ten sends; it is then reset so the next
                        // round again makes ten.
                        if (10 == count1) {
                            count1 = 0;
                            break;
                        } else {
                            // Each call gets the same credentials, localIp and fixed string; the
                            // result is only logged.
                            result = Neeze.send(wifiName, wifiPwd, localIp, "hsmartlink20161010");
                            Log.e("tlq", "tlq wify result===" + result);
                        }
                        Thread.sleep(2000);
                        count1++;
                    }

                    Thread.sleep(6000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // Increments even after an interrupt, so an interrupted round still counts toward
                // the 4-round limit.
                count0++;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }


    /**
     * velravik
     **/
    @Override
    public void onSearchDeviceInfoResultBack(List<DeviceInfoEntity> list) {
        updateList(list);

    }

    @Override
    public void onStartSearchingDevice() {
        System.out.println("tlq onSearchDevice dana  onStartSearchingDevice ");
    }

    @Override
    public void onStopSearchingDevice() {
        System.out.println("tlq onSearchDevice dana  onStopSearchingDevice ");
    }

    @Override
    public void onSearchDeviceResult(String deviceInfo) {

        //注意：这个方法有时候在在子线程中调用
        Log.e("TAG", "tlq onSearchDevice 尚云1 device deviceInfo:" + deviceInfo);
        CommonUtil.Log6(1, "SHIXSER-----onSearchDeviceResult:" + deviceInfo);

        // 回调的json 这里需要解析出DeviceName和DeviceID
        String strDeviceName = null;
        String strDeviceID = null;
        int type = 0;

        try {
            // The parse order matters: any missing or malformed key throws before DeviceType is
            // read, so type stays 0, which is not an accepted type, and the device is dropped.
            JSONObject obj = new JSONObject(deviceInfo);
            strDeviceName = obj.getString("DeviceName"); //名称
            strDeviceID = obj.getString("DeviceID");            //设备ID

            // The IP and Port values are discarded; reading them only makes their absence throw.
            obj.getString("IP");
            obj.getInt("Port");
            type = obj.getInt("DeviceType");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A marker is removed only when it appears after the first character, and replace strips
        // every occurrence: "ABC123BAT_CAMERA" becomes "ABC123", while an ID that starts with the
        // marker is left unchanged.
        if (strDeviceID != null && strDeviceID.indexOf("BAT_DOORBELL") > 0) {
            strDeviceID = strDeviceID.replace("BAT_DOORBELL", "");
        }

        if (strDeviceID != null && strDeviceID.indexOf("BAT_CAMERA") > 0) {
            strDeviceID = strDeviceID.replace("BAT_CAMERA", "");
        }

        if (strDeviceID != null && strDeviceID.indexOf("SOLAR_CAMERA") > 0) {
            strDeviceID = strDeviceID.replace("SOLAR_CAMERA", "");
        }

        if (strDeviceID != null && strDeviceID.indexOf("SOLAR_LED_CAMERA") > 0) {
            strDeviceID = strDeviceID.replace("SOLAR_LED_CAMERA", "");
        }

        // Longer IDs keep their first 32 characters, so a 40-character ID loses its last 8.
        if (strDeviceID != null && strDeviceID.length() > 32) {
            strDeviceID = strDeviceID.substring(0, 32);
        }


        System.out.println("tlq shangyun onSearchDevice  ");
        // Only device types 16, 21, 22, 23 and 33 are listed; all others are ignored.
        if ((type == 16 || type == 22 || type == 33 || type == 21 || type == 23)) {
            final DeviceInfoEntity model = new DeviceInfoEntity();
            model.setDeviceId(strDeviceID);
            // New devices start with the added state for code 0.
            model.setAddedState(AddedState.getAddedState(0));
            model.setModel(strDeviceName);
            model.setDeviceType(type);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateList(model);
                }
            });
        }
    }

    /**
     * Merges one device. An entry with the same ID only gets its device type updated and the
     * method returns early, which skips the LAN panel switch. Otherwise the device is appended if
     * its ID is not blank, and the count label reads num1 + size + num2.
     */
    private void updateList(DeviceInfoEntity model) {
        Gson gson = new Gson();
        Log.e("TAG", "tlq onSearchDevice 尚云2 list=" + gson.toJson(model) + " onlineType:" + model.getOnlineType());
        int n = mDatas.size();
        for (int i = 0; i < n; i++) {
            DeviceInfoEntity d = mDatas.get(i);
            if (d.getDeviceId().equals(model.getDeviceId())) {
                //已经有了就直接更新
                mDatas.get(i).setDeviceType(model.getDeviceType());
                mAdapter.updateDataSrc(mDatas);
                return;
            }
        }
        if (model.getDeviceId() != null && !"".equals(model.getDeviceId().trim())) {
            mDatas.add(model);
            mAdapter.updateDataSrc(mDatas);
            tvNum.setText(getResources().getString(R.string.add_device_velravik_ssarch_num1) + mDatas.size() + getResources().getString(R.string.add_device_velravik_ssarch_num2));
            System.out.println("tlq shangyun onSearchDevice list=" + mDatas.size());
        }

        CommonUtil.Log3(1, "updateList " + isLanSertch);

        // In LAN mode the first result swaps the searching panel for the result panel and picks
        // the tip by whether any device is listed.
        if (isLanSertch) {
            ll_all_lan.setVisibility(View.GONE);
            ll_all_dn.setVisibility(View.VISIBLE);
            if (mDatas.size() > 0) {
                tv_show_tip.setText(R.string.n_s_lan_show);
            } else {
                tv_show_tip.setText(R.string.n_s_lan_show_no);
            }

            im_show.setImageResource(R.drawable.n_s_scan_done);
        }
    }


    /**
     * Merges a batch. When mDatas is empty, every entry with a non-blank ID is copied. Otherwise,
     * matching IDs only update the stored owner account, blank IDs are skipped, and new devices
     * are appended.
     */
    private void updateList(List<DeviceInfoEntity> list) {

        Gson gson = new Gson();
        Log.e("TAG", "tlq onSearchDevice 大拿 list=" + gson.toJson(list));
        boolean isAdd;
        int n = mDatas.size();
        int m = list.size();
        if (n == 0) {
            for (int i = 0; i < m; i++) {
                DeviceInfoEntity d2 = list.get(i);
                if (d2.getDeviceId() != null && !"".equals(d2.getDeviceId().trim())) {
                    CommonUtil.Log2(1, "SHIXADD   onlineType:" + d2.getOnlineType() + "\n");
                    mDatas.add(d2);
                }
            }
            mAdapter.updateDataSrc(mDatas);
            tvNum.setText(getResources().getString(R.string.add_device_velravik_ssarch_num1) + mDatas.size() + getResources().getString(R.string.add_device_velravik_ssarch_num2));
        } else {
            // Example: mDatas [A] and list [A', B, blank] → A takes A's owner account, B is
            // collected, and the blank entry is dropped, leaving [A, B].
            List<DeviceInfoEntity> Newlist = new ArrayList<DeviceInfoEntity>();
            for (int i = 0; i < m; i++) {
                DeviceInfoEntity d2 = list.get(i);
                isAdd = false;
                for (int j = 0; j < n; j++) {
                    DeviceInfoEntity d1 = mDatas.get(j);
                    if (d2.getDeviceId() != null && !"".equals(d2.getDeviceId().trim())) {
                        if (d2.getDeviceId().equals(d1.getDeviceId())) {
                            //已经有了就直接更新
                            mDatas.get(j).setOwnerAccount(d2.getOwnerAccount());
                            isAdd = true;
                        }
                    } else {
                        //没有设备ID的不添加
                        isAdd = true;
                    }
                }
                if (!isAdd) {
                    Newlist.add(d2);
                }
            }
            // New entries are appended only after the loop, so n stays the stored size, and new
            // entries in one batch are not compared with each other.
            mDatas.addAll(Newlist);
            mAdapter.updateDataSrc(mDatas);
            tvNum.setText(getResources().getString(R.string.add_device_velravik_ssarch_num1) + mDatas.size() + getResources().getString(R.string.add_device_velravik_ssarch_num2));

            CommonUtil.Log3(1, "updateList " + isLanSertch);

            // This panel switch is in the branch where mDatas already held entries, so a first
            // batch into an empty list leaves the panels unchanged.
            if (isLanSertch) {
                ll_all_lan.setVisibility(View.GONE);
                ll_all_dn.setVisibility(View.VISIBLE);
                if (mDatas.size() > 0) {
                    tv_show_tip.setText(R.string.n_s_lan_show);
                } else {
                    tv_show_tip.setText(R.string.n_s_lan_show_no);
                }

                im_show.setImageResource(R.drawable.n_s_scan_done);
            }
        }
    }

    /**
     * msg.what is used as an index into mDatas, and the alias screen opens with that entry's
     * device ID.
     */
    private Handler handlerDN = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Intent it = new Intent(OneKeyAddDeviceVelravikSearchActivity.this, OneKeyAddDeviceVelravikAliasActivity.class);
            it.putExtra("deviceId", mDatas.get(msg.what).getDeviceId());

            startActivity(it);
            // Returning false lets Handler.handleMessage run as well; its default does nothing.
            return false;
        }
    });

    @Override
    public void onAddDevSuccess() {
        CommonUtil.Log2(1, "SHIXADD  onAddDevSuccess");
    }

    @Override
    public void onAddDevFailed(String errorMsg) {
        CommonUtil.Log2(1, "SHIXADD  onAddDevFailed");
    }

    @Override
    public void onDeviceAddedByOther(String deviceId, String account) {
        CommonUtil.Log2(1, "SHIXADD  onDeviceAddedByOther");
    }

    @Override
    public void onDeviceAddedByMyself() {
        CommonUtil.Log2(1, "SHIXADD  onDeviceAddedByMyself");
    }

    @Override
    public void onDeviceOffline(String devId) {
        CommonUtil.Log2(1, "SHIXADD  onDeviceOffline :" + devId);
    }

    @Override
    public void onDeviceCanAdd(String deviceId) {
        CommonUtil.Log2(1, "SHIXADD  onDeviceCanAdd :" + deviceId);
    }

    @Override
    public void onDeviceIdIllegal(String result) {
        CommonUtil.Log2(1, "SHIXADD  onDeviceIdIllegal :" + result);
    }

    @Override
    public void onDeviceStatusCheckFailed(String msg) {
        CommonUtil.Log2(1, "SHIXADD  onDeviceStatusCheckFailed msg:" + msg);
    }

}
