/*
 * Reads custom values from the app's own manifest meta-data, or from ConfigParseHelper for the
 * client id and core code. Every other public getter calls one of three private readers:
 * getMetaData, getMetaDataInt or getMetaDataString. Each reader fetches the current package's
 * ApplicationInfo with GET_META_DATA and reads one key from its metaData Bundle. They differ in
 * the type returned and in what a missing value gives back. Most getters log the value before
 * returning it. The class keeps no state, so the getters can be called in any order.
 */
package com.velravik.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.velravik.sdk.Velravik;
import com.velravik.sdk.config.ConfigParseHelper;
import com.velravik.sdk.config.DanaConfigVerifyError;
import com.velravik.sdk.platform.constant.base.ApiType;

/**
 * ManifestMetaData工具類，用于获取定制数据
 */
public class MetaDataUtil {
    private static final String TAG = MetaDataUtil.class.getSimpleName();
    private static final String CORE_CODE = "core_code";
    /**
     * Text removed from both Xiaomi push values before they are returned.
     */
    private static final String XIAOMI_REPLACE = "XiaoMi";
    private static final String CLIENT_ID = "client_id";
    private static final String API_TYPE = "api_type";
    private static final String CHANNEL_CODE = "channel_code";
    private static final String APP_KEY = "app_key";
    private static final String BUGLY_ID = "bugly_id";
    /** 小米推送 ID */
    private static final String XIAOMI_PUSH_APPID   = "com.xiaomi.mipush.appid";
    /** 小米推送 KEY */
    private static final String XIAOMI_PUSH_APPKEY  = "com.xiaomi.mipush.appkey";
    private static final String NEW_ABOUT = "new_about";
    private static final String ABOUT_EMAIL = "about_email";
    private static final String LOGIN_WELCOM = "login_welcom";
    private static final String LOGIN_SLOGAN = "login_slogan";
    private static final String EXIT_APP = "exit_customize_app";
    private static final String SPLASH_COMPANY = "splash_company";
    private static final String SPLASH_LOGO = "splash_logo";
    /** 存储路径 */
    private static final String STORAGE_PATH = "storage_path";
    /** 是否使用本地存储 */
    private static final String LOCAL_STORAGE = "local_storage";

    /** 华为Auth_App_Id */
    private static final String HUAWEI_AUTH_APPID = "com.huawei.hms.client.appid";


    public static final String getLocalStorage(Context context) {
        String storagePath = getMetaData(context, LOCAL_STORAGE);
        LogUtil.d(TAG, "storagePath :" + storagePath);
        return storagePath;
    }

    public static final String getStoragePath(Context context) {
        String storagePath = getMetaData(context, STORAGE_PATH);
        LogUtil.d(TAG, "storagePath :" + storagePath);
        return storagePath;
    }

    /**
     * Integer keys such as this one come through getMetaDataInt. It gives -1 when there is no
     * context, the package lookup fails or there is no metaData Bundle. It gives 0 when the key is
     * absent or is not stored as an int.
     */
    public static final int getLoginSlogan(Context context) {
        int loginSlogan = getMetaDataInt(context, LOGIN_SLOGAN);
        LogUtil.d(TAG, "loginSlogan :" + loginSlogan);
        return loginSlogan;
    }

    public static int getLoginWel(Context context) {
        int loginWelcom = getMetaDataInt(context, LOGIN_WELCOM);
        LogUtil.d(TAG, "loginWelcom :" + loginWelcom);
        return loginWelcom;
    }

    /**
     * Because this goes through getMetaDataString, callers must treat both null and "" as no
     * e-mail configured.
     */
    public static String getEmailString(Context context) {
        String aboutEmail = getMetaDataString(context, ABOUT_EMAIL);
        LogUtil.d(TAG, "aboutEmail :" + aboutEmail);
        return aboutEmail;
    }

    public static int getAboutString(Context context) {
        int newAbout = getMetaDataInt(context, NEW_ABOUT);
        LogUtil.d(TAG, "newAbout :" + newAbout);
        return newAbout;
    }

    public static int getSplashCompanyImg(Context context) {
        int splashCompany = getMetaDataInt(context, SPLASH_COMPANY);
        LogUtil.d(TAG, "splashCompany :" + splashCompany);
        return splashCompany;
    }
    public static int getSplashLogo(Context context) {
        int splashLogo = getMetaDataInt(context, SPLASH_LOGO);
        LogUtil.d(TAG, "splashLogo :" + splashLogo);
        return splashLogo;
    }

    /**
     * getMetaData never returns null, so replace always has a string to work on. Every occurrence
     * of "XiaoMi" is removed, for example "XiaoMi123" becomes "123", and a missing key stays "".
     */
    public static String getXmAppID(Context context){
        return getMetaData(context, XIAOMI_PUSH_APPID).replace(XIAOMI_REPLACE, "");
    }

    public static String getXmAppKey(Context context){
        return getMetaData(context, XIAOMI_PUSH_APPKEY).replace(XIAOMI_REPLACE, "");
    }

    /**
     * A DanaConfigVerifyError from ConfigParseHelper is printed and swallowed, so a failed check
     * returns "" instead of throwing.
     */
    public static String getClientId(Context context){
        String clientId = "";
        try {
            clientId = ConfigParseHelper.getInstance().getClientId(context);
        } catch (DanaConfigVerifyError danaConfigVerifyError) {
            danaConfigVerifyError.printStackTrace();
        }
        LogUtil.d(TAG, "ClientId :" + clientId);
        return clientId;
    }
    public static int getExitString(Context context) {

        // Reads exit_customize_app as an int, with the same 0 and -1 outcomes as the other integer
        // getters.
        int coreCode = getMetaDataInt(context, EXIT_APP);
        LogUtil.d(TAG, "Core code : " + coreCode);
        return coreCode;
    }

    public static String getAppKey(Context context){
        String appKey = getMetaData(context, APP_KEY);
        LogUtil.d(TAG, "AppKey :" + appKey);
        return appKey;
    }

    public static String getChannelCode(Context context){
        String channelCode = getMetaData(context, CHANNEL_CODE);
        LogUtil.d(TAG, "Channel code :" + channelCode);
        return channelCode;
    }

    /**
     * Resolution order is manifest api_type, then the builder's ApiType, then 1. A missing key
     * yields "" from getMetaData, which fails parsing and falls through to the builder.
     */
    public static int getApiType(Context context){
        int apiType = 1;
        try{
            // For example, a manifest value of 2 arrives as "2" and returns 2. A value such as
            // "abc" throws and hands over to Velravik.get().getBuilder(), which must already be
            // set up at that point.
            apiType = Integer.parseInt(getMetaData(context, API_TYPE));
        } catch (NumberFormatException e){
            ApiType type = Velravik.get().getBuilder().getApiType();
            if (type != null) {
                apiType = type.getNum();
            }
        }
        LogUtil.d(TAG, "Api type :" + apiType);
        return apiType;
    }

    public static String getBuglyId(Context context) {
        String bugly = getMetaData(context, BUGLY_ID);
        LogUtil.d(TAG, "Bugly id : " + bugly);
        return bugly;
    }

    public static String getCoreCode(Context context) {
        String coreCode = null;
        try {
            // Unlike getClientId, a DanaConfigVerifyError here leaves the result null, so callers
            // see null rather than "" on failure.
            coreCode = ConfigParseHelper.getInstance().getCoreCode(context);
        } catch (DanaConfigVerifyError danaConfigVerifyError) {
            danaConfigVerifyError.printStackTrace();
        }

        LogUtil.d(TAG, "Core code : " + coreCode);
        return coreCode;
    }
    /**
     * 获得MetaData的值
     */
    private static String getMetaData(Context context, String name) {
        // Any stored type is converted with String.valueOf, so an integer 3 becomes "3" and a
        // boolean true becomes "true". A null context, a failed lookup, a null Bundle or an absent
        // key all give "", never null.
        if (context == null) {
            return "";
        }
        PackageManager pack_manager = context.getPackageManager();
        LogUtil.d(TAG, "PackageName : " + context.getPackageName());
        try {
            ApplicationInfo appInfo = pack_manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null){
                Bundle metaData = appInfo.metaData;
                if (metaData != null && metaData.get(name) != null) {
                    return String.valueOf(metaData.get(name));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d(TAG, "NameNotFoundException : " + name);
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获得华为Auth AppId的值
     */
    public static String getHuaweiAuthAppid(Context context){

        int id = getMetaDataInt(context, HUAWEI_AUTH_APPID);

        LogUtil.d(TAG, "HuaweiAuthAppid : " + id);

        // The number is returned as text only when it equals DEFAULT_HUAWEI_AUTH_APPID. Any other
        // value, including 0 for an absent key or -1 for a failed lookup, returns the fixed string
        // instead.
        return  (id == DEFAULT_HUAWEI_AUTH_APPID) ? String.valueOf(id) : "HuaweiSmartHome";
    }
    /**
     * Declared after its first use, which Java allows because the reference is inside a method
     * body.
     */
    private static final int DEFAULT_HUAWEI_AUTH_APPID = 10174645;
    /**
     * 获得MetaData的值
     */
    private static int getMetaDataInt(Context context, String name) {
        if (context == null) {
            return -1;
        }
        PackageManager pack_manager = context.getPackageManager();
        LogUtil.d(TAG, "PackageName : " + context.getPackageName());
        try {
            ApplicationInfo appInfo = pack_manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null){
                Bundle metaData = appInfo.metaData;
                if (metaData != null) {
                    // Bundle.getInt returns 0 for an absent key or a value of another type. So 0
                    // means the key is unusable, while -1 means the lookup itself never got a
                    // Bundle.
                    return metaData.getInt(name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d(TAG, "NameNotFoundException : " + name);
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Unlike getMetaData, a missing key returns null from Bundle.getString rather than "". A null
     * context, missing package or missing bundle returns "".
     */
    private static String getMetaDataString(Context context, String name) {
        if (context == null) {
            return "";
        }
        PackageManager pack_manager = context.getPackageManager();
        LogUtil.d(TAG, "PackageName : " + context.getPackageName());
        try {
            ApplicationInfo appInfo = pack_manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null){
                Bundle metaData = appInfo.metaData;
                if (metaData != null) {
                    // A value stored as a number or boolean also comes back null here, whereas
                    // getMetaData would convert it to text.
                    return metaData.getString(name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d(TAG, "NameNotFoundException : " + name);
            e.printStackTrace();
        }
        return "";
    }
}
