/*
 * Holds the app's shared constants (product model codes, device categories, command numbers, CGI
 * request strings and storage keys) along with a few static lookups over them. Each isSuppor*
 * method tests a model code against a fixed set of constants to decide whether a feature applies.
 * getDevType turns a model code into a category through a chain of inclusive range and equality
 * checks, returning the first match. The methods keep no state. The non-final static strings are
 * mutable fields shared by every caller in the process.
 */
package com.elneren.tools;

/**
 * 部分常量
 */
public class ContentCommon {

    /**
     * True only for model codes 34 and 36. For example, 41 (the JXF23_A95 code) returns false even
     * though the same family's 36 returns true.
     */
    public static boolean isSupporOTA(int pt) {
        return pt == HSL_PRODUCT_T21_BAT_6212_JXF23_LCD || pt == HSL_PRODUCT_T21_BAT_6212_JXF23;
    }

    /**
     * Matches six codes: 23, 24, 28 (0x1C), 30, 35 and 37. The OTA codes 34 and 36 are not among
     * them, so a model can pass isSupporOTA and fail this check.
     */
    public static boolean isSupporAudio(int pt) {
        return pt == HSL_PRODUCT_T21_BAT_2235_4G || pt == HSL_PRODUCT_T21_BAT_F23_4G || pt == HSL_PRODUCT_T21_BAT_7601_SC2235 || pt == HSL_PRODUCT_T21_BAT_6212_SC2235 || pt == HSL_PRODUCT_T21_BAT_9083_SC2235 || pt == HSL_PRODUCT_T21_BAT_8188_SC2235;
    }

    /**
     * The accepted codes are 23, 24, 28, 30, 35, 36, 37, 41, 46 and 47. Every code accepted by
     * isSupporAudio is also accepted here.
     */
    public static boolean isSupporWorkMode(int pt) {
        return pt == HSL_PRODUCT_T21_BAT_2235_4G || pt == HSL_PRODUCT_T21_BAT_F23_4G || pt == HSL_PRODUCT_T21_BAT_7601_SC2235 || pt == HSL_PRODUCT_T21_BAT_6212_SC2235 ||
                pt == HSL_PRODUCT_T21_BAT_9083_SC2235 || pt == HSL_PRODUCT_T21_BAT_6212_JXF23 || pt == HSL_PRODUCT_T21_BAT_8188_SC2235 ||
                pt == HSL_PRODUCT_T21_BAT_6212_JXF23 || pt == HSL_PRODUCT_T21_BAT_6212_JXF23 || pt == HSL_PRODUCT_T21_BAT_6212_JXF23_A95|| pt == HSL_PRODUCT_T21_PTZ_9083_SC3235 || pt == HSL_PRODUCT_T21_PTZ_9083_JXF23;
    }

    /**
     * Accepts 13 (0x0D), 14 (0x0E), 23, 24 and 38. Of these, only the T20 codes 13 and 14 come
     * from a generation other than T21.
     */
    public static boolean isSupporIRAndLED(int pt) {
        return pt == HSL_PRODUCT_T20_BAT_2235_4G || pt == HSL_PRODUCT_T20_BAT_1135_4G || pt == HSL_PRODUCT_T21_BAT_2235_4G || pt == HSL_PRODUCT_T21_BAT_F23_4G || pt == HSL_PRODUCT_T21_ETH_F23_4G;
    }

    /**
     * HSL_PRODUCT_T21_ETH_F23_4G also appears in isSupporIRAndLED.
     */
    public static boolean isSupporLED(int pt) {
        // Accepts 38, 39, 46 and 47. Codes 46 and 47 also pass isSupporPTZ and isSupporWorkMode.
        return pt == HSL_PRODUCT_T21_ETH_F23_4G || pt == HSL_PRODUCT_T21_ETH_9083_F23 || pt == HSL_PRODUCT_T21_PTZ_9083_SC3235 || pt == HSL_PRODUCT_T21_PTZ_9083_JXF23;
    }

    public static boolean isSupporPTZ(int pt) {
        // Accepts 46, 47 and 42. None of these has a branch in getDevType, so getDevType returns 0
        // for all three.
        return pt == HSL_PRODUCT_T21_PTZ_9083_SC3235 || pt == HSL_PRODUCT_T21_PTZ_9083_JXF23 || pt == HSL_PRODUCT_T21_7601_F23_PTZ;
    }

    public static boolean isSupporTYNLap(int pt) {
        // Only 41 returns true. That code also passes isSupporWorkMode but no other feature check.
        return pt == HSL_PRODUCT_T21_BAT_6212_JXF23_A95;
    }


    /**
     * 根据产品型号得到设备类型(DEV_PRODUCT_*)
     */
	public static int getDevType(int pt) {
        // Any code with no matching branch returns this starting value. It equals DEV_PRODUCT_PTZ
        // (0), so an unlisted code such as 42 or 46 looks the same to a caller as a PTZ model.
        int dvtp = 0;

        // The range bounds are inclusive and depend on the numeric order of the constants: 0
        // through 3, which also covers 0x02 (8188_OV9732). Giving a new constant a value inside a
        // range silently changes what it maps to.
        if (pt >= HSL_PRODUCT_T10_PTZ_7601_OV9732 && pt <= HSL_PRODUCT_T10_PTZ_7601_H42) {
            dvtp = DEV_PRODUCT_PTZ;
        } else if (pt == HSL_PRODUCT_T10_MODULE_38_7601 || pt == HSL_PRODUCT_T10_MODULE_38_8188) {
            dvtp = DEV_AP;
        } else if (pt >= SOLAR_DEV_PRODUCT_BAT310_291 && pt <= SOLAR_DEV_PRODUCT_BAT310_2235) {
            dvtp = DEV_AP;
        } else if (pt >= HSL_PRODUCT_T10_7601_H62 && pt <= HSL_PRODUCT_T10_7601_H42) {
            dvtp = DEV_AP;
        } else if (pt == HSL_PRODUCT_T20_PTZ_7601) {
            dvtp = DEV_PRODUCT_PTZ;
        } else if (pt == HSL_PRODUCT_T20_BAT_8188_2235) {
            dvtp = DEV_PRODUCT_BAT_WIFI_PIR;
        } else if (pt == HSL_PRODUCT_T20_MODULE_38_8188 || pt == HSL_PRODUCT_T20_MODULE_38_7601) {
            dvtp = DEV_PRODUCT_38_WIFI;
        } else if (pt == HSL_PRODUCT_T20_BAT_2235_4G || pt == HSL_PRODUCT_T20_BAT_1135_4G) {
            dvtp = DEV_PRODUCT_SOLAR_4G;
        } else if (pt == HSL_PRODUCT_T20_PTZ_8188_2135 || pt == HSL_PRODUCT_T20_PTZ_7601_2235) {
            dvtp = DEV_PRODUCT_PTZ;
        } else if (pt == HSL_PRODUCT_T21_7601_H62 || pt == HSL_PRODUCT_T21_8188_H62) {
            dvtp = DEV_DN;
        } else if (pt == HSL_PRODUCT_T21_PTZ_8188) {
            dvtp = DEV_PRODUCT_PTZ;
        } else if (pt == HSL_PRODUCT_T21_MODULE_38_8188) {
            dvtp = DEV_AP;
        } else if (pt == HSL_PRODUCT_T21_7601_F28 || pt == HSL_PRODUCT_T21_8188_F28) {
            dvtp = DEV_DN;
        } else if (pt == HSL_PRODUCT_T21_BAT_2235_4G || pt == HSL_PRODUCT_T21_BAT_F23_4G) {
            dvtp = DEV_PRODUCT_SOLAR_4G;
        } else if (pt >= HSL_PRODUCT_T21_7601_F23S && pt <= HSL_PRODUCT_T21_7601_SC2235) {
            dvtp = DEV_PRODUCT_MINI_DV;
        } else if (pt == HSL_PRODUCT_T21_BAT_7601_SC2235) {
            dvtp = DEV_PRODUCT_BAT_WIFI_PIR;
        } else if (pt == HSL_PRODUCT_T21_7601_GC2053) {
            dvtp = DEV_PRODUCT_MINI_DV;
        } else if (pt == HSL_PRODUCT_T21_BAT_6212_SC2235) {
            dvtp = DEV_PRODUCT_BAT_WIFI;
        } else if (pt == HSL_PRODUCT_T21_BAT_6212_JXF23) {
            dvtp = DEV_PRODUCT_BAT_WIFI;
        } else if (pt >= HSL_PRODUCT_T21_7601_H62_ADC && pt <= HSL_PRODUCT_T21_7601_SC2235_ADC) {
            dvtp = DEV_PRODUCT_BAT_WIFI;
        } else if (pt == HSL_PRODUCT_T21_BAT_6212_JXF23_LCD) {
            dvtp = DEV_PRODUCT_CAT_EYE;
        } else if (pt == HSL_PRODUCT_T21_BAT_9083_SC2235) {
            dvtp = DEV_PRODUCT_BAT_WIFI_PIR;
        } else if (pt == HSL_PRODUCT_T21_BAT_8188_SC2235) {
            dvtp = DEV_PRODUCT_BAT_WIFI_PIR;
        } else if (pt == HSL_PRODUCT_T21_ETH_F23_4G) {
            dvtp = DEV_PRODUCT_38_4G;
        } else if (pt == HSL_PRODUCT_T21_BAT_6212_F28) {
            dvtp = DEV_PRODUCT_BAT_WIFI;
        } else if (pt == HSL_PRODUCT_T21_ETH_9083_F23) {
            dvtp = DEV_PRODUCT_BAT_WIFI_PIR;
        } else if (pt == HSL_PRODUCT_T21_BAT_6212_JXF23_A95) {
            dvtp = DEV_PRODUCT_BAT_WIFI;
        }


        // The result is either a DEV_PRODUCT_* value or DEV_DN/DEV_AP, depending on the branch
        // that matched.
        return dvtp;

    }


    /**
     * All four version parts are 1.
     */
    public static final int VERSIONDEVLORP = 1; //大版本号
    public static final int VERSIONDEVLORP1 = 1;//小版本号 1
    public static final int VERSIONDEVLORP2 = 1;//小版本号 2
    public static final int VERSIONDEVLORP3 = 1;//小版本号 3


    /**
     * Key names for the stored login user, password and logged-in flag.
     */
    public static final String SHIX_LONGIN_USER = "loginuser";
    public static final String SHIX_LONGIN_PWD = "loginpwd";
    public static final String SHIX_LONGIN_ISLONGIN = "loginislogin";

    public static final String APP_PAGE_NAME = "com.veldavio.microshare";


    public static final int LONGIN_FOR_AP = 300;
    public static final int MAX_WORK = 300;


    /**
     * Storage names and keys for shared values such as battery capacity and status, system
     * version, network flag and time-zone offset. Changing a string makes values saved under the
     * old name unreachable.
     */
    public static final String SHIX_SHARE_BAT = "shix.bat";
    public static final String SHIX_SHARE_COMMON = "shix.share.common";
    public static final String SHIX_SHARE_COMMON_KEY_ICCI = "commonICCI";
    public static final String SHIX_SHARE_COMMON_KEY_SYSVER = "commonSYSVER";//比较系统版本号
    public static final String SHIX_SHARE_COMMON_KEY_NET = "isgoole";//比较网络
    public static final String SHIX_SHARE_COMMON_KEY_TZ = "common.tz";//时差
    public static final String SHIX_SHARE_BAT_CAPACITY = "capacity";
    public static final String SHIX_SHARE_BAT_STATUS = "status";
    public static final String SHIX_BRO_PUSH = "shix.push.bro";

    /**
     * 110 lies outside every PRODUCT_TYPE_* value (0 through 9), so it cannot be confused with a
     * real product type.
     */
    public static final int PRODUCT_TYPE_MODE_UNKNOW = 110;

    public static final String LONGIN_FOR_AP_KEY="LONGIN_FOR_AP";



    /**
     * 1对N对齐对象
     */
    public static final int SHIX_DEVICE_TYPE_DN = 1;
    /**
     * SHIX_DEVICE_TYPE_DN has the same value, 1, as DEV_DN.
     */
    public static final int SHIX_DEVICE_TYPE_OLD = 10;


    /**
     * The final strings are fixed at compile time. The non-final ones (XM_REGISTID, FCM_REGISTID,
     * the HW_*, MZ_* and XG_TOKEN fields, and DNCON) can be reassigned at runtime, and any change
     * is seen by all code that reads them.
     */
    public static final String XM_APPSECRET="YOUR_XM_APP_SECRET";
    public static final String XM_PACKAGE_NAME="com.msharepro.camera";
    public static final String XM_APP_ID="YOUR_XM_APP_ID";
    public static final String XM_APP_KEY="YOUR_XM_APP_KEY";
    public static String XM_REGISTID="";
    public static final String FCM_APPSECRET="YOUR_FCM_API_KEY";
    public static final String FCM_APP_ID="";
    public static final String FCM_APP_KEY="";
    public static String FCM_REGISTID="";
    public static String HW_APP_ID="YOUR_HW_APP_ID";
    public static String HW_STRING="";
    public static String HW_APP_KEY="YOUR_HW_APP_KEY";

    public static String MZ_APP_ID="YOUR_MZ_APP_ID";
    public static String MZ_APPSECRET="YOUR_MZ_APP_SECRET";
    public static String MZ_APP_KEY="YOUR_MZ_APP_KEY";
    public static String MZ_STRING="";

    public static String XG_TOKEN="";
    public static final String XG_ACCESS_ID="YOUR_XG_ACCESS_ID";
    public static final String XG_ACCESS_KEY="YOUR_XG_ACCESS_KEY";
    public static final String XG_SECRET_KEY="YOUR_XG_SECRET_KEY";

    /**
     * Phone type codes 0, 1 and 2. Any type without its own constant falls under PHONE_TYPE_OTHER.
     */
    public static final int PHONE_TYPE_OTHER=0;
    public static final int PHONE_TYPE_XM=1;
    public static final int PHONE_TYPE_HW=2;


    /**
     * One storage key per push channel, used for saving that channel's token separately.
     */
    public static final String XM_SAVE_TOKEN_KEY="XMTOEKNSAVE";
    public static final String HW_SAVE_TOKEN_KEY="HWTOEKNSAVE";
    public static final String FCM_SAVE_TOKEN_KEY="FCMTOEKNSAVE";
    public static final String XG_SAVE_TOKEN_KEY="XGTOEKNSAVE";

    /**
     * Storage keys for the selected product type, mode and log flag. PRODUCT_TYPE_MODE_UNKNOW fits
     * the mode value when none is known.
     */
    public static final String SAVE_PRODUCT_TYPE_MODE="PRODUCT_TYPE_MODE";
    public static final String SAVE_PRODUCT_MODE="PRODUCT_MODE";
    public static final String SAVE_PRODUCT_TYPE="PRODUCT_TYPE";
    public static final String SAVE_PRODUCT_ISLOG="SAVE_PRODUCT_ISLOG";

    /**
     * Storage keys for the device id, connection string, Wi-Fi credentials and the saved device
     * record.
     */
    public static final String DNUUID="DNUUID";
    public static String DNCON="CONDDDD";
    public static final String WIFISSID="WIFISSID1";
    public static final String WIFIPWD="WIFIPWD1";
    public static final String DEV_SAVE="DEV_SAVE";

    /**
     * Keys for passing the record file and play type between screens or components.
     */
    public static final String PLAY_RECORD_FILE="playRecordFile";
    public static final String PLAY_TYPE="playType";

//对齐专用命令START//同一个product_type下，对应的product_special
    /**
     * 1.0 PTZ
     */
    public static final int PRODUCT_TYPE_PTZIPC = 0;//PTZ
        /**
         * The indented constants are product_special values belonging to the PRODUCT_TYPE_* above
         * them. Each group restarts at 0, so a special value means something only together with
         * its type: 0 is the PTZ IPC under type 0 but BC101 under type 1.
         */
        public static final int PTZIPC_DEV_PRODUCT_PTZ_IPC = 0;//PTZ型IPC
        public static final int PTZIPC_DEV_PRODUCT_WVR = 1;//门口机
        public static final int PTZIPC_DEV_PRODUCT_SWITCH = 2;//开关
        public static final int PTZIPC_DEV_PRODUCT_ALARM_PTZ = 3;//警灯PTZ
        public static final int PTZIPC_DEV_PRODUCT_ALARM = 4;//警灯
        public static final int PTZIPC_DEV_PRODUCT_ZOOM = 5;//ITV110
        public static final int PTZIPC_DEV_PRODUCT_PANORAMA = 6;//全景




    /**
     * 2.0 电池
     */

    public static final int PRODUCT_TYPE_BAT_SERIAL=1;//串口电池，双向对讲
        /**
         * Special values 0 to 2 under PRODUCT_TYPE_BAT_SERIAL (1).
         */
        public static final int SERIAL_DEV_PRODUCT_BC101 = 0;//BC101
        public static final int SERIAL_DEV_PRODUCT_BC102 = 1;//BC102
        public static final int SERIAL_DEV_PRODUCT_BC103 = 2;//BC103
    public static final int PRODUCT_TYPE_SOLAR=2;//电池
        /**
         * Special values 0 to 8 under PRODUCT_TYPE_SOLAR (2). getDevType borrows the BAT310_291
         * and BAT310_2235 values (6 and 8) as range bounds for model codes.
         */
        public static final int SOLAR_DEV_PRODUCT_SOLAR_LED_100 = 0;//LED
        public static final int SOLAR_DEV_PRODUCT_SOLAR_LED_101 = 1;//LED
        public static final int SOLAR_DEV_PRODUCT_SOLAR_LED_102 = 2;//LED
        public static final int SOLAR_DEV_PRODUCT_SOLAR_LED_103= 3;//LED
        public static final int SOLAR_DEV_PRODUCT_BAT310_9732=4;//电池9732
        public static final int SOLAR_DEV_PRODUCT_BAT310_5250=5;//电池5250
        public static final int SOLAR_DEV_PRODUCT_BAT310_291=6;//电池291
        public static final int SOLAR_DEV_PRODUCT_BAT310_1020=7;//电池1020
        public static final int SOLAR_DEV_PRODUCT_BAT310_2235=8;//电池2235

    public static final int PRODUCT_TYPE_PANORAMA = 3;//全景


    /**
     * 3.0 产品不归一,后续不出现PRODUCT_TYPE_MINIDV
     */
    public static final int PRODUCT_TYPE_MINIDV = 4;//MINI DV
        /**
         * Special values 0 to 2 under PRODUCT_TYPE_MINIDV (4).
         */
        public static final int MINIDV_DEV_PRODUCT_DV101 = 0;//DV101
        public static final int MINIDV_DEV_PRODUCT_DV102 = 1;//DV102
        public static final int MINIDV_DEV_PRODUCT_DV103 = 2;//DV103

    /**
     * 4.0 门铃 产品不归一，后续不出现PRODUCT_TYPE_DOORBELL
     */
    public static final int PRODUCT_TYPE_DOORBELL = 5;
        /**
         * Special values under PRODUCT_TYPE_DOORBELL (5). They follow the same per-type numbering
         * as the other groups.
         */
        public static final int DOORBELL_DEV_PRODUCT_DB309 = 0;//DB309
        public static final int DOORBELL_DEV_PRODUCT_DB308 = 1;//DB308
        public static final int DOORBELL_DEV_PRODUCT_DB305 = 2;//DB305
        public static final int DOORBELL_DEV_PRODUCT_DB306 = 3;//DB306
        public static final int DOORBELL_DEV_PRODUCT_DB309_SC2135=4;//DB309 SC2135
        public static final int DOORBELL_DEV_PRODUCT_DB309_ADC=6;//DB309 ADC
        public static final int DOORBELL_DEV_PRODUCT_DB309_HKDOOR=6;
        public static final int SERIAL_DEV_PRODUCT_DB309_HKCAM=3;
    public static final int PRODUCT_TYPE_WVR = 6;//可视

    /**
     * 5.0 智能家居
     */
    public static final int PRODUCT_TYPE_SMARTHOME = 7;
    public static final int BAT_DEV_PRODUCT_NEWALRM = 7;
    /**
     * 6.0 协议
     */
    public static final int PRODUCT_TYPE_DANAIPC = 8;
        /**
         * Special values under PRODUCT_TYPE_DANAIPC (8).
         */
        public static final int DANAIPC_DEV_PRODUCT_DL800 = 0;//DL800
        public static final int DANAIPC_DEV_PRODUCT_DL801 = 1;//DL801
        public static final int DANAIPC_DEV_PRODUCT_DL802 = 2;//DL802
        public static final int DANAIPC_DEV_PRODUCT_DL803 = 3;//DL803
        public static final int DANAIPC_DEV_PRODUCT_PTZIPC = 5;//DLPTZIPC
        public static final int DANAIPC_DEV_PRODUCT_LAMP = 6;//DL灯
        public static final int DANAIPC_DEV_PRODUCT_DXL = 7;

    /**
     * 7.0 38协议产品
     */
    public static final int PRODUCT_TYPE_BAT = 9;//电池
    //T10
    public static final int HSL_PRODUCT_T10_PTZ_7601_OV9732 = 0x00;//38
    /**
     * Model codes in the HSL_PRODUCT_* series are the input to getDevType and the isSuppor*
     * checks. The T10 PTZ codes 0x00 to 0x03 form one range there, and the T10 7601/8188 codes
     * 0x06 to 0x08 form another.
     */
    public static final int HSL_PRODUCT_T10_PTZ_7601_H62 = 0x01;//38
    public static final int HSL_PRODUCT_T10_PTZ_8188_OV9732 = 0x02;//38
    public static final int HSL_PRODUCT_T10_PTZ_7601_H42 = 0x03;//38
    public static final int HSL_PRODUCT_T10_MODULE_38_8188 = 0x04;//38
    public static final int HSL_PRODUCT_T10_MODULE_38_7601 = 0x05;//38
    public static final int HSL_PRODUCT_T10_7601_H62 = 0x06;//38
    public static final int HSL_PRODUCT_T10_8188_H62 = 0x07;//38
    public static final int HSL_PRODUCT_T10_7601_H42 = 0x08;//38
    //这三个属于T20
    public static final int HSL_PRODUCT_T20_PTZ_7601=0x09;//T20 PTZ
    /**
     * 0x0B and 0x0C are tested together as the T20 module pair and map to DEV_PRODUCT_38_WIFI.
     */
    public static final int HSL_PRODUCT_T20_MODULE_38_8188=0x0B;
    public static final int HSL_PRODUCT_T20_MODULE_38_7601=0x0C;

    /**
     * 0x0A sits numerically between the T20 PTZ code 0x09 and the module codes, although it is
     * declared after them.
     */
    public static final int HSL_PRODUCT_T20_BAT_8188_2235 = 0x0A;
    public static final int HSL_PRODUCT_T20_BAT_2235_4G = 0x0D;//4G电池
    public static final int HSL_PRODUCT_T20_BAT_1135_4G = 0x0E;//4G电池


    //T20 C11
    public static final int HSL_PRODUCT_T20_PTZ_8188_2135 = 0x0F;
    /**
     * 0x0F and 0x10 are the T20 C11 PTZ pair and map to DEV_PRODUCT_PTZ.
     */
    public static final int HSL_PRODUCT_T20_PTZ_7601_2235 = 0x10;//38 2235

//T21
    public static final int HSL_PRODUCT_T21_8188_H62 = 0x11;
    /**
     * 0x11 to 0x14 continue the sequence directly after the T20 codes, from 0x12 (H62) through the
     * module code 0x14.
     */
    public static final int HSL_PRODUCT_T21_7601_H62 = 0x12;
    public static final int HSL_PRODUCT_T21_PTZ_8188 = 0x13;
    public static final int HSL_PRODUCT_T21_MODULE_38_8188 = 0x14;

    /**
     * 0x15 and 0x16 map to DEV_DN in getDevType.
     */
    public static final int HSL_PRODUCT_T21_8188_F28 = 0x15;
    public static final int HSL_PRODUCT_T21_7601_F28 = 0x16;

    /**
     * From here on, values mix decimal and hex and are not declared in numeric order, so check the
     * actual value rather than the position before adding a code or using it as a range bound.
     */
    public static final int HSL_PRODUCT_T21_BAT_F23_4G=24;

    /**
     * 25, 26 (0x1A) and 27 must stay consecutive for the 25..27 range in getDevType.
     */
    public static final int HSL_PRODUCT_T21_7601_F23S=25;
    public static final int HSL_PRODUCT_T21_7601_F23 = 0x1A;
    public static final int HSL_PRODUCT_T21_7601_SC2235=27;

    /**
     * 0x1C is 28, which sits between 27 and 29. 23 is declared next to it but numerically comes
     * before 24.
     */
    public static final int HSL_PRODUCT_T21_BAT_7601_SC2235 = 0x1C;
    public static final int HSL_PRODUCT_T21_BAT_2235_4G=23;

    public static final int HSL_PRODUCT_T21_7601_GC2053=29;
    public static final int HSL_PRODUCT_T21_BAT_6212_SC2235=30;

    /**
     * 31 to 33 must stay consecutive for the ADC range in getDevType.
     */
    public static final int HSL_PRODUCT_T21_7601_H62_ADC =31;
    public static final int HSL_PRODUCT_T21_7601_F23_ADC=32;
    public static final int HSL_PRODUCT_T21_7601_SC2235_ADC=33;

    /**
     * 34 is accepted by isSupporOTA and mapped to DEV_PRODUCT_CAT_EYE.
     */
    public static final int HSL_PRODUCT_T21_BAT_6212_JXF23_LCD=34;


    /**
     * 35 to 38 are each matched individually in getDevType, not by a range.
     */
    public static final int HSL_PRODUCT_T21_BAT_9083_SC2235=35;
    public static final int HSL_PRODUCT_T21_BAT_6212_JXF23=36;
    public static final int HSL_PRODUCT_T21_BAT_8188_SC2235=37;
    public static final int HSL_PRODUCT_T21_ETH_F23_4G=38;
    /**
     * 40 maps to DEV_PRODUCT_BAT_WIFI.
     */
    public static final int HSL_PRODUCT_T21_BAT_6212_F28=40;

    /**
     * 42 is accepted only by isSupporPTZ. getDevType has no branch for it and returns 0.
     */
    public static final int HSL_PRODUCT_T21_7601_F23_PTZ=42;

    /**
     * 41 and 39 are declared after 42 although they are numerically smaller.
     */
    public static final int HSL_PRODUCT_T21_BAT_6212_JXF23_A95=41;
    public static final int HSL_PRODUCT_T21_ETH_9083_F23=39;
    /**
     * 47 and 46 pass the PTZ, LED and work-mode checks but have no branch in getDevType.
     */
    public static final int HSL_PRODUCT_T21_PTZ_9083_JXF23=47;
    public static final int HSL_PRODUCT_T21_PTZ_9083_SC3235=46;

    //电量状态
    public static final int CGI_PUSH_BATSTATUS = 0x6050;

    /**
     * get
     */
    public static final int CGI_IEGET_STATUS = 0x6001;
    /**
     * Numeric command identifiers in the 0x6000 and 0x8000 ranges, kept next to the matching CGI
     * request strings below.
     */
    public static final int CGI_IEGET_PARAM = 0x6002;
    public static final int CGI_IEGET_RECORD = 0x6006;
    public static final int CGI_IEGET_WIFI_SCAN = 0x6008;
    public static final int CGI_IEGET_BAT_PARAM = 0x6101;//电池
    public static final int CGI_IEGET_CAMERA = 0x6101;//电池
    public static final int CGI_IEGET_LOGS = 0x6033;
    public static final int CGI_IEGET_SDFILES = 0x6109;
    /**
     *    set
     */
    public static final int CGI_IESET_SOLAR =0x6123;
    /**
     * Set-command identifiers. CGI_IESET_PUSH_PARMS and CGI_IESET_PUSH_PARMS_IPC share one value.
     */
    public static final int CGI_IESET_PUSH_PARMS=0x6121;
    public static final int CGI_IESET_PUSH_PARMS_IPC=0x6121;
    public static final int CGI_IESET_PUSH_CONTROLLER=0x6125;//推送控制开关
    public static final int CGI_IESET_PUSH=0x8109;
    public static final int CGI_IESET_CAMERA_ALARM_PARMS=0x6038;





    /**
     * CGI request strings carry their path and login query. Strings without a trailing & form a
     * complete request, and strings ending in & expect the caller to append more name=value
     * parameters directly.
     */
    public static final String CGI_GET_STATUS="get_status.cgi?user=admin&pwd=a123";
    public static final String CGI_GET_PARMS="get_params.cgi?user=admin&pwd=a123";
    /**
     * The trailing & means a request is built as this string followed by parameters, e.g. a string
     * ending "&" plus "x=1".
     */
    public static final String CGI_GET_CAMERA="get_camera_params.cgi?user=admin&pwd=a123&";
    public static final String CGI_GET_RECORD="get_record.cgi?user=admin&pwd=a123";
    public static final String CGI_GET_WIFI_LIST="get_wifi_scan_result.cgi?user=admin&pwd=a123";
    //专用
    public static final String CGI_GET_BAT_DOORBELL_PARMS="get_bat_doorbell_param.cgi?user=admin&pwd=a123";//电池
    //装置公用
    public static final String CGI_SET_CAMERA_ALARM_PARMS="set_alarm_v1.cgi?user=admin&pwd=a123&";//设置灵敏度
    /**
     * The get and set alarm strings share the same parameter style, so both end in & for appended
     * values.
     */
    public static final String CGI_GET_CAMERA_ALARM_PARMS="get_alarm_v1.cgi?user=admin&pwd=a123&";//获取灵敏度
    public static final String CGI_SET_BAT_DOORBELL_PARMS="set_bat_doorbell_param.cgi?user=admin&pwd=a123&";//电池
    public static final String CGI_SET_CAMERA_CONTROL="camera_control.cgi?user=admin&pwd=a123&";//通用


    //定制
    public static final String CGI_SEND_AUDIO="send_data.cgi?user=admin&pwd=a123&";//通用
    //拨打ap增强
    public static final String AP_NOW_SSID="apnowssid";
    public static final String AP_DEFAULT_P2PID="HSL-536863-NPHTG";

    /**
     * The solar LED and push parameter requests each come as a get/set pair, all open for appended
     * parameters.
     */
    public static final String CGI_SET_SOLAR="set_solar_led.cgi?user=admin&pwd=a123&";//太阳能
    public static final String CGI_GET_SOLAR="get_solar_led.cgi?user=admin&pwd=a123&";//太阳能
    public static final String CGI_SET_PUST="set_push_param.cgi?user=admin&pwd=a123&";
    public static final String CGI_GET_PUST="get_push_param.cgi?user=admin&pwd=a123&";

    //混合 门铃W361+太阳能
    public static final String CGI_GET_LOGS="get_alarmlog.cgi?user=admin&pwd=a123";
    /**
     * The log, time, record, SD-format, Wi-Fi and control requests below all end in & except
     * CGI_GET_LOGS.
     */
    public static final String CGI_SET_DATATIME="set_datetime.cgi?user=admin&pwd=a123&";

    /**
     * CGI_SET_VIDEO_QUALITY and CGI_SET_BATDOOR_CONTROL use the same request path.
     */
    public static final String CGI_SET_VIDEO_QUALITY="bat_door_control.cgi?user=admin&pwd=a123&";
    public static final String CGI_SET_RECORD="set_recordsch.cgi?user=admin&pwd=a123&";
    public static final String CGI_SET_SDFORMAT="set_formatsd.cgi?user=admin&pwd=a123&";
    public static final String CGI_SET_BATDOOR_CONTROL="bat_door_control.cgi?user=admin&pwd=a123&";
    public static final String CGI_SET_WIFI="set_wifi.cgi?user=admin&pwd=a123&";
    public static final String CGI_CLRLOGS="set_alarmlogclr.cgi?user=admin&pwd=a123&";
    public static final String CGI_SET_PUST_CONTROLLER="push_user_switch.cgi?user=admin&pwd=a123&";//推送控制开关
    public static final String CGI_SET_DECORD_CONTROL="decoder_control.cgi?user=admin&pwd=a123&";






    /**
     * 拨打模式，专用
     */
    public static final int  DEV_DN=1;
    /**
     * DEV_DN (1) and DEV_AP (2) are among the values getDevType can return, alongside the
     * DEV_PRODUCT_* categories.
     */
    public static final int  DEV_AP=2;



    /**
     * 太阳能
     */

    public static final int DEV_PRODUCT_PTZ = 0;
    /**
     * The DEV_PRODUCT_* categories run from 0 to 9 and are what getDevType returns for most model
     * codes. PRODUCT_ALL_DEV_TYPE is 10, one more than the highest category.
     */
    public static final int DEV_PRODUCT_KAPIANJIA = 1;
    public static final int DEV_PRODUCT_38_WIFI = 2;
    public static final int DEV_PRODUCT_MINI_DV = 3;
    public static final int DEV_PRODUCT_CAT_EYE = 4;
    public static final int DEV_PRODUCT_BAT_WIFI_PIR = 5;
    public static final int DEV_PRODUCT_BAT_WIFI = 6;
    public static final int DEV_PRODUCT_SOLAR_WIFI = 7;
    public static final int DEV_PRODUCT_SOLAR_4G = 8;
    public static final int DEV_PRODUCT_38_4G = 9;
    public static final int PRODUCT_ALL_DEV_TYPE = 10;


    public static final int CMD_PTZ_UP = 0;
    /**
     * The direction codes are spaced by 2 (0, 2, 4, 6), while reset and the two scale codes use
     * 130 to 132.
     */
    public static final int CMD_PTZ_DOWN = 2;
    public static final int CMD_PTZ_LEFT = 4;
    public static final int CMD_PTZ_RIGHT = 6;
    public static final int CMD_PTZ_RESET = 132;
    public static final int MOTO_PTZ_SCALE_ADD = 130;
    public static final int MOTO_PTZ_SCALE_SUB = 131;



}
