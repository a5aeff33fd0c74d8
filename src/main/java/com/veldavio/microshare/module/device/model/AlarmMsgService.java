/*
 * Wraps the two alarm-message calls to the server: fetching one page of a device's alarms and
 * deleting one alarm by id. Each method builds a relative URL and sends it through HttpClient with
 * the caller's access token. Each then reads the resultStatus flag of the JSON reply before using
 * anything else in it. The class keeps no state, so the calls can be made in any order.
 */
package com.veldavio.microshare.module.device.model;

import android.util.Log;

import com.veldavio.common.exception.NoNetworkException;
import com.veldavio.common.utils.JsonUtil;
import com.veldavio.microshare.base.entity.CommonResult;
import com.veldavio.microshare.base.http.HttpClient;
import com.veldavio.microshare.module.device.model.entity.AlarmMsg;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmMsgService {
    private static final String TAG = AlarmMsgService.class.getSimpleName();

    /**
     *
     * 获取告警信息
     * @param deviceId 设备ID
     * @param pageNo  页码
     * @param accessToken 用户accessToken
     * @return
     * @throws {@link IOException}
     * @throws {@link NoNetworkException}
     * @throws {@link JSONException}
     */
    public List<AlarmMsg> loadAlarmMsgList(String deviceId, int pageNo, String accessToken) throws IOException, NoNetworkException, JSONException {
        // Page size is fixed at 20. For deviceId "abc" and pageNo 2 the URL becomes
        // /v1/alarm/list?deviceId=abc&pageNo=2&pageSize=20.
        String url = String.format("/v1/alarm/list?deviceId=%s&pageNo=%s&pageSize=%s",deviceId,pageNo,20);
        String stringResult = HttpClient.getJson(url, accessToken);
        Log.e("url",""+url);
        Log.e("stringResult",stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        // A false resultStatus becomes an IOException carrying the server's errorMessage, so
        // callers receive a list only on success.
        if (!jsonResult.getBoolean("resultStatus"))
            throw new IOException(jsonResult.getString("errorMessage"));
        String deviceStr = jsonResult.getString("resultData");
        List<AlarmMsg> alarmMsgList = JsonUtil.json2list(deviceStr, AlarmMsg.class);

        return alarmMsgList;
    }

    /**
     *
     * 删除告警消息
     * @param ararmId 告警消息ID
     * @param accessToken 用户accessToken
     * @return
     * @throws {@link IOException}
     * @throws {@link NoNetworkException}
     * @throws {@link JSONException}
     */
    public CommonResult postAlarmMsg(String ararmId, String accessToken) throws IOException, NoNetworkException, JSONException {
        String url = String.format("/v1/alarm/delete?alarmId=%s", ararmId);
        Log.d(TAG, "Delete alarm msg request params:" + url);
        // Sent as an HTTP DELETE. A refusal does not throw; it comes back as a CommonResult with
        // success false and the server's errorCode.
        String result = HttpClient.delete(url, accessToken);
        Log.d(TAG, "Delete alarm msg result:" + result);
        JSONObject jsonResult = new JSONObject(result);
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonResult.getBoolean("resultStatus"));
        if (!jsonResult.getBoolean("resultStatus")) {
            commonResult.setErrorCode(jsonResult.getString("errorCode"));
        }

        return commonResult;
    }

}
