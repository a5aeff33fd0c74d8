/*
 * Collects feedback text and an optional contact, then hands them to the Pgyer feedback manager
 * together with the saved login account and the app version code. There is no presenter, because
 * createPresenter returns null. Submit checks for empty content, invokes the feedback builder and
 * then closes the screen with a success toast.
 */
package com.veldavio.microshare.module.me.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pgyersdk.feedback.PgyerFeedbackManager;
import com.veldavio.common.utils.StringUtil;
import com.veldavio.microshare.MicroShareApplication;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;

/**
 * 意见反馈: the text and a contact go out through the feedback service, with the account and app
 * version.
 */
public class FeedBackActivity extends BaseActivity {

    private EditText etContent, etContact;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void initViews() {
        setHeadTitle(getString(R.string.feedback));
        showBack(true);
        setBackImageResouce(R.drawable.live_back);
        setStatusBarColor(R.color.yellow);
        etContent = (EditText) findViewById(R.id.etContent);
        etContact = (EditText) findViewById(R.id.etContact);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.tvSubmit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the submit view has a listener, but any other id is ignored anyway.
        if (v.getId() != R.id.tvSubmit) {
            return;
        }
        String content = etContent.getText().toString().trim();
        if (StringUtil.isEmpty(content)) {
            showToast(getString(R.string.hint_feedback));
            return;
        }
        // The account is read from the same "loguserpwd" preferences that RegisterActivity writes,
        // or "" when none is saved. Shaking to open feedback is turned off, and the feedback opens
        // as an activity.
        new PgyerFeedbackManager.PgyerFeedbackBuilder()
                .setShakeInvoke(false)
                .setDisplayType(PgyerFeedbackManager.TYPE.ACTIVITY_TYPE)
                .setMoreParam("content", content)
                .setMoreParam("contact", etContact.getText().toString().trim())
                .setMoreParam("account", getSharedPreferences("loguserpwd", MODE_PRIVATE).getString("loginuser", ""))
                .setMoreParam("version", MicroShareApplication.getApplication().getVersionCode())
                .builder()
                .invoke();
        // Shown as soon as the feedback call is invoked, without waiting for any result from the
        // service.
        showToast(getString(R.string.feedback_success));
        finish();
    }
}
