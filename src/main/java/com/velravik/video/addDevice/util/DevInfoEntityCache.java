/*
 * Keeps one process-wide, lazily created map of device info entities keyed by device ID.
 * updateDevInfo merges an incoming entity into the cached entry for its ID, or stores a new entity
 * built from it. updateSearchDevList sends a whole list through that same path. Readers get either
 * one entry or a snapshot list, which sortList can order by added state, online state and device
 * ID.
 */
package com.velravik.video.addDevice.util;

import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.sdk.platform.constant.deviceinfo.AddedState;
import com.velravik.video.addDevice.entity.DeviceInfoEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DevInfoEntityCache {
  /**
   * A concurrent map, so lookups and snapshots can run without taking the lock that updateDevInfo
   * holds.
   */
  private Map<String, DeviceInfoEntity> mCacheMap = new ConcurrentHashMap<>();
  /**
   * Volatile, so the double-checked lazy creation in getInstance gives other threads a fully built
   * instance.
   */
  private static volatile DevInfoEntityCache mInstance = null;

  private DevInfoEntityCache() {
  }

  public static final DevInfoEntityCache getInstance() {
    if (mInstance == null) {
      synchronized (DevInfoEntityCache.class) {
        if (mInstance == null) {
          mInstance = new DevInfoEntityCache();
        }
      }
    }
    return mInstance;
  }

  /**
   * Synchronized, so two updates for the same ID cannot both miss the lookup and race between
   * merging and inserting. The map never holds the argument object itself, only the existing entry
   * or a new entity built from it.
   */
  public synchronized void updateDevInfo(DeviceInfoEntity entity) {
    if (entity != null) {
      DeviceInfoEntity devInfo = mCacheMap.get(entity.getDeviceId());
      if (devInfo != null) {
        devInfo.update(entity);
      } else {
        devInfo = new DeviceInfoEntity(entity);
      }
      mCacheMap.put(entity.getDeviceId(), devInfo);
    }
  }

  public void updateSearchDevList(List<DeviceInfoEntity> list) {
    if (list != null) {
      for (DeviceInfoEntity entity : list) {
        updateDevInfo(entity);
      }
    }
  }

  public List<DeviceInfoEntity> getDeviceInfoEntityList() {
    // Copies the current values, so callers can sort or change the list without touching the map.
    // The entity objects themselves are shared with the cache.
    List<DeviceInfoEntity> list = new ArrayList<>(mCacheMap.values());
    return list;
  }

  public DeviceInfoEntity getDeviceInfoEntity(String deviceId) {
    return mCacheMap.get(deviceId);
  }


  /**
   * Sorts in place: lower added-state number first, then higher online-type number first, then
   * device IDs compared case-insensitively char by char. For example, "ab" and "abc" with equal
   * states tie on every shared char, so 2 - 3 = -1 puts "ab" first.
   */
  public void sortList(List<DeviceInfoEntity> list){
    Collections.sort(list, new Comparator<DeviceInfoEntity>() {
      @Override
      public int compare(DeviceInfoEntity lhs, DeviceInfoEntity rhs) {
        int ret = -1;

        AddedState laddState = lhs.getAddedState();
        AddedState raddState = rhs.getAddedState();
        if(laddState.getNum() < raddState.getNum()){
          return ret;
        }
        if(laddState.getNum() > raddState.getNum()){
          return 1;
        }

        OnlineType lonlineType = lhs.getOnlineType();
        OnlineType ronlineType = rhs.getOnlineType();

        // This test runs the opposite way to the added-state test: the larger online number sorts
        // earlier.
        if(lonlineType.getNum() < ronlineType.getNum()){
          return 1;
        }
        if(lonlineType.getNum() > ronlineType.getNum()){
          return ret;
        }

        String ldeviceId = lhs.getDeviceId().toLowerCase();
        String rdeviceId = rhs.getDeviceId().toLowerCase();
        int len = Math.min(ldeviceId.length(), rdeviceId.length());

        for (int i = 0 ; i < len; i++) {
          // This is the difference of the char codes, and only its sign matters to the sort.
          ret = ldeviceId.charAt(i) - rdeviceId.charAt(i);
          if (ret != 0) {
            return ret;
          }
        }

        return ldeviceId.length() - rdeviceId.length();
      }
    });
  }

  public void clear() {
    if (mCacheMap.size() > 0) {
      mCacheMap.clear();
    }
  }
}
