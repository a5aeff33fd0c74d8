/*
 * Lets the user add a camera entry or edit an existing one, and depending on the mode saves it to
 * the local device cache or sends it to the SDK presenters. initData reads the access token and
 * the "isedit" mode and loads the entry being edited. initViews fills the form from either the
 * local Device or the SDK device, and onResume reshapes the form when SystemValue.isLonginForAP is
 * 300. The Save text runs addEqu. IDs longer than 20 characters go to the add-device or rename
 * presenter, whose callbacks below end the flow. Other IDs are written to DeviceCacheUtil and
 * SystemValue.mDNDeviceList, and then MainActivity is opened.
 */
package com.veldavio.microshare.module.device.view.add;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Selection;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velravik.video.addDevice.presenter.AddDevicePresenterImpl;
import com.velravik.video.addDevice.presenter.IAddDevicePresenter;
import com.velravik.video.addDevice.view.AddDeviceView;
import com.velravik.video.setting.rename.RenameView;
import com.velravik.video.setting.rename.model.RenameModelImpl;
import com.velravik.video.setting.rename.presenter.RenamePresenter;
import com.velravik.video.setting.rename.presenter.RenamePresenterImpl;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.SHIXDeviceBean;
import com.elneren.tools.SystemValue;
import com.veldavio.common.pickerview.OptionsPickerView;
import com.veldavio.common.utils.PreferenceManager;
import com.veldavio.common.utils.StringUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.constant.ErrorCode;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.module.device.model.entity.Firmware;
import com.veldavio.microshare.module.device.presenter.DevicePresenter;
import com.veldavio.microshare.module.device.view.inter.IDeviceView;
import com.veldavio.microshare.util.DeviceCacheUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddDeviceActivity extends BaseActivity<DevicePresenter> implements IDeviceView ,AddDeviceView,RenameView{
    /**
     * SSID read in onResume while in AP mode; in that mode addEqu refuses to save unless it starts
     * with "BCM_", and it is stored on the Device as its AP name.
     */
    String wifissid;
    /**
     * SDK device being renamed in mode 2, taken from SystemValue.mDNDeviceList at
     * SystemValue.shix_position; it stays null in the other modes.
     */
    private com.velravik.sdk.platform.entity.device.Device dnSHIXDevice;
    /**
     * Copied from the form by addEqu on the long-ID path, so the async ping result and the later
     * onDeviceCanAdd callback use the values from the moment Save was pressed.
     */
    private String shixDnDeviceId = "";
    private String shixDnDeviceName = "";
    /**
     * Runs the status check and then the add for long IDs; it reports back through the
     * AddDeviceView callbacks such as onDeviceCanAdd and onDeviceOffline.
     */
    private IAddDevicePresenter addDevicePresenter;
    /**
     * Written by the background thread in doInBackground and read in onPostExecute on the UI
     * thread; addEqu resets it to false on each save so an earlier successful ping is not reused.
     */
    private boolean isIntertOk = false;
    /**
     * Renames the SDK device in mode 2; the outcome arrives through onRenameSucc or onRenameFail.
     */
    private RenamePresenter mPresenter;

    @Override
    protected DevicePresenter createPresenter() {
        // The presenter reports back to this activity through the IDeviceView callbacks, of which
        // only afterAddOrUpdateDevice does anything here.
        return new DevicePresenter(this);
    }

    private Device device;
    /**
     * ID the local device had when the screen opened. It is sent with the broadcast in
     * afterAddOrUpdateDevice so receivers can find the entry even if the ID field was changed.
     */
    private String oldDeviceId;
    private String accessToken;
    private EditText etEquId;
    private EditText etEquName;
    private EditText etEquPwd;
    private TextView tvEquType;

    private TextView tvTitle;
    private TextView tvTips;

    private Dialog tipsDialog;
    private OptionsPickerView pvOptions;

    private ArrayList<String> typeList = new ArrayList<>();
    /**
     * Device type code. Picker rows 0 to 4 map to 16, 22, 21, 23 and 33, 16 (camera) is the
     * default for a new entry, and 39 is the type given to AP-mode devices.
     */
    private int selectEquType = 16;
    private boolean isEditDevice = false;//标记编辑设备还是添加设备
    /**
     * Entry mode from the "isedit" extra: 1 edits a local device, 2 renames the Velravik device at
     * SystemValue.shix_position, anything else adds.
     */
    private int isedit1=0;
    /**
     * Recomputed on every onResume, so it reflects the AP state at the latest return to the
     * screen.
     */
    private boolean isAPConnect=false;
    private TextView tv_ap_ssid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        // Both presenters are created here, once the layout is set, and are reused by every save
        // on this screen.
        addDevicePresenter=new AddDevicePresenterImpl(this);
        mPresenter=new RenamePresenterImpl(new RenameModelImpl(), this);
        CommonUtil.Log2(1,"SHIX ADDDEVICES ONCreate");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        accessToken = PreferenceManager.getInstance().getString("accessToken", "");
        // Without a token there is no user profile, so the screen is closed with a toast.
        if (StringUtil.isEmpty(accessToken)) {
            showToast(getString(R.string.no_user_profile));
            finish();
        }

        // This order must match the index mapping in onOptionsSelect and the switch in initViews;
        // inserting a type here shifts every index after it.
        typeList.add(getString(R.string.select_camera));
        typeList.add(getString(R.string.select_doorbell));
        typeList.add(getString(R.string.select_bat_cam));
        typeList.add(getString(R.string.select_ri_cam));
        typeList.add(getString(R.string.select_led_cam));
        
        isedit1 = getIntent().getIntExtra("isedit", 0);
        // Mode 2 takes its device from the shared list instead of the intent, so device stays null
        // and oldDeviceId is never set.
        if(isedit1==2){
            dnSHIXDevice=SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice();
        }else {
            device = (Device) getIntent().getSerializableExtra("device");
            isEditDevice = device != null && device.getDid() > 0;
        }
        // The mode alone decides isEditDevice; the did test above is replaced here, so a device
        // passed without isedit 1 or 2 is handled as an add.
        if ((isedit1==1||isedit1==2)) {
            isEditDevice=true;
            // Kept true while this edit screen is alive; onDestroy or onRenameSucc sets it back to
            // false.
            SystemValue.isWaitRefresh=true;
            CommonUtil.Log(1,"等待刷新操作 编辑用户  SystemValue.isWaitRefresh = true;");
        }else {
            isEditDevice=false;
        }
        if (isedit1!=2&&isEditDevice) {
            oldDeviceId = device.getDeviceId();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAPConnect=false;
        // 300 marks AP mode. The type and ID rows are hidden because addEqu saves AP devices with
        // the fixed type 39 and a fixed ID.
        if(SystemValue.isLonginForAP==300) {
            isAPConnect=true;
            findViewById(R.id.llEquType).setVisibility(View.GONE);
            findViewById(R.id.llEquID).setVisibility(View.GONE);
            wifissid = getWifiSSID();
            // isAPConnect is already true at this point, so the prefix test cannot change it and
            // the SSID row is shown whenever the mode is 300. The prefix is enforced later, in
            // addEqu.
            if (wifissid != null && wifissid.startsWith("BCM_")) {
                isAPConnect = true;
            }
            if (isAPConnect) {
                tv_ap_ssid.setVisibility(View.VISIBLE);
                tv_ap_ssid.setText("" + wifissid);
            }else {
                tv_ap_ssid.setVisibility(View.GONE);
            }
            //如果是编辑的话，就直接把ap隐藏了
            if(isEditDevice){
                tv_ap_ssid.setVisibility(View.GONE);
            }
            findViewById(R.id.llSysVersion).setVisibility(View.GONE);
            findViewById(R.id.ivLine).setVisibility(View.GONE);
            findViewById(R.id.llMcuVersion).setVisibility(View.GONE);
            // Fills the hidden ID field so the empty-ID check in addEqu passes; addEqu writes the
            // same fixed ID onto the Device again.
            etEquId.setText("HSL-536863-NPHTG");
        }
    }

    private WifiManager mWifiManager;
    /**
     * Returns "" when Wi-Fi is off. Otherwise it strips the quotes WifiManager puts around UTF-8
     * SSIDs, so "\"BCM_01\"" becomes BCM_01.
     */
    private String getWifiSSID(){
        String ssid ="";
        mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        if(mWifiManager.isWifiEnabled()){
                WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                ssid=wifiInfo.getSSID();
                int iLen = ssid.length();
                if (ssid.startsWith("\"") && ssid.endsWith("\""))
                {
                    ssid = ssid.substring(1, iLen - 1);
                }
        }
        return ssid;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag set in initData for the two edit modes, including an edit left without
        // saving.
        if(isedit1==1||isedit1==2){
            SystemValue.isWaitRefresh=false;
            CommonUtil.Log(1,"等待刷新操作 编辑用户  SystemValue.isWaitRefresh = true;");
        }
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(isEditDevice ? R.string.edit_equ : R.string.add_equ));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        showOperatorText(true);
        setOperatorText(getString(R.string.save));
        // The Save text is routed to onClick, where the tvOperator case calls addEqu.
        setOperatorOnClickListener(this);

        // The picker and the tips dialog must exist before the switch below, which sets the picker
        // row, and before onClick, which shows them.
        initOptionsPickerView();
        initTipsDialog();

        tvEquType = (TextView) findViewById(R.id.tvEquType);
        etEquId = (EditText) findViewById(R.id.etEquId);
        etEquName = (EditText) findViewById(R.id.etEquName);
        etEquPwd = (EditText) findViewById(R.id.etEquPwd);
        tv_ap_ssid=(TextView)findViewById(R.id.tv_ap_ssid);
        // Mode 2 fields are filled from the Velravik device below instead, and in that mode its ID
        // cannot be edited.
        if (device != null&&isedit1!=2) {//设备列表入口
            etEquId.setText(device.getDeviceId());
            etEquName.setText(device.getDeviceName());
            selectEquType = device.getDeviceType();
            etEquPwd.setText(""+device.getDeviceMgrUserPwd());
            // Moves the cursor to the end of the prefilled ID and name so typing appends to them.
            Selection.setSelection(etEquId.getText(), etEquId.getText().toString().length());
            Selection.setSelection(etEquName.getText(), etEquName.getText().toString().length());
        }
        if(dnSHIXDevice!=null&&isedit1==2){
            etEquId.setText(dnSHIXDevice.getDeviceId());
            etEquName.setText(dnSHIXDevice.getAlias());
            findViewById(R.id.llEquType).setVisibility(View.GONE);
            findViewById(R.id.layoutPwd).setVisibility(View.GONE);
            etEquId.setTextColor(Color.GRAY);
            etEquId.setFocusable(false);
            etEquId.setFocusableInTouchMode(false);
            etEquId.setClickable(false);
        }


        // Maps the stored type code back to a label and picker row, for example 21 gives row 2.
        // Code 39 hides the type row, and any other code leaves the default camera label and row.
        switch (selectEquType) {
            case 16:
                tvEquType.setText(getString(R.string.select_camera));
                pvOptions.setSelectOptions(0);
                break;
            case 22:
                tvEquType.setText(getString(R.string.select_doorbell));
                pvOptions.setSelectOptions(1);
                break;
            case 21:
                tvEquType.setText(getString(R.string.select_bat_cam));
                pvOptions.setSelectOptions(2);
                break;
            case 23:
                tvEquType.setText(getString(R.string.select_ri_cam));
                pvOptions.setSelectOptions(3);
                break;
            case 33:
                tvEquType.setText(getString(R.string.select_led_cam));
                pvOptions.setSelectOptions(4);
                break;
            case 39:
                findViewById(R.id.llEquType).setVisibility(View.GONE);
                break;

        }

        // Version rows are shown only when editing a local device. The MCU version is stored as a
        // decimal string and shown in hex, so "258" is displayed as 102; a non-numeric value would
        // throw NumberFormatException.
        if (isEditDevice&&isedit1!=2) {
            TextView tvSysVersion = (TextView) findViewById(R.id.tvSysVersion);
            tvSysVersion.setText(device.getDeviceVersion());
            TextView tvMcuVersion = (TextView) findViewById(R.id.tvMcuVersion);
            if (!StringUtil.isEmpty(device.getMcuVersion())) {
                tvMcuVersion.setText(Integer.toHexString(Integer.parseInt(device.getMcuVersion())));
            }

            findViewById(R.id.llSysVersion).setVisibility(View.VISIBLE);
            findViewById(R.id.ivLine).setVisibility(View.VISIBLE);
            findViewById(R.id.llMcuVersion).setVisibility(View.VISIBLE);
        }
    }

    private void initTipsDialog() {
        // One dialog serves both tips; onClick swaps its title and text before each show.
        tipsDialog = new Dialog(this, R.style.customDialog);
        tipsDialog.setContentView(R.layout.dialog_tips);
        tipsDialog.findViewById(R.id.tvCancel).setOnClickListener(this);
        tvTitle = (TextView) tipsDialog.findViewById(R.id.tvTitle);
        tvTips = (TextView) tipsDialog.findViewById(R.id.tvTips);
    }

    private void initOptionsPickerView() {
        pvOptions = new OptionsPickerView<>(this);
        pvOptions.setCancelable(true);
        pvOptions.setPicker(typeList);
        pvOptions.setCancleText("");
        pvOptions.setTitle(getString(R.string.select_equ_type_title));
        pvOptions.setTitleSize(18);
        pvOptions.setSumitTextSize(16);
        pvOptions.setTitleColor(R.color.z6);
        pvOptions.setSumitTextColor(R.color.green);
        pvOptions.setCyclic(false);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 is the row index into typeList; the picker has one column, so option2
                // and options3 are ignored.
                String selectStr = typeList.get(options1);
                tvEquType.setText("" + selectStr);
                if (options1 == 0) {
                    selectEquType = 16;
                } else if (options1 == 1) {
                    selectEquType = 22;
                } else if (options1 == 2) {
                    selectEquType = 21;
                } else if (options1 == 3) {
                    selectEquType = 23;
                } else if (options1 == 4) {
                    selectEquType = 33;
                }
                // Closes the picker once a row is chosen, so one tap both selects and dismisses.
                if (pvOptions.isShowing()) {
                    pvOptions.dismiss();
                }
            }
        });
    }


    @Override
    protected void initEvents() {
        findViewById(R.id.llEquType).setOnClickListener(this);
        findViewById(R.id.ivIdTips).setOnClickListener(this);
        findViewById(R.id.ivPwdTips).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llEquType:
                // Hidden first so the keyboard does not cover the picker.
                hideSoftInputFromWindow();//隐藏软键盘
                pvOptions.show();
                break;
            case R.id.ivIdTips:
                tvTitle.setText(getString(R.string.equ_tips_id));
                tvTips.setText(getString(R.string.equ_tips_id_details));
                tipsDialog.show();
                break;
            case R.id.ivPwdTips:
                tvTitle.setText(getString(R.string.equ_tips_password));
                tvTips.setText(getString(R.string.equ_tips_password_details));
                tipsDialog.show();
                break;
            case R.id.tvCancel:
                tipsDialog.dismiss();
                break;
            case R.id.tvOperator:
                CommonUtil.Log2(1,"SHIX ADDDEVICES onClick addEqu");
                addEqu();
                break;
        }
    }


    /**
     * 隐藏软键盘
     */
    private void hideSoftInputFromWindow() {
        InputMethodManager inputMethodManager_icon = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in this window gives the same window token, and the password field is used
        // here.
        inputMethodManager_icon.hideSoftInputFromWindow(etEquPwd.getWindowToken(), 0);
    }

    /**
     * Validates the form and either hands a long ID (more than 20 characters) to the Velravik
     * presenter after an internet check, or builds a local Device and saves it to the cache. Name
     * is checked before ID, so an empty name is reported even when the ID is also empty.
     */
    private void addEqu() {
        // Cleared on each save so only the ping started by this save can open the long-ID path.
        isIntertOk=false;
        String equId = etEquId.getText().toString().trim();
        String equName = etEquName.getText().toString().trim();
        String password=etEquPwd.getText().toString().trim();
        if (StringUtil.isEmpty(equName)) {
            showToast(getResources().getString(R.string.input_equ_name));
        } else if (StringUtil.isEmpty(equId )) {
            showToast(getResources().getString(R.string.input_equ_id));
        } else {
            CommonUtil.Log2(1,"SHIX ADDDEVICES onClick addEqu SystemValue.isLonginForAP :"+SystemValue.isLonginForAP);
            //没输入密码的话
            if(SystemValue.isLonginForAP==300){
                // In AP mode an empty password is replaced by a default, so the device is never
                // saved with an empty manager password.
                if(password==null||password.length()<1) {
                    password="a123";//用户密码赋值
                }
                CommonUtil.Log2(1,"SHIX ADDDEVICES user password1");
            }else {
                CommonUtil.Log2(1,"SHIX ADDDEVICES user password2");
            }
            // IDs longer than 20 characters take the Velravik path and return early; none of the
            // digit, count, type or duplicate checks below apply to them.
            if(equId.length()>20){
                shixDnDeviceId= equId;
                shixDnDeviceName = equName;

                // The ping runs off the main thread; onPreExecute and onPostExecute run on the UI
                // thread, so showing and hiding the loading view there is allowed.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        showLoading("");
                        super.onPreExecute();
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        // Either ping succeeding is enough to treat the internet as reachable.
                        if (CommonUtil.pingInternet() || CommonUtil.pingInternetQQ())
                            isIntertOk = true;
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        if (isIntertOk) {
                            //大鱼摄像机的话
                            if(shixDnDeviceId!=null&&shixDnDeviceId.length()>20){
                                if(isedit1==2){//编辑时重命名
                                    // The loading view stays up until onRenameFail hides it or
                                    // onRenameSucc closes the screen.
                                    mPresenter.reName(shixDnDeviceId,shixDnDeviceName);
                                }else{//添加前先检查设备状态
                                    // A successful check leads to onDeviceCanAdd, which performs
                                    // the add. Every other result ends in a callback that hides
                                    // the loading view and shows a toast.
                                    addDevicePresenter.checkDevStatus(shixDnDeviceId);
                                    Log.d("tag","###############add----------");
                                }
                            }
                        } else {
                            // The loading view is hidden here only on failure; on the other branch
                            // the presenter callbacks hide it.
                            hideLoading();
                            showToast(getResources().getString(R.string.add_no_internet_show));
                        }
                    }
                }.execute();


                return;
            }


            //只检查前8位中是否含有数字
            String checkId = equId;
            // Only the first 8 characters need a digit. "ABCDEFGH1" is cut to "ABCDEFGH", which
            // has none, and is rejected, while "AB1" passes.
            if(equId.length()>8){
                checkId=equId.substring(0,8);
            }
            boolean isEquIdTrue = false;
            for(int i=0;i<checkId.length();i++){
                if(checkId.charAt(i)>='0'&&checkId.charAt(i)<='9')
                {
                    isEquIdTrue = true;
                    break;
                }
            }
            if(!isEquIdTrue)
            {
                showToast(getResources().getString(R.string.input_equ_id_error));
                return;
            }
            // Counts every cached device, whatever its type or mode.
            int equCount = DeviceCacheUtil.getInstance(this).getAllDevice().size();
            // Only new devices are refused once the cache already holds 50 entries.
            if (!isEditDevice && equCount >= 50) {//检测设备最大数量
                showToast(getResources().getString(R.string.input_equ_max_num));
                return;
            }
            if (selectEquType == -1) {
                showToast(getResources().getString(R.string.input_equ_type));
                return;
            }

            // Doorbell (22) and battery camera (21) IDs must split into exactly three parts on
            // "-". "ABC-123456-XYZ" passes and "ABC-123" fails. split drops trailing empty parts,
            // so "A-B-" gives 2 parts and fails too.
            if (selectEquType == 22
                    || selectEquType == 21) {
                String[] str = equId.split("-");
                if (str.length != 3) {
                    showToast(getResources().getString(R.string.input_equ_id_error));
                    return;
                }
            }
            // Upper-casing happens after validation, so the saved ID and the exact-match cache
            // lookup below use the upper-case form.
            equId = equId.toUpperCase();//设备编号不能为小写

            // When editing, the object loaded from the intent is updated in place, so it keeps its
            // other fields.
            if (device == null)
                device = new Device();


            Log.e("TAG","user password set");
            device.setDeviceId(equId);
            device.setDeviceName(equName);
                device.setDeviceMgrUserPwd(password);//用户密码赋值
                device.setDeviceMgrUser("admin");
            //如果处于AP模式下，则设置特定的属性
            if(isAPConnect){
                if (wifissid == null||!wifissid.startsWith("BCM_"))
                    {
                        showToast(R.string.ap_connect_add_show);
                        return;
                    }
                device.setDeviceType(39);
                device.setDeviceName(equName);
                device.setDeviceId("HSL-536863-NPHTG");
                device.setDeviceAPName(wifissid);
            }else {
                device.setDeviceType(selectEquType);
            }
            Log.d("SHIX","SHIXAP isEditDevice:"+isEditDevice+"  isAPConnect:"+isAPConnect);
            //如果处于AP模式，不能添加重复的摄像机
            if (isAPConnect) {
                if(!isEditDevice) {//新建
                    // A new AP device counts as a duplicate when both its ID and its AP name match
                    // an entry in the shared list, ignoring case.
                    for(int i = 0; i< SystemValue.mDNDeviceList.size(); i++) {
                        SHIXDeviceBean deviceBeanB = SystemValue.mDNDeviceList.get(i);
                        Device deviceB=deviceBeanB.getOldDevice();
                        if(deviceB!=null) {
                            CommonUtil.Log(1,"SHIXAP  apname:"+device.getDeviceAPName()+"  ap2:"+deviceB.getDeviceAPName());
                            if (device.getDeviceId().equalsIgnoreCase(deviceB.getDeviceId())&&device.getDeviceAPName().equalsIgnoreCase(deviceB.getDeviceAPName())) {
                                showToast(R.string.ap_add_have);
                                return;
                            }
                        }
                    }
                    // 110 marks an added entry and 111 an edited one in the shared list;
                    // SHIXDeviceBean is built with no Velravik device.
                    device.setIsAddOrEditeOrUpdate(110);
                    SHIXDeviceBean shixDeviceBean=new SHIXDeviceBean(null,device,10);
                    SystemValue.mDNDeviceList.add(shixDeviceBean);
                }else{//编辑
                    // An edit changes the matching list entries in place instead of adding one;
                    // every entry that matches gets the new name, password and type.
                    for(int i = 0; i< SystemValue.mDNDeviceList.size(); i++) {
                        SHIXDeviceBean deviceBeanB = SystemValue.mDNDeviceList.get(i);
                        Device deviceB=deviceBeanB.getOldDevice();
                        if(deviceB!=null) {
                            if (isAPConnect) {
                                if (device.getDeviceId().equalsIgnoreCase(deviceB.getDeviceId())&&device.getDeviceAPName().equalsIgnoreCase(deviceB.getDeviceAPName())) {
                                    deviceB.setDeviceName(device.getDeviceName());
                                    deviceB.setDeviceMgrUserPwd(device.getDeviceMgrUserPwd());
                                    deviceB.setDeviceType(device.getDeviceType());
                                    deviceB.setIsAddOrEditeOrUpdate(111);
                                }
                            } else {
                                if (device.getDeviceId().equalsIgnoreCase(deviceB.getDeviceId())) {
                                    deviceB.setDeviceName(device.getDeviceName());
                                    deviceB.setDeviceMgrUserPwd(device.getDeviceMgrUserPwd());
                                    deviceB.setDeviceType(device.getDeviceType());
                                    deviceB.setIsAddOrEditeOrUpdate(111);
                                }
                            }
                        }
                    }
                }

                // finish only schedules the screen's destruction, so the MainActivity start below
                // still runs. isInfoChange is raised for other screens to read.
                DeviceCacheUtil.getInstance(AddDeviceActivity.this).addOrUpdateDevice(device);
                finish();
                SystemValue.isInfoChange = true;
                Intent mainIntent = new Intent(this, MainActivity.class);
                startActivity(mainIntent);
                return;
            } else {
                // Outside AP mode, a new ID already in the cache is refused, using an exact match
                // on the upper-cased ID.
                if(!isEditDevice&& DeviceCacheUtil.getInstance(this).getDevice(device.getDeviceId()) != null){
                    showToast(getResources().getString(R.string.input_equ_is_exist));
                    return ;
                }
                //新create
                if(!isEditDevice) {
                    // The shared list is also checked, and there a match needs both the ID and the
                    // AP name, ignoring case.
                    for(int i = 0; i< SystemValue.mDNDeviceList.size(); i++) {
                        SHIXDeviceBean deviceBeanB = SystemValue.mDNDeviceList.get(i);
                        Device deviceB=deviceBeanB.getOldDevice();
                        if(deviceB!=null) {
                            CommonUtil.Log(1,"SHIXAP  apname:"+device.getDeviceAPName()+"  ap2:"+deviceB.getDeviceAPName());
                            if (device.getDeviceId().equalsIgnoreCase(deviceB.getDeviceId())&&device.getDeviceAPName().equalsIgnoreCase(deviceB.getDeviceAPName())) {
                                showToast(R.string.ap_add_have);
                                return;
                            }
                        }
                    }
                    device.setIsAddOrEditeOrUpdate(110);
                    SHIXDeviceBean shixDeviceBean=new SHIXDeviceBean(null,device,10);
                    SystemValue.mDNDeviceList.add(shixDeviceBean);
                }else {
                    for(int i = 0; i< SystemValue.mDNDeviceList.size(); i++) {
                        SHIXDeviceBean deviceBeanB = SystemValue.mDNDeviceList.get(i);
                        Device deviceB=deviceBeanB.getOldDevice();
                        if(deviceB!=null) {
                            if (isAPConnect) {
                                if (device.getDeviceId().equalsIgnoreCase(deviceB.getDeviceId())&&device.getDeviceAPName().equalsIgnoreCase(deviceB.getDeviceAPName())) {
                                    deviceB.setDeviceName(device.getDeviceName());
                                    deviceB.setDeviceMgrUserPwd(device.getDeviceMgrUserPwd());
                                    deviceB.setDeviceType(device.getDeviceType());
                                    deviceB.setIsAddOrEditeOrUpdate(111);
                                }
                            } else {
                                if (device.getDeviceId().equalsIgnoreCase(deviceB.getDeviceId())) {
                                    deviceB.setDeviceName(device.getDeviceName());
                                    deviceB.setDeviceMgrUserPwd(device.getDeviceMgrUserPwd());
                                    deviceB.setDeviceType(device.getDeviceType());
                                    deviceB.setIsAddOrEditeOrUpdate(111);
                                }
                            }
                        }
                    }
                }
                // Same save-and-return sequence as the AP branch, for devices outside AP mode.
                DeviceCacheUtil.getInstance(AddDeviceActivity.this).addOrUpdateDevice(device);
                finish();
                SystemValue.isInfoChange = true;
                Intent mainIntent = new Intent(this, MainActivity.class);
                startActivity(mainIntent);
            }
        }
    }

    @Override
    public void afterAddOrUpdateDevice(boolean isSuccess, String errorMsg) {
        hideLoading();
        if (!isSuccess) {
            showToast(getString(ErrorCode.getErrorCodeRes(errorMsg)));
        } else {
            Log.d("tag","###############afterAddOrUpdateDevice----------");
            Intent intent_equ = new Intent();
            intent_equ.setAction("add.or.update.device.action");
            //编辑时带上旧的设备Id
            if (isEditDevice)
                intent_equ.putExtra("deviceId", oldDeviceId);

            DeviceCacheUtil.getInstance(this).addOrUpdateDevice(device);

            LocalBroadcastManager.getInstance(this).sendBroadcast(intent_equ);
            Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);
        }
    }

    /**
     * This screen lists, deletes, binds and checks firmware for nothing, so these IDeviceView
     * callbacks are left empty.
     */
    @Override
    public void loadDevices(List<Device> devices, boolean requestSuccess) {

    }

    @Override
    public void afterDeleteDevice(boolean isSuccess, String errorMsg) {

    }

    @Override
    public void afterGetDeviceQRCode(boolean isSuccess, String qrcodeUrl) {

    }

    @Override
    public void afterBindDevice(boolean isSuccess, String errorCode) {

    }

    @Override
    public void afterGetNewFirmware(Map<String, List<Firmware>> firmwareMap) {

    }

    /**
     * 大鱼的作为添加回调
     */
    @Override
    public void onAddDevSuccess() {
        // Shows success and hides the loading view, but does not close the screen or open
        // MainActivity.
        Log.d("tag","###############onAddDevSuccess----------");
        Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_LONG).show();
        hideLoading();
    }

    @Override
    public void onAddDevFailed(String errorMsg) {
        // On failure the loading view is hidden and the screen stays open with the form, so the
        // user can try again.
        hideLoading();
        Toast.makeText(getApplicationContext(),"Add Failed: "+errorMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDeviceAddedByOther(String deviceId, String account) {
        hideLoading();
        Toast.makeText(getApplicationContext(),R.string.dev_is_add_by_other, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDeviceAddedByMyself() {
        hideLoading();
        Toast.makeText(getApplicationContext(),R.string.dev_is_add_by_yourself, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDeviceOffline(String devId) {
        hideLoading();
        Toast.makeText(getApplicationContext(),R.string.dev_is_offline, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDeviceCanAdd(String deviceId) {
        // Raises the flag, starts the add with the ID and name saved by addEqu, and at once closes
        // the screen and opens MainActivity without waiting. The add result callbacks may
        // therefore arrive after this screen has finished.
        SystemValue.isAddOrApConfig=true;
        Log.d("tag","###############onDeviceCanAdd----------");
        addDevicePresenter.addDevice(shixDnDeviceId,shixDnDeviceName);
        finish();
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
    }

    @Override
    public void onDeviceIdIllegal(String result) {
        hideLoading();
        Toast.makeText(getApplicationContext(),result, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDeviceStatusCheckFailed(String msg) {
        hideLoading();
        Toast.makeText(getApplicationContext(),"add failed: "+msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onGetAlias(String alias) {
        // The alias is only logged; the form keeps the name the user typed.
        CommonUtil.Log(1,"onGetAlias:"+alias);
    }

    @Override
    public void onRenameSucc() {
        CommonUtil.Log(1,"重命名成功");
        // A failed rename leaves the screen open so the user can try again. The list reloads the
        // new name as soon as it shows again, before this screen is destroyed.
        SystemValue.isWaitRefresh=false;
        finish();
    }

    @Override
    public void onRenameFail() {
        CommonUtil.Log(1,"重命名失败");
        // The loading view shown in addEqu is hidden here, and the screen stays open for another
        // attempt.
        hideLoading();
        Toast.makeText(getApplicationContext(),"Rename failed", Toast.LENGTH_LONG).show();
    }
}
