/*
 * Collects the Wi-Fi name and password that a device will be configured with, then hands them to
 * one of two search screens. The SSID is read from WifiManager in onResume and when the device
 * icon is tapped. The password field is prefilled from common shared storage under the key SSID
 * plus "_pw". The two next buttons work differently: one validates the editable name field and
 * byte lengths and may first confirm an empty password through tipsDialog, while the other
 * re-reads the live SSID, rejects CJK names and opens the second search screen. Each accepted
 * password is saved back under the same key before the next screen starts.
 */
package com.veldavio.microshare.module.device.view.add;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elneren.tools.CommonUtil;
import com.veldavio.common.utils.DisplayUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 ** 大拿
 **
 */
public class OneKeyAddDeviceVelravikActivity extends BaseActivity {
	
	/**
	 * Shown from the add_more button; it is built in initResetDialog during initViews.
	 */
	private Dialog resetDialog;
	/**
	 * Confirmation shown when the password is empty; its confirm button is routed to this
	 * activity's onClick.
	 */
	private Dialog tipsDialog;
	EditText tvWIFINAME;

	private EditText tvWifiPass;
	
	private ImageView ivEye;

	private WifiManager mWifiManager;
	
	/**
	 * Set only by the btn_next branch. The tvConfirm branch reads it later, which works because
	 * tipsDialog is shown only from btn_next after this assignment.
	 */
	String wifyName = "";
	private int localIp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_on_key_add_device_velravik);
		initTipsDialog();
	}

	/**
	 * Cancel only dismisses the dialog. Confirm is handled in onClick under R.id.tvConfirm, where
	 * the empty password is stored and the first search screen is opened.
	 */
	private void initTipsDialog() {
		tipsDialog = new Dialog(this, R.style.customDialog);
		tipsDialog.setCanceledOnTouchOutside(false);
		tipsDialog.setContentView(R.layout.dialog_wifi_nopwd_tips);
		tipsDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipsDialog.dismiss();
			}
		});
		tipsDialog.findViewById(R.id.tvConfirm).setOnClickListener(this);

		tipsDialog.getWindow().setGravity(Gravity.CENTER);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		
	}

	/**
	 * Returns the connected SSID without surrounding quotes, or "null ssid" when Wi-Fi is off; for
	 * example, "\"Home\"" becomes Home. It also assigns mWifiManager as a side effect.
	 */
	private String getWifiSSID() {
		WifiInfo wifiInfo;
		int iLen;
		String mConnectedSsid = "null ssid";
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (mWifiManager.isWifiEnabled() == true) {
			wifiInfo = mWifiManager.getConnectionInfo();
			mConnectedSsid = wifiInfo.getSSID();
			iLen = mConnectedSsid.length();
			// Strips the quotes that WifiInfo.getSSID() puts around names it can decode as UTF-8.
			if (mConnectedSsid.startsWith("\"") && mConnectedSsid.endsWith("\"")) {
				mConnectedSsid = mConnectedSsid.substring(1, iLen - 1);
			}

			/** Hidden SSID form phone return null **/
			if (mConnectedSsid == null || mConnectedSsid.indexOf("null ssid") > 0) {
				// Fallback for a hidden network: take the SSID of the saved configuration whose
				// networkId matches the current connection.
				int networkId = wifiInfo.getNetworkId();
				WifiConfiguration config;
				List<WifiConfiguration> listConfig = mWifiManager.getConfiguredNetworks();
				for (Iterator<WifiConfiguration> it = listConfig.iterator(); it.hasNext();) {
					config = it.next();
					if (config.networkId == networkId) {
						mConnectedSsid = config.SSID;
						break;
					}
				}
			}
			// WifiConfiguration.SSID is also quoted, so the quotes are stripped again after the
			// fallback.
			if (mConnectedSsid.startsWith("\"") && mConnectedSsid.endsWith("\"")) {
				mConnectedSsid = mConnectedSsid.substring(1, mConnectedSsid.length() - 1);
			}

		}

		return mConnectedSsid;
	}

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	@Override
	protected void initViews() {
		setHeadTitle(this.getResources().getString(R.string.add_device_velravik_title));
		showBack(true);
		setBackImageResouce(R.drawable.live_back);
		setStatusBarColor(R.color.white);
		initResetDialog();
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.add_more).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		findViewById(R.id.ivDevice).setOnClickListener(this);
		findViewById(R.id.btn_next_dana).setOnClickListener(this);


		tvWifiPass = (EditText) findViewById(R.id.edit_wify_pass);
		// The field starts masked; the eye icon's selected state tracks whether the text is shown.
		tvWifiPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		tvWifiPass.setImeOptions(EditorInfo.IME_ACTION_DONE);

		ivEye= (ImageView) findViewById(R.id.edit_wify_pass_eye);
		ivEye.setOnClickListener(this);

		tvWIFINAME= (EditText) findViewById(R.id.edit_wify_name);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so a network change made while away is picked up.
		// The password lookup uses the same SSID + "_pw" key that btn_next writes, and it needs
		// the fields bound in initEvents.
		tvWIFINAME.setText(getWifiSSID());
		tvWifiPass.setText(CommonUtil.GetCommonShareStringValue(OneKeyAddDeviceVelravikActivity.this, getWifiSSID() + "_pw", ""));
	}

	private void  initResetDialog(){
		resetDialog = new Dialog(this,R.style.customDialog);
		resetDialog.setCanceledOnTouchOutside(false);
		resetDialog.setContentView(R.layout.dialog_get_more);
		resetDialog.findViewById(R.id.im_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetDialog.dismiss();
			}
		});
		Window window = resetDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height  = ViewGroup.LayoutParams.WRAP_CONTENT;
		// The dialog width is the screen width minus 40dp converted to pixels, and its height
		// wraps the content.
		int ds = getResources().getDisplayMetrics().widthPixels - DisplayUtil.dip2px(this, 40.0F);
		lp.width = ds;
	}

	/**
	 * Encodes with the platform default charset, UTF-8 on Android, so callers measure bytes and
	 * not characters: a 10-character CJK name is 30 bytes.
	 */
	private byte[] strToByteArray(String str) {
		if (str == null) {
			return null;
		}

		return str.getBytes();
	}

	/**
	 * True when any character falls in U+4E00 to U+9FA5, the common CJK ideograph block. For
	 * example, "家WiFi" matches and "Home" does not.
	 */
	private boolean isContainChinese(String str) {
		Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()){
			case R.id.add_more:
				resetDialog.show();
				break;
			// Reached only from tipsDialog: it proceeds with an empty password and overwrites any
			// password stored for wifyName.
			case R.id.tvConfirm:
				tipsDialog.dismiss();
				CommonUtil.SaveCommonShare(
						OneKeyAddDeviceVelravikActivity.this, wifyName
								+ "_pw", "", -1);
				Intent it1 = new Intent(
						OneKeyAddDeviceVelravikActivity.this,
						OneKeyAddDeviceVelravikSearchActivity.class);
				it1.putExtra("wifyName", wifyName);
				it1.putExtra("wifyPass", "");
				it1.putExtra("localIp", localIp);
				startActivity(it1);
				break;

			// Re-reads the current SSID into the name field and reloads its saved password, which
			// discards manual edits.
			case R.id.ivDevice:
				TextView mWifiNameTV = (TextView)findViewById(R.id.edit_wify_name);
				mWifiNameTV.setText(getWifiSSID());
				tvWifiPass.setText(CommonUtil.GetCommonShareStringValue(
						OneKeyAddDeviceVelravikActivity.this, getWifiSSID()
								+ "_pw", ""));
				break;
			// Toggles masking; the selected flag is true while the password is visible.
			case R.id.edit_wify_pass_eye:
				if(ivEye.isSelected()){
					ivEye.setSelected(false);
					tvWifiPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				}else{
					ivEye.setSelected(true);
					tvWifiPass.setInputType(InputType.TYPE_CLASS_TEXT  | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				break;

			case R.id.btn_next:
				// Reads the editable field, so a name typed by hand is accepted here, unlike in
				// btn_next_dana.
				wifyName = tvWIFINAME.getText().toString().trim();
				// Rejects an empty name or one where "BCM_" appears after the first character. A
				// name starting with "BCM_" passes because indexOf returns 0.
				if (wifyName == null
						|| wifyName.length() < 1
						|| wifyName.indexOf("BCM_") > 0) {
					Toast.makeText(
							OneKeyAddDeviceVelravikActivity.this,
							this.getResources().getString(
									R.string.add_device_velravik_wifi1_1),
							Toast.LENGTH_SHORT).show();
					break;
				}

				String wifyPass = tvWifiPass.getText().toString().trim();

				if ("".equals(wifyName)) {
					Toast.makeText(
							OneKeyAddDeviceVelravikActivity.this,
							this.getResources().getString(
									R.string.add_device_velravik_wifi),
							Toast.LENGTH_SHORT).show();
					break;
				} else {
					byte[] wifyn = strToByteArray(wifyName);

					CommonUtil.Log(1, "SHIXWIFI  wifiName:" + wifyName
							+ "  Len:" + wifyn.length);
					// The limit is 30 bytes: a 30-character ASCII name passes, while 11 CJK
					// characters (33 bytes in UTF-8) fail.
					if (wifyn.length > 30) {
						showToast(R.string.config_wifi_len_show);
						break;
					}

					// A password of one character skips the byte-length check; only longer ones
					// are measured.
					if (wifyPass == null || wifyPass.length() <= 1) {

					} else {
						byte[] pwd = strToByteArray(wifyPass);
						CommonUtil.Log(1, "SHIXWIFI  pwd Len:" + pwd.length);
						if (pwd.length > 30) {
							showToast(R.string.config_wifi_len_show);
							break;
						}
					}
					// An empty password is not sent straight away; the user must confirm it in
					// tipsDialog, which continues through tvConfirm.
					if (wifyPass == null || wifyPass.length() == 0) {
						tipsDialog.show();
					} else {
						Intent it = new Intent(
								OneKeyAddDeviceVelravikActivity.this,
								OneKeyAddDeviceVelravikSearchActivity.class);
						it.putExtra("wifyName", wifyName);
						it.putExtra("wifyPass", wifyPass);
						it.putExtra("localIp", localIp);
						CommonUtil.SaveCommonShare(
								OneKeyAddDeviceVelravikActivity.this, wifyName
										+ "_pw", wifyPass, -1);

						startActivity(it);
					}
				}
				break;
			case R.id.btn_next_dana:
				// Ignores the name field and uses the live SSID, so this path needs a current
				// Wi-Fi connection.
				String wifyName2 = getWifiSSID();
				String wifyPass2 = tvWifiPass.getText().toString().trim();

				// Rejects getWifiSSID's "null ssid" default and "<unknown ssid>", the platform
				// placeholder shown when the SSID can't be read. This path has no byte-length
				// check.
				if ("".equals(wifyName2) || "null ssid".equals(wifyName2) || "<unknown ssid>".equals(wifyName2)) {
					Toast.makeText(
							OneKeyAddDeviceVelravikActivity.this,
							this.getResources().getString(
									R.string.add_device_velravik_wifi),
							Toast.LENGTH_SHORT).show();
					break;
				} else if (isContainChinese(wifyName2)){
					Toast.makeText(
							OneKeyAddDeviceVelravikActivity.this,
							this.getResources().getString(
									R.string.add_device_velravik_wifi_name),
							Toast.LENGTH_SHORT).show();
					break;
				} else {
					Intent it = new Intent(OneKeyAddDeviceVelravikActivity.this, OneKeyAddDeviceVelravikSearchActivity2.class);
					it.putExtra("wifyName", wifyName2);
					it.putExtra("wifyPass", wifyPass2);
					it.putExtra("localIp", localIp);
					CommonUtil.SaveCommonShare(OneKeyAddDeviceVelravikActivity.this, wifyName2 + "_pw", wifyPass2, -1);

					startActivity(it);
				}
				break;
		}
	}
}
