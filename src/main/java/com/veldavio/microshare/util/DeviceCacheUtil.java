/*
 * Keeps CacheDevice records copied from Device objects in a static in-memory list. That list is
 * backed by a JSON string stored under device_list in the device_cache SharedPreferences. The
 * singleton loads the stored JSON on first use. getAllDevice returns that same list object, so
 * changes callers make to it change the cache. Writes either replace the whole list or match one
 * entry by device id (for type 39, also by AP name), then serialize the list and commit it.
 */
package com.veldavio.microshare.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.veldavio.common.utils.CollectionUtil;
import com.veldavio.common.utils.JsonUtil;
import com.veldavio.common.utils.StringUtil;
import com.veldavio.microshare.module.device.model.entity.CacheDevice;
import com.veldavio.microshare.module.device.model.entity.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceCacheUtil {

    private static final String TAG="DeviceCacheUtil";
    private static final String DEVICE_LIST="device_list";

    private String cacheName="device_cache";
    private static DeviceCacheUtil deviceCache;
    private static SharedPreferences mSharedPreferences;
    /**
     * This static list is what getAllDevice hands out, so its contents are the in-memory cache
     * shared by every caller.
     */
    private static List<CacheDevice> cacheDevices=new ArrayList<>();
    private DeviceCacheUtil(Context context){
        mSharedPreferences=context.getSharedPreferences(cacheName,Context.MODE_PRIVATE);
        getAllDevice();
    }

    /**
     * The first caller's Context opens the preferences; Context arguments passed in later calls
     * are ignored.
     */
    public static DeviceCacheUtil getInstance(Context context){
        if(deviceCache==null){
            deviceCache=new DeviceCacheUtil(context);
        }
        return deviceCache;
    }

    public List<CacheDevice> getAllDevice(){
        // A non-empty list is returned without reading preferences. Only an empty list triggers a
        // load, so a cache holding no devices is re-read from preferences on each call.
        if(!CollectionUtil.isEmpty(cacheDevices)){
             return cacheDevices;
        }else{
            String result=mSharedPreferences.getString(DEVICE_LIST,"");
            Log.e(TAG,"getAllDevice...result length:"+result.length());
            if(StringUtil.isEmpty(result)){
                return cacheDevices;
            }

            // Parsed records are appended to the shared list, which is empty at this point, so no
            // duplicates arise.
            List<CacheDevice> deviceList=JsonUtil.json2list(result,CacheDevice.class);
            if(CollectionUtil.isEmpty(deviceList)){
                return cacheDevices;
            }

            cacheDevices.addAll(deviceList);

            return cacheDevices;
        }
    }

    /**
     * 缓存所有设备
     * @param devices
     */
    public void saveAllDevices(List<Device> devices){
        // An empty list clears memory and stores an empty string, which getAllDevice treats as
        // having no devices.
        if(CollectionUtil.isEmpty(devices)){
            cacheDevices.clear();
            mSharedPreferences.edit().putString(DEVICE_LIST,"").commit();
            return;
        }

        //清空
        cacheDevices.clear();
        //添加
        for(Device device:devices){
            CacheDevice cacheDevice=new CacheDevice();
            cacheDevice.setDid(device.getDid());
            cacheDevice.setDeviceName(device.getDeviceName());
            cacheDevice.setDeviceId(device.getDeviceId());
            cacheDevice.setDeviceType(device.getDeviceType());
            cacheDevice.setDeviceMgrUser(device.getDeviceMgrUser());
            cacheDevice.setDeviceMgrUserPwd(device.getDeviceMgrUserPwd());
            cacheDevice.setSysVersion(device.getDeviceVersion());
            cacheDevice.setMcuVersion(device.getMcuVersion());
            cacheDevice.setDeviceAPName(device.getDeviceAPName());

            cacheDevices.add(cacheDevice);
        }

        // The whole list is serialized and committed. commit writes synchronously before
        // returning.
        String objArray=JsonUtil.obj2json(cacheDevices);
        mSharedPreferences.edit().putString(DEVICE_LIST,objArray).commit();

    }

    /**
     * 添加单个设备
     * 先判断缓存中是否已有该设备,有则更新数据,没有则添加
     * @param device
     */
    public void addOrUpdateDevice(Device device){

        CacheDevice cacheDevice=new CacheDevice();
        cacheDevice.setDid(device.getDid());
        cacheDevice.setDeviceName(device.getDeviceName());
        cacheDevice.setDeviceId(device.getDeviceId());
        cacheDevice.setDeviceType(device.getDeviceType());
        cacheDevice.setDeviceMgrUser(device.getDeviceMgrUser());
        cacheDevice.setDeviceMgrUserPwd(device.getDeviceMgrUserPwd());
        cacheDevice.setSysVersion(device.getDeviceVersion());
        cacheDevice.setMcuVersion(device.getMcuVersion());
        cacheDevice.setDeviceAPName(device.getDeviceAPName());

        // This is the shared cache list, so the field updates in the loop below change the
        // in-memory cache directly.
        List<CacheDevice> devieList=getAllDevice();
       //之前沒有設備加入,直接添加
        if(CollectionUtil.isEmpty(devieList)){
            devieList=new ArrayList<>();
            devieList.add(cacheDevice);

            mSharedPreferences.edit().putString(DEVICE_LIST,JsonUtil.obj2json(devieList)).commit();
            return;
        }

        boolean isUpdate=false;
        for(CacheDevice tmpDevice:devieList){
            //DeviceType为39时,还要判断APName是否一致
            if(tmpDevice.getDeviceType()== 39){
                if(tmpDevice.getDeviceId().equalsIgnoreCase(device.getDeviceId())
                        && tmpDevice.getDeviceAPName().equalsIgnoreCase(device.getDeviceAPName())){
                    tmpDevice.setDid(device.getDid());
                    tmpDevice.setDeviceName(device.getDeviceName());
                    tmpDevice.setDeviceType(device.getDeviceType());
                    tmpDevice.setDeviceMgrUser(device.getDeviceMgrUser());
                    tmpDevice.setDeviceMgrUserPwd(device.getDeviceMgrUserPwd());
                    tmpDevice.setSysVersion(device.getDeviceVersion());
                    tmpDevice.setMcuVersion(device.getMcuVersion());

                    isUpdate=true;
                    break;
                }
            }else{
                if(tmpDevice.getDeviceId().equalsIgnoreCase(device.getDeviceId())){
                    tmpDevice.setDid(device.getDid());
                    tmpDevice.setDeviceName(device.getDeviceName());
                    tmpDevice.setDeviceType(device.getDeviceType());
                    tmpDevice.setDeviceMgrUser(device.getDeviceMgrUser());
                    tmpDevice.setDeviceMgrUserPwd(device.getDeviceMgrUserPwd());
                    tmpDevice.setSysVersion(device.getDeviceVersion());
                    tmpDevice.setMcuVersion(device.getMcuVersion());

                    isUpdate=true;
                    break;
                }
            }
        }

        // A device with no match is appended at the end of the list.
        if(!isUpdate){
            devieList.add(cacheDevice);
            mSharedPreferences.edit().putString(DEVICE_LIST,JsonUtil.obj2json(devieList)).commit();
        }

        mSharedPreferences.edit().putString(DEVICE_LIST,JsonUtil.obj2json(devieList)).commit();
    }

    public void deleteDevice(Device device){

        List<CacheDevice> deviceList=getAllDevice();
        //之前沒有緩存的設備,则直接返回
        if(CollectionUtil.isEmpty(deviceList)){
            return;
        }

        // -1 means no match was found. The matching rule is the same one used in
        // addOrUpdateDevice.
        int index=-1;
        for(int i=0;i<deviceList.size();i++){
            CacheDevice tmpDevice=deviceList.get(i);
            if(tmpDevice.getDeviceType()== 39){
                if(tmpDevice.getDeviceId().equalsIgnoreCase(device.getDeviceId())
                        && tmpDevice.getDeviceAPName().equalsIgnoreCase(device.getDeviceAPName())){

                    index=i;
                    break;
                }

            }else{
                if(tmpDevice.getDeviceId().equalsIgnoreCase(device.getDeviceId())){
                    index=i;
                    break;
                }
            }
        }

        if(index!=-1){
            // Removing from the shared list drops the entry from memory before the JSON is
            // rewritten.
            deviceList.remove(index);
            mSharedPreferences.edit().putString(DEVICE_LIST,JsonUtil.obj2json(deviceList)).commit();
        }
    }

    /**
     * Matches on id alone, ignoring type and AP name, so for type 39 the first entry with that id
     * is returned. Returns null when the list is empty or nothing matches.
     */
    public CacheDevice getDevice(String deviceId){
        List<CacheDevice> deviceList=getAllDevice();
        if(CollectionUtil.isEmpty(deviceList)){
            Log.e("TAG","deviceList is null");
            return null;
        }

        for(CacheDevice device:deviceList){
            if(device.getDeviceId().equalsIgnoreCase(deviceId)){
                return device;
            }
        }

        return null;
    }

}
