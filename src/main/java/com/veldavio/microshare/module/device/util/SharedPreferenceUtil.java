package com.veldavio.microshare.module.device.util;

import android.content.Context;

import com.elneren.tools.CommonUtil;

/**
 * Keeps Serializable objects in shared preferences, as CommonUtil's object share does.
 */
public class SharedPreferenceUtil {

    public static void putBean(Context context, String key, Object bean) {
        CommonUtil.setObjectToShare(context, bean, key);
    }

    /** The object saved under key, or null. */
    public static Object getBean(Context context, String key) {
        return CommonUtil.getObjectFromShare(context, key);
    }
}
