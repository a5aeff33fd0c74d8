/*
 * Sends client data that is not tied to one device: the phone's identity and push token, and a
 * check of the installed app version. Both methods build a string map, post it as a JSON body with
 * the caller's access token and parse the JSON reply. The class holds no state, and the map is
 * turned to JSON once for the log line and again for the request body.
 */
package com.veldavio.microshare.module.device.model;

import android.util.Log;

import com.veldavio.common.entity.AppVersionInfo;
import com.veldavio.common.exception.NoNetworkException;
import com.veldavio.common.utils.JsonUtil;
import com.veldavio.microshare.base.entity.CommonResult;
import com.veldavio.microshare.base.http.HttpClient;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonService {

    public CommonResult uploadPhoneInfo(String phoneType, String imei, String pushToken, String osVersion, String lanuage, String clientType, String accessToken) throws IOException, NoNetworkException, JSONException {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phoneType", phoneType);
        map.put("imei", imei);
        map.put("pushToken", pushToken);
        map.put("osVersion", osVersion);
        // The parameter lanuage is sent under the key "language".
        map.put("language", lanuage);
        map.put("clientType", clientType);
        Log.e("TAG","Upload phone info, request params:" + JsonUtil.obj2json(map));

        String stringResult = HttpClient.post("/v1/phone/upload", JsonUtil.obj2json(map), accessToken);
        JSONObject jsonResult = new JSONObject(stringResult);
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonResult.getBoolean("resultStatus"));
        // errorCode is read only when resultStatus is false, so a successful reply need not carry
        // it.
        if (!jsonResult.getBoolean("resultStatus")) {
            commonResult.setErrorCode(jsonResult.getString("errorCode"));
        }
        Log.e("TAG","Upload phone info reuslt:" + JsonUtil.obj2json(commonResult));
        return commonResult;
    }

    public AppVersionInfo checkAppVersion(String packageName, String versionCode,String osType, String accessToken) throws IOException, NoNetworkException, JSONException {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("packageName", packageName);
        map.put("versionCode", versionCode);
        map.put("osType", osType);
        Log.e("stringResult",JsonUtil.obj2json(map));
        String stringResult = HttpClient.post("/v1/app/check", JsonUtil.obj2json(map), accessToken);
        Log.e("stringResult",stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        // resultStatus is not checked here. The AppVersionInfo is bound from resultData whenever
        // that key exists, and a reply without it makes getString throw JSONException.
        String deviceStr = jsonResult.getString("resultData");
        AppVersionInfo appVersionInfo = JsonUtil.json2obj(deviceStr, AppVersionInfo.class);


        return appVersionInfo;
    }

}
