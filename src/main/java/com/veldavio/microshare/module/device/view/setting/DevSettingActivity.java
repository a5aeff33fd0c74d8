/*
 * Loads a device's current settings, shows only the rows the reply supports, and sends each change
 * the user makes back to the device. One of two transports is chosen by
 * SystemValue.shix_devicetype. On the extended-data path, onCreate registers callback and sends a
 * get_status.cgi request, and the JSON reply arrives in callback. On the other path,
 * DeviceSDK.getDeviceParam is called and the reply arrives in onGetParamsResult. Both paths parse
 * the reply into shared int fields, where -1 marks a missing key, and then call rehreshMoreUi. UI
 * handlers update the same fields and send through contrDev, while isExitActivity stops late
 * callbacks after onDestroy.
 */
package com.veldavio.microshare.module.device.view.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velravik.sdk.Velravik;
import com.velravik.sdk.device.callback.data.OnExtendDataCallback;
import com.velravik.sdk.device.constant.MsgType;
import com.velravik.sdk.device.service.BaseCmdResponse;
import com.velravik.sdk.device.service.request.SendExtendDataRequest;
import com.velravik.sdk.platform.entity.device.Device;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.ContentCommon;
import com.elneren.tools.SystemValue;
import com.veldavio.common.widget.SwitchView;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.sdk.DeviceSDK;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Implements DeviceSDK.DeviceParamsCallback, so on the non-extended-data path the get and set
 * replies arrive in onGetParamsResult and onSetParamsResult on this activity.
 */
public class DevSettingActivity extends BaseActivity
		implements
			DeviceSDK.DeviceParamsCallback {
	private final static String TAG = DevSettingActivity.class.getSimpleName();

	// -----------------------------------------------------公共变量
	private SeekBar seekBar1, seekBar2, seekBar3;
	private LinearLayout ll_ALL;
	private DeviceSDK deviceSDK;
	private LinearLayout llSee1, llSee2, llSee3;
	private TextView tvSee1, tvSee2, tvSee3;
	private SwitchView sv_indicatorlight, sv_infraredlamp;
	private LinearLayout ll_indicatorlight, ll_infraredlamp;
	private Button btn_irLed, btn_led_mode, btn_work,btn_solarlamp,btn_cut;
	/**
	 * On the extended-data path these start from values CommonUtil saved in an earlier session and
	 * are then overwritten by the reply. rehreshMoreUi passes product_model to the ContentCommon
	 * checks to decide which rows appear.
	 */
	int product_type = 0, product_model = 0;
	/**
	 * A value of -1 means the reply lacked the key, and rehreshMoreUi hides the matching row. For
	 * example, play_volume -1 hides the door sound switch.
	 */
	private int play_volume = -1, indicatorligh = 0, indicatorIr = 0,solar_led_mod=0;
	private PopupWindow popupWindow_infrared_lamp_funtion,popupWindow_cut_funtion,popupWindow_solar_funtion,popupWindow_mode_funtion,popupWindow_work_funtion;
	private View lyHeader, viewSee1, viewSee2,viewSee_batmode, viewSee3,viewSee_solarlamp,viewSee_irLed;
	/**
	 * These start at 0 and are set to -1 by a reply that lacks the key. batstatus and batcapacity
	 * keep their previous values when their keys are missing.
	 */
	private int led_mode,bat_mode,light,batstatus,batcapacity;
	private Button btn_cut1,btn_cut2;
	private Button btn_infrared_lamp0,btn_infrared_lamp1,btn_infrared_lamp2,btn_solarwork1,btn_solarwork2,btn_solarwork3;
	private Button btn_modework1,btn_modework2,btn_work1,btn_work2,btn_work3;
	private LinearLayout ll_irLed,ll_cut,llSee_solarlamp,llSee_batmode;
	private View view_cut,popv_infrared_lamp_funtion,popv_cut_funtion,popv_solar_funtion,popv_mode_funtion,popv_work_funtion;

	/**
	 * Set only on the extended-data path in onCreate. contrDev picks its transport by testing this
	 * for null, and contrDevDee does nothing while it is null.
	 */
	private Device dnSHIXDevice;
	/**
	 * The "shix.bat" preferences, in which the status reply stores battery status and capacity
	 * under keys suffixed with the device id.
	 */
	private SharedPreferences preRet;
	private RadioGroup group_batmode,group_videomode;
	// =========================================电池
	private RadioButton rb1_batmode,rb2_batmode;
	private RadioButton rb1_videomode,rb2_videomode,rb3_videomode,rb4_videomode;

	// ============================view

	private LinearLayout ll_mirror, ll_flipping;
	private View ll_light;
	private SwitchView sv_mirror, sv_flipping, sv_light,sv_doorsound;
	private View viewSee5, viewSee6, viewSee4,viewSee_doorsound,viewSee_videomode,viewTime;
	private View viewSee7, viewSee8;
	private LinearLayout ll_doorsound,llSee_videomode,llTime;
    private SeekBar seekTime;
    private TextView tvTime;
	/**
	 * Read from the "userId" intent extra, with -1 when absent. onGetParamsResult and
	 * onSetParamsResult compare it to drop replies meant for other devices.
	 */
	private long userId;
	/**
	 * Set to true once onGetParamsResult accepts a reply of type 9985.
	 */
	private boolean isGetSuccess = false;
	private int deviceType;
	/**
	 * Only message 2 is acted on, and it closes the loading dialog. onCreate posts it 5 s after
	 * the status request, as a timeout. Any other what, including the 3 that onSetParamsResult
	 * posts, passes through without effect.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 2)
				hideLoading();
		}
	};
	
	/**
	 * videomode stays -1 until a reply carries it, and mirror and flipping are derived from it.
	 * shixUtcOffset is replaced by the reply's "tz" value when that key is present.
	 */
	private int shixUtcOffset = 28800, bglight = 0, mirror = 0, flipping = 0,
			videomode = -1,MIC = -1,SPK = -1,lcdpwm = 0;
	
	/**
	 * Filled from the status reply's "ccid" key, or set to "" when the key is missing. It is
	 * stored in shared settings only when it is longer than 3 characters.
	 */
	private String ccid = "";

	/**
	 * Sends a one-step decoder_control.cgi command on channel 1 of the extended-data channel. The
	 * btn1 to btn4 handlers call it with values 0, 2, 4 and 6. It returns at once when
	 * dnSHIXDevice is null, so these buttons do nothing on the DeviceSDK path.
	 */
	private void contrDevDee(int parms,int value) {
		if (dnSHIXDevice == null)
			return;
		
		// For value 4 the JSON suffix holds command 4 and onestep 1, and it is appended to the
		// query string after the trailing ampersand. A JSONException here would leave the object
		// partly filled, but it would still be sent.
		JSONObject obj = new JSONObject();
		try {
			obj.put("command", value);
			obj.put("onestep", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String batcontrol = "decoder_control.cgi?user=admin&pwd=a123&"+obj.toString();
		
		SendExtendDataRequest request = new SendExtendDataRequest();
		request.setCh_no(1);

		request.setData(batcontrol.getBytes());
		
		// The send is asynchronous. Its outcome is only logged, so the UI gives no feedback on
		// success or failure.
		Velravik.get()
				.getDeviceSdk()
				.command()
				.sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request)
				.subscribe(new Subscriber<BaseCmdResponse>() {
					@Override
					public void onCompleted() {
	
					}

					@Override
					public void onError(final Throwable e) {
						CommonUtil.Log(1, "SHIXYT onError e=" + e.getMessage());
					}

					@Override
					public void onNext(final BaseCmdResponse response) {
						CommonUtil.Log(1, "SHIXYT 云台控制 send " + response.getCode());
					}
				});
	
	}
	
	/**
	 * Set to true at the start of onDestroy. callback checks it on entry and again after parsing,
	 * because a reply can still arrive after the activity has ended.
	 */
	private boolean isExitActivity = false;
	/**
	 * Handles replies on the extended-data channel for this device. The bytes are decoded with the
	 * platform default charset and parsed as JSON. A reply that is not JSON, or that has no
	 * "result" key, ends in the JSONException catch and is dropped.
	 */
	final OnExtendDataCallback callback = new OnExtendDataCallback() {
		@Override
		public void onRecieve(String deviceId, MsgType type, byte[] data) {
			if(isExitActivity)
				return;
			CommonUtil.Log4(1,
					"SHIXNDEV recive id:" + deviceId + "\n type:" + type
							+ "\nLen:" + data.length + "\n" + new String(data));
			String da = new String(data);
			JSONObject dataJson;
			try {
				dataJson = new JSONObject(da);

				int result = dataJson.getInt("result");
				// Only successful replies (result 0) of at least 40 characters are handled.
				// Anything shorter, or with another result, is ignored without a message, and the
				// loading dialog stays up until the 5-second timeout.
				if (result == 0 && da.length() >= 40) {
					// A missing "cmd" key also throws into the outer catch. Only cmd 24577 is
					// handled here.
					int cmd = dataJson.getInt("cmd");
					switch (cmd) {
						case 24577 : {
							// The dialog is closed before the parsing, so it still closes if the
							// activity exits and the refresh is skipped.
							hideLoading();
							
							if(isExitActivity)
								return;
							
							try {
								
								// If either key is missing, the catch leaves the old values in
								// place. Those values are still written to preferences below.
								batstatus = dataJson.getInt("batstatus");
								batcapacity = dataJson.getInt("batcapacity");
								CommonUtil.Log(1, "batstatus:"+batstatus+"  batcapacity:"+batcapacity);
							} catch (Exception ex) {
							}
							
							// commit writes synchronously on whatever thread delivers the
							// callback. The keys are "status" and "capacity" followed by the
							// device id.
							SharedPreferences.Editor editor = preRet.edit();
							editor.putInt("status" + dnSHIXDevice.getDeviceId(), batstatus);
							editor.putInt("capacity" + dnSHIXDevice.getDeviceId(), batcapacity);
							editor.commit();
							
							try {
								// Saving these lets the next onCreate show the right rows from the
								// cached values before any reply arrives. If product_model is
								// missing, product_type has already been updated, but nothing is
								// saved.
								product_type = dataJson.getInt("product_type");
								product_model = dataJson.getInt("product_model");
								CommonUtil.SaveProductModeAndType(DevSettingActivity.this, dnSHIXDevice.getDeviceId(),product_type, product_model);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							
							// Each optional key gets its own try block, so a missing key sets only
							// its own field to -1 and the parsing of the other keys goes on.
							try {
								lcd_display = dataJson.getInt("lcd_display");
							} catch (Exception ex) {
								lcd_display = -1;
							}
							
							try {
								irled_led = dataJson.getInt("irled_led");
							} catch (Exception ex) {
								irled_led = -1;
							}

							try {
								light = dataJson.getInt("light");
							} catch (Exception ex) {
								ex.printStackTrace();
								light = - 1;
							}
							try {
								indicatorligh = dataJson.getInt("led_enable");
							} catch (Exception ex) {
								ex.printStackTrace();
								indicatorligh = - 1;
							}
							
							try {
								play_volume = dataJson.getInt("play_volume");
							} catch (Exception ex) {
								ex.printStackTrace();
								play_volume = - 1;
							}
							
							try {
								indicatorIr = dataJson.getInt("irled_mode");
							} catch (Exception ex) {
								ex.printStackTrace();
								indicatorIr = - 1;
							}
							
							try {
								solar_led_mod = dataJson.getInt("solar_led_mode");
							} catch (Exception ex) {
								ex.printStackTrace();
								solar_led_mod = - 1;
							}
							
							try {
								light = dataJson.getInt("light");
							} catch (Exception ex) {
								ex.printStackTrace();
								light = - 1;
							}
							
							try {
								bat_mode = dataJson.getInt("bat_mode");
							} catch (Exception ex) {
								ex.printStackTrace();
								bat_mode = - 1;
							}
							
							try {
								led_mode = dataJson.getInt("arry_led");
							} catch (Exception ex) {
								ex.printStackTrace();
								led_mode = - 1;
							}
							
							// MIC and SPK are read as a pair. If either key is missing, both
							// become -1, and rehreshMoreUi then hides both volume rows together.
							try {
							MIC = dataJson.getInt("involume");
							SPK = dataJson.getInt("outvolume");
							} catch(Exception ex){
							MIC =-1;
							SPK =-1;
							}
							try {
								videomode = dataJson.getInt("videomode");
							} catch(Exception ex){
								videomode=-1;
							}
							try{
							bglight = dataJson.getInt("doorlcd");
							}catch(Exception ex){
								bglight=-1;
							}
							
							try{
							lcdpwm = dataJson.getInt("lcdpwm");
							}catch(Exception ex){
							lcdpwm=-1;
							}
							try {
								ccid = dataJson.getString("ccid");
							} catch (Exception ex) {
								ccid = "";
								
							}
							try {
								// When "tz" is missing, the previous offset is kept and nothing is
								// saved.
								shixUtcOffset = dataJson.getInt("tz");
							   CommonUtil.SaveCommonShare(DevSettingActivity.this, "common.tz" + dnSHIXDevice.getDeviceId(), null, shixUtcOffset);
							} catch (Exception ex) {
							}

							// videomode packs mirror into bit 0 and flip into bit 1. For example,
							// 2 gives mirror 0 and flipping 1, and 3 sets both. Values outside 0
							// to 3, including -1, leave mirror and flipping unchanged.
							if(videomode==0){
								mirror =0;flipping=0;
								}else if(videomode==1){
								 mirror =1;flipping=0;
								}else if(videomode==2){
								mirror =0;flipping=1;
								}else if(videomode==3){
								mirror =1;flipping=1;
								}
							
							CommonUtil.Log2(1,"SHIXNDEV product_type:"+ CommonUtil.GetProductType(DevSettingActivity.this, dnSHIXDevice.getDeviceId()));
							
					        // Checked again because the parsing above may have overlapped with
					        // onDestroy.
					        if(isExitActivity)
								return;
							
					        // rehreshMoreUi posts its work to the UI thread, so it can be called
					        // from this callback's thread.
					        rehreshMoreUi();
							
					        // The -1 passed with the string follows the same
					        // CommonUtil.SaveCommonShare call shape used for "tz", which passes
					        // null with an int.
					        if (!TextUtils.isEmpty(ccid) && ccid.length() > 3) {
								CommonUtil.SaveCommonShare(DevSettingActivity.this, "commonICCI"+ dnSHIXDevice.getDeviceId(), ccid, -1);
							}
						}
						break;
						default :
							break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The default of 5 equals the seekTime offset, so progress 0 stands for 5. Replies set this to
	 * -1 when the key is missing.
	 */
	private int lcd_display = 5;

	/**
	 * It stays -1 until a status reply carries "irled_led". While it is -1, the white light and
	 * infrared row is hidden.
	 */
	private int irled_led = -1;

	/**
	 * 注册设备参数回调
	 * @param deviceId
	 * @param callback
	 */
	private void registerCallback(String deviceId, OnExtendDataCallback callback) {
		// The same callback instance must later go to unregisterCallback with the same device id,
		// as onDestroy does.
		Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher()
				.register(deviceId, callback);
	}

	/**
	 * 注销设备参数回调
	 * @param deviceId
	 * @param callback
	 */
	private void unregisterCallback(String deviceId,
			OnExtendDataCallback callback) {
		Velravik.get().getDeviceSdk().cbDispatcher().extendDispatcher()
				.unregister(deviceId, callback);
	}
	@Override
	protected BasePresenter createPresenter() {
		// No presenter is used, and all logic stays in the activity.
		return null;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the init methods below, because
		// initExitPopupWindow_more_funtion looks its views up with findViewById.
		setContentView(R.layout.activity_setting_dev);
		
		// The loading dialog is closed by the first status reply, by onError, or by
		// onGetParamsResult or onSetParamsResult on the other path. On either path the delayed
		// message 2 also closes it after 5 s.
		showLoading(getString(R.string.loading_tips));

		// All popups are built here, before any click can reach onClick, which shows them and
		// reads their buttons.
		initExitPopupWindow_more_funtion();
		initExitPopupWindow_Cut_funtion();
		initExitPopupWindow_mode_funtion();
		initExitPopupWindow_work_funtion();
		initExitPopupWindow_solar_funtion();
		initExitPopupWindow_Infrared_lamp_funtion();
		
		// This must be assigned before the status request goes out, because callback writes
		// battery values through it.
		preRet = getSharedPreferences("shix.bat", Context.MODE_PRIVATE);
		
		// shix_devicetype 1 talks to the device through the Velravik extended-data channel. Every
		// other type goes through DeviceSDK keyed by userId.
		if (SystemValue.shix_devicetype == 1) {
			// The device is taken from the shared list at the position the previous screen stored.
			dnSHIXDevice = SystemValue.mDNDeviceList.get(
					SystemValue.shix_position).getDnDevice();
			
			// The callback is registered before get_status.cgi is sent, so the reply cannot arrive
			// before a listener exists.
			registerCallback(dnSHIXDevice.getDeviceId(), callback);
			Log.d("SHIX", "SHIX registerCallback  ID:"+dnSHIXDevice.getDeviceId());
			{
				//call get_status.cgi
				
				SendExtendDataRequest request = new SendExtendDataRequest();
				request.setCh_no(1);

				request.setData("get_status.cgi?user=admin&pwd=a123".getBytes());
				
				Velravik.get()
						.getDeviceSdk()
						.command()
						.sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request)
						.subscribe(new Subscriber<BaseCmdResponse>() {
							@Override
							public void onCompleted() {
							}
		
							@Override
							public void onError(final Throwable e) {
							
								Log.i("SHIX sendExtendData", "SHIX " + e);
								// A send failure closes the dialog at once and shows the timeout
								// text together with the error message, without waiting for
								// message 2.
								hideLoading();
								showToast(getResources().getString(R.string.n_get_timeout) + " " + e.getMessage());
							}
		
							@Override
							public void onNext(final BaseCmdResponse response) {
								Log.i("SHIX", "SHIX send " + response.getCode()
										+ " Len:"
										+ "get_status.cgi?user=admin&pwd=a123".length()
										+ "  Send:" + ("get_status.cgi?user=admin&pwd=a123"));
							}
						});
			}
			
			// These cached values stay in force until the status reply replaces them.
			product_type = CommonUtil.GetProductType(DevSettingActivity.this, dnSHIXDevice.getDeviceId());
			product_model = CommonUtil.GetProductMode(DevSettingActivity.this, dnSHIXDevice.getDeviceId());
			initDelaySleepHanlder(22);	
			handler.sendEmptyMessageDelayed(2, 5000);
	
		} else {
			// On this path dnSHIXDevice stays null, which makes contrDev use
			// DeviceSDK.setDeviceParam.
			deviceSDK = DeviceSDK.getInstance();
			deviceSDK.setDeviceParamsCallback(this);
			// Requests parameter type 9985 for userId. The answer is accepted in onGetParamsResult
			// only when both the type and the id match.
			deviceSDK.getDeviceParam(userId, 9985);

			handler.sendEmptyMessageDelayed(2, 5000);
		}	
	}
	

	@Override
	protected void initData(Bundle savedInstanceState) {
		// deviceType defaults to 0 and selects the delay-sleep handler set up by the base class.
		userId = getIntent().getLongExtra("userId", -1L);
		deviceType = getIntent().getIntExtra("deviceType", 0);
		initDelaySleepHanlder(deviceType);
	}

	@Override
	protected void initViews() {
		setHeadTitle(getString(R.string.Basic_setting));
		showBack(true);
		setBackImageResouce(R.drawable.live_back);
		setStatusBarColor(R.color.yellow);
	}

	@Override
	protected void initEvents() {

	}

	/**
	 * The menu buttons open their popup below the button, shifted right by the button's left
	 * offset. The option buttons close their popup, store the choice in a field, send it with
	 * contrDev and update the label. The parameter codes are 103 for the cut setting, 48 for the
	 * infrared lamp, 45 for bat_mode, 44 for led_mode and 49 for the solar lamp.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_irLed: {
				popupWindow_infrared_lamp_funtion.showAsDropDown(btn_irLed, btn_irLed.getLeft(), 0);
			}
			break;
			// btn_work opens popupWindow_mode_funtion, whose buttons set bat_mode. btn_led_mode
			// opens popupWindow_work_funtion, whose buttons set led_mode.
			case R.id.btn_work: {
				popupWindow_mode_funtion.showAsDropDown(btn_work, btn_work.getLeft(), 0);
				 CommonUtil.Log6(1, "btn_work");
			}
			break;
			case R.id.btn_led_mode: {
				CommonUtil.Log6(1, "btn_led_mode");
				popupWindow_work_funtion.showAsDropDown(btn_led_mode, btn_led_mode.getLeft(), 0);
			}
			break;
			case R.id.btn_solarlamp: {
				popupWindow_solar_funtion.showAsDropDown(btn_solarlamp, btn_solarlamp.getLeft(), 0);
			}
			break;
			case R.id.btn_cut:{
				popupWindow_cut_funtion.showAsDropDown(btn_cut, btn_cut.getLeft(), 0);
			}
			break;
			case R.id.btn_cut1: {
				popupWindow_cut_funtion.dismiss();
				irled_led=0;
				contrDev(103, irled_led);
				btn_cut.setText(R.string.dev_white_light);
			}
			break;
			case R.id.btn_cut2: {
				popupWindow_cut_funtion.dismiss();
				irled_led=1;
				contrDev(103, irled_led);
				btn_cut.setText(R.string.dev_infrared);
			}
			break;
			case R.id.btn_infrared_lamp0: {
				popupWindow_infrared_lamp_funtion.dismiss();
				indicatorIr = 0;
				contrDev(48, indicatorIr);
				btn_irLed.setText(R.string.Infrared_lamp_mode0);
			}
			break;
			case R.id.btn_infrared_lamp1: {
				popupWindow_infrared_lamp_funtion.dismiss();
				indicatorIr = 1;
				contrDev(48, indicatorIr);
				btn_irLed.setText(R.string.Infrared_lamp_mode1);
			}
			break;
			case R.id.btn_infrared_lamp2: {
				popupWindow_infrared_lamp_funtion.dismiss();
				indicatorIr = 2;
				contrDev(48, indicatorIr);
				btn_irLed.setText(R.string.Infrared_lamp_mode2);
			}
			break;
			case R.id.btn_modework1: {
				btn_work.setText(R.string.Operating_mode_1);
				
				popupWindow_mode_funtion.dismiss();
				
				bat_mode = 0;
				contrDev(45,bat_mode);
			}
			break;
			case R.id.btn_modework2: {
				btn_work.setText(R.string.Operating_mode_2);
				
				popupWindow_mode_funtion.dismiss();
				
				bat_mode = 1;
				contrDev(45, bat_mode);
			}
			break;
			case R.id.btn_work1: {
				btn_led_mode.setText(R.string.Array_light_mode_1);
				
				popupWindow_work_funtion.dismiss();
				
				led_mode = 0;
				contrDev(44, led_mode);
			}
			break;
			case R.id.btn_work2: {
				btn_led_mode.setText(R.string.Array_light_mode_2);
				
				popupWindow_work_funtion.dismiss();
				
				led_mode = 1;
				contrDev(44, led_mode);
			}
			break;
			// The third light option sends 3, not 2. This matches rehreshMoreUi, which labels 3 as
			// Array_light_mode_3 and gives 2 no label.
			case R.id.btn_work3: {
				btn_led_mode.setText(R.string.Array_light_mode_3);
				
				popupWindow_work_funtion.dismiss();
				
				led_mode = 3;
				contrDev(44, led_mode);
			}
			break;
			case R.id.btn_modesl1: {
				popupWindow_solar_funtion.dismiss();
				solar_led_mod = 0;
				contrDev(49, solar_led_mod);
				btn_solarlamp.setText(R.string.Solar_mode1);
			}
			break;
			case R.id.btn_modesl2: {
				popupWindow_solar_funtion.dismiss();
				solar_led_mod = 1;
				contrDev(49, solar_led_mod);
				btn_solarlamp.setText(R.string.Solar_mode2);
			}
			break;
			case R.id.btn_modesl3: {
				popupWindow_solar_funtion.dismiss();
				solar_led_mod = 2;
				contrDev(49, solar_led_mod);
				btn_solarlamp.setText(R.string.Solar_mode3);
			}
			break;
				
			default :
				break;
		}
	}
	
	@Override
	public void onGetParamsResult(long userId, long paramType, String param) {
		CommonUtil.Log6(1,"onGetParamsResult : " + param);
		if (paramType == 9985L && this.userId == userId) {
			isGetSuccess = true;
			hideLoading();
			try {
				JSONObject obj = new JSONObject(param);
				// product_type, product_model and tz share one try block. If product_model is
				// missing, tz is not read, and product_type keeps the newly read value.
				try {
					product_type = obj.getInt("product_type");
					product_model = obj.getInt("product_model");
					shixUtcOffset = obj.getInt("tz");
				} catch (Exception ex) {
				}
				
				try {
					MIC = obj.getInt("involume");
					SPK = obj.getInt("outvolume");
				} catch(Exception ex){
				MIC =-1;
				SPK =-1;
				}
				
				try {
					lcd_display = obj.getInt("lcd_display");
				} catch (Exception ex) {
					lcd_display = - 1;
				}
				
				try {
					videomode = obj.getInt("videomode");
				} catch(Exception ex){
				videomode=-1;
				}
				try{
				bglight = obj.getInt("doorlcd");
				}catch(Exception ex){
					  bglight=-1;
				}
				
				try{
				lcdpwm = obj.getInt("lcdpwm");
				}catch(Exception ex){
				lcdpwm=-1;
				}
				
				try {
					bat_mode = obj.getInt("bat_mode");
				} catch (Exception ex) {
					bat_mode = - 1;
				}
				
				try {
					led_mode = obj.getInt("arry_led");
				} catch (Exception ex) {
					led_mode = - 1;
				}
				
				try {
					indicatorligh = obj.getInt("led_enable");
				} catch (Exception ex) {
					ex.printStackTrace();
					indicatorligh = - 1;
				}
				
				try {
					play_volume = obj.getInt("play_volume");
				} catch (Exception ex) {
					ex.printStackTrace();
					
					play_volume = - 1;
				}
				
				try {
				indicatorIr = obj.getInt("irled_mode");
				} catch (Exception ex) {
					ex.printStackTrace();
					indicatorIr = - 1;
				}
				try {
					solar_led_mod = obj.getInt("solar_led_mode");
				} catch (Exception ex) {
					ex.printStackTrace();
					solar_led_mod = - 1;
				} 
				try{
					MIC = obj.getInt("involume");
					SPK = obj.getInt("outvolume");
					}
					catch(Exception ex2){
					MIC =-1;
					SPK =-1;
					}
					try{
					videomode = obj.getInt("videomode");
					}catch(Exception ex2){
						videomode=-1;
					}
					
					// This uses the same bit mapping as the status callback. For example,
					// videomode 1 gives mirror on and flip off.
					if(videomode==0){
					mirror =0;flipping=0;
					}else if(videomode==1){
						mirror =1;flipping=0;
					}else if(videomode==2){
						mirror =0;flipping=1;
					}else if(videomode==3){
						mirror =1;flipping=1;
					}
					
					 if(isExitActivity)
							return;	
					 
					rehreshMoreUi();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSetParamsResult(long userId, long paramType, int result) {
		// The dialog is closed for every set reply, including replies for other devices and other
		// types.
		hideLoading();
		if (paramType == 8213L && userId == this.userId) {
			Message msg = handler.obtainMessage(3,
					result, 1);
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The delay-sleep timer is keyed by the device object on the Velravik path and by userId
		// otherwise. onPause stops it.
		if (SystemValue.shix_devicetype == 1) {
			startDelaySleep(dnSHIXDevice);
		} else {
			startDelaySleep(userId);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopDelaySleep();
	}

	@Override
	protected void onDestroy() {
		// isExitActivity is set right after super.onDestroy, so a status reply that arrives during
		// the cleanup below is dropped.
		super.onDestroy();
		
		isExitActivity = true;
		
		// Cleanup follows the same device-type split as onCreate: unregister the extended-data
		// callback, or detach the DeviceSDK callback. Both clear pending handler messages.
		if (SystemValue.shix_devicetype == 1){ 
			
			// It passes the same callback instance and device id that onCreate registered.
			unregisterCallback(dnSHIXDevice.getDeviceId(), callback);
			handler.removeCallbacksAndMessages(null);
		}
		else {
			if(handler!=null) 
				handler.removeCallbacksAndMessages(null);
			// Clearing the callback stops DeviceSDK from calling onGetParamsResult or
			// onSetParamsResult on this activity after it is destroyed.
			deviceSDK.setDeviceParamsCallback(null);
		}
	}

	/**
	 * 向设备发送控制参数
	 * @param parms
	 * @param value
	 */
	private void contrDev(int parms, int value) {
		// With no extended-data device, it sends a JSON object with "param" and "value" as set
		// type 8230. For example, contrDev(5, 3) sends param 5 and value 3.
		if (dnSHIXDevice == null) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("param", parms);
				jsonObject.put("value", value);
				DeviceSDK.getInstance().setDeviceParam(userId, 8230, jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// The request is built and subscribed inside onPreExecute, which AsyncTask runs on the
			// thread that calls execute. The send itself is asynchronous, and doInBackground and
			// onPostExecute add nothing.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					JSONObject obj = new JSONObject();
					try {
						obj.put("param", parms);
						obj.put("value", value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The same param and value JSON is appended to the camera_control.cgi query
					// string and sent on channel 1. Like contrDevDee, it only logs the outcome.
					String batcontrol = "camera_control.cgi?user=admin&pwd=a123&"
							+ obj.toString();
					SendExtendDataRequest request = new SendExtendDataRequest();
					request.setCh_no(1);

					request.setData(batcontrol.getBytes());

					Velravik.get()
							.getDeviceSdk()
							.command()
							.sendExtendData(dnSHIXDevice.getCmdDeviceInfo(), request)
							.subscribe(new Subscriber<BaseCmdResponse>() {
								@Override
								public void onCompleted() {

								}

								@Override
								public void onError(final Throwable e) {
									CommonUtil.Log(1, "SHIXINFO onError e="+ e.getMessage());
								}

								@Override
								public void onNext(final BaseCmdResponse response) {
									CommonUtil.Log(1, "SHIXINFO   send "+ response.getCode());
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

	private void rehreshMoreUi() {
		// All work runs on the UI thread, so both reply paths can call this from any thread. Later
		// blocks override visibility set by earlier ones. For example, the door-model branch hides
		// the video and battery mode rows even after the led_mode and bat_mode blocks have shown
		// them.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The video mode row shows only when led_mode was reported and the model supports
				// it. led_mode 2 leaves the button label as it was.
				if (led_mode >= 0) {
					if (led_mode == 0) {
						btn_led_mode.setText(R.string.Array_light_mode_1);
					} else if (led_mode == 1) {
						btn_led_mode.setText(R.string.Array_light_mode_2);
					} else if (led_mode == 2) {
						
					} else if (led_mode == 3) {
						btn_led_mode.setText(R.string.Array_light_mode_3);
					}
					if (ContentCommon.isSupporLED(product_model)) {
						llSee_videomode.setVisibility(View.VISIBLE);
						viewSee_videomode.setVisibility(View.VISIBLE);
					} else {
						llSee_videomode.setVisibility(View.GONE);
						viewSee_videomode.setVisibility(View.GONE);
					}
				} else {
					llSee_videomode.setVisibility(View.GONE);
					viewSee_videomode.setVisibility(View.GONE);
				}
				// Any value other than 0, such as 1 or 2, shows the indicator switch as on. A
				// value of -1 hides the row instead.
				if (indicatorligh >= 0) {
					if (indicatorligh == 0) {
						sv_indicatorlight.setOpened(false);
					} else {
						sv_indicatorlight.setOpened(true);
					}
				} else {
					viewSee7.setVisibility(View.GONE);
					ll_indicatorlight.setVisibility(View.GONE);
				}
				
				// The infrared lamp switch row is always hidden. The infrared mode is shown and
				// changed through btn_irLed and its popup instead.
				viewSee8.setVisibility(View.GONE);
				ll_infraredlamp.setVisibility(View.GONE);
				if (indicatorIr >= 0) {
					ll_irLed.setVisibility(View.VISIBLE);
					if (indicatorIr == 0) {
						btn_irLed.setText(R.string.Infrared_lamp_mode0);
					} else if (indicatorIr == 1) {
					
						btn_irLed.setText(R.string.Infrared_lamp_mode1);
						
					} else {
						btn_irLed.setText(R.string.Infrared_lamp_mode2);		
					}
				} else {
		
					ll_irLed.setVisibility(View.GONE);
				}
				if (solar_led_mod >= 0) {
					if (solar_led_mod == 0) {
						btn_solarlamp.setText(R.string.Solar_mode1);
					} else if (solar_led_mod == 1) {
						btn_solarlamp.setText(R.string.Solar_mode2);
					} else if (solar_led_mod == 2) {
						btn_solarlamp.setText(R.string.Solar_mode3);
					} 
				} else {
		
					viewSee_solarlamp.setVisibility(View.GONE);
					llSee_solarlamp.setVisibility(View.GONE);
				}
				// This decision replaces the visibility set just above by solar_led_mod. The solar
				// row is therefore shown for supported models even when the mode was missing, and
				// then the label is not updated.
				if (ContentCommon.isSupporTYNLap(product_model)) {
					viewSee_solarlamp.setVisibility(View.VISIBLE);
					llSee_solarlamp.setVisibility(View.VISIBLE);
				} else {
					viewSee_solarlamp.setVisibility(View.GONE);
					llSee_solarlamp.setVisibility(View.GONE);
				}
				// A bat_mode above 1 leaves the label unchanged but still shows the row on
				// supported models.
				if (bat_mode >= 0) {
					if (bat_mode == 0) {
						btn_work.setText(R.string.Operating_mode_1);
					} else if (bat_mode == 1) {
				
						btn_work.setText(R.string.Operating_mode_2);
						
					}
					if (ContentCommon.isSupporWorkMode(product_model)) {
						llSee_batmode.setVisibility(View.VISIBLE);
						viewSee_batmode.setVisibility(View.VISIBLE);
					} else {
						llSee_batmode.setVisibility(View.GONE);
						viewSee_batmode.setVisibility(View.GONE);
					}
				} else {
					llSee_batmode.setVisibility(View.GONE);
					viewSee_batmode.setVisibility(View.GONE);
				}
				// The cut row needs both model support and a reported irled_led. Any value except
				// 1 shows the white light label.
				if (ContentCommon.isSupporIRAndLED(product_model)) {
					if (irled_led >= 0) 
					{
						ll_cut.setVisibility(View.VISIBLE);
						view_cut.setVisibility(View.VISIBLE);
						if(irled_led==1){
							btn_cut.setText(R.string.dev_infrared);
						}else{
							btn_cut.setText(R.string.dev_white_light);
						}
					} 
					else 
					{
						ll_cut.setVisibility(View.GONE);
						view_cut.setVisibility(View.GONE);
					}
				} else {
		
					ll_cut.setVisibility(View.GONE);
					view_cut.setVisibility(View.GONE);
				}
				// Both seekbars have a maximum of 31, so SeekBar clamps a larger reply such as 40
				// to 31, while the text still shows 40.
				if (MIC >= 0 && SPK >= 0) {
					viewSee1.setVisibility(View.VISIBLE);
					viewSee2.setVisibility(View.VISIBLE);
					viewSee3.setVisibility(View.VISIBLE);
					llSee1.setVisibility(View.VISIBLE);
					llSee2.setVisibility(View.VISIBLE);
					seekBar1.setProgress(MIC);
					seekBar2.setProgress(SPK);
					tvSee1.setText(String.valueOf(MIC));
					tvSee2.setText(String.valueOf(SPK));
				} else {
					viewSee1.setVisibility(View.GONE);
					viewSee2.setVisibility(View.GONE);
					viewSee3.setVisibility(View.GONE);
					llSee1.setVisibility(View.GONE);
					llSee2.setVisibility(View.GONE);
				}
				// product_type 10 with device type 4 gets the backlight, brightness and timeout
				// rows instead of the mirror and flip rows. Every other device gets the mirror and
				// flip switches from the derived fields.
				if (product_type == 10
						&& ContentCommon.getDevType(product_model) == 4) {
				
					ll_mirror.setVisibility(View.GONE);
					ll_flipping.setVisibility(View.GONE);
					viewSee5.setVisibility(View.GONE);
					llSee3.setVisibility(View.VISIBLE);
					viewSee4.setVisibility(View.VISIBLE);
					ll_light.setVisibility(View.VISIBLE);
					if(play_volume != -1){
						viewSee_doorsound.setVisibility(View.VISIBLE);
						ll_doorsound.setVisibility(View.VISIBLE);
						if(play_volume==0){
							sv_doorsound.setOpened(false);
						}else{
							sv_doorsound.setOpened(true);
						}
					} else {
						viewSee_doorsound.setVisibility(View.GONE);
						ll_doorsound.setVisibility(View.GONE);
					}
					if (lcd_display != -1) {
						
						// The backlight switch is on only when doorlcd is 1. A missing key, which
						// gives -1, shows it as off.
						if (bglight == 1) {
							sv_light.setOpened(true);
						} else {
							sv_light.setOpened(false);
						}
						
					} else {
						
						if (bglight == 1) {
							sv_light.setOpened(true);
						} else {
							sv_light.setOpened(false);
						}
						
					}
					seekBar3.setProgress(lcdpwm);
					tvSee3.setText(String.valueOf(lcdpwm));
					llSee_videomode.setVisibility(View.GONE);
					viewSee_videomode.setVisibility(View.GONE);
					llSee_batmode.setVisibility(View.GONE);
					viewSee_batmode.setVisibility(View.GONE);
					// A timeout of 5 or more maps to seek progress by subtracting 5. For example,
					// 8 gives progress 3. A smaller value leaves the bar where it was, but its
					// number is still shown. The row stays visible only while the backlight is on.
					if (lcd_display != -1) {
						if (lcd_display >= 5) {
							seekTime.setProgress(lcd_display - 5);
						}
						tvTime.setText(""+lcd_display);
						if (bglight == 1) {
							viewTime.setVisibility(View.VISIBLE);
							llTime.setVisibility(View.VISIBLE);
						} else {
							viewTime.setVisibility(View.GONE);
							llTime.setVisibility(View.GONE);
						}
					
					} else {
						viewTime.setVisibility(View.GONE);
						llTime.setVisibility(View.GONE);
					}
					viewSee7.setVisibility(View.GONE);
					ll_indicatorlight.setVisibility(View.GONE);
					viewSee_irLed.setVisibility(View.GONE);
				} else {
					viewSee_doorsound.setVisibility(View.GONE);
					ll_doorsound.setVisibility(View.GONE);
					viewTime.setVisibility(View.GONE);
					llTime.setVisibility(View.GONE);
					viewSee5.setVisibility(View.VISIBLE);
					ll_mirror.setVisibility(View.VISIBLE);
					ll_flipping.setVisibility(View.VISIBLE);
					llSee3.setVisibility(View.GONE);
					viewSee4.setVisibility(View.GONE);
					ll_light.setVisibility(View.GONE);
					if (mirror == 0) {
						sv_mirror.setOpened(false);
					} else {
						sv_mirror.setOpened(true);
					}
					if (flipping == 0) {
						sv_flipping.setOpened(false);
					} else {
						sv_flipping.setOpened(true);
					}
				}
			
				// This runs after both branches, so a reply without videomode hides mirror and
				// flip for every device type.
				if (videomode < 0) {
					ll_mirror.setVisibility(View.GONE);
					ll_flipping.setVisibility(View.GONE);
				}
				
				// The whole settings block is made visible only here, so no rows show before the
				// first reply has been applied.
				ll_ALL.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Apart from the btn1 to btn4 handlers, this binds the main layout's views and sets their
	 * listeners. It must run after setContentView and before any reply reaches rehreshMoreUi,
	 * which uses these fields.
	 */
	public  void initExitPopupWindow_more_funtion() {
		
		findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contrDevDee(0,0);
			}
		});
		findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contrDevDee(0,2);
			}
		});
		findViewById(R.id.btn3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contrDevDee(0,4);
			}
		});
		findViewById(R.id.btn4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contrDevDee(0,6);
			}
		});
		
		viewSee_doorsound = findViewById(R.id.viewSee_doorsound);
		ll_doorsound = findViewById(R.id.ll_doorsound);
        sv_doorsound = findViewById(R.id.sv_doorsound);
        sv_doorsound.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			
			@Override
			public void toggleToOn(SwitchView view) {
				sv_doorsound.setOpened(true);
				// Turning the door sound on sends 31 with code 242, and turning it off sends 0.
				// rehreshMoreUi treats any nonzero play_volume as on.
				play_volume = 31;
				contrDev(242, play_volume);			
			}

			
			@Override
			public void toggleToOff(SwitchView view) {
				sv_doorsound.setOpened(false);
				play_volume = 0;
				contrDev(242, play_volume);
			}
		});
        
        lyHeader = (View) findViewById(R.id.lyHeader);
    
        btn_irLed = (Button) findViewById(R.id.btn_irLed);
        viewSee_irLed= (View) findViewById(R.id.viewSee_irLed);
        ll_irLed= (LinearLayout) findViewById(R.id.ll_irLed);
        btn_irLed.setOnClickListener(this);
		
        ll_ALL = (LinearLayout) findViewById(R.id.ll_ALL);
		viewSee1 = (View) findViewById(R.id.viewSee1);
		viewSee2 = (View) findViewById(R.id.viewSee2);
		viewSee3 = (View) findViewById(R.id.viewSee3);
		viewSee4 = (View) findViewById(R.id.viewSee4);
		
		view_cut = (View) findViewById(R.id.view_cut);
		ll_cut = (LinearLayout) findViewById(R.id.ll_cut);
		btn_cut = (Button) findViewById(R.id.btn_cut);
		btn_cut.setOnClickListener(this);

		viewSee7 = (View) findViewById(R.id.viewSee7);
		viewSee8 = (View) findViewById(R.id.viewSee8);
		
		ll_indicatorlight = (LinearLayout) findViewById(R.id.ll_indicatorlight);
		ll_infraredlamp = (LinearLayout) findViewById(R.id.ll_infraredlamp);
		
		sv_indicatorlight = (SwitchView) findViewById(R.id.sv_indicatorlight);
		sv_infraredlamp = (SwitchView) findViewById(R.id.sv_infraredlamp);
		
		llSee_solarlamp = (LinearLayout) findViewById(R.id.llSee_solarlamp);
		viewSee_solarlamp = (View) findViewById(R.id.viewSee_solarlamp);
		btn_solarlamp = (Button) findViewById(R.id.btn_solarlamp);
		btn_solarlamp.setOnClickListener(this);
		
		llSee1 = (LinearLayout) findViewById(R.id.llSee1);
		llSee2 = (LinearLayout) findViewById(R.id.llSee2);
		llSee3 = (LinearLayout) findViewById(R.id.llSee3);
		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		seekBar2 = (SeekBar) findViewById(R.id.seekBar2);
		seekBar3 = (SeekBar) findViewById(R.id.seekBar3);
		tvSee1 = (TextView) findViewById(R.id.tvSee1);
		tvSee2 = (TextView) findViewById(R.id.tvSee2);
		tvSee3 = (TextView) findViewById(R.id.tvSee3);
		// The microphone and speaker bars run from 0 to 31, and the brightness bar runs from 0 to
		// 255. Their values are sent as they are, with codes 24, 25 and 40.
		seekBar1.setMax(31);
		seekBar2.setMax(31);
		seekBar3.setMax(255);
		
		btn_led_mode = (Button) findViewById(R.id.btn_led_mode);
		btn_work = (Button) findViewById(R.id.btn_work);
		btn_led_mode.setOnClickListener(this);
		btn_work.setOnClickListener(this);
		
		ll_light = (View) findViewById(R.id.ll_light);
		sv_light = (SwitchView) findViewById(R.id.sv_light);
		ll_mirror = (LinearLayout) findViewById(R.id.ll_mirror);
		ll_flipping = (LinearLayout) findViewById(R.id.ll_flipping);
		viewSee5 = (View) findViewById(R.id.viewSee5);
		viewSee6 = (View) findViewById(R.id.viewSee6);
		sv_flipping = (SwitchView) findViewById(R.id.sv_flipping);
		sv_mirror = (SwitchView) findViewById(R.id.sv_mirror);
		group_videomode = (RadioGroup) findViewById(R.id.group_videmode);
		rb1_videomode = (RadioButton) findViewById(R.id.rb1_videomode);
		rb2_videomode = (RadioButton) findViewById(R.id.rb2_videomode);
		rb3_videomode = (RadioButton) findViewById(R.id.rb3_videomode);
		rb4_videomode = (RadioButton) findViewById(R.id.rb4_videomode);
		llSee_batmode = (LinearLayout) findViewById(R.id.llSee_batmode);
		llSee_videomode = (LinearLayout) findViewById(R.id.llSee_videomode);
		viewSee_batmode = (View) findViewById(R.id.viewSee_batmode);
		viewSee_videomode = (View) findViewById(R.id.viewSee_videomode);
		
		viewTime = (View) findViewById(R.id.viewTime);
		llTime = (LinearLayout) findViewById(R.id.llTime);
		tvTime = (TextView) findViewById(R.id.tvTime);
		
		seekTime = (SeekBar) findViewById(R.id.seekTime);
		// A maximum of 5 with an offset of 5 gives timeouts from 5 to 10. For example, dragging to
		// progress 2 shows and sends 7 with code 50.
		seekTime.setMax(5);
		seekTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				lcd_display = seekBar.getProgress() + 5;
				contrDev(50, lcd_display);
			}
		
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
		
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tvTime.setText(String.valueOf(progress+5));
			}
		});
		
		// Unlike the light popup, this radio group can send led_mode 2 as well as 0, 1 and 3, all
		// with code 44.
		group_videomode
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == rb1_videomode.getId()) {
							led_mode = 0;
							contrDev(44, led_mode);
						} else if (checkedId == rb2_videomode.getId()) {
							led_mode = 1;
							contrDev(44, led_mode);
						} else if (checkedId == rb3_videomode.getId()) {
							led_mode = 2;
							contrDev(44, led_mode);
						}
						else if(checkedId == rb4_videomode.getId()){
							
							led_mode = 3;
							contrDev(44, led_mode);
						}
					}
				});
		
		group_batmode = (RadioGroup) findViewById(R.id.group_batmode);
		rb1_batmode = (RadioButton) findViewById(R.id.rb1_batmode);
		rb2_batmode = (RadioButton) findViewById(R.id.rb2_batmode);

		// The battery mode radio buttons send 0 or 1 with code 45, the same code the work mode
		// popup uses.
		group_batmode
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == rb1_batmode.getId()) {
							bat_mode = 0;
							contrDev(45, bat_mode);
						} else if (checkedId == rb2_batmode.getId()) {
							bat_mode = 1;
							contrDev(45, bat_mode);
						}				
					}
				});
		
		sv_indicatorlight
				.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

					@Override
					public void toggleToOn(SwitchView view) {
						sv_indicatorlight.setOpened(true);
						indicatorligh = 1;
						contrDev(47, indicatorligh);			
					}

					@Override
					public void toggleToOff(SwitchView view) {
						sv_indicatorlight.setOpened(false);
						indicatorligh = 0;
						contrDev(47, indicatorligh);
					}
				});
		sv_infraredlamp
		.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			@Override
			public void toggleToOn(SwitchView view) {
				sv_infraredlamp.setOpened(true);
				indicatorIr = 1;
				contrDev(48, indicatorIr);			
			}

			@Override
			public void toggleToOff(SwitchView view) {
				sv_infraredlamp.setOpened(false);
				indicatorIr = 0;
				contrDev(48, indicatorIr);
			}
		});
		
		// The timeout row follows the backlight switch only when the device reported a timeout.
		// Otherwise it stays hidden.
		sv_light.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			
			@Override
			public void toggleToOn(SwitchView view) {
				sv_light.setOpened(true);
				bglight = 1;
				contrDev(41, bglight);
				if (lcd_display != -1) {
					viewTime.setVisibility(View.VISIBLE);
					llTime.setVisibility(View.VISIBLE);
				}
			}

			
			@Override
			public void toggleToOff(SwitchView view) {
				sv_light.setOpened(false);
				bglight = 0;
				contrDev(41, bglight);
				if (lcd_display != -1) {
					viewTime.setVisibility(View.GONE);
					llTime.setVisibility(View.GONE);
				}
			}
		});

		// Mirror and flip share code 5, with the value mirror + 2 × flipping. Because mirror has
		// just been set, only flipping decides the branch. For example, turning mirror on while
		// flipping is 1 sends 3.
		sv_mirror.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(SwitchView view) {
				sv_mirror.setOpened(true);
				mirror = 1;
				if (mirror == 1 && flipping == 1) {
					contrDev(5, 3);
				} else if (mirror == 1 && flipping == 0) {
					contrDev(5, 1);
				}

			}

			@Override
			public void toggleToOff(SwitchView view) {
				sv_mirror.setOpened(false);
				mirror = 0;
				if (mirror == 0 && flipping == 1) {
					contrDev(5, 2);
				} else if (mirror == 0 && flipping == 0) {
					contrDev(5, 0);
				}
			}
		});
		// This uses the same encoding as the mirror switch. For example, turning flip off while
		// mirror is 1 sends 1.
		sv_flipping
				.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

					@Override
					public void toggleToOn(SwitchView view) {
						sv_flipping.setOpened(true);
						flipping = 1;
						if (mirror == 1 && flipping == 1) {
							contrDev(5, 3);
						} else if (mirror == 0 && flipping == 1) {
							contrDev(5, 2);
						}
					}

					@Override
					public void toggleToOff(SwitchView view) {
						sv_flipping.setOpened(false);
						flipping = 0;
						if (mirror == 1 && flipping == 0) {
							contrDev(5, 1);
						} else if (mirror == 0 && flipping == 0) {
							contrDev(5, 0);
						}
					}
				});

		// The device gets a value only when the drag ends, while the number label follows every
		// change during the drag.
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				contrDev(24, seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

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
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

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
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
		
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				tvSee3.setText(String.valueOf(progress));
			}
		});
		
	}
	/**
	 * 切换模式
	 */
	public void initExitPopupWindow_Infrared_lamp_funtion() {
		// The inflated buttons route their clicks to onClick, which uses the ids
		// btn_infrared_lamp0 to btn_infrared_lamp2 to send 0, 1 or 2 with code 48.
		popv_infrared_lamp_funtion = LayoutInflater.from(this).inflate(R.layout.popup_mode_irled, null);
		btn_infrared_lamp0 = (Button) popv_infrared_lamp_funtion.findViewById(R.id.btn_infrared_lamp0);
		btn_infrared_lamp0.setOnClickListener(this);
		btn_infrared_lamp1 = (Button) popv_infrared_lamp_funtion.findViewById(R.id.btn_infrared_lamp1);
		btn_infrared_lamp1.setOnClickListener(this);
		btn_infrared_lamp2 = (Button) popv_infrared_lamp_funtion.findViewById(R.id.btn_infrared_lamp2);
		btn_infrared_lamp2.setOnClickListener(this);
		// The popup is focusable and sized to its content, and it closes on the menu key or on a
		// touch outside it.
		popupWindow_infrared_lamp_funtion = new PopupWindow(popv_infrared_lamp_funtion, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow_infrared_lamp_funtion.setAnimationStyle(R.style.MainAnimationPreview);
		popupWindow_infrared_lamp_funtion.setFocusable(true);
		popupWindow_infrared_lamp_funtion.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_infrared_lamp_funtion.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow_infrared_lamp_funtion.setOutsideTouchable(true);
		popupWindow_infrared_lamp_funtion.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popv_infrared_lamp_funtion.setFocusableInTouchMode(true);
		popv_infrared_lamp_funtion.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					popupWindow_infrared_lamp_funtion.dismiss();
				}
				// Returning false lets the key event continue to other handlers after the popup is
				// dismissed.
				return false;
			}
		});
		popupWindow_infrared_lamp_funtion.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popupWindow_infrared_lamp_funtion.dismiss();
			}
		});
		popupWindow_infrared_lamp_funtion.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_OUTSIDE reaches this interceptor because the popup is set to be
				// outside-touchable.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_infrared_lamp_funtion.dismiss();
				}
				return false;
			}
		});
	}
	
	/**
	 * 切换模式
	 */
	public void initExitPopupWindow_Cut_funtion() {
		// In onClick, btn_cut1 sets irled_led to 0 and labels it white light, and btn_cut2 sets it
		// to 1 and labels it infrared, both with code 103.
		popv_cut_funtion = LayoutInflater.from(this).inflate(R.layout.popup_mode_cut, null);
		btn_cut1 = (Button) popv_cut_funtion.findViewById(R.id.btn_cut1);
		btn_cut1.setOnClickListener(this);
		btn_cut2 = (Button) popv_cut_funtion.findViewById(R.id.btn_cut2);
		btn_cut2.setOnClickListener(this);
		popupWindow_cut_funtion = new PopupWindow(popv_cut_funtion, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow_cut_funtion.setAnimationStyle(R.style.MainAnimationPreview);
		popupWindow_cut_funtion.setFocusable(true);
		popupWindow_cut_funtion.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_cut_funtion.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow_cut_funtion.setOutsideTouchable(true);
		popupWindow_cut_funtion.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popv_cut_funtion.setFocusableInTouchMode(true);
		popv_cut_funtion.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					popupWindow_cut_funtion.dismiss();
				}
				return false;
			}
		});
		popupWindow_cut_funtion.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popupWindow_cut_funtion.dismiss();
			}
		});
		popupWindow_cut_funtion.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_cut_funtion.dismiss();
				}
				return false;
			}
		});
	}
	/**
	 * 切换模式
	 */
	public void initExitPopupWindow_mode_funtion() {
		// The buttons btn_modework1 and btn_modework2 set bat_mode to 0 or 1 and send it with code
		// 45.
		popv_mode_funtion = LayoutInflater.from(this).inflate(R.layout.popup_mode_select1, null);
		btn_modework1 = (Button) popv_mode_funtion.findViewById(R.id.btn_modework1);
		btn_modework2 = (Button) popv_mode_funtion.findViewById(R.id.btn_modework2);
		btn_modework1.setOnClickListener(this);
		btn_modework2.setOnClickListener(this);
		popupWindow_mode_funtion = new PopupWindow(popv_mode_funtion, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow_mode_funtion.setAnimationStyle(R.style.MainAnimationPreview);
		popupWindow_mode_funtion.setFocusable(true);
		popupWindow_mode_funtion.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_mode_funtion.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow_mode_funtion.setOutsideTouchable(true);
		popupWindow_mode_funtion.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popv_mode_funtion.setFocusableInTouchMode(true);
		popv_mode_funtion.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					popupWindow_mode_funtion.dismiss();
				}
				return false;
			}
		});
		popupWindow_mode_funtion.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popupWindow_mode_funtion.dismiss();
			}
		});
		popupWindow_mode_funtion.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_mode_funtion.dismiss();
				}
				return false;
			}
		});
	}
	
	/**
	 * 切换模式
	 */
	public void initExitPopupWindow_solar_funtion() {
		// The solar buttons use the ids btn_modesl1 to btn_modesl3, and onClick maps them to
		// solar_led_mod 0, 1 and 2 with code 49.
		popv_solar_funtion = LayoutInflater.from(this).inflate(R.layout.popup_solar_select, null);
		btn_solarwork1 = (Button) popv_solar_funtion.findViewById(R.id.btn_modesl1);
		btn_solarwork1.setOnClickListener(this);
		btn_solarwork2 = (Button) popv_solar_funtion.findViewById(R.id.btn_modesl2);
		btn_solarwork2.setOnClickListener(this);
		btn_solarwork3 = (Button) popv_solar_funtion.findViewById(R.id.btn_modesl3);
		btn_solarwork3.setOnClickListener(this);
		popupWindow_solar_funtion = new PopupWindow(popv_solar_funtion, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow_solar_funtion.setAnimationStyle(R.style.MainAnimationPreview);
		popupWindow_solar_funtion.setFocusable(true);
		popupWindow_solar_funtion.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_solar_funtion.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow_solar_funtion.setOutsideTouchable(true);
		popupWindow_solar_funtion.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popv_solar_funtion.setFocusableInTouchMode(true);
		popv_solar_funtion.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					popupWindow_solar_funtion.dismiss();
				}
				return false;
			}
		});
		popupWindow_solar_funtion.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popupWindow_solar_funtion.dismiss();
			}
		});
		popupWindow_solar_funtion.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_solar_funtion.dismiss();
				}
				return false;
			}
		});
	}
	
	/**
	 * 切换模式
	 */
	public void initExitPopupWindow_work_funtion() {
		// The three buttons set led_mode to 0, 1 and 3 through onClick, each sent with code 44.
		popv_work_funtion = LayoutInflater.from(this).inflate(R.layout.popup_play_select1, null);
		btn_work1 = (Button) popv_work_funtion.findViewById(R.id.btn_work1);
		btn_work2 = (Button) popv_work_funtion.findViewById(R.id.btn_work2);
		btn_work3 = (Button) popv_work_funtion.findViewById(R.id.btn_work3);
		btn_work1.setOnClickListener(this);
		btn_work2.setOnClickListener(this);
		btn_work3.setOnClickListener(this);
		popupWindow_work_funtion = new PopupWindow(popv_work_funtion, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow_work_funtion.setAnimationStyle(R.style.MainAnimationPreview);
		popupWindow_work_funtion.setFocusable(true);
		popupWindow_work_funtion.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_work_funtion.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow_work_funtion.setOutsideTouchable(true);
		popupWindow_work_funtion.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popv_work_funtion.setFocusableInTouchMode(true);
		popv_work_funtion.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					popupWindow_work_funtion.dismiss();
				}
				return false;
			}
		});
		popupWindow_work_funtion.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popupWindow_work_funtion.dismiss();
			}
		});
		popupWindow_work_funtion.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_work_funtion.dismiss();
				}
				return false;
			}
		});
	}
	
}
