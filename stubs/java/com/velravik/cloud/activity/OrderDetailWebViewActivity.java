/* Stand-in for the cloud purchase SDK's order page (outside code, not available): billing is not served, so
 * the page only says that the device's cloud service is not purchased and cannot be bought here. */
package com.velravik.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.velravik.sdk.platform.constant.cloud.ServiceType;
import com.velravik.sdk.platform.entity.cloud.UserCloudInfo;

public class OrderDetailWebViewActivity extends Activity {

    private static final String EXTRA_DEVICE_ID = "device_id";
    private static final String EXTRA_ALIAS = "alias";

    /** the order page for opening a service on the device */
    public static void startActivityForAddService(Activity activity, String deviceId, ServiceType serviceType,
                                                  String alias, String classCode, boolean fromPush, int channel) {
        start(activity, deviceId, alias);
    }

    /** the order page for renewing or changing the device's service */
    public static void startActivityForUpdateService(Activity activity, UserCloudInfo cloudInfo, String alias,
                                                     String classCode, boolean fromPush, int channel) {
        start(activity, cloudInfo == null ? null : cloudInfo.getDeviceId(), alias);
    }

    private static void start(Activity activity, String deviceId, String alias) {
        Intent intent = new Intent(activity, OrderDetailWebViewActivity.class);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        intent.putExtra(EXTRA_ALIAS, alias);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String alias = getIntent().getStringExtra(EXTRA_ALIAS);
        String device = alias != null ? alias : getIntent().getStringExtra(EXTRA_DEVICE_ID);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText("The cloud service of " + device + " is not purchased. Purchasing is not available.");
        setContentView(text);
        setTitle("Cloud service");
    }
}
