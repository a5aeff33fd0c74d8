/*
 * Searches the local network for devices and lists them so the user can pick one to add. A scan
 * sends a DeviceSDK search once a second for eight rounds while an eight-second timer runs.
 * onSearchDeviceResult parses each JSON reply, drops repeats by MAC, and appends new devices to
 * listDevice, which the adapter shows. Every view change goes through updateHandler: message 1
 * ends the scan, 2 sends the next probe and 3 shows a newly found device. Tapping a row opens one
 * of two add screens depending on the device ID length.
 */
package com.veldavio.microshare.module.device.view.add;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.common.adapter.MultiItemTypeAdapter;
import com.veldavio.common.adapter.RecycleViewHolder;
import com.veldavio.common.adapter.RecyclerViewCommonAdapter;
import com.veldavio.common.utils.CollectionUtil;
import com.veldavio.common.widget.DividerItemDecoration;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.sdk.DeviceSDK;
import com.veldavio.microshare.util.DeviceCacheUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索局域网设备
 */
public class SearchLanDeviceActivity extends BaseActivity implements DeviceSDK.SearchDeviceCallback {

    private DeviceSDK deviceSDK;

    /**
     * Devices accepted in the current scan. The handler passes this list to the adapter with
     * setData, so a row's position indexes straight into it in the click handler. It is cleared on
     * refresh.
     */
    private List<Device> listDevice = new ArrayList();
    /**
     * Maps MAC to device ID for devices already listed; only the keys are read, to skip repeated
     * replies from the same device.
     */
    private Map<String, String> mapMac = new HashMap<>();

    private RecyclerViewCommonAdapter<Device> adapterEqu;

    private RecyclerView rvEqu;
    private LinearLayout llSearching;
    private ImageView ivSearch;

    private TextView tvTips;

    /**
     * True from the start of a scan until message 1 runs; while it is true the refresh button does
     * nothing, so two scans never overlap.
     */
    private boolean isScaning = false;

    /**
     * Set from the fromWifiPair intent extra in initData; switches the title and searching text to
     * the one-key pairing wording.
     */
    private boolean isFromWifiPair=false;

    /**
     * Counts the probes sent in the current scan; message 2 stops rescheduling itself once this
     * reaches 8.
     */
    private int searchCount = 0;


    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_lan_device);
        deviceSDK = DeviceSDK.getInstance();
        deviceSDK.initSearchDevice();
        deviceSDK.setSearchDeviceCallback(this);
        // Message 2 sends the first probe now and queues the rest. Message 1 ends the scan after 8
        // seconds, by which time the eighth probe, sent at about 7 seconds, has gone out.
        updateHandler.sendEmptyMessage(2);
        isScaning = true;

        updateHandler.sendEmptyMessageDelayed(1, 8000);

        // Takes effect only if initData has already set the flag; otherwise the title set in
        // initViews stays.
        if(isFromWifiPair){
            setHeadTitle(getString(R.string.onkey_step_search_device_title));
        }


        // initAdapter uses rvEqu, so initViews must have assigned it before this line runs.
        initAdapter();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        isFromWifiPair = getIntent().getBooleanExtra("fromWifiPair", false);
    }

    @Override
    protected void initViews() {

        setHeadTitle(getString(R.string.search_lan_equ));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        showOperatorImage(true);
        setOperatorImage(R.drawable.icon_equ_refresh);
        setOperatorImageOnClickListener(this);

        rvEqu = findViewById(R.id.rvEqu);
        rvEqu.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration refreshItemDecoration = new DividerItemDecoration(this, 1);
        refreshItemDecoration.setDividerColor(R.color.line_color);
        refreshItemDecoration.setDividerHeight(1);
        rvEqu.addItemDecoration(refreshItemDecoration);

        llSearching = findViewById(R.id.llSearching);
        ivSearch = findViewById(R.id.ivSearch);

        tvTips = (TextView) findViewById(R.id.tvSearchTips);
        tvTips.setText(getString(isFromWifiPair ? R.string.onkey_step_search_device:R.string.searching_equ));


        // Delays the first shake animation by 300 ms on the creating thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startShake();
            }
        }, 300);

    }


    /**
     * Plays the shake animation on the search icon; refresh calls it again for each new scan.
     */
    public void startShake() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        findViewById(R.id.ivSearch).startAnimation(shake);
    }

    /**
     * Stops the shake when a scan ends or when a device arrives.
     */
    public void stopShake() {
        findViewById(R.id.ivSearch).clearAnimation();
    }


    /**
     * Builds the row adapter with an empty list; rows appear only after message 1 or 3 passes
     * listDevice in.
     */
    private void initAdapter() {
        adapterEqu = new RecyclerViewCommonAdapter<Device>(this, R.layout.rv_item_lan_equ, new ArrayList()) {
            @Override
            protected void convert(RecycleViewHolder holder, Device device, int position) {
                holder.setText(R.id.tvEquName, device.getDeviceName());
                holder.setText(R.id.tvEquId, device.getDeviceId());

                ImageView ivSelect = holder.getView(R.id.ivSelect);

                // A device already in DeviceCacheUtil shows a tick and has its row view disabled;
                // any other device shows an add icon. Both branches set both values because row
                // views are recycled.
                if (DeviceCacheUtil.getInstance(SearchLanDeviceActivity.this).getDevice(device.getDeviceId()) != null) {
                    ivSelect.setImageResource(R.drawable.icon_ok);
                    holder.getConvertView().setEnabled(false);
                } else {
                    ivSelect.setImageResource(R.drawable.icon_add);
                    holder.getConvertView().setEnabled(true);
                }

                ImageView ivEqu = holder.getView(R.id.ivEqu);

                int equType = device.getDeviceType();

                // Types 33 and 23 pass the search filter but have no icon here, so they fall
                // through to the unknown image.
                if (equType == 16)  //IP Camera
                {
                    ivEqu.setImageResource(R.drawable.icon_camera);
                } else if (equType == 22)  //Doorbell
                {
                    ivEqu.setImageResource(R.drawable.icon_bell_big);
                } else if (equType == 21)  //DV
                {
                    ivEqu.setImageResource(R.drawable.icon_dv_big);
                } else
                    ivEqu.setImageResource(R.drawable.icon_unknown_big);

            }
        };

        rvEqu.setAdapter(adapterEqu);
        adapterEqu.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                // Reads listDevice rather than the adapter's item o, which is only correct while
                // the adapter holds this same list.
                Device device = listDevice.get(position);
                // IDs longer than 20 characters go to the one-key alias screen with only the ID.
                // Shorter ones, such as a 15-character ID, go to AddDeviceActivity with the whole
                // Device, which must be Serializable for this cast to succeed.
                if(device.getDeviceId().length()>20){
                    Intent it = new Intent(SearchLanDeviceActivity.this,OneKeyAddDeviceVelravikAliasActivity.class);
                    it.putExtra("deviceId",device.getDeviceId());
                    startActivity(it);
                }else{
                    Intent intent = new Intent(SearchLanDeviceActivity.this, AddDeviceActivity.class);
                    intent.putExtra("device", (Serializable) listDevice.get(position));
                    startActivity(intent);
                }


            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                return false;
            }
        });

    }

    @Override
    protected void initEvents() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivOperator:
                // Refresh is ignored while a scan runs. Otherwise it restores the searching view
                // and forgets earlier results, including the MACs used to filter repeats. It then
                // resets the probe count and starts the same probe loop and 8-second timer as
                // onCreate.
                if (!isScaning) {
                    llSearching.setVisibility(View.VISIBLE);
                    rvEqu.setVisibility(View.GONE);

                    listDevice.clear();
                    mapMac.clear();

                    ivSearch.setImageResource(R.drawable.icon_search);
                    tvTips.setText(getString(isFromWifiPair ? R.string.onkey_step_search_device:R.string.searching_equ));
                    startShake();
                    searchCount =  0;
                    updateHandler.sendEmptyMessage(2);
                    isScaning = true;

                    updateHandler.sendEmptyMessageDelayed(1, 8000);
                }

                break;
            default:
                break;
        }
    }


    /**
     * Bound to the looper of the thread that constructs the activity, so every view update from
     * search callbacks runs there.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                hideLoading();
                isScaning = false;

                stopShake();

                // An empty result replaces the search icon with the none image and shows the
                // no-data text; otherwise the list is shown.
                if (CollectionUtil.isEmpty(listDevice) || listDevice.size() == 0) {
                    Log.e("RefreshUI", "listDevice");
                    // no data
                    rvEqu.setVisibility(View.GONE);
                    llSearching.setVisibility(View.VISIBLE);

                    ivSearch.setImageResource(R.drawable.search_icon_none);
                    tvTips.setText(getResources().getString(R.string.search_lan_equ_no_data));
                    tvTips.invalidate();
                } else {
                    llSearching.setVisibility(View.GONE);
                    rvEqu.setVisibility(View.VISIBLE);

                    adapterEqu.setData(listDevice);
                    adapterEqu.notifyDataSetChanged();
                }

            } else if (msg.what == 2) {
                // searchCount goes 1, 2, … 8; at 8 no further message is queued, so exactly eight
                // probes go out one second apart.
                deviceSDK.searchDevice();

                ++searchCount;
                if (searchCount < 8)
                    updateHandler.sendEmptyMessageDelayed(2, 1000);
            } else if (msg.what == 3) {
                // Shows the list as soon as any device arrives, before the 8-second timer; message
                // 1 later shows the same list again.
                stopShake();

                llSearching.setVisibility(View.GONE);
                rvEqu.setVisibility(View.VISIBLE);

                adapterEqu.setData(listDevice);
                adapterEqu.notifyDataSetChanged();

            }
        }

    };

    @Override
    public void onSearchDeviceResult(String str) {

        Log.e("TAG", "search device result:" + str);

        // Fields keep these defaults past the first key that fails to parse, because the try stops
        // there. A missing DeviceID leaves it null, and the reply is then dropped below.
        String strMac = null;
        String strDeviceName = null;
        String strIP = null;
        String strDeviceID = null;
        int port = 0;
        int type = 0;

        JSONObject obj = null;

        try {
            obj = new JSONObject(str);
            strMac = obj.getString("Mac");
            strDeviceName = obj.getString("DeviceName");
            strDeviceID = obj.getString("DeviceID");
            strIP = obj.getString("IP");
            port = obj.getInt("Port");
            type = obj.getInt("DeviceType");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Removes a type tag embedded in the ID. Because the test is indexOf > 0, a tag at
        // position 0 is kept: "ABC123BAT_CAMERA" becomes "ABC123", but "BAT_CAMERA1" stays as it
        // is.
        if (strDeviceID != null && strDeviceID.indexOf("BAT_DOORBELL") > 0)
            strDeviceID = strDeviceID.replace("BAT_DOORBELL", "");

        if (strDeviceID != null && strDeviceID.indexOf("BAT_CAMERA") > 0) {
            strDeviceID = strDeviceID.replace("BAT_CAMERA", "");
        }

        if (strDeviceID != null && strDeviceID.indexOf("SOLAR_CAMERA") > 0) {
            strDeviceID = strDeviceID.replace("SOLAR_CAMERA", "");
        }

        if (strDeviceID != null && strDeviceID.indexOf("SOLAR_LED_CAMERA") > 0) {
            strDeviceID = strDeviceID.replace("SOLAR_LED_CAMERA", "");
        }
        //过滤搜索到相同的mac地址和无效的设备ID
        if (!mapMac.containsKey(strMac) && !TextUtils.isEmpty(strDeviceID)) {
            // Only types 16, 22, 33, 21 and 23 are listed; replies of any other type are dropped
            // without notice.
            if (type == 16 || type == 22 || type == 33 || type == 21 || type==23)  //IPC, DV, Doorbell
            {

                mapMac.put(strMac, strDeviceID);

                Device model = new Device();
                model.setDeviceId(strDeviceID);
                model.setDeviceName(strDeviceName);
                model.setDeviceIP(strIP);
                model.setDevicePort(port);
                model.setDeviceMac(strMac);
                model.setDeviceType(type);
                listDevice.add(model);

                // Posts to the handler instead of touching views here, so the list is shown on the
                // handler's thread.
                updateHandler.sendEmptyMessage(3);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the shared SDK and removes queued probe, timer and refresh messages, so
        // none of them runs against a destroyed activity.
        if (deviceSDK != null) {
            deviceSDK.unInitSearchDevice();
            deviceSDK.setSearchDeviceCallback(null);
        }
        if(updateHandler != null){
            updateHandler.removeCallbacksAndMessages(null);
        }
    }

}
