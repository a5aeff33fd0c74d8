/*
 * Blocking login requests to the app server, one for account and password and one for third-party
 * accounts. Each builds a string map, posts it as JSON with vendorId set to the package name, and
 * returns a CommonResult whose resultData holds errorCode on failure or the server's resultData on
 * success. Because both outcomes share resultData, callers must check the success flag before
 * interpreting it. I/O, network and JSON errors are thrown.
 */
package com.veldavio.microshare.module.index.model;

import android.content.Context;
import android.util.Log;

import com.veldavio.common.exception.NoNetworkException;
import com.veldavio.common.utils.JsonUtil;
import com.veldavio.common.utils.MD5Util;
import com.veldavio.common.utils.StringUtil;
import com.veldavio.microshare.MicroShareApplication;
import com.veldavio.microshare.base.entity.CommonResult;
import com.veldavio.microshare.base.http.HttpClient;
import com.veldavio.microshare.util.SystemConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginService {

    private static final String TAG = "LoginService";

    public CommonResult postLoginParams(String account, String password) throws IOException, NoNetworkException, JSONException {

        HashMap<String,String> map = new HashMap<>();
        map.put("account",account);
        // Password is hashed with MD5Util before sending, matching the forget-password and
        // register calls.
        map.put("password", MD5Util.MD5(password));
        Context mContext = MicroShareApplication.getApplication();
        map.put("vendorId", mContext.getPackageName());
        Log.e(TAG,"request server domain:" + SystemConfig.SERVER_DOMAIN);
        String stringResult = HttpClient.post("/v1/user/login",JsonUtil.obj2json(map));
        Log.e(TAG,"Login response result:" + stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonResult.getBoolean("resultStatus"));
        // Both branches use getString, so a reply missing the expected key throws JSONException.
        if (!jsonResult.getBoolean("resultStatus")){
            commonResult.setResultData(jsonResult.getString("errorCode"));
        }else {
            commonResult.setResultData(jsonResult.getString("resultData"));
        }
        return commonResult;
    }

    public CommonResult postThirtyPartyLoginParams(String userId,String nickName,String avatar,String type) throws IOException, NoNetworkException, JSONException {

        HashMap<String,String> map = new HashMap<>();
        // An empty stored area falls back to "China".
        String area = SystemConfig.getInstance().getArea();
        if (StringUtil.isEmpty(area)) {
            area = "China";
        }
        // Country comes from the default locale, upper-cased; e.g. an en-US locale gives "US".
        String country = Locale.getDefault().getCountry().toUpperCase();

        map.put("area", area);
        map.put("country", country);
        map.put("userId",userId);
        map.put("nickName",nickName);
        map.put("type",type);
        map.put("avatar",avatar);
        Context mContext = MicroShareApplication.getApplication();
        map.put("vendorId",mContext.getPackageName());
        // The map is serialized once for the log and again for the request body; both produce the
        // same JSON.
        Log.d(TAG,"Login thirdparty params:" + JsonUtil.obj2json(map));
        String stringResult = HttpClient.post("/v1/user/login/thirdparty",JsonUtil.obj2json(map));
        Log.e(TAG,"Login thirdparty result:" + stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonResult.getBoolean("resultStatus"));
        if (!jsonResult.getBoolean("resultStatus")){
            commonResult.setResultData(jsonResult.getString("errorCode"));
        }else {
            commonResult.setResultData(jsonResult.getString("resultData"));
        }
        return commonResult;
    }
}
