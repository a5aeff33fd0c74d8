/*
 * Wraps the four "me" screen requests: version check, push setting, profile lookup and logout.
 * Each method blocks on one HttpClient call with the access token and parses the reply string with
 * org.json. Two of them deserialize the "resultData" field into an entity with JsonUtil. The other
 * two copy "resultStatus" and, on failure, "errorCode" into a fresh CommonResult. The class has no
 * fields, so calls share no state and can be made in any order.
 */
package com.veldavio.microshare.module.me.model;

import android.util.Log;

import com.veldavio.common.entity.AppVersionInfo;
import com.veldavio.common.exception.NoNetworkException;
import com.veldavio.common.utils.JsonUtil;
import com.veldavio.microshare.base.entity.CommonResult;
import com.veldavio.microshare.base.http.HttpClient;
import com.veldavio.microshare.module.index.model.entity.UserProfile;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：系统设置 - 我的Service <br>
 */
public class MeService {

    /**
     * 获取最新app版本信息
     *
     * @param accessToken
     * @return
     * @throws IOException
     * @throws NoNetworkException
     */
    public AppVersionInfo postCheckVersion(String packageName, String versionCode, String osType, String accessToken) throws IOException, NoNetworkException, JSONException {
        // The request body is built as a String map, so versionCode travels as a String value, for
        // example "12", not a number.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("packageName", packageName);
        hashMap.put("versionCode", versionCode);
        hashMap.put("osType", osType);
        Log.e("HashMap", JsonUtil.obj2json(hashMap));
        // Posts the serialized map with the token and gets back the raw reply body, which is
        // parsed below.
        String stringResult = HttpClient.post("/v1/app/check", JsonUtil.obj2json(hashMap), accessToken);
        Log.e("stringResult", stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        // Only "resultData" is read and "resultStatus" is not checked, so a reply that lacks
        // "resultData" makes getString throw JSONException instead of returning null.
        AppVersionInfo appVersionInfo = JsonUtil.json2obj(jsonResult.getString("resultData"), AppVersionInfo.class);
        return appVersionInfo;
    }

    /**
     * 修改用户推送设置接口
     *
     * @param accessToken
     * @return
     * @throws IOException
     * @throws NoNetworkException
     */
    public CommonResult postSetPushStatus(int pushStatus, String accessToken) throws IOException, NoNetworkException, JSONException {
        // The map holds an Integer here, so pushStatus is serialized as a number rather than as a
        // String.
        HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
        hashMap.put("pushStatus", pushStatus);
        Log.e("JsonUtil", JsonUtil.obj2json(hashMap));
        String stringResult = HttpClient.post("/v1/push/status", JsonUtil.obj2json(hashMap), accessToken);
        Log.e("stringResult", stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        CommonResult commonResult = new CommonResult();
        // getBoolean throws JSONException when "resultStatus" is missing or is not a boolean
        // value.
        commonResult.setSuccess(jsonResult.getBoolean("resultStatus"));
        // "errorCode" is read only when the status is false, so a success reply need not carry it
        // and the result's error code stays at its default.
        if (!jsonResult.getBoolean("resultStatus")) {
            commonResult.setErrorCode(jsonResult.getString("errorCode"));
        }
        return commonResult;
    }

    /**
     * 获取用户信息
     *
     * @param accessToken
     * @return
     * @throws IOException
     * @throws NoNetworkException
     */
    public UserProfile queryUserProfile(String accessToken) throws IOException, NoNetworkException, JSONException {
        // A GET with no body; the token alone tells the server whose profile to return.
        String stringResult = HttpClient.getJson("/v1/user/check", accessToken);
        Log.e("stringResult", stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        // Like the version check, this trusts the reply to carry "resultData" and does not look at
        // "resultStatus".
        UserProfile userProfile = JsonUtil.json2obj(jsonResult.getString("resultData"), UserProfile.class);
        return userProfile;
    }

    /**
     * 退出登录
     *
     * @param accessToken
     * @return
     * @throws IOException
     * @throws NoNetworkException
     * @throws JSONException
     */
    public CommonResult postLogout(String accessToken) throws IOException, NoNetworkException, JSONException {
        // Logout sends no body; only the token identifies the session.
        String stringResult = HttpClient.postNoBody("/v1/user/logout", accessToken);
        Log.e("stringResult", stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonResult.getBoolean("resultStatus"));
        if (!jsonResult.getBoolean("resultStatus")) {
            // On failure the caller gets the server's code as a string, for example a reply with
            // "resultStatus": false and "errorCode": "E1" yields success false and error code
            // "E1".
            commonResult.setErrorCode(jsonResult.getString("errorCode"));
        }
        return commonResult;
    }
}
