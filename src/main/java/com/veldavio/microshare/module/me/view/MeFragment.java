/*
 * Drives the "me" screen: it shows the saved login name and the app's version code, sends taps on
 * its rows to other screens, and turns push delivery on or off. initViews, called from
 * onCreateView, binds every view, builds the logout dialog and reads the stored settings, so every
 * later callback relies on it having run first. The push switch writes one on/off value into both
 * SystemConfig and SystemValue, then registers or unregisters with the push clients chosen by
 * SystemValue.phoneType. The cache label is filled by background threads that post strings to
 * updateUIHanlder, and logout resets the shared login state in SystemValue before opening
 * LoginActivity.
 */
package com.veldavio.microshare.module.me.view;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velravik.video.cloud.CloudStateActivity;
import com.velravik.video.util.ActivityStack;
import com.huawei.android.pushagent.PushManager;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.SHIXDeviceBean;
import com.elneren.tools.SystemValue;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.veldavio.common.entity.AppVersionInfo;
import com.veldavio.common.utils.PreferenceManager;
import com.veldavio.common.utils.VersionHelper;
import com.veldavio.common.widget.FrescoCircleImageView;
import com.veldavio.common.widget.SwitchView;
import com.veldavio.microshare.MicroShareApplication;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.constant.ErrorCode;
import com.veldavio.microshare.base.view.BaseFragment;
import com.veldavio.microshare.module.device.view.add.HelpActivity;
import com.veldavio.microshare.module.index.model.entity.UserProfile;
import com.veldavio.microshare.module.index.view.LoginActivity;
import com.veldavio.microshare.module.me.presenter.MePresenter;
import com.veldavio.microshare.module.me.view.inter.IMeView;
import com.veldavio.microshare.util.DataCleanManager;
import com.veldavio.microshare.util.SystemConfig;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.List;

/**
 * 我的
 */
public class MeFragment extends BaseFragment<MePresenter> implements IMeView {
    private static final String TAG = MeFragment.class.getSimpleName();
    private FrescoCircleImageView cvAvatar;
    private TextView tvNickName;
    private SwitchView svPush;
    private TextView tvCache;
    private TextView tvVersions;
    private Dialog logoutDialog;

    /**
     * Read once in initViews, with an empty-string default when nothing is stored, and then passed
     * to the presenter for both the profile query and the version check.
     */
    private String accessToken;
    private String loginType;
    private View lineModifyPwd;
    private LinearLayout llModifyPwd;

    /**
     * The "loguserpwd" preferences, which hold "loginuser" (read here) and "loginpwd" (blanked on
     * a normal logout).
     */
    private SharedPreferences preSHIX;
    /**
     * Login name from preSHIX. On logout it is also passed as the account to remove from
     * XGPushManager.
     */
    String user;
    /**
     * 0/1 flag mirrored to the common int setting "SAVE_PRODUCT_ISLOG". Each long press on the
     * help row flips it.
     */
    int isopenlog;

    @Override
    protected MePresenter createPresenter() {
        return new MePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout attributes on the root of fragment_me are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.fragment_me, null);
        initViews(view);
        return view;
    }

    @Override
    public void showLoadingLarger(String text) {

    }

    @Override
    public void hideLoadingLarger() {

    }

    @Override
    public void onResume() {
        // Runs on every resume, so in AP mode it replaces the login name that initViews put into
        // tvNickName.
        if (SystemValue.isLonginForAP == 300){
            //AP方式登录时显示固定昵称
            tvNickName.setText(R.string.loginap);
        }
        super.onResume();
    }

    private void initViews(View view) {
        // Opened first because the login name is read from these preferences a few lines below.
        preSHIX = getActivity().getSharedPreferences("loguserpwd", Context.MODE_PRIVATE);
        // The dialog's buttons use this fragment as their listener, so their taps reach onClick
        // through the tvCancel and tvDelete cases.
        initLogoutDialog();
        accessToken = PreferenceManager.getInstance().getString("accessToken", "");;
        cvAvatar = (FrescoCircleImageView) view.findViewById(R.id.ivAvatar);
        tvNickName = (TextView) view.findViewById(R.id.tvNickName);
        // The avatar is always this fixed drawable, because afterQueryUserProfile does nothing
        // with the profile it receives.
        cvAvatar.setImageResource(R.drawable.n_applog);
        user =preSHIX.getString("loginuser", "");
        // The name must be at least two characters long. An empty or one-character value leaves
        // the nickname text from the layout in place.
        if (user != null && user.length() > 1) {
            tvNickName.setText(user);
        }
        svPush = (SwitchView) view.findViewById(R.id.svPush);
        tvCache = (TextView) view.findViewById(R.id.tvCache);
        tvVersions = (TextView) view.findViewById(R.id.tvVersions);
        // Adding the int to "" turns the version code into text, for example 42 becomes "42".
        // Passing the bare int to setText would instead look it up as a string resource id.
        tvVersions.setText(""+ MicroShareApplication.getApplication().getVersionCode());
        // Every row below shares onClick, which tells them apart by view id.
        view.findViewById(R.id.llMyFile).setOnClickListener(this);
        view.findViewById(R.id.llMyCloud).setOnClickListener(this);
        view.findViewById(R.id.llFeedback).setOnClickListener(this);
        view.findViewById(R.id.llClearCache).setOnClickListener(this);
        view.findViewById(R.id.llCheckVersion).setOnClickListener(this);
        view.findViewById(R.id.llHelp).setOnClickListener(this);
        view.findViewById(R.id.llAboutMe).setOnClickListener(this);
        view.findViewById(R.id.tvLogout).setOnClickListener(this);
        lineModifyPwd = view.findViewById(R.id.lineModifyPwd);
        llModifyPwd = (LinearLayout) view.findViewById(R.id.llModifyPwd);
        llModifyPwd.setOnClickListener(this);


        // Defaults to 0 when the setting has never been saved.
        isopenlog = CommonUtil.GetCommonShareIntValue(getActivity(),"SAVE_PRODUCT_ISLOG", 0);
        view.findViewById(R.id.llHelp).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Flips the flag: 0 becomes 1, and anything else becomes 0.
                if (isopenlog == 0)
                    isopenlog = 1;
                else
                    isopenlog = 0;

                // The new value is saved before the toast, so the setting is stored even if the
                // screen goes away right after.
                CommonUtil.SaveCommonShareINT(getActivity(),"SAVE_PRODUCT_ISLOG", isopenlog);
                if (isopenlog == 0)
                    showToast(R.string.openlog_show_2);
                else
                    showToast(R.string.openlog_show_1);


                // Returning false leaves the long press unconsumed, so the normal click still
                // fires on release and also opens HelpActivity.
                return false;
            }
        });

        //推送开关
        boolean isPushOpened = SystemConfig.getInstance().isPushOpened();
        // The switch starts from the saved SystemConfig value, not from SystemValue.isPushOpen.
        svPush.setOpened(isPushOpened);
        svPush.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                Log.e(TAG, "enable push.");

                CommonUtil.Log(1, "打开推送，触发了");
                // Sets the switch, the saved config and the in-memory flag in this order, then
                // re-registers, so all three agree before registration starts.
                svPush.setOpened(true);
                SystemConfig.getInstance().setPushSwitch(true);
                SystemValue.isPushOpen = true;
                reregistPush();

                // Both toggle directions reset every device in the shared list to the same pair of
                // flags: sendPush false, sendPush1 true.
                for (int i = 0; i < SystemValue.mDNDeviceList.size(); i++) {
                    SHIXDeviceBean mSHIXDeviceBean = SystemValue.mDNDeviceList.get(i);
                    mSHIXDeviceBean.setSendPush(false);
                    mSHIXDeviceBean.setSendPush1(true);
                }
            }

            @Override
            public void toggleToOff(SwitchView view) {
                Log.e(TAG, "disable push.");

                CommonUtil.Log(1, "打开推送-关闭，触发了");
                svPush.setOpened(false);
                SystemConfig.getInstance().setPushSwitch(false);
                SystemValue.isPushOpen = false;
                unreregistPush();

                for (int i = 0; i < SystemValue.mDNDeviceList.size(); i++) {
                    SHIXDeviceBean mSHIXDeviceBean = SystemValue.mDNDeviceList.get(i);
                    mSHIXDeviceBean.setSendPush(false);
                    mSHIXDeviceBean.setSendPush1(true);
                }
            }
        });
    }

    private void reregistPush() {
        // phoneType 2 takes the PushManager plus XGPushManager path. Any other value takes the
        // MiPushClient plus XGPushManager path.
        if (SystemValue.phoneType == 2) {
            // Asks PushManager for a token and turns on both pass-through and notification
            // messages before the XG registration.
            PushManager.requestToken(getActivity());
            //接收华为透传消息
            PushManager.enableReceiveNormalMsg(getActivity(), true);
            //接收华为通知栏消息
            PushManager.enableReceiveNotifyMsg(getActivity(), true);

            // The XG callbacks only log the token or the error. The switch is not rolled back when
            // registration fails.
            XGPushManager.registerPush(getActivity().getApplicationContext(), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    CommonUtil.Log1("Push--XG", "register push sucess. token:" + data + "flag" + flag);
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    CommonUtil.Log1("Push--XG", "register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg);
                }
            });

            CommonUtil.Log2(1, "SHIXPUSHTEST reregistPush PHONE_TYPE_HW 注册华为推送和信鸽推送");
        } else {//默认为小米

            CommonUtil.Log2(1, "SHIXPUSHTEST reregistPush  注册小米推送和信鸽推送");

            // MiPushClient registration runs only in the app's main process. The reg id is read
            // and logged in every case, even when registration was skipped.
            if (shouldInit()) {
                MiPushClient.registerPush(getActivity(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            }
            String regId = MiPushClient.getRegId(getActivity());
            CommonUtil.Log1("Push--XM", "MiPushClient.getRegId：" + regId);

            XGPushManager.registerPush(getActivity().getApplicationContext(), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    CommonUtil.Log1("Push--XG", "register push sucess. token:" + data + "flag" + flag);
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    CommonUtil.Log1("Push--XG", "register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg);
                }
            });
        }
    }

    private void unreregistPush() {
        // Mirrors the branches in reregistPush. In the phoneType 2 case the PushManager messages
        // are only disabled, and no token is dropped.
        if (SystemValue.phoneType == 2) {

            XGPushManager.unregisterPush(getActivity());

            //关闭华为推送
            //不接收华为透传消息
            PushManager.enableReceiveNormalMsg(getActivity(), false);
            //不接收华为通知栏消息
            PushManager.enableReceiveNotifyMsg(getActivity(), false);

            CommonUtil.Log2(1, "SHIXPUSHTEST unreregistPush PHONE_TYPE_HW 取消华为推送和信鸽推送");
        } else {//默认为小米
            XGPushManager.unregisterPush(getActivity());
            MiPushClient.unregisterPush(getActivity());

            CommonUtil.Log2(1, "SHIXPUSHTEST unreregistPush PHONE_TYPE_HW 取消信鸽推送和信鸽推送");
        }
    }

    /**
     * Returns true only when some running process entry has this process's pid and a name equal to
     * the package name, which means the code is running in the main process.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getActivity().getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private void initLogoutDialog() {
        // Built once per view creation and reused every time the logout row is tapped.
        logoutDialog = new Dialog(getActivity(), R.style.customDialog);
        // Touches outside the dialog do not dismiss it, so it stays until one of its buttons (or
        // cancel) closes it.
        logoutDialog.setCanceledOnTouchOutside(false);
        // Reuses the delete-device dialog layout and replaces its tip and delete-button texts with
        // logout strings.
        logoutDialog.setContentView(R.layout.dialog_delete_equ);
        logoutDialog.findViewById(R.id.tvCancel).setOnClickListener(this);
        TextView tvDelete = (TextView) logoutDialog.findViewById(R.id.tvDelete);
        TextView tvTips = (TextView) logoutDialog.findViewById(R.id.tvTips);
        tvTips.setText(getString(R.string.logout_tips));
        tvDelete.setText(getString(R.string.logout));

        Window window = logoutDialog.getWindow();
        window.setWindowAnimations(R.style.dialog_scale);
        window.setGravity(Gravity.CENTER);
        tvDelete.setOnClickListener(this);
    }


    @Override
    public void fetchData() {
        // The result comes back through afterQueryUserProfile.
        presenter.queryUserProfile(accessToken);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvCancel:
                // The dialog is closed before any logout work, so it is not left showing when the
                // activity stack is cleared.
                logoutDialog.dismiss();
                break;
            case R.id.tvDelete:
                logoutDialog.dismiss();
                //AP方式登录时只清理状态并返回登录页
                if (SystemValue.isLonginForAP == 300) {
                    SystemValue.isLoginSucess = false;
                    SystemValue.mDNDeviceList.clear();
                    ActivityStack.clearAll();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Normal logout blanks only the saved password. "loginuser" stays, so
                    // initViews still shows the same name after the next sign-in screen.
                    SystemValue.isLoginSucess = false;

                    SharedPreferences.Editor editor = preSHIX.edit();
                    editor.putString("loginpwd", "");
                    // commit writes synchronously, so the password is cleared before the
                    // activities are torn down.
                    editor.commit();

                    //登出后删除手机信息上传标记
                    PreferenceManager.getInstance().remove("isUploadPhoneInfo");
                    // XGPushManager is unbound from the account only when both the activity
                    // reference and the user name are present.
                    if (activity != null && user != null) {
                        XGPushManager.delAccount(getActivity().getApplicationContext(), user);
                    }
                    // mainPresenter is nulled after logout so a second logout cannot call it
                    // again.
                    if (null != SystemValue.mainPresenter) {
                        SystemValue.mainPresenter.logout();
                        SystemValue.mainPresenter = null;

                        CommonUtil.Log(1, "退出程序退出登录");
                    }
                    // Clears the stack and the device list before LoginActivity starts, so the new
                    // screen begins with no devices in memory.
                    ActivityStack.clearAll();
                    SystemValue.mDNDeviceList.clear();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tvLogout:
                logoutDialog.show();
                break;
            case R.id.llMyCloud:
                Intent intent = new Intent(getActivity(), CloudStateActivity.class);
                startActivity(intent);
                break;
            case R.id.llModifyPwd:
                Intent modifyPwd = new Intent(getActivity(), ModifyPwdActivity.class);
                startActivity(modifyPwd);
                break;
            case R.id.llClearCache:
                // Compares against the exact text that setSureEvent posts. Any other label,
                // including the empty text left by a failed size read, leads to the confirmation
                // dialog.
                if(tvCache.getText().equals("0KB")) {
                    showToast(R.string.with_no_cache);
                }else {
                    String content = getResources().getString(R.string.sure_clear_cache);
                    DialogInterface.OnClickListener setSureEvent = setSureEvent();
                    showMsgDialog(null, content, null, null, setSureEvent, null);
                }
                break;
            case R.id.llMyFile:
                Intent fileIntent = new Intent(getActivity(), MyFileActivity.class);
                startActivity(fileIntent);
                break;
            case R.id.llCheckVersion:
                showLoading(getString(R.string.checking_version));
                // Sends the package name, version code, platform "ANDROID" and token. The loading
                // shown just above is closed in afterCheckVersion.
                presenter.postCheckVersion(MicroShareApplication.getApplication().getPackageName(), MicroShareApplication.getApplication().getVersionCode(), "ANDROID", accessToken);
                break;
            case R.id.llFeedback:
                Intent intent2 = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(intent2);
                break;
            case R.id.llHelp:
                Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
                startActivity(helpIntent);
                break;
        }
    }

    /**
     * The returned listener sets the label to "0KB" right away, then deletes the external and
     * internal caches on a separate thread. The label therefore reads zero before deletion has
     * finished.
     */
    protected DialogInterface.OnClickListener setSureEvent() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //清除缓存
                showToast(R.string.clear_cache_end);
                Message msg = updateUIHanlder.obtainMessage();
                String cacheSize = "0KB";
                msg.obj = cacheSize;
                msg.sendToTarget();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // File deletion runs off the main thread so the dialog callback returns
                        // immediately.
                        DataCleanManager.cleanExternalCache(getActivity().getApplicationContext());
                        DataCleanManager.cleanInternalCache(getActivity().getApplicationContext());
                    }
                }).start();

            }
        };
    }

    @Override
    public void afterCheckVersion(AppVersionInfo info) {
        hideLoading();
        // A null info is taken to mean the installed version is already the newest. Any other
        // value opens the update prompt.
        if (info == null) {
            showToast(getString(R.string.app_version_is_newest));
        } else {
            VersionHelper.getInstance(getActivity()).showVersionUpdate(getActivity(), info, true);
        }
    }

    @Override
    public void afterQueryUserProfile(UserProfile userProfile) {
    }

    @Override
    public void afterSetPushStatus(boolean isSuccess, String errCode) {
        // Only failures are reported. The error code is mapped to a string resource through
        // ErrorCode.
        if (!isSuccess) {
            showToast(getString(ErrorCode.getErrorCodeRes(errCode)));
        }
    }

    @Override
    public void afterLogout(boolean isSuccess, String errCode) {
    }

    /**
     * Created during the fragment's field initialization, so it handles messages on the looper of
     * the thread that constructed the fragment. Every message carries a String in obj that becomes
     * the cache label.
     */
    private Handler updateUIHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String cacheSize = (String) msg.obj;
            tvCache.setText(cacheSize);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The cache size is worked out again on every start, on a new thread, and the result is
        // handed to updateUIHanlder so the TextView is touched only from its thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cacheSize = setCacheNumber();
                if (updateUIHanlder != null) {
                    Message msg = updateUIHanlder.obtainMessage();
                    msg.obj = cacheSize;
                    msg.sendToTarget();
                }


            }
        }).start();
    }

    /**
     * Returns the size text from DataCleanManager for the app cache directory, or null if anything
     * throws. A null result makes the handler clear the label.
     */
    private String  setCacheNumber() {
        String cacheSize = null;
        try {

            File cacheDir = new File(MicroShareApplication.getApplication().getAppCacheDir());
            cacheSize = DataCleanManager.getCacheSize(cacheDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }


}
