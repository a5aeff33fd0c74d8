/*
 * Blocking HTTP calls for password recovery: request a validation code by phone or email, then
 * post the new password together with that code. Both send the app's package name as vendorId,
 * parse the JSON reply and copy resultStatus into a CommonResult, adding errorCode only on
 * failure. Network, I/O and JSON errors are thrown to the caller.
 */
package com.veldavio.microshare.module.index.model;

import android.content.Context;
import android.util.Log;

import com.veldavio.common.exception.NoNetworkException;
import com.veldavio.common.utils.JsonUtil;
import com.veldavio.common.utils.MD5Util;
import com.veldavio.microshare.MicroShareApplication;
import com.veldavio.microshare.base.entity.CommonResult;
import com.veldavio.microshare.base.http.HttpClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdService {

    public CommonResult postResetPwdParams(String account, String password, String validate) throws IOException, NoNetworkException, JSONException {

        HashMap<String,String> map = new HashMap<>();
        map.put("account",account);
        // The server receives the MD5Util hash of the password, not the plain text.
        map.put("password", MD5Util.MD5(password));
        map.put("validateCode",validate);
        Context mContext = MicroShareApplication.getApplication();
        map.put("vendorId",mContext.getPackageName());
        String stringResult = HttpClient.post("/v1/user/forget",JsonUtil.obj2json(map));
        Log.e("stringResult",stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonResult.getBoolean("resultStatus"));
        // errorCode is read only on failure; a failure reply without that key throws JSONException
        // instead of returning.
        if (!jsonResult.getBoolean("resultStatus")){
            commonResult.setErrorCode(jsonResult.getString("errorCode"));
        }
        return commonResult;
    }

    public CommonResult getValidateCode(String account,boolean isPhone,String validateCodeId) throws IOException, NoNetworkException, JSONException {
        String stringResult = "";
        Context mContext = MicroShareApplication.getApplication();
        String vendorId = mContext.getPackageName();
        // isPhone selects both the endpoint and the query key: account for phone, email for email.
        if (isPhone){
            // Only the account is URL-encoded as UTF-8; vendorId is inserted as the package name
            // unencoded.
            String url = String.format("/v1/common/validatecode?account=%s&vendorId=%s",URLEncoder.encode(account,"UTF-8"),vendorId);
            stringResult = HttpClient.getJson(url);
        }else {
            String url = String.format("/v1/user/validatecodeEmail?email=%s&vendorId=%s",URLEncoder.encode(account,"UTF-8"),vendorId);
            stringResult = HttpClient.getJson(url);
        }
        Log.e("stringResult",stringResult);
        // A reply that is not a JSON object, or lacks resultStatus, throws JSONException.
        JSONObject jsonResult = new JSONObject(stringResult);
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonResult.getBoolean("resultStatus"));
        if (!jsonResult.getBoolean("resultStatus")){
            commonResult.setErrorCode(jsonResult.getString("errorCode"));
        }
        return commonResult;
    }

}
