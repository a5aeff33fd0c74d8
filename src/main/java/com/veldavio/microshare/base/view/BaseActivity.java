/*
 * Provides a shared base for the app's screens, built around a presenter of type T that each
 * subclass creates. onCreate runs initCreate, which builds the presenter, calls initData, prepares
 * a reusable toast, locks portrait, tints the status bar and adds the activity to ActivityStack.
 * setContentView then binds an optional header and calls initViews and initEvents, so header
 * setters work from those hooks. The IBaseView methods give header, dialog, loading and toast
 * helpers, and a network broadcast receiver is live between onResume and onStop. Once initialised,
 * a Handler resends a delay-sleep command on a timer until it is stopped or the activity is
 * destroyed. The command goes through the Velravik SDK for a stored Device, or through DeviceSDK
 * for a user id.
 */
package com.veldavio.microshare.base.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velravik.sdk.Velravik;
import com.velravik.sdk.device.service.BaseCmdResponse;
import com.velravik.sdk.device.service.request.SendExtendDataRequest;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.video.util.ActivityStack;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.SystemValue;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.bugly.crashreport.CrashReport;
import com.veldavio.common.utils.StringUtil;
import com.veldavio.common.utils.SystemBarHelper;
import com.veldavio.common.widget.LargerLoadingDialog;
import com.veldavio.common.widget.LoadingDialog;
import com.veldavio.microshare.MicroShareApplication;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.sdk.DeviceSDK;

import rx.Subscriber;

/**
 * Activity基类
 */
public abstract class BaseActivity<T extends BasePresenter> extends AppCompatActivity
        implements View.OnClickListener, IBaseView {
    private static final String TAG = "BaseActivity";
    /**
     * 头部，一些控件属性设置与获取
     */
    private View lyHeader, lyBack;
    private TextView tvTitle;
    private TextView tvTips;
    /**
     * 头部操作，因为有两个，文字和图片，只显示一个
     */
    private TextView tvOperator;
    private ImageView ivOperator;
    /**
     * Back because have background, so we need to change image color
     */
    private ImageView ivBack;
    /**
     * Set true only by initHeader when the layout holds lyHeader; every header setter checks it,
     * so in layouts without a header they do nothing instead of touching null views.
     */
    private boolean hasHead = false;
    /**
     * 是否变换状态栏
     */
    private boolean changeStatusBar = true;
    /**
     * Created in initCreate before initData, so initData and later hooks can use it; onDestroy
     * calls its onDestory.
     */
    protected T presenter;

    private LoadingDialog loadingDialog;
    private LargerLoadingDialog largerLoadingDialog;

    /**
     * One toast reused by onNoNetwork and onNetworkTimeout, so repeated network errors replace its
     * text rather than queue new toasts.
     */
    private Toast singleToast;

    /**
     * 是否需要回退到主界面
     */
    private boolean isComToMain = false;
    /**
     * 回退到主界面使用
     */
    private Context contextS;

    protected View contentView;

    /**
     * Set by startDelaySleep(Device) and read by the handler to pick the transport; in this class
     * only that method changes it, and passing null there clears it.
     */
    private Device dnDevice = null;

    /**
     * Reacts only to the app-defined action; the network type is taken from the application
     * object, not from the intent's extras.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("networkChanged")) {
                networkChanged(MicroShareApplication.getApplication().getNetworkType());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Delegates to initCreate so that onCreate(Bundle, boolean) can set changeStatusBar first
        // and then share the same setup.
        initCreate(savedInstanceState);
    }

    private void initCreate(Bundle savedInstanceState) {
        // initCreate itself calls the AppCompatActivity onCreate, so a subclass that calls
        // onCreate(Bundle, boolean) instead of super.onCreate(Bundle) still gets the framework
        // setup exactly once.
        super.onCreate(savedInstanceState);
        // 添加控制器
        presenter = createPresenter();
        // 一些数据的接收，与显示界面内容无关
        initData(savedInstanceState);
        // 这种最好，轻量级，只会弹吐司提示
        if (singleToast == null) {
            // Empty placeholder text; onNoNetwork and onNetworkTimeout set the real message before
            // each show.
            singleToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        }
        // 强制竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 沉浸
        if (changeStatusBar) {
            // changeStatusBar is read here, after initData, so setChangeStatusBar(false) called
            // from createPresenter or initData still skips the tint. API 23+ and the two vendor
            // ROM checks get light mode with the title bar colour; other devices only get a white
            // tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ||
                    SystemBarHelper.isFlyme4Later() || SystemBarHelper.isMIUI6Later()) {
                // Android 6.0
                //Flyme 4.0
                //MIUI 6+
                SystemBarHelper.setStatusBarLightMode(this);
                SystemBarHelper.tintStatusBar(this, getResources().getColor(R.color.title_bar_bg), 0);
            } else {
                //MIUI5 Default
                //小于 Android 6.0 且除开 Flyme & MIUI6 的设备
                SystemBarHelper.tintStatusBar(this, Color.WHITE);
            }
        }
        // Paired with ActivityStack.remove in onDestroy.
        ActivityStack.add(this);
    }

    /**
     * 状态栏是否改变,默认true
     * @param changeStatusBar
     */
    protected void onCreate(Bundle savedInstanceState, boolean changeStatusBar) {
        // Must be stored before initCreate, which reads it once during setup.
        this.changeStatusBar = changeStatusBar;
        initCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // After the layout is inflated, initHeader binds the header views, and only then do
        // initViews and initEvents run, so subclass code there can use the header setters.
        super.setContentView(layoutResID);

        // 在此设置，减少恢复时的代码编写，尽量减少耦合度
        initHeader();

        // 初始化控件操作一定要在initHeader()之后
        initViews();
        initEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onStop, so broadcasts arrive only while the screen
        // is between those two callbacks.
        registReceiver();
        // The shared SystemValue counter is reset to 0 on each resume and again on stop.
        SystemValue.iTimeCountMaxWork = 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
        unRegistReceiver();
        SystemValue.iTimeCountMaxWork = 0;
    }

    protected void initHeader() {
        // lyHeader is optional; when the layout has none, hasHead stays false and the header
        // fields stay null.
        lyHeader = findViewById(R.id.lyHeader);
        if (lyHeader != null) {
            lyBack = lyHeader.findViewById(R.id.lyBack);
            lyBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With ComToMain set, closing this screen also starts MainActivity with
                    // FLAG_ACTIVITY_CLEAR_TOP, which clears activities stacked above an existing
                    // MainActivity; finish runs first on both paths.
                    if(isComToMain && contextS != null) {
                        finish();
                        Intent mainIntent = new Intent(contextS, MainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mainIntent);
                    }else{
                        finish();
                    }
                }
            });
            tvTitle = (TextView) lyHeader.findViewById(R.id.tvHeaderTitle);
            tvTips = (TextView) lyHeader.findViewById(R.id.tvTips);
            tvOperator = (TextView) lyHeader.findViewById(R.id.tvOperator);
            ivOperator = (ImageView) lyHeader.findViewById(R.id.ivOperator);
            ivBack = (ImageView) lyHeader.findViewById(R.id.ivBack);
            // Only lyHeader is null-checked; its child views are assumed present whenever it is
            // found.
            hasHead = true;
        }
    }

    /**
     * 设置返回按钮点击事件
     *
     * @param listener
     */
    protected void setBackListener(View.OnClickListener listener) {
        if (hasHead) {
            // Replaces the default back handler set in initHeader, including its ComToMain
            // behaviour.
            lyBack.setOnClickListener(listener);
        }
    }

    /**
     * 是否显示返回按钮
     *
     * @param isShow
     */
    protected void showBack(boolean isShow) {
        if (hasHead) {
            lyBack.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置是否需要回退到主界面
     * @param comToMain
     */
    protected void ComToMain(boolean comToMain, Context context) {
        // The context is used only as the Intent source when back is pressed; both values stay
        // until ComToMain is called again.
        isComToMain = comToMain;
        contextS = context;
    }

    /**
     * 设置header标题
     *
     * @param title 字符串
     */
    protected void setHeadTitle(String title) {
        // Null or empty titles are ignored, so the text from the layout stays; setTipsText and
        // setOperatorText follow the same rule.
        if (hasHead && !TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    /**
     * 设置Header字体颜色
     *
     * @param color
     */
    protected void setHeadTitleColor(int color) {
        if (hasHead) {
            tvTitle.setTextColor(color);
        }
    }

    /**
     * 设置提示文字内容
     *
     * @param text
     */
    protected void setTipsText(String text) {
        if (hasHead && !TextUtils.isEmpty(text)) {
            tvTips.setText(text);
        }
    }

    /**
     * 设置提示文字颜色
     *
     * @param color
     */
    protected void setTipsTextColor(int color) {
        if (hasHead) {
            tvTips.setTextColor(color);
        }
    }

    /**
     * 显示隐藏Tips View
     *
     * @param isShow true 显示 false 隐藏
     */
    protected void showTips(boolean isShow) {
        if (hasHead) {
            tvTips.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置操作内容
     *
     * @param text
     */
    protected void setOperatorText(String text) {
        if (hasHead && !TextUtils.isEmpty(text)) {
            tvOperator.setText(text);
        }
    }

    /**
     * 设置文字操作颜色
     *
     * @param color
     */
    protected void setTvOperatorTextColor(int color) {
        if (hasHead) {
            tvOperator.setTextColor(color);
        }
    }

    /**
     * 设置文字操作下划线
     */
    protected void setTvOperatorUnderLine(boolean isUnderLine) {
        if (hasHead) {
            if (isUnderLine) {
                tvOperator.getPaint().setUnderlineText(true);
            } else {
                tvOperator.getPaint().setUnderlineText(false);
            }
        }
    }

    /**
     * 隐藏显示操作view
     *
     * @param isShow
     */
    protected void showOperatorText(boolean isShow) {
        if (hasHead) {
            tvOperator.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置操作事件
     *
     * @param listener
     */
    protected void setOperatorOnClickListener(View.OnClickListener listener) {
        if (hasHead) {
            tvOperator.setOnClickListener(listener);
        }
    }

    /**
     * 设置操作按钮图片
     *
     * @param resourceId
     */
    protected void setOperatorImage(int resourceId) {
        if (hasHead) {
            ivOperator.setImageResource(resourceId);
        }
    }

    /**
     * 设置操作按钮图片显示
     *
     * @param isShow
     */
    protected void showOperatorImage(boolean isShow) {
        if (hasHead) {
            ivOperator.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置操作按钮点击事件
     *
     * @param listener
     */
    protected void setOperatorImageOnClickListener(View.OnClickListener listener) {
        if (hasHead) {
            ivOperator.setOnClickListener(listener);
        }
    }

    /**
     * 头部View背景颜色 背景注意前景色
     *
     * @param color 颜色值
     */
    protected void setHeadBackgroudColor(int color) {
        if (hasHead) {
            lyHeader.setBackgroundColor(color);
        }
    }


    /**
     * 设置头部返回按钮图片
     *
     * @param resId 资源Id
     */
    protected void setBackImageResouce(int resId) {
        if (hasHead) {
            ivBack.setImageResource(resId);
        }
    }

    @Override
    public void showMsgDialog(String title, String content) {
        // Passing null button text and listener gives a single confirm-labelled button that just
        // closes the dialog.
        showMsgDialog(title, content, null, null);
    }

    @Override
    public void showMsgDialog(String title, String content, String positiveStr, DialogInterface.OnClickListener sureEvent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        // Only null is skipped here; an empty title is still set, unlike the seven-argument form,
        // which skips empty titles too.
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(content);
        // Null or empty button text falls back to R.string.btn_confirm.
        builder.setPositiveButton(StringUtil.isEmpty(positiveStr) ? getString(R.string.btn_confirm) : positiveStr,
                sureEvent);
        builder.show();
    }

    @Override
    public void showMsgDialog(String title, String content, String positiveStr, String negativeStr, DialogInterface.OnClickListener sureEvent, DialogInterface.OnClickListener cancelEvent) {
        // Forwards with no dismiss listener.
        showMsgDialog(title, content, positiveStr, negativeStr, sureEvent, cancelEvent, null);
    }

    @Override
    public void showMsgDialog(String title, String content, String positiveStr, String negativeStr, DialogInterface.OnClickListener sureEvent, DialogInterface.OnClickListener cancelEvent, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (!StringUtil.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(content);
        builder.setPositiveButton(StringUtil.isEmpty(positiveStr) ? getString(R.string.btn_confirm) : positiveStr, sureEvent);
        // Both buttons always appear; blank labels fall back to the btn_confirm and cancel string
        // resources.
        builder.setNegativeButton(StringUtil.isEmpty(negativeStr) ? getString(R.string.cancel) : negativeStr, cancelEvent);
        builder.setOnDismissListener(onDismissListener);
        builder.show();
    }

    @Override
    public void showLoading(String tip) {
        // Defaults: the back key cancels the dialog, and tapping outside does not.
        showLoading(tip, true, false);
    }

    /**
     * 显示耗时操作提示对话框
     *
     * @param tip                等待显示文言
     * @param cancelable         是否可取消
     * @param touchCancelable    是否点击空白区域取消
     */
    @Override
    public void showLoading(String tip, boolean cancelable, boolean touchCancelable) {
        // 点击有其它操作刷新有可能造成多个进度条的情况,此为防范
        hideLoading();
        // One LoadingDialog per activity, created lazily and then reused.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // Blank or null tips leave the dialog's content as it was last set. For example,
        // showLoading("Saving") followed by showLoading("  ") shows the Saving text again.
        if (tip != null && !tip.trim().equals("")) {
            loadingDialog.setContent(tip);
        }

        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(touchCancelable);
        loadingDialog.show();
    }

    /**
     * 取消耗时操作提示对话框
     */
    @Override
    public void hideLoading() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Same check and dismiss as hideLoading, without the interface override.
     */
    public void hideLoading1() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showLoadingLarger(String tip) {
        // A showing large dialog is dismissed first and then re-shown with the new text; it is
        // fixed to cancel on back but not on outside taps.
        hideLoadingLarger();
        if (largerLoadingDialog == null) {
            largerLoadingDialog = new LargerLoadingDialog(this);
        }
        if (tip != null && !tip.trim().equals("")) {
            largerLoadingDialog.setContent(tip);
        }

        largerLoadingDialog.setCancelable(true);
        largerLoadingDialog.setCanceledOnTouchOutside(false);
        largerLoadingDialog.show();
    }

    public void showLoadingLargerText(String tip) {
        // Unlike showLoadingLarger, a dialog that is already showing is not dismissed and
        // re-shown; only its text changes. For example, calls with 10% and then 20% open the
        // dialog once and then update its text.
        if (largerLoadingDialog == null || !largerLoadingDialog.isShowing()) {
            hideLoadingLarger();
            if (largerLoadingDialog == null) {
                largerLoadingDialog = new LargerLoadingDialog(this);
            }
            if (tip != null && !tip.trim().equals("")) {
                largerLoadingDialog.setContent(tip);
            }

            largerLoadingDialog.setCancelable(true);
            largerLoadingDialog.setCanceledOnTouchOutside(false);
            largerLoadingDialog.show();
        }

        // Runs on both paths; right after a fresh show it sets the same text a second time.
        if (largerLoadingDialog != null && largerLoadingDialog.isShowing()) {
            if (tip != null && !tip.trim().equals("")) {
                largerLoadingDialog.setContent(tip);
            }
        }
    }

    @Override
    public void hideLoadingLarger() {
        if (largerLoadingDialog != null && largerLoadingDialog.isShowing()) {
            largerLoadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the framework teardown.
        if (presenter != null) {
            presenter.onDestory();
        }

        super.onDestroy();

        // Only in dev builds is the destroyed activity handed to LeakCanary's RefWatcher to watch
        // for leaks.
        if (MicroShareApplication.getApplication().isDev()) {
            RefWatcher refWatcher = MicroShareApplication.getApplication().getRefWatcher();
            refWatcher.watch(this);
        }

        // onStop has already unregistered the receiver; once it is null, any later
        // unRegistReceiver call skips.
        receiver = null;

        ActivityStack.remove(this);

        // Dismissing both dialogs keeps no dialog window attached to the destroyed activity.
        hideLoading();
        hideLoadingLarger();

        // Clears pending delay-sleep messages, which ends the resend loop along with this screen.
        if (delaySleepHandler != null) {
            delaySleepHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 创建presenter
     *
     * @return
     */
    protected abstract T createPresenter();

    @Override
    public void networkChanged(int networkType) {
        if (MicroShareApplication.getApplication().isDev()) {

        }
        // Stores the type in the application; when the receiver is the caller, the value written
        // back is the one it just read.
        MicroShareApplication.getApplication().setNetworkType(networkType);

    }

    @Override
    public void showToast(final String message) {
        // Posted to the UI thread so callers on background threads can use it. isFinishing is
        // rechecked inside because the activity may start finishing before the runnable runs. Each
        // call makes a new short toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void showSnackbar(View baseView, String tip) {

    }

    @Override
    public void showToast(final String message, final int time) {
        // time is passed straight to Toast as the duration, for example Toast.LENGTH_LONG.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Toast.makeText(BaseActivity.this, message, time).show();
                }
            }
        });
    }

    @Override
    public void showToast(final int msgResId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    // The resource string is resolved inside the runnable, on the UI thread.
                    Toast.makeText(BaseActivity.this, getString(msgResId), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void showToast(final int msgResId, final int time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Toast.makeText(BaseActivity.this, getString(msgResId), time).show();
                }
            }
        });
    }

    /**
     * 注册广播，监听网络变化
     */
    private void registReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("networkChanged");
        registerReceiver(receiver, mFilter);
    }

    /**
     * 取消监听网络广播
     */
    private void unRegistReceiver() {
        // Unregistering a receiver that is not registered throws; that case is caught and reported
        // to Bugly as a handled exception.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                CrashReport.postCatchedException(new Exception("Receiver not register"));
            }
        }
    }

    protected abstract void initEvents();

    protected abstract void initViews();


    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * 状态栏是否需要变化
     *
     * @param isChange
     */
    protected void setChangeStatusBar(boolean isChange) {
        this.changeStatusBar = isChange;
    }


    @Override
    public void onNoNetwork(final String errorMessage) {
        // Checked before posting and again inside, since finishing can begin in between; the
        // shared toast shows with the long duration set in initCreate.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (singleToast != null && !isFinishing()) {
                        singleToast.setText(errorMessage);
                        singleToast.show();
                    }
                }
            });
        }
    }

    @Override
    public void onNetworkTimeout(final String errorMessage) {
        // Same path as onNoNetwork and the same toast, so a timeout message replaces a no-network
        // message still on screen.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (singleToast != null && !isFinishing()) {
                        singleToast.setText(errorMessage);
                        singleToast.show();
                    }
                }
            });
        }
    }

    @ColorRes
    public int setStatusBarColor(@ColorRes int color) {

        // Calls setStatusBarDarkMode where initCreate calls setStatusBarLightMode, and tints with
        // the given colour resource resolved through getResources.
        if (Build.VERSION.SDK_INT >= 23 ||
                SystemBarHelper.isFlyme4Later() || SystemBarHelper.isMIUI6Later()) {
            // Android 6.0
            //Flyme 4.0
            //MIUI 6+
            SystemBarHelper.setStatusBarDarkMode(this);

            SystemBarHelper.tintStatusBar(this, getResources().getColor(color), 0);
        } else {
            //MIUI5 Default
            //小于 Android 6.0 且除开 Flyme & MIUI6 的设备
            SystemBarHelper.tintStatusBar(this, getResources().getColor(color));
        }
        // Returns 0 whatever colour was applied.
        return 0;
    }


    public static final int START_DELAY_SLEEP = 1;
    /**
     * Created by initDelaySleepHanlder; until then startDelaySleep and stopDelaySleep do nothing.
     */
    private Handler delaySleepHandler = null;
    public static final int STOP_DELAY_SLEEP = 2;

    public void initDelaySleepHanlder(int deviceType) {
        if (delaySleepHandler == null) {
            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one, normally the main thread; a second call keeps the existing
            // handler.
            delaySleepHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch(msg.what) {
                        case START_DELAY_SLEEP:
                            CommonUtil.Log(1,"START_DELAY_SLEEP");
                            // Whether dnDevice is set decides which transport is used: the
                            // extend-data command through the Velravik SDK, or a device parameter
                            // through DeviceSDK keyed by userId.
                            if (dnDevice != null){
                                String batcontrol = "bat_door_control.cgi?user=admin&pwd=a123&{\"conntrol_type\":2}";
                                // The command is sent on channel 1 as the raw bytes of the string
                                // above.
                                SendExtendDataRequest request_2 = new SendExtendDataRequest();
                                request_2.setCh_no(1);
                                request_2.setData(batcontrol.getBytes());
                                // The Rx subscription only logs: errors and response codes are
                                // written out, and a failed send does not stop the 15000 ms resend
                                // below.
                                Velravik.get().getDeviceSdk().command().sendExtendData(dnDevice.getCmdDeviceInfo(), request_2)
                                        .subscribe(new Subscriber<BaseCmdResponse>() {
                                            @Override public void onCompleted() {

                                            }

                                            @Override public void onError(Throwable e) {
                                                Log.i("SHIX sendExtendData", "SHIX " + e);
                                                CommonUtil.Log(1, "SHIX " + e);
                                            }

                                            @Override public void onNext(BaseCmdResponse response) {

                                                CommonUtil.Log(1,"SHIX send "+ response.getCode() + " Len:" + "bat_door_control.cgi?user=admin&pwd=PASSWORD&".length() + "  Send:bat_door_control.cgi?user=admin&pwd=PASSWORD&");
                                            }
                                        });
                                // Resends every 15000 ms while dnDevice stays set; this branch
                                // does not read the obj value.
                                Message messagedd = delaySleepHandler.obtainMessage(START_DELAY_SLEEP, 10);
                                delaySleepHandler.sendMessageDelayed(messagedd, 15000);
                            }else {
                                // This branch needs msg.obj to hold a Long, as
                                // startDelaySleep(long) posts.
                                long userId = (long)msg.obj;
                                // 发送延时进入deep sleep的指令，并定时重发
                                Log.d(TAG, "Send delay sleep command.");
                                // Builds a JSON string with control type 2 and sends it under
                                // parameter id 10055.
                                String param = String.format("{\"conntrol_type\":%d}", 2);
                                DeviceSDK.getInstance().setDeviceParam(userId, 10055, param);
                                Message message = delaySleepHandler.obtainMessage(START_DELAY_SLEEP, userId);
                                // Same resend loop for this branch, every 20000 ms with the same
                                // userId. A second startDelaySleep call replaces the pending
                                // message, so only one loop runs.
                                delaySleepHandler.sendMessageDelayed(message, 20000);
                            }
                            break;
                        case STOP_DELAY_SLEEP:
                            // Clears every pending message and callback, which ends both resend
                            // loops.
                            delaySleepHandler.removeCallbacksAndMessages(null);
                            break;
                    }
                }

            };
        }
    }

    public void startDelaySleep(Device device){
        // dnDevice is set before the message is sent so the handler takes the SDK branch, and the
        // first send is immediate. Unlike startDelaySleep(long), this method does not remove
        // pending messages.
        dnDevice = device;
        if (delaySleepHandler != null) {
            delaySleepHandler.sendEmptyMessage(START_DELAY_SLEEP);
        }
    }

    public void startDelaySleep(long userId){
        if (delaySleepHandler != null) {
            // The message carries userId as a boxed Long for the handler to unbox; if dnDevice is
            // still set from an earlier call, the device branch runs instead.
            delaySleepHandler.removeMessages(START_DELAY_SLEEP);
            Message message = delaySleepHandler.obtainMessage(START_DELAY_SLEEP, userId);
            delaySleepHandler.sendMessage(message);
        }
    }

    public void stopDelaySleep(){
        if (delaySleepHandler != null) {
            // Clears the queue directly instead of posting STOP_DELAY_SLEEP, so the loop stops
            // without waiting for a queued message.
            delaySleepHandler.removeCallbacksAndMessages(null);
        }
    }



    public boolean isBatDevice(int deviceType){
        // Only types 21 and 22 return true; for example, 22 gives true and 20 gives false.
        if(deviceType == 22 || deviceType == 21){
            return true;
        }else{
            return false;
        }
    }

}
