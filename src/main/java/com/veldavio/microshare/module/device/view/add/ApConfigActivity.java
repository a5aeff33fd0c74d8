/*
 * Shows the progress of a device network setup and polls until the device is added, found to be
 * added by another account, or 100 one-second ticks pass. CheckThread ticks once a second. It
 * bumps timeCountA and posts CHECKTIME, so MsgHandler updates the countdown and progress ring on
 * the main thread. From tick 15, every fifth tick pings the internet. With internet and a
 * successful login, it asks the presenter to check dnUUID. The presenter answers through the
 * AddDeviceView callbacks. They append lines to strBuffer, post CHECKSSID to display it, and most
 * of them clear isCheck to stop the thread.
 */
package com.veldavio.microshare.module.device.view.add;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velravik.video.addDevice.presenter.AddDevicePresenterImpl;
import com.velravik.video.addDevice.presenter.IAddDevicePresenter;
import com.velravik.video.addDevice.view.AddDeviceView;
import com.pgyersdk.feedback.PgyerFeedbackManager;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.SystemValue;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.module.MainActivity;

public class ApConfigActivity extends BaseActivity implements AddDeviceView{

	/**
	 * Total ticks before timeout; at one tick per second this is 100 seconds.
	 */
	private final int TimeCount = 100;

	/**
	 * Written only by CheckThread and read by MsgHandler to draw the countdown and progress.
	 */
	private int timeCountA = 0;//均为每秒查询一次 5个一查
	
	/**
	 * What codes for MsgHandler: CHECKSSID redraws the log text, and CHECKTIME redraws the
	 * countdown.
	 */
	private final int CHECKSSID = 1;
	private final int CHECKTIME = 2;
	
	private TextView tv_time_count;
	private TextView tv_status_show;
	
	private String dnUUID = "";

	/**
	 * Log shown in tv_status_show. It is appended from both CheckThread and the main thread, but
	 * only put on screen through CHECKSSID or directly on the main thread.
	 */
	private StringBuffer strBuffer = new StringBuffer("");
	private String rn = "\n";
	
	private RoundProgressBar roundProgressBar;

	/**
	 * Loop flag for CheckThread. It is set true in onCreate and cleared on success, failure,
	 * added-by-other, timeout and onDestroy.
	 */
	private boolean isCheck = false;
	
	/**
	 * Numbers the log lines: 1 for the device ID, 2 for the Wi-Fi details, and each later numbered
	 * line increments it first.
	 */
	private int configCount = 1;

	private TextView tv_pro;

	private String WIFISSID = "";
	private String WIFIPWD = "";
	
	private IAddDevicePresenter IAddDevicePresenter;

	private WifiManager mWifiManager;
	
	private LinearLayout ll_add_byother;
	 private TextView tv_add_byother;

	private Handler MsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == CHECKSSID) {

				tv_status_show.setText(strBuffer);

			} else if (msg.what == CHECKTIME) {
				
				// With timeCountA at 30, the countdown shows 70 and the ring shows 30 and "30%".
				// The ring stops updating past 94. Once timeCountA reaches 100, the screen shows
				// the timeout toast, closes and opens MainActivity.
				if(TimeCount-timeCountA>0){
					tv_time_count.setText(""+(TimeCount-timeCountA));
					if(timeCountA<95){
						roundProgressBar.setProgress( timeCountA);
						tv_pro.setText(timeCountA+"%");
					}
				}else{
					 Toast.makeText(ApConfigActivity.this, getResources().getString(R.string.ap_cinfig_show_9),Toast.LENGTH_LONG).show();

					ApConfigActivity.this.finish();
					Intent mainIntent=new Intent(ApConfigActivity.this, MainActivity.class);
					ApConfigActivity.this.startActivity(mainIntent);
				}
			}
		}
	};

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing extra leaves the field null, and string concatenation then logs it as "null".
		dnUUID = getIntent().getStringExtra("DNUUID");
		WIFISSID = getIntent().getStringExtra("WIFISSID1");
		WIFIPWD = getIntent().getStringExtra("WIFIPWD1");
		setContentView(R.layout.activity_ap_config);
		ll_add_byother = (LinearLayout)findViewById(R.id.ll_add_byother);
		tv_add_byother = (TextView)findViewById(R.id.tv_add_byother);
		tv_pro =  (TextView)findViewById(R.id.tv_pro);
		
		IAddDevicePresenter = new AddDevicePresenterImpl(this);

		configCount =1;
		strBuffer.append(configCount+getResources().getString(R.string.ap_cinfig_show_1)+dnUUID+rn);
		
		configCount++;
		strBuffer.append(configCount+getResources().getString(R.string.ap_cinfig_show_2)+WIFISSID+getResources().getString(R.string.ap_cinfig_show_2_1)+WIFIPWD+rn);
		
		// tv_status_show is assigned only in initViews, so this line needs initViews to have run
		// during the calls above.
		tv_status_show.setText(strBuffer);
		
		// Must be set before CheckThread starts, or its loop would exit at once.
		isCheck = true;
		
		findViewById(R.id.tvIdCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ApConfigActivity.this.finish();
				Intent mainIntent = new Intent(ApConfigActivity.this, MainActivity.class);
				ApConfigActivity.this.startActivity(mainIntent);
			}
		});
		findViewById(R.id.tvIdOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new PgyerFeedbackManager.PgyerFeedbackBuilder()
						.setShakeInvoke(false)
						.setColorTitleBg("#4A75FF")
						.setDisplayType(PgyerFeedbackManager.TYPE.DIALOG_TYPE)
						.setMoreParam("软件名称", "MicroShare")
						.setMoreParam("类型", "申请解绑ID")
						.setMoreParam("设备ID", dnUUID)
						.builder()
						.invoke();
			}
		});
		// The first tick is posted after a one-second sleep and handled on the main thread after
		// onCreate returns, so roundProgressBar, assigned below, is set by then.
		new CheckThread().start();

		try{
			mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		}catch (Exception e){
			// A null manager is checked before each use in CheckThread.
			mWifiManager=null;
		}

		roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		roundProgressBar.setMax(100);
		roundProgressBar.setCricleProgressColor(R.color.black);
		roundProgressBar.setTextColor(R.color.black);
		roundProgressBar.setTextSize(38);

		findViewById(R.id.im_wifi).setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// A long press on the Wi-Fi image toggles the log's visibility. Returning false
				// leaves the event unconsumed.
				if(tv_status_show.isShown()){
					tv_status_show.setVisibility(View.GONE);
				}else{
					tv_status_show.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});

		ImageView im_wifi = (ImageView) findViewById(R.id.im_wifi);
		im_wifi.setImageResource(R.drawable.wifi_anim);
		AnimationDrawable animationDrawable = (AnimationDrawable) im_wifi
				.getDrawable();
		animationDrawable.start();

	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void initViews() {
		setHeadTitle(getString(R.string.n_ap_config_title));
		setStatusBarColor(R.color.yellow);

		tv_time_count = (TextView) findViewById(R.id.tv_time_count);
		tv_status_show = (TextView) findViewById(R.id.tv_status_show);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag lets CheckThread exit when it next wakes, within about one second.
		isCheck = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initEvents() {

	}

	@Override
	public void onClick(View v) {
		v.getId();
	}


	@Override
	public void onAddDevSuccess() {
		Toast.makeText(ApConfigActivity.this, getResources().getString(R.string.ap_cinfig_show_8),Toast.LENGTH_LONG).show();
		
		// Success path: log the result, stop polling, then replace this screen with MainActivity.
		configCount++;
		strBuffer.append(configCount+getResources().getString(R.string.ap_cinfig_show_8)+rn);
		MsgHandler.sendEmptyMessage(CHECKSSID);
		isCheck = false;

		ApConfigActivity.this.finish();
		Intent mainIntent=new Intent(ApConfigActivity.this, MainActivity.class);
		ApConfigActivity.this.startActivity(mainIntent);
		
	}

	@Override
	public void onAddDevFailed(String errorMsg) {
		Toast.makeText(ApConfigActivity.this, getResources().getString(R.string.ap_cinfig_show_7),Toast.LENGTH_LONG).show();

		configCount++;
		strBuffer.append(configCount+getResources().getString(R.string.ap_cinfig_show_7)+errorMsg+rn);
		MsgHandler.sendEmptyMessage(CHECKSSID);
		isCheck = false;

		ApConfigActivity.this.finish();
		Intent mainIntent=new Intent(ApConfigActivity.this, MainActivity.class);
		ApConfigActivity.this.startActivity(mainIntent);
		
	}

	@Override
	public void onDeviceAddedByOther(String deviceId, String account) {
		
		// Unlike the other outcomes, this stays on screen. It stops polling and the timeout, hides
		// the log and shows which account already added the device.
		configCount++;
		strBuffer.append(configCount+getResources().getString(R.string.ap_cinfig_show_6)+account+rn);
		isCheck = false;
		MsgHandler.sendEmptyMessage(CHECKSSID);
		
		
		isCheck = false;
		
		tv_status_show.setVisibility(View.GONE);
		ll_add_byother.setVisibility(View.VISIBLE);
		tv_add_byother.setText(getResources().getString(R.string.n_config_addothershow1) + " : " + account);
	}

	@Override
	public void onDeviceAddedByMyself() {
		Toast.makeText(ApConfigActivity.this, getResources().getString(R.string.ap_cinfig_show_8),Toast.LENGTH_LONG).show();

		configCount++;
		strBuffer.append(configCount+getResources().getString(R.string.ap_cinfig_show_5)+rn);
		MsgHandler.sendEmptyMessage(CHECKSSID);
		isCheck = false;

		ApConfigActivity.this.finish();
		Intent mainIntent=new Intent(ApConfigActivity.this, MainActivity.class);
		ApConfigActivity.this.startActivity(mainIntent);
		
	}

	@Override
	public void onDeviceOffline(String devId) {
		
		// Only logs it; isCheck stays true, so the next five-second check asks again.
		configCount++;
		strBuffer.append(configCount+getResources().getString(R.string.ap_cinfig_show_4)+rn);
		MsgHandler.sendEmptyMessage(CHECKSSID);
		
	}

	@Override
	public void onDeviceCanAdd(String deviceId) {

		// Adds the device under the fixed name "Camera", using the ID the presenter reported as
		// addable.
		IAddDevicePresenter.addDevice(deviceId, "Camera");
	}

	@Override
	public void onDeviceIdIllegal(String result) {
		
		// These results are logged without a number and do not stop polling.
		strBuffer.append("--->F:"+result+rn);
		MsgHandler.sendEmptyMessage(CHECKSSID);
	}

	@Override
	public void onDeviceStatusCheckFailed(String msg) {
		
		strBuffer.append("--->F:"+msg+rn);
		MsgHandler.sendEmptyMessage(CHECKSSID);
	}
	
	private class CheckThread extends Thread{
		
		
		@Override
		public void run() {
			
			super.run();
			
			while(isCheck){
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// Checked again after the sleep, so a stop during the sleep posts no further tick.
				if(!isCheck){
					break;
				}
                MsgHandler.sendEmptyMessage(CHECKTIME);
				timeCountA++;
				// At tick 100, the thread logs the timeout and exits. Closing the screen is left
				// to MsgHandler's countdown branch.
				if(timeCountA==TimeCount){
					isCheck = false;
					configCount++;
					strBuffer.append(configCount+getResources().getString(R.string.ap_cinfig_show_9)+rn);
					MsgHandler.sendEmptyMessage(CHECKSSID);
					break;
				}
				
				// Status checks therefore run on ticks 15, 20, 25 and so on, up to 95.
				if(timeCountA>10){//5秒检测一次

				if(timeCountA%5==0){
					// Both pings failing counts as no internet, and only a no-network line is
					// logged; if either succeeds, the else branch may check the device.
					if(!CommonUtil.pingInternet()&&!CommonUtil.pingInternetQQ()){



							if(timeCountA==21) {
								try{
									if(mWifiManager!=null&&mWifiManager.isWifiEnabled()) {
										mWifiManager.setWifiEnabled(false);
									}
								}catch (Exception e){

								}
							}
							if(timeCountA==22) {
								try{
									if(mWifiManager!=null){
										mWifiManager.setWifiEnabled(true);
									}
								}catch (Exception e){

								}
							}
							
							configCount++;
							strBuffer.append(getResources().getString(R.string.ap_cinfig_show_3_1)+rn);
							MsgHandler.sendEmptyMessage(CHECKSSID);
						
					}else{
						
					    // The device check needs a successful login; without one, this tick only
					    // redraws the log.
					    if(SystemValue.isLoginSucess){
					      configCount++;
						  strBuffer.append(configCount+getResources().getString(R.string.ap_cinfig_show_3)+rn);
						  IAddDevicePresenter.checkDevStatus(dnUUID);
						}
						MsgHandler.sendEmptyMessage(CHECKSSID);
					}
				
				}
				}
				
			}
		}
	}


}
