/*
 * Shows the check screen that comes before QR-code network setup. Three tappable texts either open
 * one of two info dialogs or move on to QRCodeNetworkConfigActivity. Both dialogs are built once
 * in initViews and reused on every tap, so initViews has to run before any click reaches onClick.
 * initEvents registers the activity itself as the click listener, and onClick dispatches on the
 * view id.
 */
package com.veldavio.microshare.module.device.view.add;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.veldavio.common.utils.DisplayUtil;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;

/**
 * 二维码配网前检查设备页面
 */

public class QRCodeCheckDeviceActivity extends BaseActivity {

    /**
     * Built once by initResetDialog and afterwards only shown or dismissed; its confirm button
     * does nothing but dismiss it.
     */
    private Dialog resetDialog;
    private Dialog tipsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_check_device);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used, because this screen only navigates and shows dialogs.
        return null;
    }


    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.one_key_qrcode_config));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        // The dialogs are created here rather than on each click, so repeated taps reuse the same
        // Dialog instances.
        initTipsDialog();
        initResetDialog();
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.tvCheckTips).setOnClickListener(this);
        findViewById(R.id.tvReset).setOnClickListener(this);
        findViewById(R.id.tvNext).setOnClickListener(this);
    }


    private void initResetDialog(){
        resetDialog = new Dialog(this, R.style.customDialog);
        // Touching outside does not close the dialog, so the confirm button (or the back key) is
        // how the user leaves it.
        resetDialog.setCanceledOnTouchOutside(false);
        resetDialog.setContentView(R.layout.dialog_qrcode_reset_device);
        resetDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetDialog.dismiss();
            }
        });

        /**
         * 居中显示，宽度为屏幕宽度减去40dp
         */
        Window dialogWindow = resetDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Width example: on a 1080-pixel-wide screen where dip2px returns 120 for 40dp, p.width
        // becomes 1080 - 120 = 960. The value is written into the LayoutParams object returned by
        // getAttributes.
        p.width = (int) (getResources().getDisplayMetrics().widthPixels - DisplayUtil.dip2px(this, 40));

    }

    private void initTipsDialog(){
        tipsDialog = new Dialog(this, R.style.customDialog);
        tipsDialog.setCanceledOnTouchOutside(false);
        tipsDialog.setContentView(R.layout.dialog_qrcode_tips);
        tipsDialog.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsDialog.dismiss();
            }
        });

        /**
         * 居中显示，宽度为屏幕宽度减去40dp
         */
        Window dialogWindow = tipsDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Uses the same centring and width rule as the reset dialog, so both dialogs get the same
        // size.
        p.width = (int) (getResources().getDisplayMetrics().widthPixels - DisplayUtil.dip2px(this, 40));
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first, then this switch runs; ids not listed fall to
        // default and do nothing here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvNext:
                // The activity is not finished before the next one starts, so Back returns to this
                // check page.
                Intent intent = new Intent(this, QRCodeNetworkConfigActivity.class);
                startActivity(intent);
                break;

            case R.id.tvReset:
                resetDialog.show();
                break;

            case R.id.tvCheckTips:
                tipsDialog.show();
                break;

            default:
                break;
        }
    }

}
