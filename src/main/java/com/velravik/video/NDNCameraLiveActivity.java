/*
 * Runs a live-view screen for one camera in one of two modes, picked in onCreate by whether the
 * device id contains "BCM". In AP mode a DeviceHelper built around a fixed Device object draws
 * into glVideo through GLRender, and parameters come back through onGetParamsResult. In cloud mode
 * a VideoPresenter drives the SPlayer view, commands go out as CGI-style text through
 * sendExtendData, and JSON status replies arrive in the registered callback. Both modes store
 * device state (battery, LED and solar modes, volumes, mirror/flip) in shared fields, then call
 * rehreshMoreUi to push those fields into the bottom bar and the popup panels. onCreate must build
 * the views and popups before either mode starts; onResume starts playback, onPause stops it, and
 * onDestroy releases callbacks while SystemValue.mDNDeviceList and shix_position stay shared with
 * other screens.
 */
package com.velravik.video;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velravik.player.SPlayer;
import com.velravik.player.listener.MediaState;
import com.velravik.player.window.ScreenType;
import com.velravik.sdk.Velravik;
import com.velravik.sdk.device.callback.data.OnExtendDataCallback;
import com.velravik.sdk.device.constant.MsgType;
import com.velravik.sdk.device.service.BaseCmdResponse;
import com.velravik.sdk.device.service.request.SendExtendDataRequest;
import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.sdk.platform.constant.device.ProductType;
import com.velravik.sdk.platform.constant.device.SuspendLevel;
import com.velravik.sdk.utils.device.DeviceFeatureHelper;
import com.velravik.video.broadcast.ForceLogoutBroadcastFinishReceiver;
import com.velravik.video.device.constant.VideoDataType;
import com.velravik.video.device.lowpower.SuspendManager;
import com.velravik.video.device.presenter.impl.VideoPresenter;
import com.velravik.video.device.view.IPlayerGestureView;
import com.msharepro.camera.R;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.ContentCommon;
import com.elneren.tools.SystemValue;
import com.veldavio.common.utils.SystemBarHelper;
import com.veldavio.common.widget.SwitchView;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.module.device.util.DeviceTurnController;
import com.veldavio.microshare.module.device.view.AlarmMsgActivity;
import com.veldavio.microshare.module.device.view.add.ApSettingActivity;
import com.veldavio.microshare.module.device.view.live.RecordFileSearchActivity;
import com.veldavio.microshare.module.device.view.setting.DeviceSettingsActivity;
import com.veldavio.microshare.sdk.DeviceSDK;
import com.veldavio.microshare.sdk.entity.RecordFile;
import com.veldavio.microshare.util.DeviceHelper;
import com.veldavio.microshare.util.DeviceManager;
import com.veldavio.microshare.util.TimeUtil;
import com.veldavio.microshare.util.media.GLRender;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Many of the SDK and gesture callbacks declared here have empty bodies. onGetParamsResult drives
 * the screen in AP mode, and the extend-data callback field drives it in cloud mode.
 */
public class NDNCameraLiveActivity extends BaseVideoActivity implements
        OnClickListener, OnTouchListener, DeviceHelper.PlayStatusListener,
        DeviceSDK.RecordFileCallback, DeviceSDK.DeviceStatusCallback, DeviceSDK.PlayRecordCallback,
		DeviceTurnController.DeviceTurnStateListener, DeviceSDK.DeviceParamsCallback, IPlayerGestureView {
    private static final String TAG = "NDNCameraLiveActivity";
    
    /**
     * Of these what-codes, refreshUIHandler handles only REFRESH_RECORD_TIME; the delayed reveal
     * of the back bar uses the literal 123 instead.
     */
    private static final int REFRESH_PLAY_TIME = 0;
    private static final int REFRESH_PLAY_STATUS = 1;
    private static final int REFRESH_DEVICE_STATUS = 2;
    private static final int REFRESH_TIMEBAR = 3;
    private static final int REFRESH_RECORD_TIME = 4;
    private static final int SHOW_CAMERA_DIRECTION = 5;
    private static final int QUERY_RECORD_FILE = 6;
    
    /**
     * Set in onCreate when device_id contains "BCM". Nearly every method branches on it, choosing
     * deviceHelper/render/apDevice when true and videoPresenter/splayer/dnSHIXDevice when false.
     */
    private boolean isApPlay = false;
    
    /**
     * Created only in initApPlay. In cloud mode it stays null, so every use of it must sit behind
     * an isApPlay check.
     */
    private Device apDevice;
    
    /**
     * Flipped by btn_full and the back key, and set again by onConfigurationChanged once the
     * rotation takes effect. When true, the back key rotates to portrait instead of opening the
     * exit dialog.
     */
    private boolean isFullscreen = false;
    /**
     * Resolution toggle state for btn_hl. False means the next press asks for value 0 and shows
     * the high label; true means it asks for 2 and shows the low label.
     */
    private boolean isGQ = false;

    /**
     * Set to true only by the cloud branch of onDestroy. The delayed startVideo runnables,
     * refreshUIHandler and the extend-data callback check it so they stop touching views after
     * teardown.
     */
    private boolean isExitActivity = false;

    private GLSurfaceView glVideo;
    private GLRender render;
    private Dialog dlgExit;
    private Dialog restartDialog;
    /**
     * Seconds shown in the recording banner. showRecordTimeTips resets it to 0 and each
     * REFRESH_RECORD_TIME tick adds one.
     */
    private int recordTime;

    private TextView tvRecordTime;
    private LinearLayout llRecordTips;
    private ImageView ivRecordTips;
    private AlphaAnimation alphaAnimation;
    private LinearLayout shix_LL_buttom;
    private LinearLayout ll_landscreen_buttom;
    private LinearLayout ll_r_f;
	/**
	 * Starts at 28800 and is replaced in onCreate by the value stored under "common.tz"+device_id.
	 * It is refreshed from the "tz" key of device replies and passed to the playback search screen
	 * as "deviceUTCOffset".
	 */
	private int shixUtcOffset = 28800;

	private RelativeLayout lyHeader;
	
	/**
	 * Both come from CommonUtil's per-device store in cloud mode and are overwritten by device
	 * replies. product_type >= 10 with isSupporPTZ(product_model) shows the PTZ entry, and
	 * getDevType(product_model) == 4 selects the LCD/battery layout.
	 */
	int product_type = 0;
	int product_model = 0;
	
	
	
    /**
     * These controls live in the popup_cloud panel built by initExitPopupWindow_Cloud, not in the
     * activity layout, so they exist only after that method has run.
     */
    private ImageButton buttonClose, btnPtz_up, btnPtz_down, btnPtz_left,btnPtz_right,btnPtz_small,btnPtz_large; 
    private Button btnPtz_cer;
	
	 /**
	  * Apart from btn_config, btn_full and btn_hl, these buttons are looked up in popup layouts.
	  * They are null until the matching initExitPopupWindow_* method has run.
	  */
	 private Button btn_config, btn_full, btn_hl,btn_work,btn_led_mode, btn_solarlamp
	 , btn_modework1, btn_modework2,
	        btn_work1, btn_work2, btn_work3,
	        btn_solarwork1, btn_solarwork2, btn_solarwork3;
	 private Button btnTouch;
	 private PopupWindow popupWindow_more_funtion;
	    private View popv_more_funtion;
	
	 /**
	  * Divider views of the "more" popup; rehreshMoreUi shows or hides them together with the rows
	  * they separate.
	  */
	 private View viewSee1, viewSee2, viewSee3, viewSee4, viewSee5,
	        viewSee6;
	private View viewSee7, viewSee8;
    
    private LinearLayout ll_indicatorlight, ll_infraredlamp;
    /**
     * Popups are built once in onCreate and reused. btn_work, btn_led_mode and btn_solarlamp open
     * the mode, work and solar popups, and ll_cloudSet opens the cloud popup.
     */
    private PopupWindow popupWindow_cloud, popupWindow_mode_funtion,popupWindow_work_funtion, popupWindow_solar_funtion;
    private View popv_view_cloud, popv_mode_funtion,popv_work_funtion, popv_solar_funtion;
    private SwitchView sv_indicatorlight;
    private SwitchView sv_infraredlamp;

    
    private View ll_light;
	private SwitchView sv_light, sv_mirror, sv_flipping;
	private LinearLayout llSee1, llSee2, llSee3, llSee_batmode, llSee_videomode, llSee_solarlamp;
	private View viewSee_batmode, viewSee_videomode, viewSee_solarlamp;
	private RadioGroup group_videomode, group_batmode;
    private RadioButton rb1_videomode, rb2_videomode, rb3_videomode, rb4_videomode, rb1_batmode, rb2_batmode;
    private TextView tvSee1, tvSee2, tvSee3;
    private SeekBar seekBar1, seekBar2, seekBar3;
    private LinearLayout ll_mirror, ll_flipping;
    /**
     * The "shix.bat" preferences, where battery status and capacity are stored under "status" and
     * "capacity" plus the device id.
     */
    private SharedPreferences preRet;
    
    private TextView tv_Electricity;
    private ImageView ivBattery;
    private ImageView ivBatterying;
	private LinearLayout ll_batstatus;
	
    private TextView textViewStatus;
    
    private ImageView ivWifiSigne;

    /**
     * The platform-side device picked from SystemValue.mDNDeviceList; it stays null in AP mode.
     */
    private com.velravik.sdk.platform.entity.device.Device dnSHIXDevice;
    
    private WifiManager mWifiManager;

	private ForceLogoutBroadcastFinishReceiver mforceLogoutReceiver;

    private DeviceManager deviceManager;
    
    private DeviceHelper deviceHelper;
        
    /**
     * Loop flag for CheckThread. It is set before the thread starts and cleared by onDestroy or by
     * the thread's own finish paths.
     */
    private boolean isCheckVideo = false;
    private boolean isVideo = false;
    private int checkCount = 0;
    private int reStartCount = 0;
    
    /**
     * Device state copied from JSON replies. Most parsers store -1 when a key is missing, and
     * rehreshMoreUi hides the matching row for a negative value. Fields with no initializer start
     * at 0, so before the first reply their rows count as present; indicatorligh at 0, for
     * example, shows the indicator switch in its off position.
     */
    private int batstatus;
    private int batcapacity;
    private int solar_led_status;
    private int indicatorligh;
    private int indicatorIr;
    private int light;
    private int signal_4g = -1;
    /**
     * Written both from device replies and by the popup buttons before each contrDev call, so the
     * field keeps the last value either side set.
     */
    private int solar_led_mod;
    private int bat_mode;
    private int led_mode;
    
    private int bglight;
    /**
     * -1 means the reply lacked "involume" or "outvolume". Both must be non-negative for the
     * volume rows to be shown.
     */
    private int MIC = -1;
    private int SPK = -1;
    /**
     * Packs mirror and flip into one value: 0 is neither, 1 is mirror, 2 is flip, 3 is both. The
     * parsers unpack it into mirror and flipping.
     */
    private int videomode = -1;
    private int mirror;
    private int flipping;
    private int lcdpwm;
    
    /**
     * Filled from status replies and saved to shared storage only when longer than 3 characters.
     */
    private String ccid="";
    private String sys_ver="";

	@Override
	public void onDoubleClick() {
		CommonUtil.Log3(1, " onDoubleClick3");
	}

	@Override
	public void onSingleClick(String id) {
		CommonUtil.Log3(1, " onSingleClick3");
		if ( !shix_LL_buttom.isShown() ) {
			if (ll_landscreen_buttom.isShown()) {
				ll_landscreen_buttom.setVisibility(View.GONE);
			}else{
				ll_landscreen_buttom.setVisibility(View.VISIBLE);
			}
		}
	}
    
    /**
     * The two buttons are routed to the tvCancel and tvExit cases of onClick, which either close
     * the dialog or return to MainActivity.
     */
    private void initExitDialog() {
        dlgExit = new Dialog(this, R.style.customDialog);
        dlgExit.setContentView(R.layout.dialog_exit_play);
        dlgExit.findViewById(R.id.tvCancel).setOnClickListener(this);
        dlgExit.findViewById(R.id.tvExit).setOnClickListener(this);
    }

    /**
     * Before Android M on systems that are neither Flyme 4+ nor MIUI 6+, only the tint is applied.
     * Otherwise dark status bar icons are turned on first and the tint is applied with an extra 0f
     * argument.
     */
    public void setStatusBarColor(int id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !SystemBarHelper.isFlyme4Later() && !SystemBarHelper.isMIUI6Later()) {
            SystemBarHelper.tintStatusBar(this, getResources().getColor(id));
        } else {
            SystemBarHelper.setStatusBarDarkMode(this);
            SystemBarHelper.tintStatusBar(this, getResources().getColor(id), 0f);
        }
    }
	
    /**
     * Returns "null ssid" when Wi-Fi is off. Otherwise it returns the connected SSID with its
     * surrounding quotes removed, for example "\"BCM_01\"" becomes "BCM_01". CheckThread relies on
     * the quotes being gone, because it tests startsWith("BCM_") and a quoted name starts with a
     * quote character.
     */
    private String getWifiSSID() {
    	String mConnectedSsid="null ssid";
        mWifiManager =(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo WifiInfo1 = mWifiManager.getConnectionInfo();
            mConnectedSsid = WifiInfo1.getSSID();
            // When the reported name lacks the "BCM_" prefix, the configured network with the same
            // networkId is used instead. If none matches, the reported name is kept.
            if (mConnectedSsid.indexOf("BCM_")<0) {
                int networkId = WifiInfo1.getNetworkId();
                List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
                for (WifiConfiguration wifiConfiguration : configuredNetworks) {
                    if (wifiConfiguration.networkId == networkId) {
                        mConnectedSsid = wifiConfiguration.SSID;
                        break;
                    }
                }
            }
            // The configured-network SSID can be null, so null is turned back into the "null ssid"
            // placeholder rather than being returned.
            if (mConnectedSsid!=null) {
                int iLen=mConnectedSsid.length();
                if (mConnectedSsid.startsWith("\"") && mConnectedSsid.endsWith("\"")) {
                    mConnectedSsid=mConnectedSsid.substring(1, iLen-1);
                }
            }else {
            	mConnectedSsid="null ssid";
			}
        }
        return mConnectedSsid;
    }
    
    private int isopenlog = 0;
	private boolean isExit = false;
	/**
	 * Lets CheckThread take only one head picture per AP session; onDestroy resets it.
	 */
	private boolean isTakeHead = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_live_dn_n);
        setStatusBarColor(R.color.white);
        // An "apnowssid" extra containing "BCM" becomes device_id directly and later selects AP
        // mode. Otherwise the device is taken from the shared list at SystemValue.shix_position.
        String AP_NOW_SSID = getIntent().getStringExtra("apnowssid");
        CommonUtil.Log3(1, "SHIXCRASH  onCreate AP_NOW_SSID:"+AP_NOW_SSID+"  SystemValue.shix_position："+SystemValue.shix_position);
        if (AP_NOW_SSID!=null && AP_NOW_SSID.indexOf("BCM")>=0) {
        	device_id=AP_NOW_SSID;
		}else{
	        // Both checks return right after finish(), because finish() does not stop onCreate.
	        // Without the return, the get() below would throw on an empty list or an index past
	        // its end.
	        if (SystemValue.mDNDeviceList.size() ==0) {
				finish();
				return;
			}
			if (SystemValue.shix_position>=SystemValue.mDNDeviceList.size()) {
				finish();
				return;
			}
	    	dnSHIXDevice = SystemValue.mDNDeviceList.get(SystemValue.shix_position).getDnDevice();
	    	
	    	mforceLogoutReceiver = null;
	    	device = dnSHIXDevice;
	    	device_id=dnSHIXDevice.getDeviceId();
	        
	        // Product type and model are read from values cached per device id; status replies
	        // refresh them later.
	        product_type=CommonUtil.GetProductType(this, dnSHIXDevice.getDeviceId());
	        product_model=CommonUtil.GetProductMode(this, dnSHIXDevice.getDeviceId());
	        if (dnSHIXDevice == null) {
	        	finish();
			}
		}
        
        CommonUtil.Log3(1, "SHIXCRASH  onCreate device_id:"+device_id);

        isopenlog = CommonUtil.GetCommonShareIntValue(this, "SAVE_PRODUCT_ISLOG", 0);
        isopenlog=0;
        // Battery values are stored here per device id so they survive between sessions.
        preRet=this.getSharedPreferences("shix.bat", 0);
        // Kept for the cloud listen toggle, which saves and later restores the audio mode and
        // speakerphone state.
        audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
        glVideo = (GLSurfaceView) findViewById(R.id.glVideo);
        
        isFullscreen = false;

        isExitActivity = false;
        // initView must come first because it assigns splayer, btn_config, btnTouch and
        // ll_cloudSet, which are used just below. The popups must exist before any reply reaches
        // rehreshMoreUi, which writes into their views.
        initView();
        initAnim();
        
        initExitPopupWindow_more_funtion();
        initExitPopupWindow_mode_funtion();
        initExitPopupWindow_work_funtion();
        initExitPopupWindow_solar_funtion();
        initExitPopupWindow_Cloud();
		initListen();

        initExitDialog();
 		shixUtcOffset = CommonUtil.GetCommonShareIntValue(this,"common.tz"+device_id, 28800);
        // AP branch setup order: initApPlay creates deviceHelper and render, which onResume then
        // uses. getParmsAp requests parameters whose reply arrives in onGetParamsResult.
        // initRestartDialog must run before that reply can ask to show the dialog.
        if (device_id.indexOf("BCM")>=0) {
        	isApPlay = true;
        	glVideo.setVisibility(View.VISIBLE);
        	splayer.setVisibility(View.GONE);
    		btn_config.setVisibility(View.VISIBLE);
    		findViewById(R.id.ivOperator).setVisibility(View.VISIBLE);
    		((ImageView)findViewById(R.id.ivOperator1)).setImageResource(R.drawable.n_play_setting);
        	initApPlay();
        	getParmsAp();
        	initRestartDialog();
            // Must be true before the thread starts, or its loop would exit at once.
            isCheckVideo=true;
            CheckThread checkT=new CheckThread();
            checkT.start();
            btnTouch.setVisibility(View.VISIBLE);
            ll_cloudSet.setVisibility(View.GONE);
        }else{
        	// For product_type below 10 the PTZ entry keeps the visibility given in the layout.
        	if (product_type>=10) {
				if (ContentCommon.isSupporPTZ(product_model)) {
					ll_cloudSet.setVisibility(View.VISIBLE);
				}else {
					ll_cloudSet.setVisibility(View.GONE);
				}
			}
        	isApPlay = false;
        	glVideo.setVisibility(View.GONE);
        	splayer.setVisibility(View.VISIBLE);
    		btn_config.setVisibility(View.GONE);
    		findViewById(R.id.ivOperator).setVisibility(View.GONE);
        	// Registered for this device id before playback so status replies reach callback.
        	// onDestroy unregisters the same instance.
        	registerCallback(dnSHIXDevice.getDeviceId(), callback);
            registerForceLogoutBroadCast();
			initPlay();
            btnTouch.setVisibility(View.GONE);
            // Compares the stored "loginuser" with the device owner account; only the owner sees
            // the settings icon ivOperator1.
            SharedPreferences preferences =NDNCameraLiveActivity.this.getSharedPreferences("loguserpwd", 0);
            dnAccount = preferences.getString("loginuser", "");
            isAdmin = true;
            if (!dnAccount.equals(dnSHIXDevice.getOwnerAccount())) {
            	isAdmin = false;
            }
            if (!isAdmin) {
                findViewById(R.id.ivOperator1).setVisibility(View.GONE);
            }else {
            	findViewById(R.id.ivOperator1).setVisibility(View.VISIBLE);
			}
		}
        
        CommonUtil.Log3(1, "SHIXCRASH  onCreateend device_id:"+device_id);
    }
    
    @Override
	protected void onResume() {
        super.onResume();
        if (isApPlay) {
            playApVideo();
            isOnpause=false;
		}else{
			playVideo();
            findViewById(R.id.lyBack).setVisibility(View.GONE);
            if (!isExitActivity) {
                refreshUIHandler.sendEmptyMessageDelayed(123, 2000);
            }
		}
	}
    
    /**
     * Blinks the recording dot from full to zero opacity over 500 ms, reversing forever, until
     * hideRecordTimeTips clears it.
     */
    private void initAnim() {
        alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
        alphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);
    }
    
    /**
     * Starts a chain of one-second ticks: the first message is posted 1000 ms ahead and
     * refreshUIHandler re-posts each following one. Call hideRecordTimeTips before showing again,
     * because a second call while the chain runs adds another chain and recordTime then rises
     * twice per second.
     */
    private void showRecordTimeTips() {
        llRecordTips.setVisibility(View.VISIBLE);
        Message msg=refreshUIHandler.obtainMessage(REFRESH_RECORD_TIME);
        refreshUIHandler.sendMessageDelayed(msg, 1000);
        tvRecordTime.setText("00:00");
        recordTime = 0;
        ivRecordTips.startAnimation(alphaAnimation);
    }
    
    /**
     * removeMessages breaks the tick chain, because each tick only re-posts itself from inside the
     * handler.
     */
    private void hideRecordTimeTips() {
        ivRecordTips.clearAnimation();
        refreshUIHandler.removeMessages(REFRESH_RECORD_TIME);
        llRecordTips.setVisibility(View.INVISIBLE);
    }
    
    
	private void initListen() {
		
		
	}
    
    /**
     * Builds the AP-mode pipeline. render is attached to glVideo before any playVideo call, the
     * SDK is initialised if needed, and a Device object is created for the hotspot. The helper
     * listeners and the DeviceSDK params callback are registered before DeviceManager creates and
     * reconnects the device.
     */
    private void initApPlay() {
        render = new GLRender(glVideo);
        glVideo.setRenderer(render);
        
        if (!DeviceSDK.getInstance().isInit()) {
            Log.e(TAG, "SDK is not init, start to init...");
            DeviceSDK.init("");
        }
        apDevice=new Device();
        //1.创建设备 对象
        apDevice.setDeviceId("HSL-536863-NPHTG");
        // Only the AP name depends on device_id; the id, name, login fields, status -1 and type 39
        // are fixed values.
        apDevice.setDeviceName("Camera");
        apDevice.setDeviceMgrUserPwd("a123");
        apDevice.setDeviceMgrUser("admin");
        apDevice.setDeviceAPName(device_id);
        apDevice.setDeviceStatus(-1);
        apDevice.setDeviceType(39);
        deviceHelper =new DeviceHelper(this, apDevice);
        deviceHelper.setPlayStatusListener(this);
        deviceHelper.setPlayRecordCallback(this);
        deviceHelper.setDeviceStatusCallback(this);
        // The params callback is set on the DeviceSDK singleton, so onGetParamsResult filters
        // replies by iType and by apDevice's user id.
        DeviceSDK.getInstance().setDeviceParamsCallback(this);
		deviceManager = DeviceManager.getInstance();
	    deviceManager.CreateAPDevice(apDevice);
		deviceManager.reConnectAPDevice(apDevice);
	}
	
    /**
     * Depends on initApPlay having created deviceHelper and render, which onCreate guarantees in
     * AP mode.
     */
    private void playApVideo() {
        deviceHelper.playVideo(render);
	}
    
    
    /**
     * Offered from rehreshMoreUi after an AP parameter reply when product_type is not 2.
     * Confirming opens ApSettingActivity with apDevice.
     */
    private void initRestartDialog() {
        restartDialog = new Dialog(this, R.style.customDialog);
        restartDialog.setContentView(R.layout.dialog_restart_equ);
        ((TextView) restartDialog.findViewById(com.velravik.sdk.R.id.title)).setText(R.string.ap_dialog_config_show_title);
       ((TextView) restartDialog.findViewById(R.id.tvTips)).setText(R.string.ap_dialog_config_show_mid);
        ((TextView) restartDialog.findViewById(R.id.tvCancel)).setText(R.string.ap_dialog_config_show_no);
        ((TextView) restartDialog.findViewById(R.id.tvRestart)).setText(R.string.ap_dialog_config_show_sure);
        restartDialog.findViewById(R.id.tvCancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				restartDialog.dismiss();
			}
		});
        restartDialog.findViewById(R.id.tvRestart).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				restartDialog.dismiss();
			   	Intent intentAP = new Intent(NDNCameraLiveActivity.this, ApSettingActivity.class);
			   	intentAP.putExtra("device", apDevice);
			   	startActivity(intentAP);
			}
			
		});
    }
	
	/**
	 * Chooses the VideoDataType from the product types in this order: IPC plus HUB, then garage
	 * door, then doorbell, else ONLINE_IPC. A device listing IPC and DOORBELL without HUB
	 * therefore gets DOORBELL.
	 */
	private void initPlay() {
		VideoDataType onlineIpc = VideoDataType.ONLINE_IPC;
        if (dnSHIXDevice.getProductTypes().contains(ProductType.IPC) && dnSHIXDevice.getProductTypes().contains(ProductType.HUB)) {
            onlineIpc = VideoDataType.IPC_HUB;
        } else if (dnSHIXDevice.getProductTypes().contains(ProductType.VISUAL_GARAGE_DOOR)) {
            onlineIpc = VideoDataType.GARAGE;
        } else if (dnSHIXDevice.getProductTypes().contains(ProductType.DOORBELL)) {
            onlineIpc = VideoDataType.DOORBELL;
        }
        CommonUtil.Log4(1, "初始化videoPresenter  initPlay onlineIpc:"+onlineIpc+"  ProductTypes():"+dnSHIXDevice.getProductTypes());
		videoPresenter = new VideoPresenter(this, onlineIpc, splayer);
	}
	
    private SPlayer splayer;
    
	/**
	 * Flags the list entry to send heartbeats, then sets up the player at screen width and 16:9.
	 * For a device that is not offline it prepares and then starts video after 200 ms for
	 * product_type 8 or 500 ms for others. An offline device gets setup only, with no start.
	 */
	private void playVideo() {
		SystemValue.mDNDeviceList.get(SystemValue.shix_position).setSendHeat(true);
        DisplayMetrics displayMetrics = getDisplayMetrics();
		videoPresenter.setData(device_id);
		// The f suffix makes this float division, about 1.778. Written as 16 / 9 in integers it
		// would give 1.
		videoPresenter.initPlay(displayMetrics.widthPixels, 16 / 9f, ScreenType.One);
		
		CommonUtil.Log4(1, "播放视频 playVideo ID:"+device_id);

        if (dnSHIXDevice.getOnlineType() != OnlineType.OFFLINE) {
            videoPresenter.prepare();
    		CommonUtil.Log4(1, "播放视频 prepare ID:"+device_id);


            CommonUtil.Log4(1, "播放视频 startVideo ID:"+device_id);
            if (product_type == 8) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed start is skipped if onDestroy ran during the 200 or 500 ms
                        // wait.
                        if (!isExitActivity) {
                            videoPresenter.startVideo();
                    		CommonUtil.Log3(1, "SHIXCRASH  playVideo startVideo:"+device_id);
						}
                    }
                }, 200);
    		}else{
    			new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isExitActivity) {
                            videoPresenter.startVideo();
                    		CommonUtil.Log3(1, "SHIXCRASH  playVideo startVideo:"+device_id);
						}
                    }
                }, 500);
    		}
            
        }
    }
	
    private LinearLayout ll_cloudSet;
    private LinearLayout ll_more, ll_video, ll_pic, ll_talk, ll_audio,ll_more_l, ll_video_l, ll_pic_l, ll_talk_l, ll_audio_l;
	private ImageView im_more, im_video, im_pic, im_talk, im_audio,im_more_l, im_video_l, im_pic_l, im_talk_l, im_audio_l;
	private TextView tv_more, tv_video, tv_pic, tv_talk, tv_audio,tv_more_l, tv_video_l, tv_pic_l, tv_talk_l, tv_audio_l;
    
    
    private String dnAccount = "";
    private boolean isAdmin = true;


	/**
	 * Looks up the activity-layout views and wires listeners. The title shows the device alias, or
	 * "AP" when there is no platform device.
	 */
	private void initView() {
    	TextView tv=(TextView)findViewById(R.id.tvHeaderTitle);

    	String name = "AP";
		if (dnSHIXDevice != null) {
			name = dnSHIXDevice.getAlias();
		}
		tv.setText(name);

		ivWifiSigne = (ImageView)findViewById(R.id.ivWifiSigne);
		ll_cloudSet=(LinearLayout)findViewById(R.id.ll_cloudSet);
        // A touch release on this entry opens the PTZ popup through touchView.
        ll_cloudSet.setOnTouchListener(this);
		
        tv_Electricity=(TextView)findViewById(R.id.tv_Electricity);
        ivBattery=(ImageView)findViewById(R.id.ivBattery);
        ivBatterying=(ImageView)findViewById(R.id.ivBatterying);
        btnTouch=(Button)findViewById(R.id.btnTouch);
        btnTouch.setOnClickListener(this);
        ll_batstatus=(LinearLayout)findViewById(R.id.ll_batstatus);
        llRecordTips=(LinearLayout)findViewById(R.id.llRecordTips);
        ivRecordTips=(ImageView)llRecordTips.findViewById(R.id.ivRecordTips);
        tvRecordTime=(TextView)llRecordTips.findViewById(R.id.tvRecordTime);
        shix_LL_buttom=(LinearLayout)findViewById(R.id.shix_LL_buttom);
        ll_landscreen_buttom=(LinearLayout)findViewById(R.id.ll_landscreen_buttom);
        ll_r_f=(LinearLayout)findViewById(R.id.ll_r_f);
		
 		lyHeader=(RelativeLayout)findViewById(R.id.lyHeader);
        splayer=(SPlayer)findViewById(R.id.splayer);
		btn_config = (Button) findViewById(R.id.btn_config);
		
		
        ll_more_l = (LinearLayout) findViewById(R.id.ll_more_l);
		ll_video_l = (LinearLayout) findViewById(R.id.ll_video_l);
		ll_pic_l = (LinearLayout) findViewById(R.id.ll_pic_l);
		ll_talk_l = (LinearLayout) findViewById(R.id.ll_talk_l);
		ll_audio_l = (LinearLayout) findViewById(R.id.ll_audio_l);
        ll_more = (LinearLayout) findViewById(R.id.ll_more);
        ll_video = (LinearLayout) findViewById(R.id.ll_video);
        ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
        ll_talk = (LinearLayout) findViewById(R.id.ll_talk);
        ll_audio = (LinearLayout) findViewById(R.id.ll_audio);
        
        im_more = (ImageView) findViewById(R.id.im_more);
        im_video = (ImageView) findViewById(R.id.im_video);
        im_pic = (ImageView) findViewById(R.id.im_pic);
        im_talk = (ImageView) findViewById(R.id.im_talk);
        im_audio = (ImageView) findViewById(R.id.im_audio);
        

        im_more_l = (ImageView) findViewById(R.id.im_more_l);
		im_video_l=(ImageView)findViewById(R.id.im_video_l);
		im_pic_l=(ImageView)findViewById(R.id.im_pic_l);
		im_talk_l=(ImageView)findViewById(R.id.im_talk_l);
		im_audio_l=(ImageView)findViewById(R.id.im_audio_l);
        
        tv_more = (TextView) findViewById(R.id.tv_more);
        tv_video = (TextView) findViewById(R.id.tv_video);
        tv_pic = (TextView) findViewById(R.id.tv_pic);
        tv_talk = (TextView) findViewById(R.id.tv_talk);
        tv_audio = (TextView) findViewById(R.id.tv_audio);
        
        
        tv_more_l = (TextView) findViewById(R.id.tv_more_l);
		tv_video_l=(TextView)findViewById(R.id.tv_video_l);
		tv_pic_l=(TextView)findViewById(R.id.tv_pic_l);
		tv_talk_l=(TextView)findViewById(R.id.tv_talk_l);
		tv_audio_l=(TextView)findViewById(R.id.tv_audio_l);
		
 		findViewById(R.id.ivOperator1).setOnClickListener(this);
 		findViewById(R.id.ivOperator).setOnClickListener(this);
        btn_hl=(Button)findViewById(R.id.btn_hl);
        btn_full=(Button)findViewById(R.id.btn_full);
 		btn_full.setOnClickListener(this);
 		btn_hl.setOnClickListener(this);

 		// onClick has no case for these containers, so their actions run through onTouch and
 		// touchView. The landscape copies ending in _l get only the touch listener.
 		ll_video.setOnClickListener(this);
		ll_pic.setOnClickListener(this);
		ll_talk.setOnClickListener(this);
		ll_audio.setOnClickListener(this);
		ll_more.setOnClickListener(this);

        ll_video.setOnTouchListener(this);
		ll_pic.setOnTouchListener(this);
		ll_talk.setOnTouchListener(this);
		ll_audio.setOnTouchListener(this);
		ll_more.setOnTouchListener(this);

        ll_video_l.setOnTouchListener(this);
		ll_pic_l.setOnTouchListener(this);
		ll_talk_l.setOnTouchListener(this);
		ll_audio_l.setOnTouchListener(this);
		ll_more_l.setOnTouchListener(this);

		btn_config.setOnClickListener(this);
		textViewStatus = (TextView) findViewById(R.id.textViewStatus);
		findViewById(R.id.ivBack).setOnClickListener(this);

	}
	
	/**
	 * The null check keeps the receiver from being registered twice. It listens on the local
	 * broadcast manager only, for the force-logout action.
	 */
	private void registerForceLogoutBroadCast() {
		Log.e("FORCRLOGOUT", "regist broadcast");
		if (mforceLogoutReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.velravik.video.force_logout");
			mforceLogoutReceiver = new ForceLogoutBroadcastFinishReceiver(this);
			LocalBroadcastManager.getInstance(this).registerReceiver(
					mforceLogoutReceiver, intentFilter);
    	}
    }
	
	/**
	 * Clearing the field after unregistering allows a later register call to create a fresh
	 * receiver.
	 */
	private void unRegisterForceLogoutBroadCast() {
		if (mforceLogoutReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					mforceLogoutReceiver);
			mforceLogoutReceiver = null;
		}
	}
	
	/**
	 * The first four fields are snapshots taken in onPause in AP mode. isAudio and isTalk track
	 * the cloud-mode listen and talk toggles, and isOnpause makes CheckThread stop counting while
	 * paused.
	 */
	private boolean isPlayingAudio = false;
	private boolean isTalking = false;
    private boolean isPlayingVideo = false;
    private boolean isPlayingRecord = false;
    private boolean isAudio = false;
    private boolean isTalk = false;
    private boolean isOnpause=false;
	    
    
    @Override
    protected void onPause() {
        super.onPause();
        if (isApPlay) {
        	isOnpause=true;
	        isPlayingAudio = deviceHelper.isAudioOn();
	        isTalking = deviceHelper.isSpeaking();
	        isPlayingVideo = deviceHelper.isPlayingVideo();
	        isPlayingRecord = deviceHelper.isPlayingRecord();
	        if ( isPlayingAudio && deviceHelper != null) {
	        	CommonUtil.Log(1, "SHIXAP  deviceHelper.stopPlayAudio start");
	        	stopPlayAudio();
	        	CommonUtil.Log(1, "SHIXAP  deviceHelper.stopPlayAudio end");
	        }
	        if (isTalking && deviceHelper != null) {
	            stopTalk();
	        }
	        if (isPlayingVideo && deviceHelper != null) {
	        	CommonUtil.Log(1, "SHIXAP  deviceHelper.stopPlayVideo start");
	            deviceHelper.stopPlayVideo();
	        	CommonUtil.Log(1, "SHIXAP  deviceHelper.stopPlayVideo end");
	        }
	        if (isPlayingRecord && deviceHelper != null) {
	        	deviceHelper.stopPlayRecord();
	        }
		}else{
	        if (videoPresenter != null) {
	            switch (videoPresenter.getRecordState()) {
	                // clickRecord is a toggle, so calling it while RUNNING or STARTED ends the
	                // recording; the banner is hidden so its tick chain stops as well.
	                case RUNNING:// 正在录像
	                case STARTED:
	                    videoPresenter.clickRecord();
	                    hideRecordTimeTips();
	                    break;
	                default:
	                    break;
	            }
	        }
	        if (videoPresenter != null) {
	            if (isAudio) {
	                videoPresenter.stopAudio();
	                restoreAudioRouting();
	            }
	            if (isTalk) {
	                videoPresenter.stopTalk();
	            }
	            // The video data feed is stopped before the video itself.
	            videoPresenter.stopVideoData();
	            videoPresenter.stopVideo(false);
	            CommonUtil.Log4(1, "Velravik-JNI 我增加的打印 videoPresenter.stopVideo");
	        }
		}
    }

	@Override
	protected void onDestroy() {
		SystemValue.isHeartBeatSend=0;
		// 心跳线程结束

    	if (!isApPlay) {
            unRegisterForceLogoutBroadCast();
            if (dnSHIXDevice != null && dnSHIXDevice.getDeviceId() != null) {
                unregisterCallback(dnSHIXDevice.getDeviceId(), callback);
                if (DeviceFeatureHelper.isSuspend(dnSHIXDevice)) {
                    SuspendManager.suspend(dnSHIXDevice, SuspendLevel.SUSPEND);
                    CommonUtil.Log4(1, "velravik-jni  我增加的打印  SuspendManager.suspend(dnSHIXDevice, SuspendLevel.SUSPEND)");
                }
                // Relies on shix_position still being a valid index into the shared list, as
                // onCreate checked when this device was chosen.
                SystemValue.mDNDeviceList.get(SystemValue.shix_position).setSendHeat(false);
                SystemValue.mDNDeviceList.get(SystemValue.shix_position).setSendPush(true);
			}
            isExitActivity = true;
    	}
    	else {
			if (deviceHelper != null) {
				deviceHelper.destory();
			}
            if (restartDialog != null && restartDialog.isShowing()) {
                restartDialog.dismiss();
            }
            isTakeHead = false;
            // Clearing the flag lets CheckThread leave its loop at its next check.
            isCheckVideo=false;
            deviceHelper.isHaveVideoDate=false;
		}

		super.onDestroy();
	}
	
	 @Override
	public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
       
       if (  this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){   
           isFullscreen = false;
           lyHeader.setVisibility(View.VISIBLE);
           shix_LL_buttom.setVisibility(View.VISIBLE);
           ll_landscreen_buttom.setVisibility(View.GONE);

           // Portrait height is width times 0.5625, which is 9/16. For example a 1080-pixel-wide
           // screen gives 607 after the int cast drops 607.5's fraction.
           int glVideoHeight=(int) (getResources().getDisplayMetrics().widthPixels*0.5625f);
           
           setStatusBarColor(R.color.white);
           getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
           // 取消全屏设置，显示通知栏
           // 动态设置surfaceView高度为正常比例
           FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                   LayoutParams.MATCH_PARENT, glVideoHeight);
           lp.gravity=Gravity.CENTER;
           glVideo.setLayoutParams(lp);
           btnTouch.setLayoutParams(lp);
           btn_full.setText(R.string.n_play_full);
           
           // AP mode returns after showing btn_config, so btnTouch and the PTZ entry keep their
           // current visibility.
           if (isApPlay) {
        	   btn_config.setVisibility(View.VISIBLE);
        	   return;
			}
           btnTouch.setVisibility(View.GONE);
           if (product_type>=10) {
        	   if (ContentCommon.isSupporPTZ(product_model)) {
            	   ll_cloudSet.setVisibility(View.VISIBLE);
			   }else {
				   ll_cloudSet.setVisibility(View.GONE);
			   }
           }else{
        	   ll_cloudSet.setVisibility(View.GONE);
           }
       }else{
    	   // Landscape hides the header and portrait bar and shows the landscape bar, and the
    	   // video fills the whole parent.
    	   btn_full.setText(R.string.n_play_sport);
           isFullscreen = true;
           // 设置surfaceView全屏显示，需隐藏顶部标题栏
           lyHeader.setVisibility(View.GONE);
           shix_LL_buttom.setVisibility(View.GONE);
           ll_landscreen_buttom.setVisibility(View.VISIBLE);

           setStatusBarColor(android.R.color.transparent);
           
           getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                   WindowManager.LayoutParams.FLAG_FULLSCREEN);
           // 动态设置surfaceView高度为全屏
           LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                   LayoutParams.MATCH_PARENT);
           lp.gravity=Gravity.TOP|Gravity.CENTER;
           glVideo.setLayoutParams(lp);
           btnTouch.setLayoutParams(lp);
           
           
           if (isApPlay) {
        	   btn_config.setVisibility(View.GONE);
        	   return;
			}
           btnTouch.setVisibility(View.GONE);
           ll_cloudSet.setVisibility(View.GONE);
       }
        
	}
	
	 /**
	  * Only requests the orientation. The view changes follow in onConfigurationChanged once the
	  * rotation happens.
	  */
	 private void toggleFullscreen(boolean fullscreen) {
 		CommonUtil.Log2(1, "DEVTEST toggleFullscreen isFullscreen:"+fullscreen);
        if (fullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                dlgExit.show();
                break;
            // AP mode passes apDevice to the settings screen. Cloud mode opens it only while
            // isPlaying and passes no extra; shix_devicetype is set before each launch.
            case R.id.ivOperator1:
            	if (isApPlay) {

    				SystemValue.shix_devicetype=10;
            	   	Intent intent3 = new Intent(this,DeviceSettingsActivity.class);
            	   	intent3.putExtra("device", apDevice);
    				startActivity(intent3);
				}else{
					if (isPlaying) {
						SystemValue.shix_devicetype=1;
						Intent intent3 = new Intent(this, DeviceSettingsActivity.class);
						startActivity(intent3);
					}
				}
                break;
            case R.id.ivOperator:
            	if (isApPlay) {
					SystemValue.shix_devicetype=10;
                    Intent intent2 = new Intent(this, AlarmMsgActivity.class);
                    intent2.putExtra("device", apDevice);
                    startActivity(intent2);
				}
                break;
    		case R.id.btnTouch:
    			if ( !shix_LL_buttom.isShown() ) {
    				if (ll_landscreen_buttom.isShown()) {
    					ll_landscreen_buttom.setVisibility(View.GONE);
    				}else{
    					ll_landscreen_buttom.setVisibility(View.VISIBLE);
    				}
                }
    			break;
    		case R.id.btn_config:
    			if (isApPlay) {
    				Intent intentAP = new Intent(this, ApSettingActivity.class);
    				intentAP.putExtra("device", apDevice);
    				startActivity(intentAP);
				}
    			break;
    		case R.id.btn_hl:
    			// In cloud mode, pressing while not playing leaves through break before isGQ
    			// flips, so label and state stay in step.
    			if (isGQ) {
    				if (isApPlay) {
    	    			btn_hl.setText(R.string.n_play_l);
					   	deviceHelper.toggleVideoResolution(2);
					}else{
						if (!isPlaying) {
			                break;

						}
    	    			btn_hl.setText(R.string.n_play_l);
						dnRET(2);
					}
    				isGQ = false;
    			}else{
    				if (isApPlay) {
    	    			btn_hl.setText(R.string.n_play_h);
					   	deviceHelper.toggleVideoResolution(0);
					}else{
						if (!isPlaying) {
			                break;

						}
    	    			btn_hl.setText(R.string.n_play_h);
						dnRET(0);
					}
    				isGQ = true;
				}
    			break;
            case R.id.btn_full:
            	// Fullscreen can be toggled in AP mode at any time and in cloud mode only while
            	// isPlaying.
            	if (isApPlay || isPlaying) {
					if (!isFullscreen) {
						toggleFullscreen(true);
						isFullscreen=true;
					}else{
						toggleFullscreen(false);
						isFullscreen=false;
					}
				}
            	break;
           case R.id.btn_work:
                popupWindow_mode_funtion.showAtLocation(btn_config,
                        Gravity.CENTER, 0, 0);
                break;
            case R.id.btn_led_mode:
            	popupWindow_work_funtion.showAtLocation(btn_config,
                        Gravity.CENTER, 0, 0);
                break;
                
            case R.id.btn_solarlamp:
                popupWindow_solar_funtion.showAtLocation(btn_config,
                        Gravity.CENTER, 0, 0);
                break;
                
                
            case R.id.tvCancel:
            	dlgExit.dismiss();
            	break;
            case R.id.tvExit:
                // Clears pending handler messages so the back-bar reveal and record ticks do not
                // fire during the exit.
                refreshUIHandler.removeCallbacksAndMessages(null);
                dlgExit.dismiss();
                Intent intent1s = new Intent(this, MainActivity.class);
                intent1s.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1s);
                finish();
                break;
             // Directional values are 0 up, 2 down, 4 left and 6 right; the centre, small and
             // large buttons send 132, 131 and 130. contrDevDee ignores all of them in AP mode.
             case R.id.btnPtz_up:
                contrDevDee(0, 0);

				break;
            case R.id.btnPtz_down:
            	contrDevDee(0, 2);
                
                break;
            case R.id.btnPtz_left:
            	contrDevDee(0, 4);
                
                break;
            case R.id.btnPtz_right:
            	contrDevDee(0, 6);
             	
                break;
            case R.id.btnPtz_cer:
				contrDevDee(0, 132);
                break;
            case R.id.buttonClose:
            	popupWindow_cloud.dismiss();
                break;
            case R.id.btnPtz_small:
            	contrDevDee(0, 131);
            	break;
            case R.id.btnPtz_large:
            	contrDevDee(0, 130);
            	break;
            // Work mode values 0 and 1 go to control code 45, the same code the bat-mode radio
            // group uses.
            case R.id.btn_modework1:
            	btn_work.setText(R.string.Operating_mode_1);
            	popupWindow_mode_funtion.dismiss();
            	bat_mode=0;
            	contrDev(45, bat_mode);
                break;
            case R.id.btn_modework2:
            	btn_work.setText(R.string.Operating_mode_2);
            	popupWindow_mode_funtion.dismiss();
            	bat_mode=1;
            	contrDev(45, bat_mode);
                break;
            // LED mode buttons send 0, 1 and 3 under code 44. The third button sends 3, which
            // matches the led_mode==3 label case in rehreshMoreUi.
            case R.id.btn_work1:
            	btn_led_mode.setText(R.string.Array_light_mode_1);
            	popupWindow_work_funtion.dismiss();
            	led_mode=0;
            	contrDev(44, led_mode);
                break;
            case R.id.btn_work2:
            	btn_led_mode.setText(R.string.Array_light_mode_2);
            	popupWindow_work_funtion.dismiss();
            	led_mode=1;
            	contrDev(44, led_mode);
                break;
            case R.id.btn_work3:
            	btn_led_mode.setText(R.string.Array_light_mode_3);
            	popupWindow_work_funtion.dismiss();
            	led_mode=3;
            	contrDev(44, led_mode);
                break;
            // Solar mode buttons send 0, 1 and 2 under code 49 and set the label that
            // rehreshMoreUi would choose for the same value.
            case R.id.btn_modesl1:
            	popupWindow_solar_funtion.dismiss();
            	solar_led_mod=0;
            	contrDev(49, solar_led_mod);
            	btn_solarlamp.setText(R.string.Solar_mode1);
            	break;
            case R.id.btn_modesl2:
            	popupWindow_solar_funtion.dismiss();
            	solar_led_mod=1;
            	contrDev(49, solar_led_mod);
             	btn_solarlamp.setText(R.string.Solar_mode2);
                break;
            case R.id.btn_modesl3:
            	popupWindow_solar_funtion.dismiss();
            	solar_led_mod=2;
            	contrDev(49, solar_led_mod);
            	btn_solarlamp.setText(R.string.Solar_mode3);
                break;
            default:
                break;
        }
    } 
    
    /**
     * Asks the device for a live resolution, turning 0 into 3 first. A high press (0) therefore
     * sends live_res 3 and a low press (2) sends live_res 2. The JSON is added after the fixed CGI
     * prefix with its credentials and sent on channel 1; the reply is only logged.
     */
    private void dnRET(int re) {
    	if (re==0) {
			re=3;
		}
    	String setVideoCgj="bat_door_control.cgi?user=" +
				"admin&pwd=a123&{\"live_res\":"+re+"}";
		CommonUtil.Log(1, "SHIX send "+setVideoCgj);
		SendExtendDataRequest request = new SendExtendDataRequest();
		request.setCh_no(1);
		request.setData(setVideoCgj.getBytes());
		Velravik.get().getDeviceSdk().command()
				.sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request)
				.subscribe(new Subscriber<BaseCmdResponse>() {

					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						CommonUtil.Log(1,"SHIX sendExtendData" + e);
					}

					@Override
					public void onNext(BaseCmdResponse response) {
						CommonUtil.Log4(1, "SHIX send " + response.getCode()+" Len:" + "bat_door_control.cgi?user=admin&pwd=a123&".length()+"  Send:"+setVideoCgj);
					}
		});
	}
    
    @SuppressLint("ResourceAsColor")
    private boolean  touchView(View v,int isDown){
    	CommonUtil.Log2(1, "SHIXNDEV  touchView:"+isDown);
    	switch (v.getId()) {
		
		case R.id.ll_more:
		case R.id.ll_more_l:
			if (isDown==0) {
                tv_more.setTextColor(getResources().getColor(R.color.color_n_play_buttom_press));
                tv_more_l.setTextColor(getResources().getColor(R.color.color_n_play_buttom_press));
			}else{
                tv_more.setTextColor(getResources().getColor(R.color.color_n_play_buttom_normal));
                tv_more_l.setTextColor(getResources().getColor(R.color.color_n_play_buttom_normal));
				// AP mode passes the helper user id and the product type looked up by AP name; a
				// local product_type hides the field here. Cloud mode passes the field
				// product_type. Both pass shixUtcOffset.
				if (isApPlay) {
					SystemValue.shix_devicetype=10;
					Intent intent = new Intent(this, RecordFileSearchActivity.class);
					intent.putExtra("userId", apDevice.getUserId());
					
					int product_type=CommonUtil.GetProductType(this, apDevice.getDeviceAPName());
					intent.putExtra("product_type", product_type);
					CommonUtil.Log3(1, "SHIXPLAYBACK :"+product_type );
					intent.putExtra("deviceUTCOffset",shixUtcOffset);
					CommonUtil.Log5(1, "PLAYBECKTIME:"+shixUtcOffset);
					startActivity(intent);
				}else{
					SystemValue.shix_devicetype=1;
					Intent intent3 = new Intent(this,RecordFileSearchActivity.class);
					intent3.putExtra("deviceUTCOffset",shixUtcOffset);
					intent3.putExtra("product_type", product_type);
					startActivity(intent3);
				}
			}
			break;
		case R.id.ll_pic_l:
		case R.id.ll_pic:
			if (isDown==0) {
				im_pic.setImageResource(R.drawable.n_play_buttom_pic);
				im_pic_l.setImageResource(R.drawable.n_play_buttom_pic);

				// AP capture errors are caught and logged, and the success toast shows only when
				// takePicture returns normally. In cloud mode the toast follows the capture call
				// directly.
				if (isApPlay) {
					try {
						deviceHelper.takePicture();
						com.veldavio.common.utils.CommonUtil.showToast(this,
								getResources().getString(R.string.take_picture_success));
					} catch (Exception e) {
						Log.e(TAG, "takePicture", e);
					}
				}else{
					videoPresenter.capture();
					com.veldavio.common.utils.CommonUtil.showToast(this,
							getResources().getString(R.string.take_picture_success));
				}
			}else{

				im_pic.setImageResource(R.drawable.n_play_buttom_pic);
				tv_pic.setTextColor(getResources().getColor(R.color.color_n_play_buttom_normal));
				im_pic_l.setImageResource(R.drawable.n_play_buttom_pic);
				tv_pic_l.setTextColor(getResources().getColor(R.color.color_n_play_buttom_normal));
			}
			break;
		case R.id.ll_audio_l:
		case R.id.ll_audio:
			CommonUtil.Log2(1, "SHIXNDEV  ll_audio touchView:"+isDown);
			if (isDown==0) {
				
				// AP mode toggles by asking the helper whether audio is on. Cloud mode toggles on
				// the isAudio flag instead.
				if (isApPlay) {
					if (deviceHelper.isAudioOn()) {
						stopPlayAudio();
                        tv_audio.setText(R.string.n_play_buttom_audio);
                        tv_audio_l.setText(R.string.n_play_buttom_audio);
						im_audio.setImageResource(R.drawable.n_play_buttom_audionormal);
                        tv_audio.setTextColor(getResources().getColor(R.color.color_n_play_buttom_normal));
						im_audio_l.setImageResource(R.drawable.n_play_buttom_audionormal);
                        tv_audio_l.setTextColor(getResources().getColor(R.color.color_n_play_buttom_normal));
					}else{
						startPlayAudio();
                        tv_audio.setText(R.string.n_play_buttom_audio_no);
                        tv_audio_l.setText(R.string.n_play_buttom_audio_no);
						im_audio.setImageResource(R.drawable.n_play_buttom_audiopress);
                        tv_audio.setTextColor(getResources().getColor(R.color.color_n_play_buttom_press));
						im_audio_l.setImageResource(R.drawable.n_play_buttom_audiopress);
                        tv_audio_l.setTextColor(getResources().getColor(R.color.color_n_play_buttom_press));
					}
				}else{
					if ( isAudio) {
	                    isAudio = false;
	                    if (videoPresenter != null) {
	                        videoPresenter.stopAudio();
	                        restoreAudioRouting();
	                        
	                        CommonUtil.Log2(1, "SHIXNDEV  ll_audio stopAudio");
	                        
							im_audio.setImageResource(R.drawable.n_play_buttom_audionormal);
	                        tv_audio.setTextColor(getResources().getColor(R.color.color_n_play_buttom_normal));
							im_audio_l.setImageResource(R.drawable.n_play_buttom_audionormal);
	                        tv_audio_l.setTextColor(getResources().getColor(R.color.color_n_play_buttom_normal));
	                        tv_audio.setText(R.string.n_play_buttom_audio);
	                        tv_audio_l.setText(R.string.n_play_buttom_audio);
	                    }
	                } else {
	                    // Before starting, the current audio mode and speakerphone state are saved
	                    // so restoreAudioRouting can put them back. Playback is then routed to the
	                    // loudspeaker in communication mode with Bluetooth SCO off.
	                    isAudio = true;
	                    if (videoPresenter != null) {
							videoPresenter.startAudio();
	    					savedAudioMode = audioManager.getMode();
	    					savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
	    					audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	    					audioManager.stopBluetoothSco();
	    					audioManager.setBluetoothScoOn(false);
	    					audioManager.setSpeakerphoneOn(true);

	    					CommonUtil.Log2(1, "SHIXNDEV  ll_audio startAudio");
	    					
	                        tv_audio.setText(R.string.n_play_buttom_audio_no);
	                        tv_audio_l.setText(R.string.n_play_buttom_audio_no);
							im_audio.setImageResource(R.drawable.n_play_buttom_audiopress);
	                        tv_audio.setTextColor(getResources().getColor(R.color.color_n_play_buttom_press));
							im_audio_l.setImageResource(R.drawable.n_play_buttom_audiopress);
	                        tv_audio_l.setTextColor(getResources().getColor(R.color.color_n_play_buttom_press));
	                    }
	                }
				}
			}
			break;
		case R.id.ll_video_l:
		case R.id.ll_video:
			if (isDown==0 ) {
				if (isApPlay) {
					if (deviceHelper.isRecording()) {
						im_video.setImageResource(R.drawable.n_play_buttom_video);
                        tv_video.setTextColor(getResources().getColor(R.color.color_n_play_buttom_normal));
						im_video_l.setImageResource(R.drawable.n_play_buttom_video);
                        tv_video_l.setTextColor(getResources().getColor(R.color.color_n_play_buttom_normal));
						deviceHelper.stopRecordVideo();
                        hideRecordTimeTips();
					}else{
						im_video.setImageResource(R.drawable.n_play_buttom_videoing);
                        tv_video.setTextColor(getResources().getColor(R.color.red));
						im_video_l.setImageResource(R.drawable.n_play_buttom_videoing);
                        tv_video_l.setTextColor(getResources().getColor(R.color.red));
						deviceHelper.startRecordVideo();
                        showRecordTimeTips();
					}
				} else {
                    // The switch reads the state before clickRecord toggles it. For example IDLE
                    // shows the recording icon and banner, and the following clickRecord then
                    // starts recording.
                    switch (videoPresenter.getRecordState()) {
                        case RUNNING:// 正在录像
                        case STARTED:
                            CommonUtil.Log(1, "stopRecord");
                            im_video.setImageResource(R.drawable.n_play_buttom_video);
                            tv_video.setTextColor(getResources().getColor(R.color.color_n_play_buttom_normal));
                            im_video_l.setImageResource(R.drawable.n_play_buttom_video);
                            tv_video_l.setTextColor(getResources().getColor(R.color.color_n_play_buttom_normal));
                            hideRecordTimeTips();
                            break;
                        case STOPPED:
                        case IDLE:
                            CommonUtil.Log(1, "startRecord");
                            im_video.setImageResource(R.drawable.n_play_buttom_videoing);
                            tv_video.setTextColor(getResources().getColor(R.color.color_n_play_buttom_press));
                            im_video_l.setImageResource(R.drawable.n_play_buttom_videoing);
                            tv_video_l.setTextColor(getResources().getColor(R.color.color_n_play_buttom_press));
                            recordTime=0;
                            showRecordTimeTips();
                            break;
                        default:
                            break;
                    }
                    videoPresenter.clickRecord();
				}
			}
			break;
			
		case R.id.ll_cloudSet:
			// Opens the PTZ panel on release, anchored to the bottom relative to the header.
			// onTouch only calls this while AP mode is on or video is playing.
			if (isDown==1) {
				if (popupWindow_cloud!=null) {
					popupWindow_cloud.showAtLocation(lyHeader, Gravity.BOTTOM,
							0, 0);
				}
			}
			break;
		case R.id.ll_talk_l:
		case R.id.ll_talk:
			// Push-to-talk: pressing starts talk and records the press time for the release
			// branch.
			if (isDown==0) {
				clickTimeDown=System.currentTimeMillis();
				im_talk.setImageResource(R.drawable.n_play_buttom_talking);
                tv_talk.setTextColor(getResources().getColor(R.color.color_n_play_buttom_press));
				im_talk_l.setImageResource(R.drawable.n_play_buttom_talking);
                tv_talk_l.setTextColor(getResources().getColor(R.color.color_n_play_buttom_press));
				if (isApPlay) {
					startTalk();
				}else{
					if (videoPresenter != null) {
                        isTalk = true;
						videoPresenter.startTalk();
						CommonUtil.Log3(1, "SHIXTALK startTalk()");
					}
				}
			}else{
				clickTimeUp=System.currentTimeMillis();
				im_talk.setImageResource(R.drawable.n_play_buttom_talk);
                tv_talk.setTextColor(getResources().getColor(R.color.color_n_play_buttom_normal));
				im_talk_l.setImageResource(R.drawable.n_play_buttom_talk);
                tv_talk_l.setTextColor(getResources().getColor(R.color.color_n_play_buttom_normal));
				if (isApPlay) {
					stopTalk();
				}else{
					//按下不足3秒时延时2秒关闭
					if (clickTimeUp-clickTimeDown>3*1000) {
						if (videoPresenter != null) {
		                       isTalk = false;
		                       videoPresenter.stopTalk();
						}
					}else{
	                    new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... voids) {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void aVoid) {
								if (videoPresenter != null) {
			                       isTalk = false;
			                       videoPresenter.stopTalk();
								}
								super.onPostExecute(aVoid);
							}
						}.execute();
					}
				}
			}
			break;
			default:
				break;
		}
    	return true;
    }
    
    

	private long clickTimeDown=0;
	private long clickTimeUp=0;
    /**
     * These wrappers call deviceHelper, which exists only in AP mode.
     */
    private void startPlayAudio() {
    	deviceHelper.startPlayAudio();
    }

    /**
     * 停止监听
     */
    private void stopPlayAudio() {
    	deviceHelper.stopPlayAudio();

    }

    /**
     * 开启对讲
     */
    private void startTalk() {
    	deviceHelper.startTalk();

    }

    /**
     * 停止对讲
     */
    private void stopTalk() {
        deviceHelper.stopTalk();
     }
    
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean res = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 按下
            	if (isApPlay || isPlaying) {
            		res = touchView(v,0);
				}
                break;
            case MotionEvent.ACTION_UP: // 放开
            	if (isApPlay || isPlaying) {
            		res = touchView(v,1);
				}
                break;
            default:
                break;
        }
  		return res;
	}
	 
	@Override
	public void onBeforeTurn(int gesture) {
	}

	@Override
	public void onTurning(int gesture) {
	}

	@Override
	public void onStopTurn(int gesture) {}

	
	/**
	 * 初始化读取设备参数
	 */
    @Override
    public void onGetParamsResult(long iUserID, long iType, String strParam) {
    	CommonUtil.Log6(1, "onGetParamsResult : "+strParam);

    	if(iType==9985 && apDevice.getUserId() == iUserID){
            JSONObject obj;
            try {
                obj = new JSONObject(strParam);
                try {
                	product_type=obj.getInt("product_type");
                	product_model=obj.getInt("product_model");
                    // The product type and model are cached per device id for later sessions and
                    // for the playback search, which reads them back by AP name.
                    CommonUtil.SaveProductModeAndType(this, device_id, product_type, product_model);
                    shixUtcOffset = obj.getInt("tz");
                    CommonUtil.SaveCommonShare(this, "common.tz" + device_id, null, shixUtcOffset);
                    CommonUtil.Log2(1, "SHIXTYPE product_type:"+product_type+"  product_model:"+product_model+"  APname:"+device_id);
				} catch (Exception e) {
				}
                try {
                    batstatus=obj.getInt("batstatus");
                	batcapacity=obj.getInt("batcapacity");
                	CommonUtil.Log(1, "batstatus:" + batstatus +"  batcapacity:" + batcapacity);
                    // Battery values are saved only when both keys parse; otherwise the stored
                    // values stay unchanged.
                    SharedPreferences.Editor editor=preRet.edit();
                    editor.putInt("status"+device_id, batstatus);
                    editor.putInt("capacity"+device_id, batcapacity);
                    editor.commit();
				} catch (Exception e) {
				}
                try {
                	MIC=obj.getInt("involume");
                	SPK=obj.getInt("outvolume");
                } catch (Exception e) {
                	MIC=-1;
                	SPK=-1;
                }
                try {
                	videomode=obj.getInt("videomode");
				} catch (Exception e) {
					videomode=-1;
				}
                try {
                	bglight=obj.getInt("doorlcd");
				} catch (Exception e) {
					bglight=-1;
				}
                try {
                	solar_led_status =obj.getInt("solar_led_status");
				} catch (Exception e) {
					e.printStackTrace();
					solar_led_status =-1;
				}
                try {
                	lcdpwm=obj.getInt("lcdpwm");
				} catch (Exception e) {
					lcdpwm=-1;
				}
                
                try {
                	bat_mode=obj.getInt("bat_mode");;
				} catch (Exception e) {
					bat_mode=-1;
				}
                try {
                	led_mode=obj.getInt("arry_led");;
				} catch (Exception e) {
					led_mode=-1;
				}
                try {
                	MIC=obj.getInt("involume");
                	SPK=obj.getInt("outvolume");
                } catch (Exception e) {
                	MIC=-1;
                	SPK=-1;
                }
                try {
                	videomode=obj.getInt("videomode");
				} catch (Exception e) {
					videomode=-1;
				}
            	// Unpacks videomode into mirror and flipping, for example 3 gives both set to 1.
            	// Values outside 0 to 3 leave both fields unchanged.
            	if (videomode==0) {
    				mirror=0;flipping=0;
				}else if (videomode==1){
    				mirror=1;flipping=0;
				}else if (videomode==2){
    				mirror=0;flipping=1;
				}else if (videomode==3){
    				mirror=1;flipping=1;
				}
            	if (isExitActivity) {
					return;

				}
                rehreshMoreUi();
            } catch (JSONException e) {
                e.printStackTrace();
            }
    	}
    }
    
    /**
     * Applies the same mirror/flip versus LCD row rules as the tail of rehreshMoreUi, then hides
     * the LED, work-mode and mirror/flip rows whose values are negative or whose model lacks
     * support.
     */
    private void rehreshMoreUi1() {
    	if (product_type>=10 && ContentCommon.getDevType(product_model)==4) {
    		ll_mirror.setVisibility(View.GONE);
    		ll_flipping.setVisibility(View.GONE);
			viewSee5.setVisibility(View.GONE);
			llSee3.setVisibility(View.VISIBLE);
			viewSee4.setVisibility(View.VISIBLE);
			ll_light.setVisibility(View.VISIBLE);

			llSee_videomode.setVisibility(View.GONE);
			viewSee_videomode.setVisibility(View.GONE);
	        llSee_batmode.setVisibility(View.GONE);
	        viewSee_batmode.setVisibility(View.GONE);

		}else {
			viewSee5.setVisibility(View.VISIBLE);
    		ll_mirror.setVisibility(View.VISIBLE);
    		ll_flipping.setVisibility(View.VISIBLE);
    		llSee3.setVisibility(View.GONE);
    		viewSee4.setVisibility(View.GONE);
			ll_light.setVisibility(View.GONE);
		}
        
        if (led_mode<0) {
    		llSee_videomode.setVisibility(View.GONE);
	        viewSee_videomode.setVisibility(View.GONE);
		}
        if (!ContentCommon.isSupporLED(product_model)) {
    		llSee_videomode.setVisibility(View.GONE);
	        viewSee_videomode.setVisibility(View.GONE);
		}
        if (bat_mode<0) {
    		llSee_batmode.setVisibility(View.GONE);
	        viewSee_batmode.setVisibility(View.GONE);
		}
        if (!ContentCommon.isSupporWorkMode(product_model)) {
    		llSee_batmode.setVisibility(View.GONE);
	        viewSee_batmode.setVisibility(View.GONE);
		}
        if (videomode<0) {
    		ll_mirror.setVisibility(View.GONE);
    		ll_flipping.setVisibility(View.GONE);
		}
        
	}
    /**
     * Callers include SDK callbacks, so all view updates are run through runOnUiThread. The method
     * reads only fields, so it can be called again after any reply to redraw the panels.
     */
    private void rehreshMoreUi(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isApPlay) {
					if (product_type>=10) {
						if (ContentCommon.isSupporPTZ(product_model)) {
							ll_cloudSet.setVisibility(View.VISIBLE);
						}else {
							ll_cloudSet.setVisibility(View.GONE);
						}
					}
				}
				// Battery row: for product_type 10 with device type 4 it shows when batcapacity >=
				// 0, so 0% is displayed; for other devices it shows only when batcapacity is
				// non-zero. Solar-lamp models add the solar status text for status 0, 1 or 2.
				if (product_type==10 && ContentCommon.getDevType(product_model)==4) {
					if (batcapacity>=0) {
						ll_batstatus.setVisibility(View.VISIBLE);
						String showTv;
                        if (ContentCommon.isSupporTYNLap(product_model)) {
                        	if (solar_led_status==0) {
	    						showTv=batcapacity+"%  "+getResources().getString(R.string.Solar_led_status)+getResources().getString(R.string.Solar_led_status0);
							}else if (solar_led_status==1) {
	    						showTv=batcapacity+"%  "+getResources().getString(R.string.Solar_led_status)+getResources().getString(R.string.Solar_led_status1);
							}else if (solar_led_status==2) {
	    						showTv=batcapacity+"%  "+getResources().getString(R.string.Solar_led_status)+getResources().getString(R.string.Solar_led_status2);
							}else{
	    						showTv=batcapacity+"%";
							}
                            tv_Electricity.setText(showTv);
						}else{
							showTv=batcapacity+"%";
	                        tv_Electricity.setText(showTv);
						}
	                    ivBattery.setImageResource(getBatteryRes(batcapacity));
						if (batstatus==1) {
		                    ivBatterying.setVisibility(View.VISIBLE);
						}else{
		                    ivBatterying.setVisibility(View.INVISIBLE);
						}
					}else{
						ll_batstatus.setVisibility(View.GONE);
					}
				}else if (batcapacity!=0) {
					ll_batstatus.setVisibility(View.VISIBLE);
					String showTv;

                    if (ContentCommon.isSupporTYNLap(product_model)) {
                    	if (solar_led_status==0) {
    						showTv=batcapacity+"%  "+getResources().getString(R.string.Solar_led_status)+getResources().getString(R.string.Solar_led_status0);
						}else if (solar_led_status==1) {
    						showTv=batcapacity+"%  "+getResources().getString(R.string.Solar_led_status)+getResources().getString(R.string.Solar_led_status1);
						}else if (solar_led_status==2) {
    						showTv=batcapacity+"%  "+getResources().getString(R.string.Solar_led_status)+getResources().getString(R.string.Solar_led_status2);
						}else{
    						showTv=batcapacity+"%";
						}
                        tv_Electricity.setText(showTv);
					}else{
						showTv=batcapacity+"%";
                        tv_Electricity.setText(showTv);
					}
                    ivBattery.setImageResource(getBatteryRes(batcapacity));
					if (batstatus==1) {
	                    ivBatterying.setVisibility(View.VISIBLE);
					}else{
	                    ivBatterying.setVisibility(View.INVISIBLE);
					}
				}else{
					ll_batstatus.setVisibility(View.GONE);
				}
				
				// The signal icon appears only for product_type 10 with device types 4, 8 or 9 and
				// a non-negative signal. Levels map as 0 to 2 gives one step, 3 two, 4 three, and
				// 5 or more four.
				if (signal_4g>=0) {
                    if (product_type==10 && (
                    		ContentCommon.getDevType(product_model)==4 ||
                    				ContentCommon.getDevType(product_model)==8 ||
                    				ContentCommon.getDevType(product_model)==9 
                    		)) {
						ivWifiSigne.setVisibility(View.VISIBLE);
						if (signal_4g<=2) {
		                    ivWifiSigne.setImageResource(R.drawable.n_wifis_1);
						}else if (signal_4g<=3) {
		                    ivWifiSigne.setImageResource(R.drawable.n_wifis_2);
						}else if (signal_4g<=4) {
		                    ivWifiSigne.setImageResource(R.drawable.n_wifis_3);
						}else {
		                    ivWifiSigne.setImageResource(R.drawable.n_wifis_4);
						}

	                  }else{
	  					ivWifiSigne.setVisibility(View.GONE);
	  				}
				}else{
					ivWifiSigne.setVisibility(View.GONE);
				}
				if (led_mode>=0) {
	              if (led_mode==0) {
	            	  btn_led_mode.setText(R.string.Array_light_mode_1);
				  }else if (led_mode==1) {
					  btn_led_mode.setText(R.string.Array_light_mode_2);
				  }else if (led_mode==3) {
					  btn_led_mode.setText(R.string.Array_light_mode_3);
				  }
					if (ContentCommon.isSupporLED(product_model)) {
		        		llSee_videomode.setVisibility(View.VISIBLE);
				        viewSee_videomode.setVisibility(View.VISIBLE);
					}else{
		        		llSee_videomode.setVisibility(View.GONE);
				        viewSee_videomode.setVisibility(View.GONE);
					}
				}else{
            		llSee_videomode.setVisibility(View.GONE);
			        viewSee_videomode.setVisibility(View.GONE);
				}
				// A negative value hides the row; nothing in this method sets it visible again, so
				// it stays hidden until the popup is rebuilt.
				if (indicatorligh>=0) {
	            	if (indicatorligh==0) {
	            		sv_indicatorlight.setOpened(false);
					}else {
						sv_indicatorlight.setOpened(true);
					}
				}else{
					viewSee7.setVisibility(View.GONE);
		            ll_indicatorlight.setVisibility(View.GONE);
				}
				if (indicatorIr>=0) {
	            	if (indicatorIr==0) {
	            		sv_infraredlamp.setOpened(false);
					}else {
						sv_infraredlamp.setOpened(true);
					}
				}else{
					viewSee8.setVisibility(View.GONE);
		            ll_infraredlamp.setVisibility(View.GONE);
				}
				if (solar_led_mod>=0) {
					if (solar_led_mod==0) {
						btn_solarlamp.setText(R.string.Solar_mode1);
					}else if (solar_led_mod==1) {
						btn_solarlamp.setText(R.string.Solar_mode2);
					}else if (solar_led_mod==2) {
						btn_solarlamp.setText(R.string.Solar_mode3);
					}
				}else{
		            viewSee_solarlamp.setVisibility(View.GONE);
		            llSee_solarlamp.setVisibility(View.GONE);
				}
				if (bat_mode>=0) {
					if (bat_mode==0) {
						btn_work.setText(R.string.Operating_mode_1);
					}else if (bat_mode==1) {
						btn_work.setText(R.string.Operating_mode_2);
					}
					if (ContentCommon.isSupporWorkMode(product_model)) {

	            		llSee_batmode.setVisibility(View.VISIBLE);
				        viewSee_batmode.setVisibility(View.VISIBLE);
					}else{
	            		llSee_batmode.setVisibility(View.GONE);
				        viewSee_batmode.setVisibility(View.GONE);
					}
				}else{
            		llSee_batmode.setVisibility(View.GONE);
			        viewSee_batmode.setVisibility(View.GONE);
				}
				// Volume rows need both MIC and SPK present. The seek bars have a maximum of 31,
				// set in initExitPopupWindow_more_funtion.
				if (MIC>=0 && SPK>=0) {
		            viewSee1.setVisibility(View.VISIBLE);
		            viewSee2.setVisibility(View.VISIBLE);
		            viewSee3.setVisibility(View.VISIBLE);
	 	    		llSee1.setVisibility(View.VISIBLE);
	 	    		llSee2.setVisibility(View.VISIBLE);
	 	    		seekBar1.setProgress(MIC);
	 	    		seekBar2.setProgress(SPK);
	                tvSee1.setText(String.valueOf(MIC));
	                tvSee2.setText(String.valueOf(SPK));
				}else{
					viewSee1.setVisibility(View.GONE);
					viewSee2.setVisibility(View.GONE);
					viewSee3.setVisibility(View.GONE);
					llSee1.setVisibility(View.GONE);
					llSee2.setVisibility(View.GONE);
				}

				// Device type 4 shows the LCD backlight switch and brightness bar and hides
				// mirror/flip, LED and work-mode rows. Other types show mirror/flip switches set
				// from the unpacked videomode.
				if (product_type>=10 && ContentCommon.getDevType(product_model)==4) {
					ll_mirror.setVisibility(View.GONE);
					ll_flipping.setVisibility(View.GONE);
					viewSee5.setVisibility(View.GONE);
					llSee3.setVisibility(View.VISIBLE);
					viewSee4.setVisibility(View.VISIBLE);
					ll_light.setVisibility(View.VISIBLE);
                    if (bglight==1) {
                    	sv_light.setOpened(true);
					}else{
                    	sv_light.setOpened(false);
					}
	 	    		seekBar3.setProgress(lcdpwm);
	                tvSee3.setText(String.valueOf(lcdpwm));
		    		llSee_videomode.setVisibility(View.GONE);
			        viewSee_videomode.setVisibility(View.GONE);
		    		llSee_batmode.setVisibility(View.GONE);
			        viewSee_batmode.setVisibility(View.GONE);
				}else {
					viewSee5.setVisibility(View.VISIBLE);
					ll_mirror.setVisibility(View.VISIBLE);
					ll_flipping.setVisibility(View.VISIBLE);
					llSee3.setVisibility(View.GONE);
					viewSee4.setVisibility(View.GONE);
					ll_light.setVisibility(View.GONE);
		            if (mirror==0) {
	                    sv_mirror.setOpened(false);
					} else {
	                    sv_mirror.setOpened(true);
					}
		            if (flipping==0) {
	                    sv_flipping.setOpened(false);
					}else {
	                    sv_flipping.setOpened(true);
					}
				}
				if (videomode<0) {
					ll_mirror.setVisibility(View.GONE);
					ll_flipping.setVisibility(View.GONE);
				}
	            // In AP mode product_type 2 hides the config button. Any other type offers the
	            // restart dialog, and the isShowing check keeps repeated replies from stacking it.
	            if (isApPlay) {
					if (product_type==2) {
	                    btn_config.setVisibility(View.INVISIBLE);
					}else{
		            	if (restartDialog!=null && !restartDialog.isShowing()) {
		                    restartDialog.show();
		            	}
					}
				}
			}
		});
    }
    
    @Override
    public void onSetParamsResult(long iUserId, long iType, int iResult) {
    }
    
	/**
	 * 设备状态改变回调
	 */
    @Override
    public void onDeviceStatusChanged(long userId,final int deviceStatus) {
    }

    /**
	 * P2P模式改变回调
	 */
    @Override
    public void onDeviceP2PModeChanged(long userId,final int iP2PMode) {
    }
    
    


	/**
	 * 录像文件搜索回调
	 */
    @Override
    public void onSearchRecordFileResult(long userId, List<RecordFile> results) {
    }
    
    
	/**
	 * 播放状态改变回调
	 */
    @Override
    public void onPlayStatusChanged(long userId,long status, String msg) {
    }
    
    /**
	 * 播放时间同步回调
	 */
    @Override
    public void onPlayTimeChanged(long userId,long time, String timeDesc) {
    }

    /**
	 * 开始播放录像回调
	 */
	@Override
	public void onStartPlay() {
	}

	/**
	 * 录像位置同步回调
	 * @param pos
	 */
	@Override
	public void onPlayRecordPosChanged(int pos) {
	}
    


    /**
     * Grows by one line per audio, talk or video state change and is shown whole in
     * textViewStatus; it is never cleared here.
     */
    private StringBuffer bufferStatus = new StringBuffer("");
    private String newline = "\n";

    @Override
    public void showAudioState(MediaState state) {
        super.showAudioState(state);
        bufferStatus.append("Audio :" + state + newline);
        textViewStatus.setText(bufferStatus);
    }

	@Override
	public void showTalkState(MediaState state) {
        super.showTalkState(state);
        bufferStatus.append("Talk :" + state + newline);
        switch (state) {
	        case START_FAIL:
	            if (isTalk && videoPresenter != null) {
	                videoPresenter.startTalk();
	            }
	            break;
	        default:
	            break;
        }
        textViewStatus.setText(bufferStatus);
	}
	
    @Override
    public void showVideoState(String deviceID, MediaState state) {
        super.showVideoState(deviceID,state);
        bufferStatus.append("Video :" + state + newline);
        switch (state) {
            case RUNNING:
    			isPlaying=true;
                if (videoPresenter != null) {
                    videoPresenter.snapHead();//获取头像
                }
                SystemValue.mDNDeviceList.get(SystemValue.shix_position).setSendPush(false);
                SystemValue.mDNDeviceList.get(SystemValue.shix_position).setSendPush1(true);
                //获取电量
                getParms();
                break;
            case STARTED:
    			isPlaying=false;
                break;
            case STOPPED:
    			isPlaying=false;
                break;
            case START_FAIL:
    			isPlaying=false;
                break;
            case TIME_OUT:
    			isPlaying=false;
                break;
        }
        textViewStatus.setText(bufferStatus);
    }

    /**
     * Keyed by device id. Unregistering needs the same instance, which is why callback is a final
     * field.
     */
    private void registerCallback(String deviceId, OnExtendDataCallback callback) {
		Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().register(deviceId, callback);
	}

	private void unregisterCallback(String deviceId, OnExtendDataCallback callback) {
		Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher().unregister(deviceId, callback);
	}


	/**
	 * Parses JSON replies for this device. Only replies with result 0 and at least 40 characters
	 * are processed, so a short 30-character reply is dropped even when it succeeded. The bytes
	 * are decoded with the platform default charset.
	 */
	final OnExtendDataCallback callback = new OnExtendDataCallback() {

		@Override
		public void onRecieve(String devId, MsgType type, byte[] data) {
			if (isExitActivity) {
				return;
			}
            CommonUtil.Log4(1,"SHIXNDEV recive id:"+devId+"\n type:"+type+"\nLen:"+data.length+"\n"+new String(data));

			String da = new String(data);
			JSONObject dataJson;
			try {
				dataJson = new JSONObject(da);
				int result = dataJson.getInt("result");
				if (result == 0 && da.length() >= 40) {
					int cmd = dataJson.getInt("cmd");
	    			// 0x6050 carries only battery fields, and the UI is refreshed just when both
	    			// parse.
	    			if (cmd==0x6050) {
	    				if (isExitActivity) {
							return;
						}
                		try {
        					batstatus=dataJson.getInt("batstatus");
        					batcapacity=dataJson.getInt("batcapacity");
                            CommonUtil.Log(1, "batstatus:" + batstatus +"  batcapacity:" + batcapacity);
                            if (!isExitActivity) {
                            	rehreshMoreUi();

							}
                        } catch (Exception e) {
                        }
					}else if(cmd ==0x6001)
	    			{
	    				if (isExitActivity) {
							return;
						}
                		try {
        					batstatus=dataJson.getInt("batstatus");
        					batcapacity=dataJson.getInt("batcapacity");
                            CommonUtil.Log(1, "batstatus:" + batstatus +"  batcapacity:" + batcapacity);
                        } catch (Exception e) {
                        }
						SharedPreferences.Editor editor=preRet.edit();
                        editor.putInt("status"+dnSHIXDevice.getDeviceId(), batstatus);
                        editor.putInt("capacity"+dnSHIXDevice.getDeviceId(), batcapacity);
                        editor.commit();
                        
                		try {
                			product_type=dataJson.getInt("product_type");
                			product_model=dataJson.getInt("product_model");
                            CommonUtil.SaveProductModeAndType(NDNCameraLiveActivity.this, dnSHIXDevice.getDeviceId(), product_type, product_model);
        				} catch (Exception e) {
        					e.printStackTrace();
        				}
                		try {
        					light=dataJson.getInt("light");
        				} catch (Exception e) {
        					e.printStackTrace();
        					light=-1;
        				}
                		try {
        					signal_4g=dataJson.getInt("signal_4g");
        				} catch (Exception e) {
        					e.printStackTrace();
        					signal_4g=-1;
        				}
                		try {
        					solar_led_status =dataJson.getInt("solar_led_status");
        				} catch (Exception e) {
        					e.printStackTrace();
        					solar_led_status =-1;
        				}
                		try {
        					indicatorligh=dataJson.getInt("led_enable");
        				} catch (Exception e) {
        					e.printStackTrace();
        					indicatorligh=-1;
        				}
                		try {
        					indicatorIr=dataJson.getInt("irled_mode");
        				} catch (Exception e) {
        					e.printStackTrace();
        					indicatorIr=-1;
        				}
                		try {
        					solar_led_mod=dataJson.getInt("solar_led_mode");
        				} catch (Exception e) {
        					e.printStackTrace();
        					solar_led_mod=-1;
        				}
                		try {
        					light=dataJson.getInt("light");
        				} catch (Exception e) {
        					e.printStackTrace();
        					light=-1;
        				}
                		try {
        					bat_mode=dataJson.getInt("bat_mode");
        				} catch (Exception e) {
        					e.printStackTrace();
        					bat_mode=-1;
        				}
                		try {
        					led_mode=dataJson.getInt("arry_led");
        				} catch (Exception e) {
        					e.printStackTrace();
        					led_mode=-1;
        				}
                		try {
                			MIC=dataJson.getInt("involume");
                			SPK=dataJson.getInt("outvolume");
        				} catch (Exception e) {
        					MIC=-1;
        					SPK=-1;
        				}
                		try {
                			videomode=dataJson.getInt("videomode");
        				} catch (Exception e) {
        					videomode=-1;
        				}
                		try {
                			bglight=dataJson.getInt("doorlcd");
        				} catch (Exception e) {
        					bglight=-1;
        				}
                		try {
                			lcdpwm=dataJson.getInt("lcdpwm");
        				} catch (Exception e) {
        					lcdpwm=-1;
        				}
                		try {
        					ccid=dataJson.getString("ccid");
        				} catch (Exception e) {
        					ccid="";
        				}
        				try {
        					sys_ver=dataJson.getString("sys_ver");
        				} catch (Exception e) {
        					sys_ver="";
        				}
        				try {
							shixUtcOffset = dataJson.getInt("tz");
							CommonUtil.SaveCommonShare(NDNCameraLiveActivity.this,"common.tz"+dnSHIXDevice.getDeviceId(), null, shixUtcOffset);
						} catch (Exception e) {

						}
                    	// Same unpacking as in onGetParamsResult: videomode 2, for example, gives
                    	// mirror 0 and flipping 1.
                    	if (videomode==0) {
            				mirror=0;flipping=0;
        				}else if (videomode==1){
            				mirror=1;flipping=0;
        				}else if (videomode==2){
            				mirror=0;flipping=1;
        				}else if (videomode==3){
            				mirror=1;flipping=1;
        				}
	    				// Checked again because the parsing above can overlap with onDestroy; the
	    				// refresh and the saves below are skipped after teardown.
	    				if (isExitActivity) {
							return;
						}
                        rehreshMoreUi();
         				CommonUtil.Log2(1, "SHIXNDEV product_type:"+CommonUtil.GetProductType(NDNCameraLiveActivity.this, dnSHIXDevice.getDeviceId()));
                        if (ccid!=null && ccid.length()>3) {
                            CommonUtil.SaveCommonShare(NDNCameraLiveActivity.this,"commonICCI"+dnSHIXDevice.getDeviceId(), ccid, -1);
						}
                        if (sys_ver!=null && sys_ver.length()>3) {
                            CommonUtil.SaveCommonShare(NDNCameraLiveActivity.this,"commonSYSVER"+dnSHIXDevice.getDeviceId(), sys_ver, -1);
						}
	                }
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Requests parameter set 9985, whose reply arrives in onGetParamsResult, and then sends the
	 * phone clock as type 8213. "now" is epoch seconds cast to int and "timezone" is the raw
	 * offset in seconds, without daylight saving; for example a +8 h zone gives 28800000 ms / 1000
	 * = 28800. NTP is turned off with an empty server.
	 */
	private void getParmsAp(){
        DeviceSDK.getInstance().getDeviceParam(apDevice.getUserId(), 9985);
        TimeZone tzd = TimeZone.getDefault();
        int timezone = tzd.getRawOffset() / 1000;
        Calendar calendar = Calendar.getInstance();
        int timestamp = (int) (calendar.getTimeInMillis() / 1000);
    	try {
			JSONObject obj=new JSONObject();
			obj.put("now", timestamp);
			obj.put("timezone", timezone);
			obj.put("ntp_enable", 0);
			obj.put("ntp_svr", "");
            DeviceSDK.getInstance().setDeviceParam(apDevice.getUserId(), 8213, obj.toString());
    		CommonUtil.Log3(1, "SHIX APTIME:"+obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the status request in cloud mode; unlike the other senders it sets no channel. onNext
	 * only logs the code, and the status JSON is parsed in callback.
	 */
	private void getParms(){
		SendExtendDataRequest request = new SendExtendDataRequest();
		request.setData(("get_status.cgi?user=admin&pwd=a123").getBytes());
		Velravik.get().getDeviceSdk().command()
				.sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request)
				.subscribe(new Subscriber<BaseCmdResponse>() {

					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						Log.i("SHIX sendExtendData", "SHIX " + e);
					}

					@Override
					public void onNext(BaseCmdResponse response) {
						CommonUtil.Log3(1, "SHIXGET1 send " + response.getCode()+" Len:" + ("get_status.cgi?user=admin&pwd=a123").length()+"  Send:get_status.cgi?user=admin&pwd=a123");
					}
		});
	}

	/**
	 * Maps a percentage to one of five icons using the thresholds 90, 60, 40 and 20. For example
	 * 75 gives the 60 icon, and 15 or any negative value gives the 10 icon.
	 */
	public int getBatteryRes(int battery) {
		return battery >= 90 ? R.drawable.n_powr_100
				: battery >= 60 ? R.drawable.n_powr_60
				: battery >= 40 ? R.drawable.n_powr_40
				: battery >= 20 ? R.drawable.n_powr_20 : R.drawable.n_powr_10;
	}
	
	/**
	 * AP-mode watchdog that wakes once a second and does nothing while paused. Every fifth tick it
	 * checks deviceHelper.isHaveVideoDate, then clears the flag, so each 5-second window needs its
	 * own proof of data. For example, data by tick 5 passes, but no data by tick 10 leads to
	 * finish.
	 */
	class CheckThread extends Thread{
    	@Override
		public void run() {
			super.run();
			while (isCheckVideo) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if (!isCheckVideo) break;
				// Resetting the count while paused makes a full 5-second window start again after
				// resume.
				if (isOnpause) {
					checkCount=0;
					continue;
				}
				checkCount++;
				if (checkCount%5==0) {
					if (deviceHelper!=null && deviceHelper.isHaveVideoDate) {
						// The head picture is taken once, on the first window that has data.
						if (!isTakeHead) {
							isTakeHead=true;
							deviceHelper.takePictureHead();
						}
						if (!isCheckVideo) break;
						
					}else if (deviceHelper!=null && !deviceHelper.isHaveVideoDate) {
						if (!isCheckVideo) break;
						String nowssid=getWifiSSID();
						// With no data and the phone still on a "BCM_" network, the shared
						// finishCount rises. Only its first two rises close the screen with
						// isGoToAPView set; after that the loop keeps checking. On any other
						// network the screen closes straight away.
						if ( nowssid!=null && nowssid.length()>0 && 
								nowssid.startsWith("BCM_")) {
							SystemValue.finishCount++;
							if (SystemValue.finishCount<3) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										isCheckVideo=false;
										SystemValue.isGoToAPView=true;
										finish();
									}
								});
							}
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									isCheckVideo=false;
									finish();
								}
							});
						}
						
					}
                    deviceHelper.isHaveVideoDate=false;
				}
			}
		}
    }
    
    /**
     * Created during construction on the main thread, so messages run on the UI looper. All
     * messages are dropped once isExitActivity is set.
     */
    private Handler refreshUIHandler = new Handler(){
		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	    @Override
	    public void handleMessage(Message msg) {
			if (isExitActivity) {
 				return;
 			}
            switch (msg.what) {
	            case REFRESH_RECORD_TIME: {
	                recordTime ++;
	                tvRecordTime.setText(TimeUtil.getTimeDesc(recordTime));
	                refreshUIHandler.sendEmptyMessageDelayed(REFRESH_RECORD_TIME, 1000);
	                break;
	            }
                // Reveals the back bar that onResume hid, 2000 ms after resume.
                case 123:
                    findViewById(R.id.lyBack).setVisibility(View.VISIBLE);
                    break;
	        }
	    }
	};

    /**
     * savedAudioMode and savedSpeakerphoneOn are filled when cloud listening starts and read back
     * by restoreAudioRouting.
     */
    private AudioManager audioManager;
    private int savedAudioMode = AudioManager.MODE_NORMAL;
    private boolean savedSpeakerphoneOn = false;

    private void restoreAudioRouting() {
        audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
        audioManager.setMode(savedAudioMode);
    }
    
    /**
     * The four small popups are built the same way: focusable, touchable outside, with a
     * transparent background drawable so outside taps reach the popup. Each closes on the MENU key
     * or on ACTION_OUTSIDE. The buttons are routed to onClick, which sends the mode and dismisses.
     */
    public void initExitPopupWindow_mode_funtion() {
        popv_mode_funtion = LayoutInflater.from(this).inflate(
                R.layout.popup_mode_select1, null);
        btn_modework1= (Button) popv_mode_funtion.findViewById(R.id.btn_modework1);
        btn_modework2= (Button) popv_mode_funtion.findViewById(R.id.btn_modework2);
        btn_modework1.setOnClickListener(this);
        btn_modework2.setOnClickListener(this);
        popupWindow_mode_funtion = new PopupWindow(popv_mode_funtion,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow_mode_funtion.setAnimationStyle(R.style.MainAnimationPreview);
        popupWindow_mode_funtion.setFocusable(true);
        popupWindow_mode_funtion
                .setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow_mode_funtion.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow_mode_funtion.setOutsideTouchable(true);
        popupWindow_mode_funtion.setBackgroundDrawable(new ColorDrawable(0));
        popv_mode_funtion.setFocusableInTouchMode(true);
        
        popv_mode_funtion.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                        popupWindow_mode_funtion.dismiss();
                }
                return false;
            }
        });
        popupWindow_mode_funtion.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow_mode_funtion.dismiss();
            }
        });
        popupWindow_mode_funtion.setTouchInterceptor(new OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow_mode_funtion.dismiss();
                }
                return false;
            }
        });
    }
    
    public void initExitPopupWindow_solar_funtion() {
        popv_solar_funtion = LayoutInflater.from(this).inflate(
                R.layout.popup_solar_select, null);
        btn_solarwork1= (Button) popv_solar_funtion.findViewById(R.id.btn_modesl1);
        btn_solarwork1.setOnClickListener(this);
        btn_solarwork2= (Button) popv_solar_funtion.findViewById(R.id.btn_modesl2);
        btn_solarwork2.setOnClickListener(this);
        btn_solarwork3= (Button) popv_solar_funtion.findViewById(R.id.btn_modesl3);
        btn_solarwork3.setOnClickListener(this);
        popupWindow_solar_funtion = new PopupWindow(popv_solar_funtion,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow_solar_funtion.setAnimationStyle(R.style.MainAnimationPreview);
        popupWindow_solar_funtion.setFocusable(true);
        popupWindow_solar_funtion
                .setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow_solar_funtion.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow_solar_funtion.setOutsideTouchable(true);
        popupWindow_solar_funtion.setBackgroundDrawable(new ColorDrawable(0));
        popv_solar_funtion.setFocusableInTouchMode(true);
        
        popv_solar_funtion.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                        popupWindow_solar_funtion.dismiss();
                }
                return false;
            }
        });
        popupWindow_solar_funtion.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow_solar_funtion.dismiss();
            }
        });
        popupWindow_solar_funtion.setTouchInterceptor(new OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow_solar_funtion.dismiss();
                }
                return false;
            }
        });
    }
    
    public void initExitPopupWindow_work_funtion() {
        popv_work_funtion = LayoutInflater.from(this).inflate(
                R.layout.popup_play_select1, null);
        btn_work1= (Button) popv_work_funtion.findViewById(R.id.btn_work1);
        btn_work2= (Button) popv_work_funtion.findViewById(R.id.btn_work2);
        btn_work3= (Button) popv_work_funtion.findViewById(R.id.btn_work3);
        btn_work1.setOnClickListener(this);
        btn_work2.setOnClickListener(this);
        btn_work3.setOnClickListener(this);
        popupWindow_work_funtion = new PopupWindow(popv_work_funtion,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow_work_funtion.setAnimationStyle(R.style.MainAnimationPreview);
        popupWindow_work_funtion.setFocusable(true);
        popupWindow_work_funtion
                .setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow_work_funtion.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow_work_funtion.setOutsideTouchable(true);
        popupWindow_work_funtion.setBackgroundDrawable(new ColorDrawable(0));
        popv_work_funtion.setFocusableInTouchMode(true);
        
        popv_work_funtion.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                        popupWindow_work_funtion.dismiss();
                }
                return false;
            }
        });
        popupWindow_work_funtion.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow_work_funtion.dismiss();
            }
        });
        popupWindow_work_funtion.setTouchInterceptor(new OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow_work_funtion.dismiss();
                }
                return false;
            }
        });
    }
    
	/**
	 * The PTZ panel is full width and sends every button to onClick, where the direction, centre
	 * and zoom cases call contrDevDee and buttonClose dismisses.
	 */
	public void initExitPopupWindow_Cloud() {
		popv_view_cloud = LayoutInflater.from(this).inflate(
				R.layout.popup_cloud, null);
        btnPtz_up= (ImageButton) popv_view_cloud.findViewById(R.id.btnPtz_up);
        btnPtz_down= (ImageButton) popv_view_cloud.findViewById(R.id.btnPtz_down);
        btnPtz_left= (ImageButton) popv_view_cloud.findViewById(R.id.btnPtz_left);
        btnPtz_right= (ImageButton) popv_view_cloud.findViewById(R.id.btnPtz_right);
        buttonClose= (ImageButton) popv_view_cloud.findViewById(R.id.buttonClose);
        btnPtz_small= (ImageButton) popv_view_cloud.findViewById(R.id.btnPtz_small);
        btnPtz_large= (ImageButton) popv_view_cloud.findViewById(R.id.btnPtz_large);
        btnPtz_cer= (Button) popv_view_cloud.findViewById(R.id.btnPtz_cer);
		btnPtz_up.setOnClickListener(this);
		btnPtz_down.setOnClickListener(this);
		btnPtz_left.setOnClickListener(this);
		btnPtz_right.setOnClickListener(this);
		buttonClose.setOnClickListener(this);
		btnPtz_small.setOnClickListener(this);
		btnPtz_large.setOnClickListener(this);
		btnPtz_cer.setOnClickListener(this);
		popupWindow_cloud = new PopupWindow(popv_view_cloud,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow_cloud.setAnimationStyle(R.style.MainAnimationPreview);
		popupWindow_cloud.setFocusable(true);
		popupWindow_cloud
				.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_cloud.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow_cloud.setOutsideTouchable(true);
		popupWindow_cloud.setBackgroundDrawable(new ColorDrawable(0));
		popv_view_cloud.setFocusableInTouchMode(true);
		popv_view_cloud.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					popupWindow_cloud.dismiss();
				}
				return false;
			}
		});
		popupWindow_cloud.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				popupWindow_cloud.dismiss();
			}
		});
		popupWindow_cloud.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {

				if (arg1.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_cloud.dismiss();
				}
				return false;
			}
		});
	}
	
	/**
	 * Builds the settings panel whose views rehreshMoreUi updates, so it must exist before any
	 * device reply. Switches and radio groups store the new value in their field and send it
	 * through contrDev. The seek bars update their labels while moving and send only on release,
	 * with maxima of 31, 31 and 255.
	 */
	public void initExitPopupWindow_more_funtion() {
        popv_more_funtion = LayoutInflater.from(this).inflate(
                R.layout.popup_more_funtion, null);
        
        viewSee1=popv_more_funtion.findViewById(R.id.viewSee1);
        viewSee2=popv_more_funtion.findViewById(R.id.viewSee2);
        viewSee3=popv_more_funtion.findViewById(R.id.viewSee3);
		viewSee4 = popv_more_funtion.findViewById(R.id.viewSee4);
		viewSee7=popv_more_funtion.findViewById(R.id.viewSee7);
		viewSee8=popv_more_funtion.findViewById(R.id.viewSee8);

        ll_indicatorlight=(LinearLayout)popv_more_funtion.findViewById(R.id.ll_indicatorlight);
        ll_infraredlamp=(LinearLayout)popv_more_funtion.findViewById(R.id.ll_infraredlamp);

        sv_indicatorlight= (SwitchView) popv_more_funtion.findViewById(R.id.sv_indicatorlight);
        sv_infraredlamp = (SwitchView) popv_more_funtion.findViewById(R.id.sv_infraredlamp);
        
        llSee_solarlamp = (LinearLayout) popv_more_funtion.findViewById(R.id.llSee_solarlamp);
        viewSee_solarlamp = popv_more_funtion.findViewById(R.id.viewSee_solarlamp);
        btn_solarlamp= (Button) popv_more_funtion.findViewById(R.id.btn_solarlamp);
        btn_solarlamp.setOnClickListener(this);
        
        llSee1 = (LinearLayout) popv_more_funtion.findViewById(R.id.llSee1);
        llSee2 = (LinearLayout) popv_more_funtion.findViewById(R.id.llSee2);
        llSee3 = (LinearLayout) popv_more_funtion.findViewById(R.id.llSee3);

 		seekBar1 = (SeekBar) popv_more_funtion.findViewById(R.id.seekBar1);
        seekBar2 = (SeekBar) popv_more_funtion.findViewById(R.id.seekBar2);
        seekBar3 = (SeekBar) popv_more_funtion.findViewById(R.id.seekBar3);

        tvSee1 = (TextView) popv_more_funtion.findViewById(R.id.tvSee1);
        tvSee2 = (TextView) popv_more_funtion.findViewById(R.id.tvSee2);
        tvSee3 = (TextView) popv_more_funtion.findViewById(R.id.tvSee3);

 		seekBar1.setMax(31);
        seekBar2.setMax(31);
        seekBar3.setMax(255);
        
        btn_led_mode= (Button) popv_more_funtion.findViewById(R.id.btn_led_mode);
        btn_work= (Button) popv_more_funtion.findViewById(R.id.btn_work);
        btn_led_mode.setOnClickListener(this);
        btn_work.setOnClickListener(this);
        
        ll_light=(View)popv_more_funtion.findViewById(R.id.ll_light);
        sv_light = (SwitchView) popv_more_funtion.findViewById(R.id.sv_light);
        
        ll_mirror= (LinearLayout) popv_more_funtion.findViewById(R.id.ll_mirror);
        ll_flipping= (LinearLayout) popv_more_funtion.findViewById(R.id.ll_flipping);
		viewSee5 = popv_more_funtion.findViewById(R.id.viewSee5);
		viewSee6 = popv_more_funtion.findViewById(R.id.viewSee6);

        sv_flipping = (SwitchView) popv_more_funtion.findViewById(R.id.sv_flipping);
        sv_mirror = (SwitchView) popv_more_funtion.findViewById(R.id.sv_mirror);
        
        group_videomode=(RadioGroup) popv_more_funtion.findViewById(R.id.group_videmode);
        rb1_videomode=(RadioButton) popv_more_funtion.findViewById(R.id.rb1_videomode);
        rb2_videomode=(RadioButton) popv_more_funtion.findViewById(R.id.rb2_videomode);
        rb3_videomode=(RadioButton) popv_more_funtion.findViewById(R.id.rb3_videomode);
        rb4_videomode=(RadioButton) popv_more_funtion.findViewById(R.id.rb4_videomode);

        llSee_batmode=(LinearLayout) popv_more_funtion.findViewById(R.id.llSee_batmode);
        llSee_videomode=(LinearLayout) popv_more_funtion.findViewById(R.id.llSee_videomode);
        viewSee_batmode=(View) popv_more_funtion.findViewById(R.id.viewSee_batmode);
        viewSee_videomode=(View) popv_more_funtion.findViewById(R.id.viewSee_videomode);

        // These four buttons send the same PTZ values as the up, down, left and right arrows: 0,
        // 2, 4 and 6.
        popv_more_funtion.findViewById(R.id.btn1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				contrDevDee(0, 0);
			}
		});
        popv_more_funtion.findViewById(R.id.btn2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				contrDevDee(0, 2);
			}
		});
        popv_more_funtion.findViewById(R.id.btn3).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				contrDevDee(0, 4);
			}
		});
        popv_more_funtion.findViewById(R.id.btn4).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				contrDevDee(0, 6);
			}
		});
        group_videomode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The LED radio buttons send 0 to 3 under code 44; rb3 sends 2.
                if (checkedId == rb1_videomode.getId()) {
                	led_mode=0;
                	contrDev(44, led_mode);
                } else if (checkedId == rb2_videomode.getId()) {
                	led_mode=1;
                	contrDev(44, led_mode);
				} else if (checkedId == rb3_videomode.getId()) {
					led_mode=2;
                	contrDev(44, led_mode);
				} else if (checkedId == rb4_videomode.getId()) {
					led_mode=3;
                	contrDev(44, led_mode);
				}
            }

        });

        group_batmode=(RadioGroup) popv_more_funtion.findViewById(R.id.group_batmode);
        rb1_batmode=(RadioButton) popv_more_funtion.findViewById(R.id.rb1_batmode);
        rb2_batmode=(RadioButton) popv_more_funtion.findViewById(R.id.rb2_batmode);
        group_batmode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == rb1_batmode.getId()) {
                	bat_mode=0;
                	contrDev(45, bat_mode);
                } else if (checkedId == rb2_batmode.getId()) {
                	bat_mode=1;
                	contrDev(45, bat_mode);
				} 
            	
            }

        });

        // Indicator light uses code 47, infrared lamp code 48 and LCD backlight code 41, each with
        // 1 for on and 0 for off.
        sv_indicatorlight.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			@Override
			public void toggleToOn(SwitchView view) {
                sv_indicatorlight.setOpened(true);
                indicatorligh=1;
            	contrDev(47, indicatorligh);
			}

			@Override
			public void toggleToOff(SwitchView view) {
                sv_indicatorlight.setOpened(false);
                indicatorligh=0;
            	contrDev(47, indicatorligh);
			}
        });
        sv_infraredlamp.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                sv_infraredlamp.setOpened(true);
                indicatorIr=1;
            	contrDev(48, indicatorIr);
            }
            @Override
			public void toggleToOff(SwitchView view) {
                sv_infraredlamp.setOpened(false);
                indicatorIr=0;
            	contrDev(48, indicatorIr);
			}
        });
        
        sv_light.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                sv_light.setOpened(true);
                bglight=1;
            	contrDev(41, bglight);
            }
            @Override
			public void toggleToOff(SwitchView view) {
                sv_light.setOpened(false);
                bglight=0;
            	contrDev(41, bglight);
			}
        });
        
        // Mirror and flip share code 5 with value mirror + 2 * flipping. For example, turning
        // mirror on while flip is on sends 3, and turning flip off while mirror is on sends 1.
        sv_mirror.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                sv_mirror.setOpened(true);
                mirror=1;
                if (mirror==1 && flipping==1) {
                	contrDev(5, 3);
				}else if (mirror==1 && flipping==0) {
                	contrDev(5, 1);
				}
            }
            @Override
			public void toggleToOff(SwitchView view) {
                sv_mirror.setOpened(false);
                mirror=0;
                if (mirror==0 && flipping==1) {
                	contrDev(5, 2);
				}else if (mirror==0 && flipping==0) {
                	contrDev(5, 0);
				}
			}
        });
        sv_flipping.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                sv_flipping.setOpened(true);
                flipping=1;
                if (mirror==1 && flipping==1) {
                	contrDev(5, 3);
				}else if (mirror==0 && flipping==1) {
                	contrDev(5, 2);
				}
            }
            @Override
			public void toggleToOff(SwitchView view) {
                sv_flipping.setOpened(false);
                flipping=0;
                if (mirror==1 && flipping==0) {
                	contrDev(5, 1);
				}else if (mirror==0 && flipping==0) {
                	contrDev(5, 0);
				}
			}
        });
        
        
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  
            @Override  
            public void onStopTrackingTouch(SeekBar seekBar) {
            	// Code 24 carries the first bar, 25 the second and 40 the brightness bar, each
            	// sent only when the finger lifts.
            	contrDev(24, seekBar.getProgress());
            }  
              
            @Override  
            public void onStartTrackingTouch(SeekBar seekBar) { }  
              
            @Override  
            public void onProgressChanged(SeekBar seekBar, int progress,  
                    boolean fromUser) {  
            	tvSee1.setText(String.valueOf(progress));
            }  
        });
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  
            @Override  
            public void onStopTrackingTouch(SeekBar seekBar) {
            	contrDev(25, seekBar.getProgress());
            }  
              
            @Override  
            public void onStartTrackingTouch(SeekBar seekBar) { }  
              
            @Override  
            public void onProgressChanged(SeekBar seekBar, int progress,  
                    boolean fromUser) {  
            	tvSee2.setText(String.valueOf(progress));
            }  
        });
        
        seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  
	        @Override  
	        public void onStopTrackingTouch(SeekBar seekBar) { 
	        	contrDev(40, seekBar.getProgress());
	        }  
	          
	        @Override  
	        public void onStartTrackingTouch(SeekBar seekBar) { }  
	          
	        @Override  
	        public void onProgressChanged(SeekBar seekBar, int progress,  
	                boolean fromUser) {  
	        	tvSee3.setText(String.valueOf(progress));
	        }
        });

        popv_more_funtion.findViewById(R.id.buttonClose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
                popupWindow_more_funtion.dismiss();
			}
		});
        // Closes the panel, then opens playback search with the same extras as the ll_more
        // release, except that the cloud branch here adds no product_type.
        popv_more_funtion.findViewById(R.id.buttonSD).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
                popupWindow_more_funtion.dismiss();
				if (isApPlay) {
					SystemValue.shix_devicetype=10;
					Intent intent = new Intent(NDNCameraLiveActivity.this, RecordFileSearchActivity.class);
					intent.putExtra("userId", apDevice.getUserId());
					
					int product_type=CommonUtil.GetProductType(NDNCameraLiveActivity.this, apDevice.getDeviceAPName());
					intent.putExtra("product_type", product_type);
					CommonUtil.Log3(1, "SHIXPLAYBACK :"+product_type );
					intent.putExtra("deviceUTCOffset",shixUtcOffset);
					CommonUtil.Log5(1, "PLAYBECKTIME:"+shixUtcOffset);
					startActivity(intent);
				}else{
					SystemValue.shix_devicetype=1;
					Intent intent3 = new Intent(NDNCameraLiveActivity.this,RecordFileSearchActivity.class);
					intent3.putExtra("deviceUTCOffset",shixUtcOffset);
					startActivity(intent3);
				}
			}
		});
        popupWindow_more_funtion = new PopupWindow(popv_more_funtion,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow_more_funtion.setAnimationStyle(R.style.MainAnimationPreview);
        popupWindow_more_funtion.setFocusable(true);
        popupWindow_more_funtion
                .setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow_more_funtion.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow_more_funtion.setOutsideTouchable(true);
        popupWindow_more_funtion.setBackgroundDrawable(new ColorDrawable(0));
        popv_more_funtion.setFocusableInTouchMode(true);
        
        popv_more_funtion.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                        popupWindow_more_funtion.dismiss();
                }
                return false;
            }
        });
        popupWindow_more_funtion.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow_more_funtion.dismiss();
            }
        });
        popupWindow_more_funtion.setTouchInterceptor(new OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow_more_funtion.dismiss();
                }
                return false;
            }
        });
     }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (isFullscreen) {
        		toggleFullscreen(false);
        		isFullscreen=false;
			}else{
                dlgExit.show();
			}
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
	}

	/**
	 * Cloud mode only; only value is sent, with onestep 1, after the fixed decoder-control prefix
	 * on channel 1. The reply is only logged.
	 */
	private void contrDevDee(final int parms,final int value) {
		if (!isApPlay ) {
			JSONObject obj=new JSONObject();
			try {
				obj.put("command", value);
				obj.put("onestep", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String batcontrol="decoder_control.cgi?user=admin&pwd=a123&"+obj.toString();
			SendExtendDataRequest request = new SendExtendDataRequest();
			request.setCh_no(1);
			request.setData(batcontrol.getBytes());
			Velravik.get().getDeviceSdk().command()
					.sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request)
					.subscribe(new Subscriber<BaseCmdResponse>() {

						@Override
						public void onCompleted() {
						}
						@Override
						public void onError(Throwable e) {
							CommonUtil.Log(1, "SHIXYT onError e="+e.getMessage());
						}
						@Override
						public void onNext(BaseCmdResponse response) {
							CommonUtil.Log6(1, "SHIXYT 云台控制 send " + response.getCode());
						}
			});
		}
	}
	 
	/**
	 * AP mode sends {"param","value"} through setDeviceParam type 8230. Cloud mode sends the same
	 * JSON after the camera-control prefix on channel 1. In cloud mode the work happens in
	 * onPreExecute, which runs on the calling thread, and doInBackground is empty. For example
	 * contrDev(44, 1) sends a JSON object with param 44 and value 1.
	 */
	private void contrDev(final int parms,final int value) {
		if (isApPlay) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("param", parms);
				jsonObject.put("value", value);
				DeviceSDK.getInstance().setDeviceParam(apDevice.getUserId(), 8230, jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					JSONObject obj=new JSONObject();
					try {
						obj.put("param", parms);
						obj.put("value", value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String batcontrol="camera_control.cgi?user=admin&pwd=a123&"+obj.toString();
					
					SendExtendDataRequest request = new SendExtendDataRequest();
					request.setCh_no(1);
					request.setData(batcontrol.getBytes());
					Velravik.get().getDeviceSdk().command()
							.sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request)
							.subscribe(new Subscriber<BaseCmdResponse>() {

								@Override
								public void onCompleted() {
								}
								@Override
								public void onError(Throwable e) {
									CommonUtil.Log(1, "SHIXINFO onError e="+e.getMessage());
								}
								@Override
								public void onNext(BaseCmdResponse response) {
									CommonUtil.Log(1, "SHIXINFO   send " + response.getCode());
								}
					});

					
				}

				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

				}
			}.execute();
		}
	}
	
}
