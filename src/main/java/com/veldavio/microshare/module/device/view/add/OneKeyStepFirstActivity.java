/*
 * First step of one-key pairing: shows two instruction lines, each with one underlined phrase that
 * opens an explanation dialog, and a start button that moves on to OneKeyStepTwoActivity. Both
 * phrases share a single dialog. Each click writes its own title and text into the dialog before
 * showing it, so the phrase tapped last decides the content. The activity itself handles clicks
 * for the start button and the dialog's cancel button, and Clickable forwards taps on a phrase to
 * the listener given to getClickableSpan.
 */
package com.veldavio.microshare.module.device.view.add;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;

/**
 * Function:一键配对第一步
 */
public class OneKeyStepFirstActivity extends BaseActivity {
    private Dialog tipsDialog;
    private TextView tvTitle,tvTips;
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onekey_step_first);
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.one_key_add));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        // Creates the dialog and the text fields that the phrase listeners below fill and show, so
        // it must run before any phrase can be tapped.
        initTipsDialog();
        String tipStr = getString(R.string.onekey_step_first_tips_four);
        String lightStr=getString(R.string.onekey_indicator_light);
        // The span covers only the phrase inside the tip: start is where the phrase begins and
        // start + length is where it ends. For example, a phrase found at index 10 with length 5
        // spans 10 to 15. The phrase text must occur in the tip text, since indexOf gives -1
        // otherwise.
        int start=    tipStr.indexOf(lightStr);
        int end = lightStr.length();
        TextView tvTipOne= (TextView) findViewById(R.id.tvTipOne);
        tvTipOne.setText(getClickableSpan(getString(R.string.onekey_step_first_tips_four), start, start + end, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("tvTipOne", "onClick----------");
                tvTitle.setText(getString(R.string.onekey_indicator_light_title));
                tvTips.setText(getString(R.string.onekey_indicator_light_tips));
                tipsDialog.show();
            }
        }));
        // LinkMovementMethod routes touches to ClickableSpan. Without it the underlined phrase is
        // drawn, but taps on it do nothing.
        tvTipOne.setMovementMethod(LinkMovementMethod.getInstance());

        String tipStrTwo = getString(R.string.onekey_step_first_tips_five);
        String equStr=getString(R.string.onekey_reset);
        int startReset=tipStrTwo.indexOf(equStr);
        int endReset=equStr.length();
        TextView tvTipTwo= (TextView) findViewById(R.id.tvTipTwo);
        tvTipTwo.setText(getClickableSpan(getString(R.string.onekey_step_first_tips_five), startReset, startReset+endReset, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("tvTipOne", "onClick----------");
                tvTitle.setText(getString(R.string.onekey_reset_title));
                tvTips.setText(getString(R.string.onekey_reset_tips));
                tipsDialog.show();
            }
        }));
        tvTipTwo.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private SpannableString getClickableSpan(String str, int start, int end, final View.OnClickListener clickListener){
        SpannableString spanableInfo = new SpannableString(str);
        spanableInfo.setSpan(new Clickable(clickListener), start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }
    private void initTipsDialog() {
        tipsDialog = new Dialog(this, R.style.customDialog);
        tipsDialog.setContentView(R.layout.dialog_tips);
        // Cancel is handled by this activity's onClick, which dismisses the dialog. The icon view
        // is hidden so only the title and text show.
        tipsDialog.findViewById(R.id.tvCancel).setOnClickListener(this);
        tvTitle = (TextView) tipsDialog.findViewById(R.id.tvTitle);
        tipsDialog.findViewById(R.id.ivTips).setVisibility(View.GONE);
        tvTips = (TextView) tipsDialog.findViewById(R.id.tvTips);
    }
    @Override
    protected void initEvents() {
        findViewById(R.id.tvStart).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvStart:
                Intent intent = new Intent(this,OneKeyStepTwoActivity.class);
                startActivity(intent);
                break;
            case R.id.tvCancel:
                tipsDialog.dismiss();
                break;
        }
    }
    /**
     * Adapts a plain View.OnClickListener to a ClickableSpan. The span's onClick has the same
     * signature as the listener's, so one method satisfies both types.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;
        public Clickable(View.OnClickListener l) {
            mListener = l;
        }
        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces the default link colour with deep green and keeps the underline, so the
            // phrase still reads as a link.
            ds.setColor(getResources().getColor(R.color.deep_green));
            ds.setAntiAlias(true);
            ds.setUnderlineText(true);
        }
    }
}
