/*
 * Sends a password change request. Both passwords are MD5-hashed on the client before they are
 * sent, and the reply's "resultStatus" and "errorCode" are mapped into a CommonResult, just as the
 * MeService post methods do.
 */
package com.veldavio.microshare.module.me.model;

import android.util.Log;

import com.veldavio.common.exception.NoNetworkException;
import com.veldavio.common.utils.JsonUtil;
import com.veldavio.common.utils.MD5Util;
import com.veldavio.microshare.base.entity.CommonResult;
import com.veldavio.microshare.base.http.HttpClient;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：系统设置 - 修改密码Service <br>
 */
public class ModifyPwdService {

    /**
     * 修改密码
     * @param oldPwd
     * @param newPwd
     * @return
     */
    public CommonResult postModifyPwd(String  oldPwd, String newPwd, String accessToken) throws IOException, NoNetworkException, JSONException {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Both old and new passwords go through the same MD5Util hash, so the server must compare
        // hashes; an old password in any other form would never match.
        hashMap.put("oldPassword", MD5Util.MD5(oldPwd));
        hashMap.put("newPassword", MD5Util.MD5(newPwd));
        String stringResult = HttpClient.post("/v1/user/password/modify", JsonUtil.obj2json(hashMap), accessToken);
        Log.e("stringResult", stringResult);
        Log.e("stringResult", stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonResult.getBoolean("resultStatus"));
        // errorCode is fetched only on failure, because a success reply may omit it and getString
        // would throw.
        if (!jsonResult.getBoolean("resultStatus")) {
            commonResult.setErrorCode(jsonResult.getString("errorCode"));
        }
        return commonResult;
    }
}
