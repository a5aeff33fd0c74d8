/*
 * Performs the device-management calls: listing the user's devices, adding, editing and deleting a
 * device, fetching a device's QR code, binding a device from a scanned key, and looking up the
 * newest firmware per device type. Every method sends one request through HttpClient with the
 * caller's access token. The resultStatus flag of each JSON reply decides between reading
 * resultData and reading errorCode or errorMessage. Failure is reported three ways: loadDevices
 * throws IOException, the firmware lookup returns an empty map, and the rest return a CommonResult
 * with success false. No state is kept between calls.
 */
package com.veldavio.microshare.module.device.model;

import android.util.Log;

import com.veldavio.common.exception.NoNetworkException;
import com.veldavio.common.utils.JsonUtil;
import com.veldavio.microshare.MicroShareApplication;
import com.veldavio.microshare.base.entity.CommonResult;
import com.veldavio.microshare.base.http.HttpClient;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.module.device.model.entity.Firmware;
import com.veldavio.microshare.util.AESUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceService {

    private static final String TAG = "DeviceService";

    /**
     * 获取用户设备列表，如果获取失败抛出IOException
     * @return
     * @throws IOException
     * @throws com.veldavio.common.exception.NoNetworkException
     * @throws JSONException
     */
    public List<Device> loadDevices(String accessToken) throws IOException, NoNetworkException, JSONException {
        String stringResult = HttpClient.getJson("/v1/device/list", accessToken);
        Log.d(TAG, "Load all device result: " + stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        // A failed list request throws IOException with the server's errorMessage instead of
        // returning an empty list.
        if (!jsonResult.getBoolean("resultStatus"))
            throw new IOException(jsonResult.getString("errorMessage"));
        String deviceStr = jsonResult.getString("resultData");
        List<Device> deviceList = JsonUtil.json2list(deviceStr, Device.class);

        return deviceList;
    }

    /**
     * 删除设备
     * @param equId 设备id
     * @return
     * @throws com.veldavio.common.exception.NoNetworkException
     * @throws JSONException
     */
    public CommonResult deleteDevice(String equId, String accessToken) throws IOException, NoNetworkException, JSONException {
        String url = String.format("/v1/device/delete?deviceId=%s", equId);
        Log.d(TAG, "Delete device request params:" + url);
        // Sent as an HTTP DELETE with the id in the query string. A refusal comes back in the
        // CommonResult rather than as an exception.
        String stringResult = HttpClient.delete(url, accessToken);
        Log.d(TAG, "Delete device result:" + stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonResult.getBoolean("resultStatus"));
        if (!jsonResult.getBoolean("resultStatus")) {
            commonResult.setErrorCode(jsonResult.getString("errorCode"));
        }

        return commonResult;
    }

    public CommonResult addOrUpdateDevice(Device addEquParam, boolean isEdit, String accessToken) throws IOException, NoNetworkException, JSONException {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("deviceId", addEquParam.getDeviceId());
        map.put("deviceType", addEquParam.getDeviceType() + "");
        map.put("deviceName", addEquParam.getDeviceName());
        map.put("deviceMgrUser", addEquParam.getDeviceMgrUser());
        // The password is passed through AESUtil.encrypt before it goes into the body. The other
        // fields are sent as stored, with deviceType turned into its decimal string, so 16 becomes
        // "16".
        map.put("deviceMgrUserPwd", AESUtil.encrypt(addEquParam.getDeviceMgrUserPwd()));
        String url;
        // Editing posts to the edit endpoint and is the only case that adds did to the body.
        // Adding posts the same five fields without it.
        if(isEdit){
            url = "/v1/device/edit";
            map.put("did", addEquParam.getDid()+"");
        }else{
            url = "/v1/device/add";
        }
        Log.d(TAG, "AddOrUpdate device request params:" + JsonUtil.obj2json(map));
        String stringResult = HttpClient.post(url, JsonUtil.obj2json(map), accessToken);
        Log.d(TAG, "AddOrUpdate device result:" + stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonResult.getBoolean("resultStatus"));
        if (!jsonResult.getBoolean("resultStatus")) {
            commonResult.setErrorCode(jsonResult.getString("errorCode"));
        }

        return commonResult;
    }

    public CommonResult getDeviceQrCode(String deviceId, String accessToken) throws IOException, NoNetworkException, JSONException {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("deviceId", deviceId);
        Log.d(TAG, "Get device qrcode request params:" + JsonUtil.obj2json(map));
        String stringResult = HttpClient.post("/v1/device/qrcode", JsonUtil.obj2json(map), accessToken);
        Log.d(TAG, "Get device qrcode result:" + stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonResult.getBoolean("resultStatus"));
        // resultData is read before the status check, so the reply must carry it even on failure
        // or getString throws JSONException. On failure it is then replaced by errorCode, so
        // callers find the error code in resultData, not in errorCode.
        commonResult.setResultData(jsonResult.getString("resultData"));
        if (!commonResult.isSuccess()) {
            commonResult.setResultData(jsonResult.getString("errorCode"));
        }

        return commonResult;
    }

    public CommonResult bindDeviceByQRCode(String key, String accessToken) throws IOException, NoNetworkException, JSONException {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("key", key);
        Log.d(TAG, "Bind device by qrcode request params:" + JsonUtil.obj2json(map));
        String stringResult = HttpClient.post("/v1/device/bind", JsonUtil.obj2json(map), accessToken);
        Log.d(TAG, "Bind device by qrcode result:" + stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        CommonResult commonResult = new CommonResult();
        commonResult.setSuccess(jsonResult.getBoolean("resultStatus"));
        // Only the success flag and, on failure, errorCode are kept. Any resultData in the reply
        // is ignored.
        if (!commonResult.isSuccess()) {
            commonResult.setErrorCode(jsonResult.getString("errorCode"));
        }

        return commonResult;
    }

    public Map<String, List<Firmware>> getNewFirewares(List<Integer> deviceTypes, String accessToken) throws IOException, NoNetworkException, JSONException {
        // An empty list returns an empty map without sending any request. deviceTypes must not be
        // null.
        if (deviceTypes.isEmpty()) {
            return new HashMap<>();
        }
        StringBuilder deviceTypeStr = new StringBuilder();
        for(Integer deviceType : deviceTypes){
            deviceTypeStr.append(deviceType).append(",");
        }
        // Removes the trailing comma, e.g. [21, 22] becomes "21,22". An empty list has already
        // returned an empty map above.
        deviceTypeStr.deleteCharAt( deviceTypeStr.length() - 1);
        // vendorId is the app's own package name, read from the application object at call time.
        String requestUrl = String.format("/v1/firmware/newest?deviceTypes=%s&vendorId=%s", deviceTypeStr.toString(), MicroShareApplication.getApplication().getPackageName());
        Log.d(TAG, "Get device new firmware param:" + requestUrl);
        String stringResult = HttpClient.getJson(requestUrl, accessToken);
        Log.d(TAG, "Get device new fireware result: " + stringResult);
        JSONObject jsonResult = new JSONObject(stringResult);
        Map<String, List<Firmware>> map;
        // A false resultStatus gives an empty map rather than an exception. That is the same value
        // as for an empty type list, so the result alone does not tell the two apart.
        if (!jsonResult.getBoolean("resultStatus")) {
            map = new HashMap<>();
        } else {
            String firewareStr = jsonResult.getString("resultData");
            // On success resultData is parsed by JsonUtil.json2mapWithList into a map whose values
            // are Firmware lists.
            map = JsonUtil.json2mapWithList(firewareStr, Firmware.class);
        }

        return map;
    }

}
