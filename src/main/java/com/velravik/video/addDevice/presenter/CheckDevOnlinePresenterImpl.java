/*
 * Drives the waiting screen while a device is expected to come online, using two independent
 * timers. startProgress counts from 0 to 100, one step per second off the main thread, and reports
 * each step to the view. Reaching 100 counts as a timeout, which stops the online poll and reports
 * failure. startCheckOnlineStatus polls the device state and, on the first ONLINE result, tells
 * the view and stops itself. Each timer is held in its own Subscription so the matching stop
 * method can cancel it, and stopping the poll does not stop the progress count.
 */
package com.velravik.video.addDevice.presenter;

import android.content.Context;

import com.velravik.sdk.platform.constant.device.OnlineType;
import com.velravik.sdk.platform.entity.deviceinfo.DeviceAddedOnlineInfoV4;
import com.velravik.sdk.utils.LogUtil;
import com.velravik.video.addDevice.model.CheckDevStatusModelImpl;
import com.velravik.video.addDevice.model.ICheckDevStatusModel;
import com.velravik.video.addDevice.view.ICheckDevOnlineView;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CheckDevOnlinePresenterImpl implements ICheckDevOnlinePresenter {

    private static final String TAG = CheckDevOnlinePresenterImpl.class.getSimpleName();
    /**
     * Set by startProgress and null until then, which stopProgress checks for.
     */
    private Subscription mProcessSubscrip;
    private Subscription mCheckSubscrip;
    private ICheckDevOnlineView mView;
    /**
     * The id that is polled and reported in every view callback, fixed at construction.
     */
    private final String mDeviceId;
    private ICheckDevStatusModel mCheckStatusModel;
    private Context mContext;

    public CheckDevOnlinePresenterImpl(Context context, ICheckDevOnlineView view, String deviceId) {
        mContext = context;
        mView = view;
        mDeviceId = deviceId;
        mCheckStatusModel = new CheckDevStatusModelImpl();
    }

    @Override
    public void startProgress() {
        // 开启进度条
        mProcessSubscrip = Observable.range(0, 101)
                .concatMap(new Func1<Integer, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(Integer integer) {
                        try {
                            // The sleep blocks an io scheduler thread, because subscribeOn moves
                            // the whole chain, sleep included, off the caller's thread.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // An interrupted sleep is only logged, and the value is still emitted,
                            // just early.
                            e.printStackTrace();
                        }
                        return Observable.just(integer);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // Value 100 is the timeout: the view gets onDevOnlineFailed instead of a
                        // progress step, so progress callbacks only see 0 to 99.
                        if (integer == 100) {
                            stopCheckOnlineStatus();
                            if (mView != null) {
                                mView.onDevOnlineFailed(mDeviceId);
                            }
                        } else {
                            if (mView != null) {
                                mView.onDevOnlineProgress(integer);
                            }
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        // Runs after value 100 has been delivered; cancelling through stopProgress
                        // ends the stream without reaching here.
                        LogUtil.d(TAG, "stop progress");
                    }
                });
    }

    @Override
    public void stopProgress() {
        // The guard lets this be called before startProgress or more than once.
        if (mProcessSubscrip != null && !mProcessSubscrip.isUnsubscribed()) {
            mProcessSubscrip.unsubscribe();
        }
    }

    /**
     * 循环获取设备的在线状态
     */
    @Override
    public void startCheckOnlineStatus(String deviceId) {
        // The first check runs 2 s after subscribing and then every 6 s, at about 2, 8 and 14 s
        // and so on, until the device is online or the poll is stopped.
        mCheckSubscrip = Observable.interval(2000, 6000, TimeUnit.MILLISECONDS)
                .flatMap(new Func1<Long, Observable<DeviceAddedOnlineInfoV4>>() {
                    @Override
                    public Observable<DeviceAddedOnlineInfoV4> call(Long aLong) {
                        // This polls the id given to the constructor, not the deviceId argument of
                        // this method.
                        // A failed check is skipped; the next tick checks again.
                        return mCheckStatusModel
                                .checkDeviceState(mDeviceId)
                                .onErrorResumeNext(Observable.<DeviceAddedOnlineInfoV4>empty());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DeviceAddedOnlineInfoV4>() {
                    @Override
                    public void call(DeviceAddedOnlineInfoV4 status) {
                        // Any result that is not ONLINE is ignored, and polling continues.
                        if (status.getOnlineType() == OnlineType.ONLINE) {
                            if (mView != null) {
                                mView.onDevIsOnline(mDeviceId);
                            }
                            // The poll ends once the device is seen online, but the progress count
                            // keeps running until stopProgress is called.
                            stopCheckOnlineStatus();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });


    }

    @Override
    public void stopCheckOnlineStatus() {
        if (mCheckSubscrip != null && !mCheckSubscrip.isUnsubscribed()) {
            mCheckSubscrip.unsubscribe();
        }
    }

}
