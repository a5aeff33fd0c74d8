/*
 * Lets the user view and change a device's access-point settings through the DeviceSDK. On
 * creation it requests parameter type 9987 and fills the name and key fields from the JSON reply,
 * while a 5 s timer reports failure if no reply was parsed. Saving opens a confirmation dialog
 * whose confirm button sends a JSON object as type 9988, with a "BCM_"-prefixed ssid, the key and
 * fixed network values. Results are passed to a Handler whose messages 1, 2 and 3 update the
 * views. After a successful write the screen requests type 9984, waits one second and returns to
 * MainActivity.
 */
package com.veldavio.microshare.module.device.view.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elneren.tools.CommonUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.sdk.DeviceSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class TagSettingActivity extends BaseActivity implements DeviceSDK.DeviceParamsCallback {

    private long userId;
    private int deviceType;

    private EditText etTag;
    private EditText etPwd;
    TextView tvTips;

    private DeviceSDK deviceSDK;
    /**
     * Set only when a 9987 reply belongs to this userId; message 2 reads it to decide whether the
     * timeout shows a failure toast.
     */
    private boolean isGetSuccess = false;

    /**
     * Filled from the 9987 reply's "ssid" and "key" and copied into the fields by message 1.
     */
    private String tagName = "";
    private String tagPwd = "";

    private Dialog dlgExit;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }


    /**
     * Message 1 fills the fields, message 2 is the 5 s read timeout, and message 3 carries the
     * write result in arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                etTag.setText(tagName);
                etPwd.setText(tagPwd);
                // Places the cursor at the end of the loaded name, so typing appends to it.
                Selection.setSelection(etTag.getText(), etTag.getText().toString().length());
            } else if (msg.what == 2) {
                hideLoading();
                if (!isGetSuccess) {
                    showToast("获取热点信息失败");
                }
            }else if (msg.what == 3) {
                // arg1 is the result passed to onSetParamsResult. A value of 0 is shown as failure
                // and any other value as success.
                if (msg.arg1 == 0) {
                    hideLoading();
                    showToast(getResources().getString(R.string.tag_setting_failes));
                }
                else {
                    showToast(getResources().getString(R.string.tag_setting_success));
                  // onPreExecute runs on the main thread before the one-second background sleep.
                  // The 9984 request is therefore sent first, and the screen closes only after the
                  // pause.
                  new AsyncTask<Void, Void, Void>() {
                      @Override
                      protected void onPreExecute() {
                          deviceSDK.getDeviceParam(userId, 9984);
                          super.onPreExecute();
                      }

                      @Override
                      protected Void doInBackground(Void... params) {
                          try {
                              Thread.sleep(1000);
                          } catch (InterruptedException e) {
                              e.printStackTrace();
                          }
                          return null;
                      }

                      @Override
                      protected void onPostExecute(Void aVoid) {
                          hideLoading();
                          finish();
                          Intent intent1s = new Intent(TagSettingActivity.this, MainActivity.class);
                          // With CLEAR_TOP, an existing MainActivity in the task is brought
                          // forward and any activities above it are removed.
                          intent1s.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                          startActivity(intent1s);
                          super.onPostExecute(aVoid);
                      }
                  }.execute();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_tag);
        showLoading(getString(R.string.loading_tips));

        deviceSDK = DeviceSDK.getInstance();
        deviceSDK.setDeviceParamsCallback(this);
        deviceSDK.getDeviceParam(userId, 9987);
        // Fires 5 s after creation even when the read succeeds, but then it only hides the loading
        // view.
        handler.sendEmptyMessageDelayed(2, 5000);
        initExitDialog();
    }

    /**
     * Assigns tvTips, which the save listener writes to. The dialog therefore has to be built
     * before the first save click.
     */
    private void initExitDialog() {
        dlgExit = new Dialog(this, R.style.customDialog);
        dlgExit.setContentView(R.layout.dialog_exit_play);
        tvTips = (TextView) dlgExit.findViewById(R.id.tvTips);

        dlgExit.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgExit.dismiss();
            }
        });

        dlgExit.findViewById(R.id.tvExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgExit.dismiss();
                // The blank loading view is hidden by message 3 on failure, or by the AsyncTask
                // after success.
                showLoading("");
                setTagParam();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Both extras default to -1 when the intent lacks them.
        userId = getIntent().getLongExtra("userId", -1);
        deviceType = getIntent().getIntExtra("deviceType", -1);
        initDelaySleepHanlder(deviceType);
    }

    @Override
    protected void initViews() {
        setHeadTitle("热点设置");
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        showOperatorText(true);
        setOperatorText(getString(R.string.save));

        etTag = (EditText) findViewById(R.id.etTag);
        etPwd = (EditText) findViewById(R.id.etPwd);
    }

    @Override
    protected void initEvents() {
        setOperatorOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etTag.getText().toString();
                if (name != null && name.length() >= 1) {
                    // name1 is used only for the tip text. For example, typing "Home" shows
                    // "BCM_Home", which is the same ssid that setTagParam later sends.
                    name1 = "BCM_" + name;
                    tvTips.setText("设备将重启，请等待一分钟后重新到WIFI列表寻找新的热点添加,新的热点名称：" + name1);
                    dlgExit.show();
                } else {
                    showToast("请输入SSID");
                }
            }
        });
    }

    /**
     * Reads the fields again at confirm time and sends them as type 9988. The reply arrives
     * through onSetParamsResult.
     */
    private void setTagParam() {
        String name = etTag.getText().toString();
        String pwd = etPwd.getText().toString();
        if (name != null && name.length() >= 1) {
            name = "BCM_"+name;
            try {
                JSONObject obj = new JSONObject();
                obj.put("ssid", name);
                obj.put("key", pwd);
                // From here on the values are fixed. Only ssid and key come from user input.
                obj.put("encrypt", 1);
                obj.put("port", 8080);
                obj.put("ipaddr", "192.168.88.1");
                obj.put("mask", "255.255.255.0");
                obj.put("startip", "192.168.88.1");
                obj.put("endip", "192.168.88.100");
                deviceSDK.setDeviceParam(userId, 9988, obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showToast("请输入SSID");
        }
    }

    @Override
    public void onGetParamsResult(long userId, long paramType, String param) {
        CommonUtil.Log5(1, "onGetParamsResult paramType:"+paramType);
        hideLoading();
        // Replies for other param types or for another userId are ignored, so the fields never
        // show another device's values.
        if (paramType==9987 &&userId == this.userId) {
            isGetSuccess = true;
            try {
                JSONObject obj = new JSONObject(param);
                tagName = obj.getString("ssid");
                tagPwd = obj.getString("key");
                handler.sendEmptyMessage(1);
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("获取热点信息失败");
            }
        }
    }

    String name1 = "";
    @Override
    public void onSetParamsResult(long userId, long paramType, int result) {
        if (paramType==9988 && userId == this.userId) {
            // arg1 carries the SDK result and arg2 is set to 1. The handler reads only arg1.
            Message msg = handler.obtainMessage(3, result, 1);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startDelaySleep and stopDelaySleep are paired with the visible lifetime of the screen.
        startDelaySleep(userId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopDelaySleep();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending 5 s timeout and any queued results so they never touch views after
        // destroy. It also clears the callback that was registered in onCreate.
        if(handler!=null) handler.removeCallbacksAndMessages(null);
        deviceSDK.setDeviceParamsCallback(null);
    }
}
