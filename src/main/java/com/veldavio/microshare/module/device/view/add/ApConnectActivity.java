/*
 * Waits until the phone joins a device's own Wi-Fi hotspot, whose SSID starts with "BCM_", and
 * then either confirms the expected device or registers a new AP entry. onCreate reads the intent
 * extras and starts CheckThread. After the first onResume, that thread polls getSsid every 3 s and
 * posts CHECKSSID to MsgHandler, which was created on the main thread. onResume also posts one
 * check 2 s after the user comes back, for example from the system Wi-Fi settings that the Next
 * button opens. MsgHandler decides the outcome and finishes the activity, and results leave
 * through the shared SystemValue flags and device list.
 */
package com.veldavio.microshare.module.device.view.add;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneren.tools.CommonUtil;
import com.elneren.tools.SHIXDeviceBean;
import com.elneren.tools.SystemValue;
import com.veldavio.common.utils.DisplayUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.module.device.model.entity.Device;

import java.util.List;

/**
 * 连接上AP，再设置密码时第一个界面
 */
public class ApConnectActivity extends BaseActivity {


    private TextView tv_show1;
    private TextView tv_show2;
    private TextView tv_show3;

    /**
     * Fetched again from the application context on every SSID read, so no method depends on it
     * having been set earlier.
     */
    private WifiManager mWifiManager;

    /**
     * Last SSID seen; written by onResume, by the failed-ping retry, and by each CHECKSSID message
     * that carries an SSID.
     */
    private String nowssid;

    /**
     * Message code for an SSID check, used by onResume, CheckThread and the handler's own retry.
     */
    private final int CHECKSSID = 1;

    /**
     * From the "deviceType" extra: 39 selects the path that matches the hotspot against
     * DEVICE_AP_NAME, and any other value takes the add-AP path.
     */
    private int DeviceAPType = 0;
    /**
     * True from onCreate until the end of the first onResume. While it is true, CheckThread skips
     * reading and onResume posts no check, so polling starts only once the screen is visible.
     * Volatile because CheckThread reads it.
     */
    private volatile boolean isFistComeOn = false;
    /**
     * Set in onDestroy so that a failed ping no longer reschedules checks.
     */
    private boolean isExit = false;
    /**
     * Loop condition of CheckThread; volatile so that clearing it in onDestroy is seen by that
     * thread.
     */
    private volatile boolean isCheck = false;
    private String DEVICE_AP_NAME;
    private String DEVICE_NAME;
    private int device_mode = 0;//1:cpe 4G 2:小型电池相机  3:大型电池相机  4:安卓账号  5:随行装  6:75C
    private Dialog resetDialog;

    //错误与更多提示
    private Handler MsgHandler = new Handler() {
        // Runs on the main thread. A CHECKSSID message ends in finish() on success, a duplicate or
        // the add path; otherwise checking continues.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECKSSID:
                    // The delayed message from onResume carries no object, so nowssid keeps the
                    // value onResume has just read.
                    if (msg.obj != null) {
                        nowssid = (String) msg.obj;
                    }
                    // Only SSIDs with the "BCM_" prefix count as a device hotspot. Any other SSID,
                    // including the "null ssid" placeholder, is ignored until the next check.
                    if (nowssid != null && nowssid.length() > 0 && nowssid.startsWith("BCM_")) {
                        showToast(nowssid + "  ApMode");

                        if (DeviceAPType == 39) {
                            // Substring match: with DEVICE_AP_NAME "BCM_12", the SSID "BCM_1234"
                            // also passes.
                            if (nowssid != null && nowssid.indexOf(DEVICE_AP_NAME) >= 0) {
                                // Success sets isGoToAPView for the screen that opened this one
                                // and closes this screen.
                                if (CommonUtil.pingAP()) {
                                    SystemValue.isGoToAPView = true;
                                    ApConnectActivity.this.finish();
                                } else {
                                    if (!isExit) {
                                        showToast(R.string.ping_dev);
                                        //继续检测是否AP模式
                                        nowssid = getSsid();//获取wifi 数据
                                        Log.d("SHIX", "SHIX APConncet onresume wifissid:" + nowssid);
                                        // Removing pending CHECKSSID messages before reposting
                                        // leaves a single retry queued, 1 s later.
                                        MsgHandler.removeMessages(CHECKSSID);
                                        MsgHandler.sendEmptyMessageDelayed(CHECKSSID, 1000);
                                    }
                                }

                            } else {              //提示连接的热点与设备热点不一致
                                // No finish here, so the thread's 3 s checks keep running until
                                // the user joins the right hotspot.
                                showToast(getResources().getString(R.string.ap_connect_add_show_error) + " \"" + nowssid
                                        + "\"  " + getResources().getString(R.string.ap_connect_add_show_error1) + " \"" + DEVICE_AP_NAME + "\"");
                            }

                        } else {
                            //添加AP

                            if (SystemValue.isLonginForAP == 300) {//添加AP
                                // Only when isLonginForAP is 300: builds an entry with fixed id,
                                // name and manager credentials, the current SSID as AP name,
                                // status -1 and type 39.
                                Device device = new Device();
                                device.setDeviceId("HSL-536863-NPHTG");
                                device.setDeviceName("AP");
                                device.setDeviceMgrUserPwd("a123");
                                device.setDeviceMgrUser("admin");
                                device.setDeviceAPName(nowssid);
                                device.setDeviceStatus(-1);
                                device.setDeviceType(39);
                                //设备列表中查找是否已添加
                                for (int j = 0; j < SystemValue.mDNDeviceList.size(); j++) {
                                    // A duplicate is an existing entry whose old device matches
                                    // both id and AP name, ignoring case. For example, a stored
                                    // "bcm_ab" equals a new "BCM_AB", so the toast shows and the
                                    // screen closes without adding.
                                    SHIXDeviceBean bean = SystemValue.mDNDeviceList.get(j);
                                    Device deviceB = bean.getOldDevice();
                                    if (deviceB != null) {
                                        CommonUtil.Log2(1, "SHIXAP  apname:" + device.getDeviceAPName() + "  ap2:" + deviceB.getDeviceAPName());
                                        if ((device.getDeviceId().equalsIgnoreCase(deviceB.getDeviceId())) && (device.getDeviceAPName().equalsIgnoreCase(deviceB.getDeviceAPName()))) {
                                            showToast(R.string.ap_add_have);
                                            finish();
                                            return;
                                        }
                                    }
                                }
                                CommonUtil.Log2(1, "SHIXAP add ap device");
                                // Tags the new entry with codes 110 and 10, appends it, and raises
                                // isInfoChange once the list has grown.
                                device.setIsAddOrEditeOrUpdate(110);
                                SHIXDeviceBean bean = new SHIXDeviceBean(null, device, 10);
                                SystemValue.mDNDeviceList.add(bean);

                                SystemValue.isInfoChange = true;

                            }
                            // Reached whether or not an entry was added: the hotspot SSID is shown
                            // and the screen closes.
                            showToast("" + nowssid);
                            finish();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing int extras default to 0, which means the add path and the A79 picture; missing
        // string extras stay null.
        DeviceAPType = getIntent().getIntExtra("deviceType", 0);
        DEVICE_AP_NAME = getIntent().getStringExtra("deviceapname");
        DEVICE_NAME = getIntent().getStringExtra("deviceName");
        device_mode = getIntent().getIntExtra("deviceaddType", 0);
        setContentView(R.layout.activity_ap_connect);


        // Set before the thread starts, so its first loop cannot read the SSID ahead of onResume.
        isFistComeOn = true;
        isExit = false;

        findViewById(R.id.add_more).setOnClickListener(this);

        isCheck = true;
        new CheckThread().start();


        initResetDialog();

        ImageView img_mode_show = (ImageView) findViewById(R.id.img_mode_show);

        // Values outside 0–6 keep the image the layout supplies; 1 and 6 share a picture, and so
        // do 2 and 3.
        switch (device_mode) {
            case 0://A79
                img_mode_show.setImageResource(R.drawable.n_connect_a79);
                break;
            case 1://4G
                img_mode_show.setImageResource(R.drawable.n_connect_4g);
                break;
            case 2: //小型电池相机
                img_mode_show.setImageResource(R.drawable.n_connect_batcamera);
                break;
            case 3://大型电池相机
                img_mode_show.setImageResource(R.drawable.n_connect_batcamera);
                break;
            case 4://安卓账号
                img_mode_show.setImageResource(R.drawable.n_connect_my);
                break;
            case 5://随行装
                img_mode_show.setImageResource(R.drawable.n_connect_zcm);
                break;
            case 6://75C
                img_mode_show.setImageResource(R.drawable.n_connect_4g);
                break;
        }

    }

    /**
     * 更多界面
     */
    private void initResetDialog() {
        // Built once and reused: add_more only shows it and the close button only dismisses it.
        resetDialog = new Dialog(this, R.style.customDialog);
        resetDialog.setCanceledOnTouchOutside(false);
        resetDialog.setContentView(R.layout.dialog_ap_more);
        resetDialog.findViewById(R.id.im_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDialog.dismiss();
            }
        });

        Window window = resetDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is the screen width minus DisplayUtil.dip2px(this, 40). For example, if that
        // returns 120 on a 1080-pixel screen, the dialog width is 960.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int margin = DisplayUtil.dip2px(this, 40);
        lp.width = screenWidth - margin;
    }

    /**
     * 获取wifi数据
     */
    private String getWifiSSID() {
        // Returns "null ssid" when Wi-Fi is off. Quotes are stripped before the "BCM_" test, and
        // for any other SSID the name comes from the configured network with the same id, returned
        // as stored without stripping.
        String mConnectedSsid = "null ssid";
        mWifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo WifiInfo1 = mWifiManager.getConnectionInfo();
            mConnectedSsid = WifiInfo1.getSSID();
            int iLen = mConnectedSsid.length();

            if (mConnectedSsid.startsWith("\"") && mConnectedSsid.endsWith("\"")) {
                mConnectedSsid = mConnectedSsid.substring(1, iLen - 1);
            }

            // 如果是AP模式，SSID是可以获取到的
            if (mConnectedSsid.indexOf("BCM_") < 0) {
                int networkId = WifiInfo1.getNetworkId();
                List<WifiConfiguration> configuredNetworks = mWifiManager
                        .getConfiguredNetworks();
                // If no configured network has the connection's id, the value from getSSID is
                // kept.
                for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                    if (wifiConfiguration.networkId == networkId) {
                        mConnectedSsid = wifiConfiguration.SSID;
                        break;
                    }
                }
            }
        }
        return mConnectedSsid;
    }

    /**
     * 获取wifi数据
     */
    private String getSsid() {
        // Unlike getWifiSSID, the configured-network lookup comes first and quote stripping last.
        // For example, "\"Home\"" is replaced by its config entry "\"Home\"" and returned as Home;
        // a null result becomes "null ssid".
        String mConnectedSsid = "null ssid";
        mWifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo WifiInfo1 = mWifiManager.getConnectionInfo();
            mConnectedSsid = WifiInfo1.getSSID();

            // 如果是AP模式，SSID是可以获取到的
            if (mConnectedSsid.indexOf("BCM_") < 0) {
                int networkId = WifiInfo1.getNetworkId();
                List<WifiConfiguration> configuredNetworks = mWifiManager
                        .getConfiguredNetworks();
                // If no configured network has the connection's id, the value from getSSID is
                // kept.
                for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                    if (wifiConfiguration.networkId == networkId) {
                        mConnectedSsid = wifiConfiguration.SSID;
                        break;
                    }
                }
            }
            if (mConnectedSsid != null) {
                int iLen = mConnectedSsid.length();

                if (mConnectedSsid.startsWith("\"") && mConnectedSsid.endsWith("\"")) {
                    mConnectedSsid = mConnectedSsid.substring(1, iLen - 1);
                }
            } else {

                mConnectedSsid = "null ssid";

            }
        }

        return mConnectedSsid;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initViews() {
        // Type 39 titles the screen with DEVICE_NAME and names DEVICE_AP_NAME in both hints;
        // otherwise a generic title and a single add hint are shown.
        if (DeviceAPType == 39) {
            setHeadTitle("" + DEVICE_NAME);
        } else {
            setHeadTitle(getString(R.string.n_apconnect_1title));
        }
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.white);

        showOperatorText(false);
        setOperatorText(getString(R.string.save));
        setOperatorOnClickListener(this);

        // Next leads to the system Wi-Fi settings, where the user picks the hotspot.
        findViewById(R.id.tvNext).setOnClickListener(this);

        tv_show1 = (TextView) findViewById(R.id.tv_show1);
        tv_show2 = (TextView) findViewById(R.id.tv_show2);
        tv_show3 = (TextView) findViewById(R.id.tv_show3);

        if (DeviceAPType == 39) {
            tv_show1.setText(getResources().getText(R.string.ap_connect_show1) + " \"" + DEVICE_AP_NAME + "\"  " + getResources().getText(R.string.ap_connect_show1_2));
            tv_show2.setText(getResources().getText(R.string.ap_connect_show2) + " \"" + DEVICE_AP_NAME + "\"  " + getResources().getText(R.string.ap_connect_show2_2));

        } else {
            tv_show1.setText(R.string.ap_add_show1);

        }
    }

    @Override
    protected void onResume() {
        // Skipped on the first resume. On later ones the SSID is read at once and a check is
        // posted 2 s later.
        if (isFistComeOn == false) {
            nowssid = getSsid();
            Log.d("SHIX", "SHIX APConncet onresume wifissid:" + nowssid);
            showToast(nowssid + " ");
            MsgHandler.sendEmptyMessageDelayed(CHECKSSID, 2000);

        }
        isFistComeOn = false;
        super.onResume();


    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void onDestroy() {

        // Clearing isCheck ends CheckThread after its current sleep, up to 3 s later. isExit stops
        // the failed-ping retry from rescheduling.
        isExit = true;// 不要继续检查wifi了
        isCheck = false;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_more:
                resetDialog.show();
                break;
            case R.id.tvNext:

                // Sets the shared flags before leaving for the system Wi-Fi settings; coming back
                // triggers onResume's check.
                SystemValue.isGoToAPView = true;
                SystemValue.finishCount = 0;

                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);

                break;


        }
    }

    /**
     * 循环检测当前连接的wifi
     */
    class CheckThread extends Thread {
        /**
         * Every 3 s the SSID is read off the main thread and a CHECKSSID message is posted with no
         * delay. The SSID is passed in the message, and the handler stores it in nowssid.
         */
        @Override
        public void run() {
            super.run();
            while (isCheck) {
                // Reads are skipped until the first onResume clears isFistComeOn.
                if (!isFistComeOn) {
                    String ssid = getSsid();
                    Log.d("SHIX", "SHIX APConncet onresume wifissid:" + ssid);
                    MsgHandler.sendMessage(MsgHandler.obtainMessage(CHECKSSID, ssid));

                }

                CommonUtil.Log2(1, "SHIX APConncet --------");
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    // An interruption is only printed; the loop goes on while isCheck is true.
                    e.printStackTrace();
                }
                if (!isCheck) {
                    break;
                }

            }

        }
    }


}
