/*
 * Lets the user name a newly found device and then registers it, either locally or through the
 * add-device presenter. The device id arrives as the "deviceId" intent extra. Each of eight preset
 * name buttons copies its text into edName, and the next button reads that text into aliaName and
 * calls addEqu. Ids of up to 20 characters are validated, stored in DeviceCacheUtil and
 * SystemValue.mDNDeviceList, and announced by local broadcast. Longer ids go to checkDevStatus,
 * whose AddDeviceView callbacks either call addDevice with the same aliaName or report the
 * outcome; every callback except onDeviceCanAdd hides the loading indicator.
 */
package com.veldavio.microshare.module.device.view.add;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velravik.video.addDevice.presenter.AddDevicePresenterImpl;
import com.velravik.video.addDevice.presenter.IAddDevicePresenter;
import com.velravik.video.addDevice.view.AddDeviceView;
import com.elneren.tools.SHIXDeviceBean;
import com.elneren.tools.SystemValue;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.util.DeviceCacheUtil;

/***
 ** 大拿
 **
 */
public class OneKeyAddDeviceVelravikAliasActivity extends BaseActivity implements AddDeviceView {
	
	private String mDeviceId;
	/**
	 * The eight preset alias buttons, indexed 0 to 7 in the order alias_name_1 to alias_name_8.
	 */
	private TextView[] tvBtns;
	private EditText edName;
	/**
	 * Created in initViews with this activity as its view, so results come back through the
	 * AddDeviceView callbacks below.
	 */
	private IAddDevicePresenter addDevicePresenter;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_on_key_add_device_velravik_alias);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		mDeviceId=getIntent().getStringExtra("deviceId");
		// Without an id there is nothing to register, so the screen closes after a toast.
		if(mDeviceId==null){
			Toast.makeText(OneKeyAddDeviceVelravikAliasActivity.this,
					this.getResources().getString(
							R.string.add_device_velravik_ssarch_alias_device_state),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	@Override
	protected void initViews() {
		setHeadTitle(this.getResources().getString(R.string.add_device_velravik_ssarch_alias_title));
		showBack(true);
		setBackImageResouce(R.drawable.live_back);
		setStatusBarColor(R.color.yellow);
		findViewById(R.id.alias_next).setOnClickListener(this);

		tvBtns = new TextView[8];
		edName=(EditText)findViewById(R.id.alias_edt);

		tvBtns[0]=(TextView)findViewById(R.id.alias_name_1);
		tvBtns[0].setOnClickListener(this);
		tvBtns[1]=(TextView)findViewById(R.id.alias_name_2);
		tvBtns[1].setOnClickListener(this);
		tvBtns[2]=(TextView)findViewById(R.id.alias_name_3);
		tvBtns[2].setOnClickListener(this);
		tvBtns[3]=(TextView)findViewById(R.id.alias_name_4);
		tvBtns[3].setOnClickListener(this);
		tvBtns[4]=(TextView)findViewById(R.id.alias_name_5);
		tvBtns[4].setOnClickListener(this);
		tvBtns[5]=(TextView)findViewById(R.id.alias_name_6);
		tvBtns[5].setOnClickListener(this);
		tvBtns[6]=(TextView)findViewById(R.id.alias_name_7);
		tvBtns[6].setOnClickListener(this);
		tvBtns[7]=(TextView)findViewById(R.id.alias_name_8);
		tvBtns[7].setOnClickListener(this);

		addDevicePresenter = new AddDevicePresenterImpl(this);
	}

	/**
	 * pos must be 0 to 7. Resets every button to the normal color, highlights the chosen one and
	 * copies its label into edName, where the user can still edit it.
	 */
	private void updateUi(int pos){
		for(int i=0;i<8;i++){
			tvBtns[i].setTextColor(getResources().getColor(R.color.z5));
		}
		tvBtns[pos].setTextColor(getResources().getColor(R.color.color_n_buttom_select_text_color));
		edName.setText(tvBtns[pos].getText().toString());
	}

	@Override
	protected void initEvents() {

	}
	/**
	 * Ends the flow by opening MainActivity and closing this screen.
	 */
	@Override
	public void onAddDevSuccess() {
		Log.d("tag", "###############onAddDevSuccess----------");
		hideLoading();
		Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_LONG).show();
		Intent it = new Intent(OneKeyAddDeviceVelravikAliasActivity.this,
				MainActivity.class);
		startActivity(it);
		finish();
	}

	@Override
	public void onAddDevFailed(String errorMsg) {
		hideLoading();
		Toast.makeText(getApplicationContext(), "Add Failed: " + errorMsg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDeviceAddedByOther(String deviceId, String account) {
		hideLoading();
		Toast.makeText(getApplicationContext(), R.string.dev_is_add_by_other, Toast.LENGTH_LONG).show();
	}

	/**
	 * A device already on this account is treated like a success: the user is returned to
	 * MainActivity.
	 */
	@Override
	public void onDeviceAddedByMyself() {
		hideLoading();
		Toast.makeText(getApplicationContext(), R.string.dev_is_add_by_yourself, Toast.LENGTH_LONG).show();

		Intent it = new Intent(OneKeyAddDeviceVelravikAliasActivity.this,
				MainActivity.class);
		startActivity(it);
		finish();
	}

	@Override
	public void onDeviceOffline(String devId) {
		hideLoading();
		Toast.makeText(getApplicationContext(),R.string.dev_is_offline, Toast.LENGTH_LONG).show();
	}

	/**
	 * Second stage of the remote path: checkDevStatus found the id addable, so registration
	 * proceeds with the alias read in onClick. Loading stays visible until the addDevice result
	 * arrives.
	 */
	@Override
	public void onDeviceCanAdd(String deviceId) {
		System.out.println("+++++++++++++deviceId===" + deviceId);
		Log.d("tag", "###############onDeviceCanAdd----------");
		addDevicePresenter.addDevice(mDeviceId, aliaName);
	}

	@Override
	public void onDeviceIdIllegal(String result) {
		hideLoading();
		System.out.println("result== "+result);
		Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDeviceStatusCheckFailed(String msg) {
		hideLoading();
		Toast.makeText(getApplicationContext(), "add failed: " + msg, Toast.LENGTH_LONG).show();
	}
	/**
	 * Reused across attempts, so a repeated tap overwrites the same object.
	 */
	private Device device;
	private void addEqu() {
		// Ids of at most 20 characters are handled locally; longer ids are checked by the
		// presenter.
		if (mDeviceId.length() <= 20) {
			String startDeviceId;
			// Only the first 8 characters must contain a digit: "ABCDEFGH123" fails because
			// "ABCDEFGH" has none, while "AB1" passes.
			if (mDeviceId.length() > 8) {
				startDeviceId = mDeviceId.substring(0, 8);
			} else {
				startDeviceId = mDeviceId;
			}
			boolean isEquIdTrue = false;
			for (int i = 0; i < startDeviceId.length(); i++) {
				if (startDeviceId.charAt(i) >= '0'
						&& startDeviceId.charAt(i) <= '9') {
					isEquIdTrue = true;
					break;
				}
			}
			if (!isEquIdTrue) {
				showToast(this
						.getResources().getString(R.string.input_equ_id_error));
				return;
			} else if (DeviceCacheUtil.getInstance(OneKeyAddDeviceVelravikAliasActivity.this).getAllDevice()
					.size() >= 50) {
				showToast(this
						.getResources().getString(R.string.input_equ_max_num));
				return;
			} else {
				// Stored upper-cased, so the duplicate lookup below compares against the
				// upper-cased id.
				mDeviceId = mDeviceId.toUpperCase();
				if(device==null)
					device = new Device();

				device.setDeviceId(mDeviceId);
				device.setDeviceName(aliaName);

				device.setDeviceMgrUserPwd("");
				device.setDeviceMgrUser("admin");
				device.setDeviceType(22);
				// Only new devices are added; an id already in the cache shows the "exists" toast
				// and nothing is changed.
				if (null == DeviceCacheUtil.getInstance(OneKeyAddDeviceVelravikAliasActivity.this).getDevice(
						device.getDeviceId())) {
					device.setIsAddOrEditeOrUpdate(110);
					SHIXDeviceBean mBean = new SHIXDeviceBean(null , device ,10);
					SystemValue.mDNDeviceList.add(mBean);

					DeviceCacheUtil.getInstance(OneKeyAddDeviceVelravikAliasActivity.this).addOrUpdateDevice(device);
					SystemValue.isInfoChange = true;
					// Listeners for "add.or.update.device.action" learn of the new device through
					// LocalBroadcastManager within this process.
					Intent intent_equ = new Intent();
					intent_equ.setAction("add.or.update.device.action");
					DeviceCacheUtil.getInstance(OneKeyAddDeviceVelravikAliasActivity.this).addOrUpdateDevice(device);
					LocalBroadcastManager.getInstance(
							OneKeyAddDeviceVelravikAliasActivity.this).sendBroadcast(intent_equ);
					Intent mainIntent = new Intent(
							OneKeyAddDeviceVelravikAliasActivity.this,
							MainActivity.class);
					startActivity(mainIntent);
				} else {
					showToast(this
							.getResources().getString(R.string.input_equ_is_exist));
				}
			}
		} else {
			// Loading stays visible until one of the presenter callbacks hides it.
			showLoading("");
			addDevicePresenter.checkDevStatus(mDeviceId);
		}

	}
	/**
	 * Set on each next tap and read later by onDeviceCanAdd, so the alias sent in addDevice is the
	 * text present when next was pressed.
	 */
	private String aliaName;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.alias_name_1:
				updateUi(0);
				break;
			case R.id.alias_name_2:
				updateUi(1);
				break;
			case R.id.alias_name_3:
				updateUi(2);
				break;
			case R.id.alias_name_4:
				updateUi(3);
				break;
			case R.id.alias_name_5:
				updateUi(4);
				break;
			case R.id.alias_name_6:
				updateUi(5);
				break;
			case R.id.alias_name_7:
				updateUi(6);
				break;
			case R.id.alias_name_8:
				updateUi(7);
				break;
			case R.id.alias_next:
				aliaName = edName.getText().toString().trim();
				// A blank or whitespace-only name is refused before any id validation.
				if ("".equals(aliaName)) {
					Toast.makeText(OneKeyAddDeviceVelravikAliasActivity.this,
							this.getResources().getString(
									R.string.add_device_velravik_ssarch_alias_select_state),
							Toast.LENGTH_SHORT).show();
					break;
				} else {
					addEqu();
					break;
				}
		}
	}
}
