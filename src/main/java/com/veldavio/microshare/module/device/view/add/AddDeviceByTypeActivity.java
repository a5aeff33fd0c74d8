/*
 * Presents the ways to add a device and starts the matching screen for the tapped view. Six
 * camera-type options open ApConnectActivity with deviceType 1000 and a deviceaddType from 0 to 5.
 * Other options open QR scanning, one-key setup, LAN search, QR-code config or manual entry.
 * ll_more and ivBackOther only show or hide the ll_other panel. On each resume, if the GPS
 * provider is off, a dialog that cannot be cancelled offers to open the location settings.
 */
package com.veldavio.microshare.module.device.view.add;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.zxing.CaptureActivity;

public class AddDeviceByTypeActivity extends BaseActivity{

	private LinearLayout ll_other;
	/**
	 * Request code passed with the location-settings intent opened from the GPS dialog.
	 */
	private  int GPS_REQUEST_CODE = 1;
	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_by_type);
	}

	
	@Override
	protected void initViews() {
		setHeadTitle(getString(R.string.add_equ));
		showBack(true);
		setBackImageResouce(R.drawable.live_back);
		setStatusBarColor(R.color.white);

		// Panel of extra options, shown by ll_more and hidden by ivBackOther in onClick.
		ll_other =  (LinearLayout)findViewById(R.id.ll_other);

	}

	@Override
	protected void initEvents() {
		// Every option uses this activity as its listener, so onClick tells them apart by view ID.
		findViewById(R.id.llAP).setOnClickListener(this);
		findViewById(R.id.llScan).setOnClickListener(this);
		findViewById(R.id.llOneKey).setOnClickListener(this);
		findViewById(R.id.llSearchLan).setOnClickListener(this);
		findViewById(R.id.llManual).setOnClickListener(this);
		findViewById(R.id.llQRCodeConfig).setOnClickListener(this);


		findViewById(R.id.ll_mn).setOnClickListener(this);
		findViewById(R.id.ll_qj).setOnClickListener(this);
		findViewById(R.id.ll_batcamera).setOnClickListener(this);
		findViewById(R.id.ll_doorbell).setOnClickListener(this);
		findViewById(R.id.ll_my).setOnClickListener(this);
		findViewById(R.id.ll_zcm).setOnClickListener(this);
		findViewById(R.id.ll_4g).setOnClickListener(this);


		findViewById(R.id.ll_more).setOnClickListener(this);
		findViewById(R.id.ivBackOther).setOnClickListener(this);

	}

	/**
	 * Checks only the GPS provider, so a device with just network location enabled counts as off
	 * and still gets the dialog.
	 */
	private boolean checkGpsIsOpen() {
		boolean isOpen;
		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return isOpen;
	}

	/**
	 * The dialog cannot be dismissed by back or an outside touch, so a button must be chosen.
	 * Cancel only closes it, and it shows again on the next onResume while GPS stays off.
	 */
	private void openGPSSEtting() {
		if (!checkGpsIsOpen()) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.g_title)
					.setMessage(R.string.g_title_show)
					.setNegativeButton(R.string.g_title_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					})
					.setPositiveButton(R.string.g_title_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// 转到手机设置界面，用户设置GPS
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivityForResult(intent, GPS_REQUEST_CODE);
						}
					})
					.setCancelable(false)
					.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because this runs on every resume, coming back from the location settings screen checks
		// GPS again.
		openGPSSEtting();
	}

	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
			// deviceaddType per option: ll_mn 0, ll_qj 1, ll_batcamera 2, ll_doorbell 3, ll_my 4,
			// ll_zcm 5. llAP sends deviceType with no deviceaddType.
			case R.id.ll_mn:{
				intent= new Intent(this, ApConnectActivity.class);
				intent.putExtra("deviceType", 1000);
				intent.putExtra("deviceaddType",0);
			}
			break;
			case R.id.ll_qj:{
				intent= new Intent(this, ApConnectActivity.class);
				intent.putExtra("deviceType", 1000);
				intent.putExtra("deviceaddType",1);
			}
			break;
			case R.id.ll_batcamera:{
				intent = new Intent(this, ApConnectActivity.class);
				intent.putExtra("deviceType", 1000);
				intent.putExtra("deviceaddType",2);
			}
			break;
			// ll_4g and llScan both open the same scanning screen with no extras.
			case R.id.ll_4g:{
				//扫码界面
				intent = new Intent(this, CaptureActivity.class);
			}
			break;
			case R.id.ll_my:{
				intent = new Intent(this, ApConnectActivity.class);
				intent.putExtra("deviceType", 1000);
				intent.putExtra("deviceaddType",4);
			}
			break;
			case R.id.ll_zcm:{
				intent = new Intent(this, ApConnectActivity.class);
				intent.putExtra("deviceType", 1000);
				intent.putExtra("deviceaddType",5);
			}
			break;
			// Returns early so a panel toggle neither starts an activity nor reaches the finish
			// check below.
			case R.id.ll_more :{
				//其他设备
                ll_other.setVisibility(View.VISIBLE);
              	return ;
			}

			case R.id.llAP: {
				intent = new Intent(this, ApConnectActivity.class);
				intent.putExtra("deviceType", 1000);
			}
			break;

			case R.id.llQRCodeConfig:{
				//二维码添加
				intent = new Intent(this, OneKeyAddDeviceVelravikActivity.class);
			}
			break;

			case R.id.llOneKey: {
				intent = new Intent(this, OneKeyChooseDeviceTypeActivity.class);

			}
			break;

			case R.id.llScan:{
				//扫码界面
				intent = new Intent(this, CaptureActivity.class);

			}
			break;


			case R.id.llSearchLan: {
				intent = new Intent(this, OneKeyAddDeviceVelravikSearchActivity.class);
				// The search screen gets empty Wi-Fi name, password and IP extras because no
				// network details are gathered here.
				intent.putExtra("wifyName", "");
				intent.putExtra("wifyPass", "");
				intent.putExtra("localIp", "");
			}
			break;

			case R.id.llManual:{
				//手动添加
				intent = new Intent(this, AddDeviceActivity.class);
			}
			break;

			case R.id.ivBackOther:{
                 ll_other.setVisibility(View.GONE);
                 return;
			}

			case R.id.ll_doorbell:{
				intent = new Intent(this, ApConnectActivity.class);
				intent.putExtra("deviceType", 1000);
				intent.putExtra("deviceaddType",3);

			}
			break;
			default:
				break;
		}
		startActivity(intent);
		// Only llAP and five ApConnectActivity options close this screen. ll_doorbell and the
		// non-AP routes leave it on the back stack, so Back returns here.
		if(v.getId()==R.id.llAP||v.getId()==R.id.ll_mn||v.getId()==R.id.ll_my||v.getId()==R.id.ll_qj||v.getId()==R.id.ll_zcm||v.getId()==R.id.ll_batcamera){
			finish();
		}

	}

}
