/*
 * Builds DeviceCloudInfo values that pair a device with its cloud subscription record and a
 * display state, reading them from DeviceCloudCache, from the cloud service, or both. For one
 * device, the server path zips a user-cloud-info request with a cloud-state request, turns the
 * first entries into a state through getCloudDetailState, and writes non-null results back into
 * the cache. For device lists, devices are grouped by a ServiceType derived from their product
 * types, each group gets its own zipped request pair, and the group lists are zipped again into
 * one flat list. The AchieveType argument decides how the cache and server observables are ordered
 * and filtered.
 */
package com.velravik.video.cloud;

import com.velravik.sdk.Velravik;
import com.velravik.sdk.platform.constant.cloud.CloudState;
import com.velravik.sdk.platform.constant.cloud.ServiceRecordType;
import com.velravik.sdk.platform.constant.cloud.ServiceType;
import com.velravik.sdk.platform.constant.cloud.UseType;
import com.velravik.sdk.platform.constant.device.ProductType;
import com.velravik.sdk.platform.entity.cloud.CloudStateInfo;
import com.velravik.sdk.platform.entity.cloud.DeviceChannel;
import com.velravik.sdk.platform.entity.cloud.UserCloudInfo;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.sdk.platform.result.cloud.GetCloudStateResult;
import com.velravik.sdk.platform.result.cloud.GetUserCloudInfoResult;
import com.velravik.sdk.utils.LogUtil;
import com.velravik.video.cloud.model.CloudDetailState;
import com.velravik.video.cloud.model.DeviceCloudInfo;
import com.velravik.video.device.cache.DeviceCloudCache;
import com.velravik.video.device.constant.AchieveType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.functions.FuncN;

public class CloudHelper {

    private static final String TAG = CloudHelper.class.getSimpleName();

    /**
     * 获取云信息
     *
     * @param device  设备
     * @param type 取数据使用的策略
     * @return 根据type的返回值不同
     * type CACHE_ONLY 从缓存读取，可能有null的情况
     * type SERVER_ONLY 从服务器读取，可能出现异常，需要做错误处理
     * type CACHE_FIRST 优先从缓存读写，如果缓存读取不到，再从服务器获取，服务器获取可能抛出异常
     * type SERVER_FIRST 优先从服务器读取，服务器返回为空时再从缓存中读取，服务器读取失败会抛出异常
     * type DEFAULT 先返回缓存数据再返回服务器数据，返回值可能有null的情况，可订阅两次
     */
    public static Observable<DeviceCloudInfo> getCloudInfoByDevice(final Device device, AchieveType type) {
        if (type == (AchieveType.CACHE_ONLY)) {
            return getCloudInfoFromCache(device);
        } else if (type == (AchieveType.SERVER_ONLY)) {
            return getCloudInfoFromServer(device);
        } else if (type == AchieveType.CACHE_FIRST) {
            // concat subscribes to the server observable only after the cache one completes, and
            // takeFirst stops at the first non-null item, so the server observable is never
            // subscribed when the cache holds an entry; if both emit null the result completes
            // with no item.
            return Observable.concat(getCloudInfoFromCache(device), getCloudInfoFromServer(device))
                    .takeFirst(new Func1<DeviceCloudInfo, Boolean>() {
                        @Override
                        public Boolean call(DeviceCloudInfo deviceCloudInfo) {
                            return deviceCloudInfo != null;
                        }
                    });
        } else if (type == AchieveType.SERVER_FIRST) {
            // If the server emits null, meaning no cloud info entries, the cached value is used
            // instead; a server error ends the stream before the cache is reached.
            return Observable.concat(getCloudInfoFromServer(device), getCloudInfoFromCache(device))
                    .takeFirst(new Func1<DeviceCloudInfo, Boolean>() {
                        @Override
                        public Boolean call(DeviceCloudInfo deviceCloudInfo) {
                            return deviceCloudInfo != null;
                        }
                    });
        } else if (type == AchieveType.DEFAULT) {
            // Emits up to two items: the cached value, possibly null, then the server value.
            return Observable.concat(getCloudInfoFromCache(device), getCloudInfoFromServer(device));
        } else {
            return Observable.error(new Exception("Not support achievetype"));
        }
    }


    private static Observable<DeviceCloudInfo> getCloudInfoFromCache(Device device) {
        // Observable.just evaluates the cache lookup when this method runs, not at subscription,
        // so the value is what the cache held when the observable was built.
        return Observable.just(DeviceCloudCache.getInstance().getCloudInfoByDeviceId(device.getDeviceId()));
    }

    /**
     * Maps the devices to their ids, with a null list giving an empty id list, then looks up every
     * id in the cache with one call.
     */
    private static Observable<List<DeviceCloudInfo>> getCloudInfosFromCache(List<Device> devices) {
        return Observable.just(devices)
                .map(new Func1<List<Device>, List<String>>() {
                    @Override
                    public List<String> call(List<Device> devices) {
                        List<String> list = new ArrayList<String>();
                        if (devices != null) {
                            for (Device dev : devices) {
                                list.add(dev.getDeviceId());
                            }
                        }
                        return list;
                    }
                })
                .map(new Func1<List<String>, List<DeviceCloudInfo>>() {
                    @Override
                    public List<DeviceCloudInfo> call(List<String> s) {
                        return DeviceCloudCache.getInstance().getCloudInfosByDeviceIds(s);
                    }
                });
    }

    /**
     * List lookups go to the server only, through the per-ServiceType grouping below.
     */
    public static Observable<List<DeviceCloudInfo>> getCloudInoByDevList(List<Device> devices) {
        return getCloudInfosFromServer(devices);
    }


    /**
     * 将不同ServiceType的设备分类
     *
     * @param deviceList 需要获取的设备的列表
     * @return list 中 中转Observable
     */
    private static List<Observable<List<DeviceCloudInfo>>> classifyGetCloudInfoByDevList(List<Device> deviceList) {
        // Each map key becomes one server request, so a list that mixes IPC and doorbell devices
        // yields two observables.
        HashMap<ServiceType, List<Device>> map = new HashMap<>();
        List<Observable<List<DeviceCloudInfo>>> obserList = new ArrayList<>();
        if (deviceList != null) {
            for (Device dev : deviceList) {
                List<Device> devices = map.get(getServiceType(dev));
                if (devices == null) {
                    devices = new ArrayList<>();
                    map.put(getServiceType(dev), devices);
                }
                devices.add(dev);
            }
        }

        // HashMap key order is unspecified, so the order of groups, and of devices in the merged
        // list, need not follow the input order.
        for (ServiceType serviceType : map.keySet()) {
            obserList.add(getCloudInfosFromServerByServiceType(map.get(serviceType), serviceType));
        }

        return obserList;
    }

    private static Observable<DeviceCloudInfo> getCloudInfoFromServer(final Device device) {
        // The device-info and cloud-state requests are zipped, so both must succeed. The results
        // use element 0 only; an empty cloud info list yields null so callers can fall back.
        return Observable.zip(Observable.just(device),
                Velravik.get().getCloudService().getUserCloudInfo(1, getServiceType(device), createDevChannels(Arrays.asList(device)), true),
                Velravik.get().getCloudService().getCloudState(1, createDevChannels(Arrays.asList(device))),
                new Func3<Device, GetUserCloudInfoResult, GetCloudStateResult, DeviceCloudInfo>() {
                    @Override
                    public DeviceCloudInfo call(Device device, GetUserCloudInfoResult getUserCloudInfoResult, GetCloudStateResult getCloudStateResult) {
                        DeviceCloudInfo info = new DeviceCloudInfo();
                        if (getUserCloudInfoResult.getUserCloudInfoList().isEmpty()) {
                            return null;
                        }
                        UserCloudInfo userCloudInfo = getUserCloudInfoResult.getUserCloudInfoList().get(0);
                        info.setDevice(device);
                        // Both results are read at index 0 because the request carries only this
                        // device's channel.
                        info.setUsed(userCloudInfo.getUseType() == UseType.USED);
                        info.setCloudState(getCloudDetailState(getCloudStateResult.getCloudStates().get(0).getCloudState(),
                                getUserCloudInfoResult.getUserCloudInfoList().get(0)));
                        info.setCloudInfo(userCloudInfo);
                        info.setDeviceId(device.getDeviceId());
                        LogUtil.d(TAG, "getCloudInfoFromServer : result coming");
                        return info;
                    }
                })
                .doOnNext(new Action1<DeviceCloudInfo>() {
                    @Override
                    public void call(DeviceCloudInfo cloudInfo) {
                        if (cloudInfo == null) {
                            return;
                        }
                        LogUtil.d(TAG, "getCloudInfoFromServer : updateCache");
                        // Only non-null results reach the cache, so an empty server answer leaves
                        // any earlier cached entry in place.
                        DeviceCloudCache.getInstance().updateCache(cloudInfo);
                    }
                });
    }


    private static Observable<List<DeviceCloudInfo>> getCloudInfosFromServer(final List<Device> devices) {
        // zip waits for one list from every group and joins them in group order; an error from any
        // group fails the whole result, and with no devices there are no groups, so RxJava 1's zip
        // completes without emitting a list.
        return Observable.zip(classifyGetCloudInfoByDevList(devices), new FuncN<List<DeviceCloudInfo>>() {
            @Override
            public List<DeviceCloudInfo> call(Object... objects) {
                List<DeviceCloudInfo> list = new ArrayList<>();
                for (Object o : objects) {
                    // Every zipped source is a group observable emitting List<DeviceCloudInfo>, so
                    // each element is cast back to that type.
                    list.addAll((List<DeviceCloudInfo>) o);
                }
                return list;
            }
        });
    }

    /**
     * Unlike getCloudInfoFromServer, this sends false as the last request argument, makes no
     * cloud-state request, does not touch the cache, and derives the state from the expire time of
     * matching ALERT_RECORD entries alone; the state stays NOT_OPEN when no entry matches.
     */
    public static Observable<DeviceCloudInfo> getClipsCloudInfoFromServer(final Device device) {
        return Velravik.get().getCloudService()
                .getUserCloudInfo(1, getServiceType(device), createDevChannels(Arrays.asList(device)), false)
                .flatMap(new Func1<GetUserCloudInfoResult, Observable<DeviceCloudInfo>>() {
                    @Override
                    public Observable<DeviceCloudInfo> call(GetUserCloudInfoResult getUserCloudInfoResult) {
                        DeviceCloudInfo cloudInfo = new DeviceCloudInfo();
                        cloudInfo.setCloudState(CloudDetailState.NOT_OPEN);
                        cloudInfo.setDeviceId(device.getDeviceId());
                        cloudInfo.setDevice(device);
                        List<UserCloudInfo> userCloudInfoList = getUserCloudInfoResult.getUserCloudInfoList();
                        if (userCloudInfoList.size() > 0) {
                            for (UserCloudInfo info : userCloudInfoList) {
                                // When several entries match, each overwrites the previous one, so
                                // the last matching entry decides the state.
                                if (info.getDeviceId().equals(device.getDeviceId())
                                        && info.getServiceRecordType() == ServiceRecordType.ALERT_RECORD) {
                                    cloudInfo.setUsed(info.getUseType() == UseType.USED);
                                    cloudInfo.setCloudInfo(info);

                                    //无到期时间，表示永久云服务
                                    if (info.getExpireTime() == -2000l) {
                                        // An expire time of -2000 yields OPENED_NORMAL whatever
                                        // the current time, and continue skips the expiry
                                        // comparison below.
                                        cloudInfo.setCloudState(CloudDetailState.OPENED_NORMAL);
                                        continue;
                                    }

                                    // Example: an expire time equal to now is HAS_EXPIRED here
                                    // because the test is <=, while getCloudDetailState uses < and
                                    // would return NEAR_EXPIRE for the same value.
                                    if (info.getExpireTime() <= System.currentTimeMillis()) {
                                        //可以续费
                                        cloudInfo.setCloudState(CloudDetailState.HAS_EXPIRED);
                                    } else {
                                        //在订阅中
                                        cloudInfo.setCloudState(CloudDetailState.OPENED_NORMAL);
                                    }
                                }
                            }
                        }
                        return Observable.just(cloudInfo);
                    }
                });
    }

    /**
     * 批量查询用户云信息
     * 从策略上看，一个设备对应一个ServiceRecordType,比如告警录像就是告警录像，不可能既有4天也有7天。如果是那样的话，要把ServiceType根据不同的ServiceRecordType分类处理
     *
     * @param devices     设备的列表，原则上要求该ServiceType下的所有设备
     * @param serviceType ServiceType
     * @return 返回获取到的云信息
     */
    private static Observable<List<DeviceCloudInfo>> getCloudInfosFromServerByServiceType(final List<Device> devices, ServiceType serviceType) {

        // Both requests cover every device of the group, and their results are matched back by
        // device id rather than by list position.
        return Observable.zip(Observable.just(devices),
                Velravik.get().getCloudService().getUserCloudInfo(1, serviceType, createDevChannels(devices), true),
                Velravik.get().getCloudService().getCloudState(1, createDevChannels(devices)),
                new Func3<List<Device>, GetUserCloudInfoResult, GetCloudStateResult, List<DeviceCloudInfo>>() {
                    @Override
                    public List<DeviceCloudInfo> call(List<Device> devices, GetUserCloudInfoResult getUserCloudInfoResult, GetCloudStateResult getCloudStateResult) {

                        //创建Map,根据deviceId标识不同的结果，根据Result逐个往该Map赋值
                        Map<String, DeviceCloudInfo> map = new HashMap<String, DeviceCloudInfo>();
                        // Every requested device gets an entry even if the server returns nothing
                        // for it, so the output has one item per distinct device id; a repeated id
                        // reuses the same entry.
                        if (devices != null) {
                            for (Device dev : devices) {
                                DeviceCloudInfo deviceCloudInfo = map.get(dev.getDeviceId());
                                if (deviceCloudInfo == null) {
                                    deviceCloudInfo = new DeviceCloudInfo();
                                    deviceCloudInfo.setDevice(dev);
                                    deviceCloudInfo.setDeviceId(dev.getDeviceId());
                                }
                                map.put(dev.getDeviceId(), deviceCloudInfo);
                            }
                        }
                        if (getUserCloudInfoResult.getUserCloudInfoList() != null) {
                            for (UserCloudInfo cloudInfo : getUserCloudInfoResult.getUserCloudInfoList()) {
                                // Entries for ids not in the request are ignored; if several
                                // entries share an id the last one wins.
                                DeviceCloudInfo deviceCloudInfo = map.get(cloudInfo.getDeviceId());
                                if (deviceCloudInfo != null) {
                                    deviceCloudInfo.setCloudInfo(cloudInfo);
                                }
                            }
                        }
                        // States are computed only after all cloud infos are attached, so
                        // getCloudDetailState sees each device's matched UserCloudInfo; a device
                        // with no state entry keeps a null cloud state.
                        if (getCloudStateResult.getCloudStates() != null) {
                            for (CloudStateInfo stateInfo : getCloudStateResult.getCloudStates()) {
                                DeviceCloudInfo deviceCloudInfo = map.get(stateInfo.getDeviceId());
                                if (deviceCloudInfo != null) {
                                    deviceCloudInfo.setCloudState(getCloudDetailState(stateInfo.getCloudState(), deviceCloudInfo.getCloudInfo()));
                                }
                            }
                        }

                        LogUtil.d(TAG, "getCloudInfoFromServer : result coming");
                        // HashMap values come out in no defined order, so this list need not
                        // follow the device order.
                        return new ArrayList<DeviceCloudInfo>(map.values());
                    }
                })
                .doOnNext(new Action1<List<DeviceCloudInfo>>() {
                    @Override
                    public void call(List<DeviceCloudInfo> deviceCloudInfos) {
                    }
                });
    }

    /**
     * 根据设备的信息，返回ServiceType
     *
     * @param dev 要查询的设备
     * @return ServiceType
     */
    private static ServiceType getServiceType(Device dev) {
        // The checks run in priority order, so a device listing both IPC and NVR is classed IPCAM;
        // null product types, or none of the listed ones, give ALL.
        ServiceType serviceType = ServiceType.ALL;
        if (dev.getProductTypes() != null) {
            // 如果是IPC则serviceType为IPCAM
            if (dev.getProductTypes().contains(ProductType.IPC)) {
                serviceType = ServiceType.IPCAM;
            } else {
                // 设备若为DVR或NVR，则serviceType为DVR_NVR
                if (dev.getProductTypes().contains(ProductType.DVR) || dev.getProductTypes().contains(ProductType.NVR)) {
                    serviceType = ServiceType.DVR_NVR;
                } else {
                    if (dev.getProductTypes().contains(ProductType.DOORBELL)) {
                        serviceType = ServiceType.DOORBELL;
                    } else if (dev.getProductTypes().contains(ProductType.VISUAL_GARAGE_DOOR)) {
                        serviceType = ServiceType.GARAGE_DOOR;
                    } else {
                        serviceType = ServiceType.ALL;
                    }
                }
            }
        }
        return serviceType;
    }

    /**
     * 根据设备列表返回设备的Channel的列表
     */
    private static List<DeviceChannel> createDevChannels(List<Device> devList) {
        List<DeviceChannel> list = new ArrayList<>();
        if (devList != null) {
            for (Device dev : devList) {
                // Each device contributes exactly one channel, always numbered 1.
                DeviceChannel channel = new DeviceChannel(dev.getDeviceId(), 1);
                list.add(channel);
            }
        }
        return list;
    }


    /**
     * Checks run top-down and the first match wins, so a NOT_SUPPERT server state overrides any
     * subscription data, and NEAR_EXPIRE is returned before the use type is looked at.
     */
    private static CloudDetailState getCloudDetailState(CloudState cloudState, UserCloudInfo userCloudInfo) {
        //如果服务器查询返回服务不在在售（服务下架），则显示不支持
        if (cloudState == CloudState.NOT_SUPPERT) {
            return CloudDetailState.NOT_SUPPORT;
        }

        //如果服务器提示未开通，则进一步分情况讨论
        if (cloudState == CloudState.NOT_OPEN) {
            //未开通无法使用
            if (userCloudInfo == null || userCloudInfo.getUseType() != UseType.USED) {
                return CloudDetailState.NOT_OPEN;
            }
            //之前使用过，视为已过期
            return CloudDetailState.HAS_EXPIRED;
        }

        //如果未返回userCloudInfo，那么就是未开通，避免空指针
        if (userCloudInfo == null) {
            return CloudDetailState.NOT_OPEN;
        }

        //如果返回的到期时间为负1则表示未开通
        if (userCloudInfo.getExpireTime() == -1 ) {
            return CloudDetailState.NOT_OPEN;
        }

        //用户云服务已过期
        if (userCloudInfo.getExpireTime() < System.currentTimeMillis()) {
            return CloudDetailState.HAS_EXPIRED;
        }

        //用户云服务快过期
        if (userCloudInfo.getExpireTime() < System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000) {
            // The window is 7*24*60*60*1000 = 604,800,000 ms, which fits in int before being added
            // to the long time; for example an expiry three days ahead returns NEAR_EXPIRE, while
            // ten days ahead falls through to the use-type check.
            return CloudDetailState.NEAR_EXPIRE;
        }

        // Reached only when expiry is at least seven days away; an unused subscription there still
        // reads as NOT_OPEN.
        if (userCloudInfo.getUseType() == UseType.USED) {
            return CloudDetailState.OPENED_NORMAL;
        }

        return CloudDetailState.NOT_OPEN;
    }
}
