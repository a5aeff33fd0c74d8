/*
 * Lets the user pick one of four device kinds from tappable rows. Each row carries its device type
 * as its view tag, and a tap sends that number as the deviceType extra to
 * OneKeyCheckDeviceActivity. The tags are set in initViews, and the listeners are attached in
 * initEvents.
 */
package com.veldavio.microshare.module.device.view.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;

public class OneKeyChooseDeviceTypeActivity extends BaseActivity {

    private LinearLayout llCamera;
    private LinearLayout llDoorbell;
    private LinearLayout llBatCamera;
    private LinearLayout llRiCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_key_choose_device_type);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.activity_choose_device_title));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);

        llCamera = (LinearLayout)findViewById(R.id.llCamera);
        llDoorbell = (LinearLayout)findViewById(R.id.llDoorbell);
        llBatCamera = (LinearLayout)findViewById(R.id.llBatCamera);
        llRiCamera = (LinearLayout)findViewById(R.id.llRiCamera);

        // tag 为设备类型
        llCamera.setTag(16);
        llDoorbell.setTag(22);
        llBatCamera.setTag(21);
        llRiCamera.setTag(23);
    }

    @Override
    protected void initEvents() {
        llCamera.setOnClickListener(this);
        llDoorbell.setOnClickListener(this);
        llBatCamera.setOnClickListener(this);
        llRiCamera.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The tag is unboxed to an int, so every view routed to this handler must carry an Integer
        // tag; a view without a tag would fail the unboxing.
        int deviceType = (int) v.getTag();
        Intent intent = new Intent(this, OneKeyCheckDeviceActivity.class);
        intent.putExtra("deviceType", deviceType);
        startActivity(intent);
    }
}
