/*
 * Hosts the app's main three-tab screen and does the start-up work for the signed-in session.
 * onCreate makes sure a 32-digit local access token exists, reads the saved login account, wires
 * the tab touch handler, registers push services according to the device checks, and then opens
 * the device tab. A tab touch runs changeState to highlight the icon and text, then
 * setTabSelection, which creates each fragment on first use and afterwards hides and shows
 * fragments rather than replacing them. A force-logout local broadcast receiver lives from
 * onCreate to onDestroy. A quick double back press saves a filtered device list under the login
 * account and exits.
 */
package com.veldavio.microshare.module;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.video.broadcast.ForceLogoutBroadcastReceiver;
import com.velravik.video.util.ActivityStack;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.huawei.android.pushagent.PushManager;
import com.elneren.fcmpush1.ResolveJson;
import com.elneren.tools.CommonUtil;
import com.elneren.tools.SHIXAllDeviceBean;
import com.elneren.tools.SHIXDeviceBean;
import com.elneren.tools.SystemValue;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.veldavio.common.entity.AppVersionInfo;
import com.veldavio.common.utils.NetUtil;
import com.veldavio.common.utils.PreferenceManager;
import com.veldavio.common.utils.VersionHelper;
import com.veldavio.microshare.MicroShareApplication;
import com.veldavio.microshare.R;
import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.base.view.BaseActivity;
import com.veldavio.microshare.module.device.util.SharedPreferenceUtil;
import com.veldavio.microshare.module.device.view.DeviceFragment;
import com.veldavio.microshare.module.device.view.MsgFragment;
import com.veldavio.microshare.module.device.view.inter.ICommonView;
import com.veldavio.microshare.module.me.view.MeFragment;
import com.veldavio.microshare.util.SystemConfig;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements ICommonView for presenter callbacks and OnTouchListener so that the three tab
 * containers share one touch handler.
 */
public class MainActivity extends BaseActivity implements ICommonView, View.OnTouchListener {

    /**
     * Tab icons as changeState uses them: ivEqu for tab 0, ivSquare for tab 1 (llMsg), ivMe for
     * tab 2.
     */
    private ImageView ivEqu;
    private ImageView ivMe;
    private ImageView ivSquare;

    /**
     * Tab labels, recolored with the icons: tv_title1 for tab 0, tv_title2 for tab 1, tv_title3
     * for tab 2.
     */
    private TextView tv_title1;
    private TextView tv_title2;
    private TextView tv_title3;

    /**
     * Each fragment is created on the first selection of its tab and then kept; null means that
     * tab has not been opened yet.
     */
    DeviceFragment deviceFragment;
    MeFragment meFragment;
    MsgFragment msgFragment;
    /**
     * Local token, read from preferences or generated in onCreate.
     */
    private String accessToken;

    /**
     * Must be assigned before the first setTabSelection call, which onCreate does.
     */
    private FragmentManager fragmentManager;

    /**
     * Kept so that onDestroy can unregister the same instance it registered.
     */
    private ForceLogoutBroadcastReceiver mforceLogoutReceiver;
    /**
     * Listens only on the in-process LocalBroadcastManager for the force-logout action, and hands
     * this activity to the receiver.
     */
    private void registerForceLogoutBroadCast() {
        Log.e("FORCRLOGOUT", "regist broadcast");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.velravik.video.force_logout");
        mforceLogoutReceiver = new ForceLogoutBroadcastReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mforceLogoutReceiver, intentFilter);

    }

    /**
     * The null guard covers the case where registration never ran.
     */
    private void unRegisterForceLogoutBroadCast() {
        if (mforceLogoutReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mforceLogoutReceiver);
        }
    }

    /**
     * Forwards the restart to the device tab only if that fragment has already been created.
     */
    protected void onRestart(){
        super.onRestart();
        if(deviceFragment != null){
            deviceFragment.mainOnRestart();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CommonUtil.Log1("StartQ" , "主界面启动1");
        // A missing key yields "", which the length check below treats as absent.
        accessToken = PreferenceManager.getInstance().getString("accessToken", "");
        SystemValue.isLonginForAP = CommonUtil.GetCommonShareIntValue(this,"LONGIN_FOR_AP",0);
        // A null token or one shorter than 5 characters is replaced; for example a stored "1234"
        // is discarded. The new value is saved before use so that later launches reuse it.
        if ( accessToken == null || accessToken.length()<5 )
        {
            // 本地生成32位随机数字作为令牌
            SecureRandom random = new SecureRandom();
            String strRand = "";
            // Each pass appends one digit from 0 to 9, so the token is exactly 32 characters long
            // and may start with 0.
            for (int i = 0; i < 32; i++)
            {
                strRand = strRand+(String.valueOf(random.nextInt(10)));
            }
            PreferenceManager.getInstance().putString("accessToken", strRand);
            accessToken = strRand;
        }
        // The login account has to be loaded here, before the push branches below call bindXG;
        // otherwise bindXG sees an empty account and only shows a toast.
        preSHIX =  getSharedPreferences("loguserpwd", MODE_PRIVATE);
        dnAccount = preSHIX.getString("loginuser","");
        fragmentManager = getSupportFragmentManager();
        initViews();
        initEvents();
        // The runtime permission request runs only when CommonUtil.getAndroidVersion reports 6 or
        // more.
        if(CommonUtil.getAndroidVersion() >= 6){
            CommonUtil.checkPermissionAll(this);
        }
        SystemValue.isInListingOrPlay = false;
        registerForceLogoutBroadCast();
        // Intent extras fill the pushed device id and message only when no usable id (null or
        // under 5 characters) is already held, so an existing value is not overwritten.
        if(SystemValue.RecivePushId == null || SystemValue.RecivePushId.length()<5){
            SystemValue.RecivePushId = getIntent().getStringExtra("deviceId");
            SystemValue.ReciveMessage = getIntent().getStringExtra("alarmMsg");
        }
        Boolean ishz = CommonUtil.isHW();
        CommonUtil.Log(1, "HW----ishw:" + ishz);
        Boolean isxm = CommonUtil.isMIUI();
        CommonUtil.Log(1, "HW----isxm:" + isxm);

        SystemValue.isPushOpen = SystemConfig.getInstance().isPushOpened();
        CommonUtil.Log5(1,"isPushOpened1:推送是否打开"+SystemValue.isPushOpen);
        // Each push branch is skipped when isLonginForAP is 300. The branches are separate ifs, so
        // if both checks report true, both run, bindXG is called twice, and phoneType ends as 1.
        if(ishz && SystemValue.isLonginForAP != 300){
            SystemValue.phoneType = 2;
            PushManager.requestToken(this);
            PushManager.enableReceiveNormalMsg(this, true);
            PushManager.enableReceiveNotifyMsg(this, true);
            bindXG();
            CommonUtil.Log2(1,"SHIXPUSHTEST "+ "PHONE_TYPE_HW 注册华为和信鸽推送");
        }//xiaomi
        if(isxm && SystemValue.isLonginForAP != 300){
            SystemValue.phoneType = 1;
            CommonUtil.Log1("Push--XM", "检测到手机是小米，请使用信鸽推送和小米推送测试");
            // MiPushClient registration happens only in the app's main process, as checked by
            // shouldInit. The reg id is still read and logged in any process.
            if (shouldInit()) {
                MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            }
            String regid = MiPushClient.getRegId(this);
            CommonUtil.Log1("Push--XM", "MiPushClient.getRegId："+regid);
            bindXG();
            CommonUtil.Log2(1,"SHIXPUSHTEST "+ "PHONE_TYPE_XM 注册小米推送和信鸽推送");
        }// 其他机型
        // Covers devices for which both checks report false, and registers MiPushClient and XG
        // just as the branch above does.
        if(!ishz && !isxm && SystemValue.isLonginForAP != 300){
            SystemValue.phoneType = 0;
            CommonUtil.Log1("PUSH","手机不是华为小米魅族中的一种，请使用信鸽推送和小米推送测试");
            if (shouldInit()) {
                CommonUtil.Log1("Push--XM", "小米推送注册");
                MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            }
            String regid = MiPushClient.getRegId(this);
            CommonUtil.Log1("Push--XM", "MiPushClient.getRegId："+regid);
            bindXG();
            CommonUtil.Log2(1,"SHIXPUSHTEST "+ "PHONE_TYPE_OTHER 注册小米推送和信鸽推送");
        }
        CommonUtil.Log1("StartQ" , "主界面启动3");
        //默认进入摄像头列表界面
        changeState(0);  //修改标题
        setTabSelection(0);  //切换界面

    }
    /**
     * Binds the saved login account to XGPushManager. An empty or null account stops the bind and
     * shows a toast. The callbacks only log the token or the error code with the account.
     */
    public void bindXG(){
        if(dnAccount == null || dnAccount.length()<1 ){
            showToast("推送注册账号为空");
            return;
        }
        XGPushConfig.enableDebug(this,false);
        XGPushManager.bindAccount(getApplicationContext(), dnAccount,
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object token, int flag) {
                        CommonUtil.Log3(1,"XGPUSH-----token:"+ token + "   dnAccount:" + dnAccount);
                    }
                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        CommonUtil.Log3(1,"XGPUSH-----errCode:"+ errCode + "   msg:" + msg + "  dnAccount:" + dnAccount);
                    }
                });
    }

    /**
     * Builds FirebaseOptions from the four keys in the map returned by ResolveJson.resolve.
     * Nothing happens when the context is null or the map is empty.
     */
    public static void init(Context context ){
        HashMap<String,String> params=ResolveJson.resolve(context);
        if(context != null && !params.isEmpty()) {
            FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
            builder.setApiKey(params.get("ApiKey"));
            builder.setApplicationId(params.get("ApplicationId"));
            builder.setDatabaseUrl(params.get("DatabaseUrl"));
            builder.setGcmSenderId(params.get("GcmSenderId"));
            FirebaseOptions options=builder.build();
            // Initialization is attempted only when FirebaseApp.getApps returns null. The log
            // below runs whenever the map is non-empty, whether or not initialization took place.
            if(FirebaseApp.getApps(context)==null) {
                FirebaseApp.initializeApp(context, options);
            }
            CommonUtil.Log(1,"FCM-----FirebaseAPP初始化");
        }
    }

    /**
     * Returns true only when a running process entry has this process's pid and a name equal to
     * the package name, that is, when the code runs in the main process. Any other process, or no
     * match, gives false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Caches the tab icon and label views that changeState recolors. setContentView must already
     * have run.
     */
    @Override
    protected void initViews() {
        ivEqu = (ImageView)findViewById(R.id.ivEqu);
        ivMe = (ImageView) findViewById(R.id.ivMe);
        ivSquare = (ImageView) findViewById(R.id.ivSquare);
        tv_title1 = (TextView)findViewById(R.id.tv_title1);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_title3 = (TextView) findViewById(R.id.tv_title3);
    }

    /**
     * The three tab containers share this activity as their touch listener; onTouch tells them
     * apart by view id.
     */
    @Override
    protected void initEvents() {
        findViewById(R.id.llMe).setOnTouchListener(this);
        findViewById(R.id.llEqu).setOnTouchListener(this);
        findViewById(R.id.llMsg).setOnTouchListener(this);
    }

    /**
     * Acts only on ACTION_DOWN, so a single tap switches the tab once rather than again on
     * ACTION_UP.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            // Every tab press resets this shared counter to 0.
            SystemValue.iTimeCountMaxWork = 0;
            switch (v.getId()) {
                case R.id.llEqu:
                    changeState(0);
                    setTabSelection(0);
                    break;
                case R.id.llMsg:
                    changeState(1);
                    setTabSelection(1);
                    break;
                case R.id.llMe:
                    changeState(2);
                    setTabSelection(2);
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the views still receive their normal
        // touch handling.
        return false;
    }

    /**
     * Shows the pressed drawable and the selected text color on the tab at pos and the normal ones
     * on the other two. A pos other than 0, 1 or 2 changes nothing.
     */
    @SuppressLint("ResourceAsColor")
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void changeState(int pos) {
        if (pos == 0) {
            ivEqu.setBackgroundResource(R.drawable.n_main_buttom1_press);
            ivSquare.setBackgroundResource(R.drawable.n_main_buttom2_normal);
            ivMe.setBackgroundResource(R.drawable.n_main_buttom3_normal);
            tv_title1.setTextColor(getResources().getColor(R.color.color_n_buttom_select_text_color));
            tv_title2.setTextColor(getResources().getColor(R.color.color_n_buttom_normal_text_color));
            tv_title3.setTextColor(getResources().getColor(R.color.color_n_buttom_normal_text_color));
        } else if (pos == 1) {
        	ivEqu.setBackgroundResource(R.drawable.n_main_buttom1_normal);
        	ivSquare.setBackgroundResource(R.drawable.n_main_buttom2_press);
        	ivMe.setBackgroundResource(R.drawable.n_main_buttom3_normal);
            tv_title2.setTextColor(getResources().getColor(R.color.color_n_buttom_select_text_color));
            tv_title1.setTextColor(getResources().getColor(R.color.color_n_buttom_normal_text_color));
            tv_title3.setTextColor(getResources().getColor(R.color.color_n_buttom_normal_text_color));
        } else if (pos == 2) {
        	ivMe.setBackgroundResource(R.drawable.n_main_buttom3_press);
            ivSquare.setBackgroundResource(R.drawable.n_main_buttom2_normal);
        	ivEqu.setBackgroundResource(R.drawable.n_main_buttom1_normal);
            tv_title3.setTextColor(getResources().getColor(R.color.color_n_buttom_select_text_color));
            tv_title2.setTextColor(getResources().getColor(R.color.color_n_buttom_normal_text_color));
            tv_title1.setTextColor(getResources().getColor(R.color.color_n_buttom_normal_text_color));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the application's stored network type every time this screen returns to the
        // foreground.
        MicroShareApplication.getApplication().setNetworkType(NetUtil.getNetWorkType(this));
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is created for this screen; BaseActivity receives null.
        return null;
    }


    /**
     * The upload result is not used on this screen.
     */
    @Override
    public void afterUploadPhoneInfo(boolean isSuccess, String errorMsg) {

    }

    @Override
    public void afterCheckAppVersion(AppVersionInfo appVersionInfo) {
        // A null version info means there is nothing to show; otherwise VersionHelper displays the
        // update prompt.
        if (appVersionInfo != null) {
            VersionHelper.getInstance(this).showVersionUpdate(this, appVersionInfo, false);
        }
    }

    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means no such
     * press yet.
     */
    private long lastExitTime = 0;
    private String dnAccount;
    private SharedPreferences preSHIX;
    /**
     * The first back press shows a toast; a second one within 2000 ms saves the devices and exits.
     * Other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        CommonUtil.Log2(1,"SHIXMAINONKEYDONW");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            // Example: a press at 10000 ms sets lastExitTime; a press at 11500 ms (1500 ms apart)
            // exits. A press at 12500 ms (2500 ms apart) instead moves lastExitTime to 12500 and
            // shows the toast again.
            if (lastExitTime != 0 && (currentTime - lastExitTime) <= 2000) {
            	int count = 0;
            	List<SHIXAllDeviceBean> lists = new ArrayList<SHIXAllDeviceBean>();
            	// Entries without a device object are skipped.
            	for (int j = 0; j < SystemValue.mDNDeviceList.size(); j++) {
            		SHIXDeviceBean beanA = SystemValue.mDNDeviceList.get(j);
            		if(beanA.getDnDevice() != null){
	        			// Keeps only devices whose id does not contain "BCM" and whose online type
	        			// is not OnlineType.OTHER. Each kept device is saved with type 1 and its
	        			// owner account.
	        			if(beanA.getDnDevice().getDeviceId().indexOf("BCM")<0 && beanA.getDnDevice().getOnlineType() != OnlineType.OTHER){
	        				SHIXAllDeviceBean bean = new SHIXAllDeviceBean();
	        				bean.setDev_name(beanA.getDnDevice().getAlias());
	        				bean.setDev_id(beanA.getDnDevice().getDeviceId());
	        				bean.setDev_type(1);
	        				bean.setDev_share(beanA.getDnDevice().getOwnerAccount());
	            			// count always equals the list size here, so each bean is in effect
	            			// appended at the end.
	            			lists.add(count, bean);
	            			count++;
	        			}
            		}
            	}
            	// The filtered list is stored under the login account, and the shared list is
            	// cleared before the app exits.
            	SharedPreferenceUtil.putBean(this, dnAccount, lists);
            	CommonUtil.Log3(1,"DEV_SAVE 保存设备数目:"+count);
            	SystemValue.mDNDeviceList.clear();
            	ActivityStack.AppExit(this);
            } else {
                lastExitTime = currentTime;
                Toast.makeText(this, getString(R.string.exit_tips), Toast.LENGTH_SHORT).show();
            }
        	 // Back is consumed in both cases, so the activity never finishes through the default
        	 // back handling.
        	 return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    //实现监听类
    public class HomeWatcherReceiver extends BroadcastReceiver {
        /**
         * Key of the intent extra that holds the reason for closing system dialogs.
         */
        private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        /**
         * The two reason values below both trigger an app exit.
         */
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY1 = "fs_gesture";
                                                                                @Override
                                                                                public void onReceive(Context context, Intent intent) {
                                                                                    // Only ACTION_CLOSE_SYSTEM_DIALOGS is acted on; a
                                                                                    // reason of "homekey" or "fs_gesture" exits the app
                                                                                    // through ActivityStack. Any other action or reason
                                                                                    // is only logged.
                                                                                    String intentAction = intent.getAction();
                                                                                    Log.i("", "SHIXHOME intentAction ="+intentAction);
                                                                                    if (TextUtils.equals(intentAction, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                                                                                        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                                                                                        Log.i("", "SHIXHONME reason ="+reason);
                                                                                        if (TextUtils.equals(SYSTEM_DIALOG_REASON_HOME_KEY, reason)) {
                                                                                            //表示按了home键,程序到了后台
                                                                                            ActivityStack.AppExit(MainActivity.this);
                                                                                        } else if (TextUtils.equals(SYSTEM_DIALOG_REASON_HOME_KEY1, reason)) {
                                                                                            ActivityStack.AppExit(MainActivity.this);
                                                                                        }
                                                                                    }
                                                                                }
    }
    /**
     * Hides every existing fragment, then adds the chosen one on first use or shows it if it
     * already exists, all in one transaction. Fragments are kept alive, so their state survives
     * tab switches.
     */
    private void setTabSelection(int index) {

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Hiding runs before the new fragment is created, so a fragment that is added in this same
        // transaction is not hidden.
        hideFragments(transaction);
        switch (index) {
            case 0:

                if (deviceFragment == null) {
                    deviceFragment = new DeviceFragment();
                    transaction.add(R.id.content, deviceFragment);
                }else{
                    transaction.show(deviceFragment);
                }
                break;
            case 1:
            	if (msgFragment == null) {
            		msgFragment = new MsgFragment();
                    transaction.add(R.id.content, msgFragment);
                }else{
                    transaction.show(msgFragment);
                }
                break;
            case 2:
                if (meFragment == null) {
                    meFragment = new MeFragment();
                    transaction.add(R.id.content, meFragment);
                }else{
                    transaction.show(meFragment);
                }
                break;
        }
        // Nothing takes effect until the commit; an index other than 0, 1 or 2 leaves every
        // fragment hidden.
        transaction.commit();
    }

    /**
     * Null checks skip tabs that have not been opened yet.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (meFragment != null) {
            transaction.hide(meFragment);
        }
        if (deviceFragment != null) {
            transaction.hide(deviceFragment);
        }
        if (msgFragment != null) {
            transaction.hide(msgFragment);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CommonUtil.Log(1,"MainActivity in onStop backgroud");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are released here, matching the force-logout registration made in
        // onCreate.
        unRegisterForceLogoutBroadCast();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        System.gc();
    }

    /**
     * Empty receiver; onDestroy unregisters it from LocalBroadcastManager.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
}
