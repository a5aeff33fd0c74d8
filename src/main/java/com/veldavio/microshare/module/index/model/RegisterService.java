/*
 * Blocking registration calls: fetch a validation code for a phone number or email address, then
 * post the account with that code. Registration sends area, country, the MD5-hashed password, the
 * code and registerType, and returns errorCode or resultData in the same resultData field. The
 * validation-code call instead reports failure through setErrorCode. Exceptions from I/O, the
 * network check and JSON parsing are thrown to the caller.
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
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterService {

    private static final String TAG = "RegisterService";

    public CommonResult postRegisterParams(String account, String password,String validateCode,String registerType) throws IOException, NoNetworkException, JSONException {

        HashMap<String,String> map = new HashMap<>();
        String area = SystemConfig.getInstance().getArea();
        // Same fallback as third-party login: an empty stored area becomes "China".
        if (StringUtil.isEmpty(area)) {
            area = "China";
        }
        String country = Locale.getDefault().getCountry().toUpperCase();

        map.put("area", area);
        map.put("country", country);
        map.put("account",account);
        map.put("password", MD5Util.MD5(password));
        map.put("validateCode",validateCode);
        // registerType is sent under the key loginType.
        map.put("loginType",registerType);
        Context mContext = MicroShareApplication.getApplication();
        map.put("vendorId",mContext.getPackageName());
        String stringResult = HttpClient.post("/v1/user/register",JsonUtil.obj2json(map));
        Log.d(TAG,"Regist user result:" + stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        CommonResult result = new CommonResult();
        result.setSuccess(jsonResult.getBoolean("resultStatus"));
        if (!jsonResult.getBoolean("resultStatus")){
            result.setResultData(jsonResult.getString("errorCode"));
        }else {
            result.setResultData(jsonResult.getString("resultData"));
        }
        return result;
    }

    public CommonResult getValidateCode(String account,boolean isPhone) throws IOException, NoNetworkException, JSONException {
        String url;
        String format;
        // Only the template differs by channel: phone uses the account key, email the email key.
        if (isPhone) {
            format = "/v1/common/validatecode?account=%s&vendorId=%s";
        } else {
            format = "/v1/user/validatecodeEmail?email=%s&vendorId=%s";
        }
        Context mContext = MicroShareApplication.getApplication();
        String vendorId = mContext.getPackageName();
        url = String.format(format, URLEncoder.encode(account, "UTF-8"), vendorId);
        Log.d(TAG,"Get valiedate code request params:" + url);
        String stringResult = HttpClient.getJson(url);
        Log.d(TAG,"Get validate code result:" + stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonResult.getBoolean("resultStatus"));
        // Unlike registration, failure goes into errorCode and nothing is read from resultData on
        // success.
        if (!jsonResult.getBoolean("resultStatus")){
            commonResult.setErrorCode(jsonResult.getString("errorCode"));
        }
        return commonResult;
    }
}
