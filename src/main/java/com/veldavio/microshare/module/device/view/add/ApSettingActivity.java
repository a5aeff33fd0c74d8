/*
 * Configures a device over its own access point. It asks the device through DeviceSDK for the
 * Wi-Fi networks it can see, lets the user pick one and enter its password, then sends the SSID
 * and password to the device's local HTTP interface and asks it to reboot. The device id read from
 * that reply is handed, with the credentials, to ApConfigActivity. Passwords are remembered per
 * SSID in a private SharedPreferences file. The add-device callbacks and the polling helper share
 * the id and the flags isAddDevcieOK and isActictyExit across the main thread and worker threads.
 */
package com.veldavio.microshare.module.device.view.add;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velravik.video.addDevice.presenter.AddDevicePresenterImpl;
import com.velravik.video.addDevice.presenter.IAddDevicePresenter;
import com.velravik.video.addDevice.view.AddDeviceView;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.SystemValue;
import com.elneren.tools.WifiAdmin;
import com.elneren.tools.WifiSetting;
import com.veldavio.common.adapter.CommonAdapter;
import com.veldavio.common.adapter.ViewHolder;
import com.veldavio.common.pickerview.OptionsPickerView;
import com.veldavio.common.utils.JsonUtil;
import com.veldavio.common.utils.PreferenceManager;
import com.veldavio.common.widget.SwitchView;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.constant.ErrorCode;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.model.entity.DateModel;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.module.device.model.entity.Firmware;
import com.veldavio.microshare.module.device.model.entity.WifiModel;
import com.veldavio.microshare.module.device.presenter.DevicePresenter;
import com.veldavio.microshare.module.device.view.inter.IDeviceView;
import com.veldavio.microshare.sdk.DeviceSDK;
import com.veldavio.microshare.util.DeviceCacheUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ApSettingActivity extends BaseActivity<DevicePresenter> implements DeviceSDK.DeviceStatusCallback, IDeviceView,
        AddDeviceView, DeviceSDK.SearchDeviceCallback,DeviceSDK.DeviceParamsCallback{

    //security:  0: no,  1: wep, 2:WPA-PSK(AES),  3: WPA-PSK(TKIP), 4: WPA2-PSK(AES), 5: WPA2-PSK(TKIP)
    private final int NO = 0;
    private final int WEP = 1;
    private final int WPA_PSK_AES = 2;
    private final int WPA_PSK_TKIP = 3;
    private final int WPA2_PSK_AES = 4;
    private final int WPA2_PSK_TKIP = 5;

    /**
     * Taken from the "device" intent extra in initData. Its user id addresses the network-list
     * request both on create and on refresh, so it must be set before onCreate reaches that
     * request.
     */
    private Device device;
    Device shixdevice;

    private ListView lvWifi;
    private SwitchView svPir;
    private TextView tvEquType, tvTimeZone;

    /**
     * listWifiModel holds the raw parsed reply. listWifiModel1 holds only the entries with a
     * usable SSID, sorted, and is the very list the adapter shows, so list positions index into
     * it.
     */
    private List<WifiModel> listWifiModel;
    private List<WifiModel> listWifiModel1;
    private CommonAdapter<WifiModel> adapterWifi;
    private WifiModel selectedWifiModel;

    private EditText tvSsid, tvSsidPwd, tvDevPwd;

    private IAddDevicePresenter IAddDevicePresenter;
    private String accessToken;

    private WifiSetting wifiSetting = null;
    private final int newSetAPMode = 1;

    private ArrayList< String> timeZoneList;
    private DateModel dateModel;

    private int selectEquType = 22;
    private int timezoneIndex = 0;

    private OptionsPickerView pvOptions, pvOptionsData;

    private int alarmPir;
    private WifiManager mWifiManager;
    private long shixUserId;
    private String shixIpString;
    /**
     * Taken from the form when Next is pressed, then read by the worker threads and by the
     * main-thread callback that saves and forwards them.
     */
    String wifiSSID;
    String wifiPwd;
    String wifiSSIDOld;

    private WifiAdmin wifiAdmin;
    private SharedPreferences preSHIX;
    /**
     * Every add-device outcome callback sets this, and sertchDevice stops polling once it is true.
     */
    private boolean isAddDevcieOK = false;
    private String userName = "admin";
    private String password ="";

    /**
     * True from onDestroy until the next onResume. sertchDevice checks it between its waits so
     * that it stops once the screen is gone.
     */
    private boolean isActictyExit = false;
    /**
     * Device id parsed from the configuration reply, empty until then. It is written on a worker
     * thread and read on the main thread and by the add-device calls.
     */
    private String shixDnDeviceId = "";

    /**
     * Set to false when a configuration starts, and set to true when a search result's DeviceID
     * begins with the parsed id.
     */
    private boolean isSertchDevice = false;

    /**
     * Set when the user asks for a fresh network list.
     */
    private boolean isFresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_setting);
        accessToken = PreferenceManager.getInstance().getString("accessToken", "");
        IAddDevicePresenter = new AddDevicePresenterImpl(this);

        isFresh = false;

        isAddDevcieOK  = false;
        isActictyExit = false;
        listWifiModel = new ArrayList<>();
        listWifiModel1 = new ArrayList<>();

        CommonUtil.Log(1,"AP配置，进入配置界面，搜索回调注册");
        wifiAdmin = new WifiAdmin(this);

        // wifikey holds a last SSID, and wifipwdkey followed by an SSID holds the password saved
        // for that network.
        preSHIX = getSharedPreferences("shisharekey", MODE_PRIVATE);
        tvEquType = (TextView) findViewById(R.id.tvEquType);
        tvTimeZone = (TextView) findViewById(R.id.tvTimeZone);
        tvDevPwd = (EditText) findViewById(R.id.tvDevPwd);
        tvSsidPwd = (EditText) findViewById(R.id.tvSsidPwd);
        tvSsid = (EditText) findViewById(R.id.tvSsid);

        wifiSSID = preSHIX.getString("wifikey", "");
        // A saved SSID that contains nknown is not prefilled. Any other saved SSID fills the form
        // together with its remembered password.
        if(wifiSSID.indexOf("nknown")<0)
        {
            tvSsid.setText(wifiSSID);
            tvSsidPwd.setText(preSHIX.getString("wifipwdkey"+wifiSSID, ""));
            Log.d("SHIX","SHIX wifi name:"+preSHIX.getString("wifikey", ""));
        }

        if (timeZoneList == null )
        {
            timeZoneList = new ArrayList<>() ;
        }
        selectedWifiModel = new WifiModel();
        lvWifi = (ListView) findViewById(R.id.lvWifi);

        CommonUtil.Log2(1,"SHIXAPSET Start");
        //设置回调，并获取参数
        DeviceSDK.getInstance().setDeviceParamsCallback(this);
        DeviceSDK.getInstance().getDeviceParam(device.getUserId(), 8212);
        CommonUtil.Log2(1,"SHIXAPSET End:"+device.getUserId());
        // Every configuration request goes to this fixed host on CommonUtil.AP_PORT.
        shixIpString = CommonUtil.AP_HOST;

        // The adapter starts empty and is filled when the list reply arrives.
        initAdapter();
        SystemValue.isRefreshAP = true;
    }
    /**
     * Reads the int as four bytes, lowest byte first. Example: 0x0101A8C0 gives C0=192, A8=168,
     * 01=1, 01=1, which makes 192.168.1.1.
     */
    private String intToIp(int i) {

        return ( i & 0xFF)  + "." +
                ((i >> 8 ) & 0xFF) + "."  +
                ((i >> 16 ) & 0xFF) + "."  +
                ( i >> 24 & 0xFF) ;
    }
    /**
     * Returns the SSID of the current connection without its surrounding quotes, or null ssid when
     * Wi-Fi is off. Unless the reported name contains BCM_, it is replaced by the SSID of the
     * saved configuration that has the same network id. Example: a stored value of "Home" wrapped
     * in quotes becomes Home.
     */
    private String getWifiSSID()
    {
        String ssid = "null ssid";
        mWifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(mWifiManager.isWifiEnabled())
        {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();
            if(ssid.indexOf("BCM_")<0)
            {
                int networkId = wifiInfo.getNetworkId();
                List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
                for(Iterator<WifiConfiguration> it = configuredNetworks.iterator(); it.hasNext();){
                    WifiConfiguration wc = it.next();
                    if(wc.networkId==networkId){
                        ssid = wc.SSID;
                        break;
                    }
                }
            }
            if(ssid != null){
                int len= ssid.length();
                if (ssid.startsWith("\"") && ssid.endsWith("\"")){
                    ssid = ssid.substring(1, len-1);
                }
            }
            else
            {
                ssid = "null ssid";
            }
        }
        return ssid;
    }

    private  void initAdapter() {
        adapterWifi = new CommonAdapter<WifiModel>(this, new ArrayList<WifiModel>(), R.layout.lv_item_wifi) {
            @Override
            public void convert(ViewHolder holder, WifiModel wifiModel) {
                holder.setText(R.id.tvName, wifiModel.getSsid());
                String safeName = getSecurityType(wifiModel.getSecurity());
                holder.setText(R.id.tvSecurity, safeName);

                ImageView ivLevel = holder.getView(R.id.ivLevel);
                int level=0;
                // dbm0 is parsed as a number. A missing or non-numeric value leaves level at 0,
                // which shows the set_wifi_3 icon.
                try
                {
                    level=Integer.parseInt( wifiModel.getDbm0());
                }
                catch (Exception ex)
                {

                }
                // Buckets: up to 33 shows set_wifi_3, 34 to 66 shows set_wifi_2, and above 66
                // shows set_wifi_1. For example, 50 gives set_wifi_2.
                if (level <= 33) {
                    ivLevel.setBackgroundResource(R.drawable.set_wifi_3);
                } else if (level <= 66) {
                    ivLevel.setBackgroundResource(R.drawable.set_wifi_2);
                } else {
                    ivLevel.setBackgroundResource(R.drawable.set_wifi_1);
                }
            }
        };
        lvWifi.setAdapter(adapterWifi);
        lvWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match listWifiModel1 because the adapter was given that same list. A
                // tap fills in the SSID and any password remembered for it.
                WifiModel curWifiModel = listWifiModel1.get(position);
                tvSsid.setText(curWifiModel.getSsid());
                tvSsidPwd.setText(preSHIX.getString("wifipwdkey"+curWifiModel.getSsid(), ""));
            }
        });
    }

    /**
     * Code 0 uses a localized string. Values outside 0 to 5 match no case and return an empty
     * label.
     */
    private String getSecurityType(int security) {
        String safeName = "";
        switch (security) {
            case NO:
                safeName = getResources().getString(R.string.wifi_no_safe);
                break;
            case WEP:
                safeName ="WEP";
                break;
            case WPA_PSK_AES:
                safeName ="WPA_PSK(AES)";
                break;
            case WPA_PSK_TKIP:
                safeName ="WPA_PSK(TKIP)";
                break;
            case WPA2_PSK_AES:
                safeName ="WPA2_PSK(AES)";
                break;
            case WPA2_PSK_TKIP:
                safeName ="WPA2_PSK(TKIP)";
                break;
        }
        return safeName;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        device = (Device) getIntent().getSerializableExtra("device");
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.ap_title));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.white);        showOperatorImage(true);
        setOperatorImage(R.drawable.icon_equ_refresh);
        // The refresh icon, Next and the SSID field all send their clicks to onClick.
        setOperatorImageOnClickListener(this);

        findViewById(R.id.tvNext).setOnClickListener(this);
        findViewById(R.id.tvSsid).setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        // Logs the SSID the phone is connected to whenever the screen comes back.
        Log.d("SHIX", "SHIX APConncet onresume wifissid:"+getWifiSSID());
        super.onResume();
        // Clearing the flag lets checks keyed on it proceed again after the screen returns.
        isActictyExit = false;
    }

    @Override
    protected void initEvents() {

    }

    /**
     * Builds a picker over timeZoneList. A choice is written into the SSID field together with the
     * password remembered under that name, and then the picker closes.
     */
    private void initOptionsPickerViewData() {

        pvOptionsData = new OptionsPickerView<String>(this);
        pvOptionsData.setCancelable(true);
        pvOptionsData.setTitle(getResources().getString(R.string.ap_wifi_title_3));
        pvOptionsData.setPicker(timeZoneList);
        pvOptionsData.setSelectOptions(timezoneIndex);
        pvOptionsData.setCancleText("");
        pvOptionsData.setTitleSize(18);
        pvOptionsData.setSumitTextSize(16);
        pvOptionsData.setTitleColor(R.color.z6);
        pvOptionsData.setSumitTextColor(R.color.green);
        pvOptionsData.setCyclic(false);
        pvOptionsData.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {

                if (dateModel == null) {
                    dateModel = new DateModel();
                }
                String selectStr = timeZoneList.get(options1);
                tvSsid.setText(selectStr);
                tvSsidPwd.setText(preSHIX.getString("wifipwdkey"+selectStr, ""));
                if(pvOptionsData.isShowing()){
                    pvOptionsData.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llEquType:
                pvOptions.show();
                break;
            case R.id.tvNext:
                // An empty SSID shows a prompt and stops here, before any request is made.
                wifiSSID = tvSsid.getText().toString();
                if (wifiSSID== null || wifiSSID.length()<1) {
                    showToast(R.string.ap_wifi_title_2);
                    break;
                }
                    wifiPwd = tvSsidPwd.getText().toString().trim();
                    if (wifiPwd == null)
                    {
                        wifiPwd=  "";
                    }
                // selectedWifiModel only records the chosen credentials; the request below reads
                // wifiSSID and wifiPwd directly.
                selectedWifiModel.setSsid(wifiSSID);
                selectedWifiModel.setWpaPsk(wifiPwd);
                password = tvDevPwd.getText().toString();

                showLoadingLarger(getResources().getString(R.string.ap_setting_status_cinfiging));
                isSertchDevice = false;
                // The HTTP work runs on a new thread because Android forbids network calls on the
                // main thread. Each UI change is posted back with runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HttpURLConnection conn = null;
                        try {
                            String ssidEn = wifiSSID.toString();
                            try {
                                // URL encoding lets spaces and symbols survive the query string;
                                // for example, my wifi becomes my+wifi. UTF-8 is always available,
                                // so the raw-text fallback is not reached in practice.
                                ssidEn = URLEncoder.encode(ssidEn, "UTF-8");
                            } catch (UnsupportedEncodingException e){
                                e.printStackTrace();
                            }
                            String pwdEn = wifiPwd.toString();
                            try {
                                pwdEn = URLEncoder.encode(pwdEn, "UTF-8");
                            } catch (UnsupportedEncodingException e){
                                e.printStackTrace();
                            }
                            // Each value is sent twice: the password as wifi_key_buff and wpa_psk,
                            // and the SSID as wifi_name and ssid.
                            String test = "http://"+shixIpString+":"+CommonUtil.AP_PORT+"/set_first_config.cgi?user=admin&pwd=a123&user3=admin&pwd3=a123"+
                                    "&wifi_key_buff="+pwdEn+"&wpa_psk="+pwdEn+"&wifi_name="+ssidEn+"&ssid="+ssidEn;
                            CommonUtil.Log5(1,"SHIXAPSETT CGI:http://"+shixIpString+":"+CommonUtil.AP_PORT+"/set_first_config.cgi wifi_name="+ssidEn);

                            URL url = new URL(test);
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestMethod("GET");
                            // Only the connect step is limited, to 5 seconds; no read timeout is
                            // set.
                            conn.setConnectTimeout(5000);
                            int code = conn.getResponseCode();
                            System.out.println("SHIXAPSETT--=====================服务器返回的信息：："+code);
                            // Only a 200 reply is read and continues the flow.
                            if(code == HttpURLConnection.HTTP_OK) {
                                InputStream is = null;
                                // The body is unwrapped with GZIPInputStream when Content-Encoding
                                // contains gzip, read directly otherwise, and decoded as GBK.
                                if (!TextUtils.isEmpty(conn.getContentEncoding())) {
                                    String encode = conn.getContentEncoding().toLowerCase();
                                    if (!TextUtils.isEmpty(encode) && (encode.indexOf("gzip") >= 0)) {
                                        is = new GZIPInputStream(conn.getInputStream());
                                    }
                                }

                                if (is == null) {
                                    is = conn.getInputStream();
                                }
                                BufferedReader reader = new BufferedReader(new InputStreamReader(is,"gbk"));
                                StringBuilder sb = new StringBuilder();
                                String line = null;
                                while ((line = reader.readLine()) !=null){
                                    sb.append(line).append("\n");
                                }
                                reader.close();
                                String req_data_str =sb.toString();
                                CommonUtil.Log2(1,"SHIXAPSETT 一键配置返回值："+req_data_str);
                                // the device id is the last quoted value in the response
                                String[] b = req_data_str.split("\"");
                                // Example: the body id="ABC123" plus the appended newline splits
                                // into id=, ABC123 and a newline, so b[length-2] is ABC123. A body
                                // with no quote splits into a single element and leaves
                                // shixDnDeviceId unchanged.
                                if(b==null)
                                {

                                }
                                else if(b.length>1)
                                {
                                    CommonUtil.Log2(1,"SHIXAPSETT id:"+b[b.length-2]);
                                    shixDnDeviceId = b[b.length-2];
                                }
                                conn.disconnect();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Ids shorter than 5 characters, including the empty
                                        // default, show the nullid message instead of the id.
                                        if(shixDnDeviceId==null || shixDnDeviceId.length()<5) {
                                            showLoadingLargerText(getResources().getString(R.string.ap_setting_status_nullid));
                                        }else{
                                            showLoadingLargerText(shixDnDeviceId);
                                        }
                                        // The reboot request runs on its own thread with a
                                        // 2-second connect timeout. Its result is only logged, and
                                        // failures are printed and ignored, so the flow below
                                        // continues whatever happens.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    String test = "http://"+shixIpString+":"+CommonUtil.AP_PORT+"/reboot_first.cgi?user=admin&pwd=a123";
                                                    CommonUtil.Log2(1,"SHIXAPSETT CGI:"+test);
                                                    URL url = new URL(test);
                                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                                    conn.setRequestMethod("GET");
                                                    conn.setConnectTimeout(2000);
                                                    int code = conn.getResponseCode();
                                                    System.out.println("SHIXAPSETT reboot--=====================服务器返回的code："+code);
                                                    conn.disconnect();


                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                return;
                                            }
                                        }).start();
                                        hideLoading();
                                        showLoadingLargerText(getResources().getString(R.string.ap_setting_status_waitinternet));
                                        // Saves the password under wifipwdkey plus the SSID, so
                                        // the next visit and a tap on that network prefill it.
                                        if(wifiPwd != null) {
                                            SharedPreferences.Editor editor = preSHIX.edit();
                                            editor.putString("wifipwdkey"+wifiSSID, wifiPwd);
                                            editor.commit();
                                        }
                                        // This screen closes, and ApConfigActivity takes over with
                                        // the id and credentials under DNUUID, WIFISSID1 and
                                        // WIFIPWD1.
                                        finish();
                                        Intent mainIntent = new Intent(ApSettingActivity.this, ApConfigActivity.class);
                                        mainIntent.putExtra("DNUUID", shixDnDeviceId);
                                        mainIntent.putExtra("WIFISSID1", wifiSSID);
                                        mainIntent.putExtra("WIFIPWD1", wifiPwd);
                                        startActivity(mainIntent);
                                    }
                                });
                            }
                        }
                        catch (final Exception e)
                        {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingLarger();
                                    Toast.makeText(getApplicationContext(), "config failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        finally
                        {
                            // This closes the connection on every path, including after an
                            // exception.
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                    }
                }).start();

                break;
            case R.id.llTimeZone:
                pvOptionsData.show();
                break;
            case R.id.ivOperator:
                // Clearing the shown list makes the next reply replace it instead of being
                // appended. onGetParamsResult hides the loading view when the list arrives.
                listWifiModel1.clear();
                listWifiModel1.clear();
                adapterWifi.notifyDataSetChanged();
                showLoading(getResources().getString(R.string.ap_wifi_title));
                isFresh = true;
                DeviceSDK.getInstance().getDeviceParam(device.getUserId(), 8212);

                break;
        }
    }

    /**
     * Polls the server up to four times for the configured device, waiting 20, 10, 5 and 20
     * seconds before each check, 55 seconds in all. It returns before any wait or check if the
     * screen has exited or an add-device callback has set isAddDevcieOK. A check is made only when
     * the id is longer than 20 characters. It sleeps on the calling thread, so it must not run on
     * the main thread. An exit is noticed only after the current wait ends.
     */
    private void sertchDevice(){
        CommonUtil.Log(1,"AP配置，外网已通，正在搜索局域网设备...");
        CommonUtil.Log2(1,"SHIXAPSETT，外网已通，正在添加设备到服务器");

        if(!isActictyExit)
        {
            try {
                Thread.sleep(20000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        else
        {
            return;
        }

        if(!isActictyExit && !isAddDevcieOK) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingLargerText("外网已通，正在添加设备到服务器");
                }
            });
            if(shixDnDeviceId!=null && shixDnDeviceId.length()>20) {
                CommonUtil.Log2(1,"SHIXAPSETT，外网已通，checkDevStatus");
                IAddDevicePresenter.checkDevStatus(shixDnDeviceId);
                CommonUtil.Log2(1,"SHIXAPSETT，外网已通，checkDevStatus end");
            }
        }
        else
        {
            return;
        }

        if(!isAddDevcieOK && !isActictyExit)
        {
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        else
        {
            return;
        }
        if(!isActictyExit && !isAddDevcieOK) {
            if(shixDnDeviceId!=null && shixDnDeviceId.length()>20) {
                CommonUtil.Log2(1,"SHIXAPSETT，外网已通2，checkDevStatus");
                IAddDevicePresenter.checkDevStatus(shixDnDeviceId);
                CommonUtil.Log2(1,"SHIXAPSETT，外网已通2，checkDevStatus end");
            }
        }
        else
        {
            return;
        }

        if(!isAddDevcieOK && !isActictyExit)
        {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        else
        {
            return;
        }
        if(!isActictyExit && !isAddDevcieOK) {
            if(shixDnDeviceId!=null && shixDnDeviceId.length()>20) {
                CommonUtil.Log2(1,"SHIXAPSETT，外网已通3，checkDevStatus");
                IAddDevicePresenter.checkDevStatus(shixDnDeviceId);
                CommonUtil.Log2(1,"SHIXAPSETT，外网已通3，checkDevStatus end");
            }
        }
        else
        {
            return;
        }

        if(!isAddDevcieOK && !isActictyExit)
        {
            try {
                Thread.sleep(20000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        else
        {
            return;
        }
        if(!isActictyExit && !isAddDevcieOK) {
            if(shixDnDeviceId!=null && shixDnDeviceId.length()>20) {
                CommonUtil.Log2(1,"SHIXAPSETT，外网已通4，checkDevStatus");
                IAddDevicePresenter.checkDevStatus(shixDnDeviceId);
                CommonUtil.Log2(1,"SHIXAPSETT，外网已通4，checkDevStatus end");
            }
        }
        else
        {
            return;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Raising the flag makes sertchDevice return at its next check.
        isActictyExit = true;
    }

    @Override
    protected DevicePresenter createPresenter() {
        return new DevicePresenter(this);
    }

    @Override
    public void afterGetDeviceQRCode(boolean isSuccess, String qrcodeUrl) {

    }

    @Override
    public void afterBindDevice(boolean isSuccess, String errorCode) {

    }

    @Override
    public void onDeviceStatusChanged(long userId, int status) {
        Log.d("SHIX","SHIX----onDeviceStatusChanged userid:"+userId+"  status:"+status+"   shixUserId:"+ shixUserId);
    }

    @Override
    public void onDeviceP2PModeChanged(long userId, int p2PMode) {
    }

    @Override
    public void afterAddOrUpdateDevice(boolean isSuccess, String msg) {
        // On failure, msg is mapped to a message through ErrorCode. On success, the device is
        // cached, a local broadcast with action add.or.update.device.action tells listeners about
        // it, and MainActivity opens.
        hideLoading();
        if (!isSuccess) {
            showToast(getString(ErrorCode.getErrorCodeRes(msg)));
        } else {
            /**
             * 发出广播，添加或更新设备
             */
            Intent intent_equ = new Intent();
            intent_equ.setAction("add.or.update.device.action");
            DeviceCacheUtil.getInstance(this).addOrUpdateDevice(shixdevice);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent_equ);
            Intent mainIntent = new Intent(ApSettingActivity.this, MainActivity.class);
            startActivity(mainIntent);
        }
    }

    @Override
    public void loadDevices(List<Device> devices, boolean requestSuccess) {

    }

    @Override
    public void afterDeleteDevice(boolean isSuccess, String errorMsg) {

    }

    @Override
    public void afterGetNewFirmware(Map<String, List<Firmware>> firmwareMap) {

    }

    @Override
    public void onAddDevSuccess() {
        // Each of the four outcome callbacks sets isAddDevcieOK, which ends sertchDevice's
        // polling, then closes this screen and opens MainActivity.
        isAddDevcieOK = true;
        Toast.makeText(getApplicationContext(),R.string.success, Toast.LENGTH_LONG).show();

        CommonUtil.Log(1,"AP配置，退出配置界面");
        finish();
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
    }

    @Override
    public void onAddDevFailed(String errorMsg) {
        // A failed add also sets the flag, so polling does not retry after the error is shown.
        isAddDevcieOK = true;
        Toast.makeText(getApplicationContext(), "Add Failed: " + errorMsg + "  请重试！",Toast.LENGTH_LONG).show();
        finish();
        Intent mainIntent = new Intent(ApSettingActivity.this, MainActivity.class);
        startActivity(mainIntent);
    }

    @Override
    public void onDeviceAddedByOther(String deviceId, String account) {
        isAddDevcieOK = true;
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.dev_is_add_by_other) + " :" + account, Toast.LENGTH_LONG).show();
        finish();
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
    }

    @Override
    public void onDeviceAddedByMyself() {
        // Unlike the other outcomes, this one and onDeviceCanAdd also raise
        // SystemValue.isAddOrApConfig.
        SystemValue.isAddOrApConfig = true;
        isAddDevcieOK = true;
        Toast.makeText(getApplicationContext(), R.string.dev_is_add_by_yourself, Toast.LENGTH_LONG).show();
        CommonUtil.Log(1,"AP配置，退出配置界面");
        finish();
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
    }

    @Override
    public void onDeviceOffline(String deviceId) {
        // Only a message is shown. isAddDevcieOK is not set, so later polls in sertchDevice still
        // run.
        Toast.makeText(getApplicationContext(), "设备正在和服务器通信，请稍后" , Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDeviceCanAdd(String deviceId) {
        SystemValue.isAddOrApConfig = true;
        // Adds the id parsed from the configuration reply rather than the deviceId argument.
        IAddDevicePresenter.addDevice(shixDnDeviceId, "Camera");
    }

    @Override
    public void onDeviceIdIllegal(String errorMsg) {
        Toast.makeText(getApplicationContext(), errorMsg , Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDeviceStatusCheckFailed(String errorMsg) {
        Toast.makeText(getApplicationContext(), "add failed: " + errorMsg , Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSearchDeviceResult(String deviceInfo) {

        // Reads DeviceID from the search JSON. A BAT_DOORBELL marker is removed only when it does
        // not start the string (indexOf > 0); for example, ABCBAT_DOORBELL12 becomes ABC12. A
        // match is a prefix test against the parsed id, which must be longer than one character.
        String strDeviceID = null;
        try {
            JSONObject devObject = new JSONObject(deviceInfo);
            strDeviceID = devObject.getString("DeviceID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(strDeviceID!=null && strDeviceID.indexOf("BAT_DOORBELL")>0 ){
            strDeviceID = strDeviceID.replace("BAT_DOORBELL","");
        }
        CommonUtil.Log(1,"onSearchDeviceResult:"+shixDnDeviceId+"  strDeviceID"+strDeviceID);
        if(strDeviceID.startsWith(shixDnDeviceId) && shixDnDeviceId.length()>1)
        {
            isSertchDevice = true;
        }
    }

    /**
     * Asks WifiAdmin to join an already saved network by its SSID.
     */
    public void connectToTagWifi(String wifi_SSID) {
        if(wifiAdmin == null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wifiAdmin = new WifiAdmin(ApSettingActivity.this);
                }
            });
        }

        CommonUtil.Log(1,"AP配置，正在努力连接到指定的wifi wifi_SSID:"+wifi_SSID);


        wifiAdmin.connectConfiguratedWifi(wifi_SSID);
    }
    @Override
    public void onGetParamsResult(long userId, long paramType, String paramInfo) {
        CommonUtil.Log4(1,"SHIXAPSET onGetParamsResult:"+paramInfo);
        // The loading view shown by a refresh is hidden for every reply, whatever its type.
        hideLoading();

        if(paramType == 8212L)
        {
            CommonUtil.Log4(1,"SHIXAPSET onGetParamsResult1:"+paramInfo);
            // For request type 8212, the reply is parsed as a JSON array of WifiModel. Other types
            // are ignored.
            listWifiModel = JsonUtil.json2list(paramInfo , WifiModel.class);

            if(listWifiModel!=null && listWifiModel.size()>0 ) {

                for(int i=0;i<listWifiModel.size();i++) {
                    String modessid = listWifiModel.get(i).getSsid();
                    // Entries whose SSID is null or only one character long are dropped, and the
                    // rest are appended to the shown list.
                    if (modessid!=null && modessid.length()>1) {
                        listWifiModel1.add(listWifiModel.get(i));
                    }
                }


                if (listWifiModel1 != null && listWifiModel1.size()>0 ) {
                    // Collections.sort needs WifiModel to be Comparable, and the order is whatever
                    // its compareTo defines. Filtering and sorting happen on whichever thread
                    // delivers this callback; only the adapter update is posted to the main
                    // thread.
                    Collections.sort(listWifiModel1);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapterWifi.setData(listWifiModel1);
                            adapterWifi.notifyDataSetChanged();
                        }
                    });
                }


            }
      }
        }

    @Override
    public void onSetParamsResult(long userId, long paramType, int result) {

    }
}
