/*
 * Drives the main page: each action shows a loading indicator, runs a model Observable, switches
 * to the Android main thread and then updates the view. Device loading keeps only devices that
 * report product types, then shows either the list or an empty page; logout always ends by hiding
 * the indicator and notifying the view. The view is held weakly, and every view call goes through
 * getView, whose exception is caught and printed, so a collected view just skips that update.
 */
package com.velravik.video.mainpage.main.presenter;

import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.sdk.platform.result.v5.userlogin.UserLogoutResult;
import com.velravik.video.mainpage.main.model.MainModel;
import com.velravik.video.mainpage.main.view.MainView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class MainPresenterImpl implements MainPresenter {

    /**
     * A weak reference lets the view be collected while a request is still pending.
     */
    WeakReference<MainView> view;
    MainModel model;

    public MainPresenterImpl(MainView view, MainModel model) {
        this.view = new WeakReference<MainView>(view);
        this.model = model;
    }

    /**
     * Throws instead of returning null, so callers need no null check; each caller catches the
     * exception and drops that update.
     */
    private MainView getView() throws IllegalAccessException {
        if (view.get() == null) {
            throw new IllegalAccessException("main view is recycled");
        }
        return view.get();
    }

    @Override
    public void loadDevicesRemote() {

        if (model == null || view == null) throw new NullPointerException("main model or view is null");

        try {
            getView().showLoading();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        model.getDevices().flatMap(new Func1<List<Device>, Observable<List<Device>>>() {
            @Override
            public Observable<List<Device>> call(List<Device> devices) {
                List<Device> deviceList = new ArrayList<>();
                // A null list is treated as empty, and a device is kept only when its product type
                // list is non-null and non-empty; for example, of three devices with null, empty
                // and one-element type lists, only the last is shown.
                for (Device d : devices != null ? devices : new ArrayList<Device>()) {
                    if (d.getProductTypes() != null && !d.getProductTypes().isEmpty()) {
                        deviceList.add(d);
                    }
                }
                return Observable.just(deviceList);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<Device>>() {
            @Override
            public void call(List<Device> devices) {
                try {
                    getView().hideLoading();
                    if (devices != null && !devices.isEmpty()) {
                        getView().showDeviceListPage(devices);
                    } else {
                        getView().showEmptyPage();
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failed load ends like an empty one: the indicator is hidden and the empty page
                // is shown.
                throwable.printStackTrace();
                try {
                    getView().hideLoading();
                    getView().showEmptyPage();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    public void logout() {

        if (model == null || view == null) throw new NullPointerException("main model or view is null");
        try {
            getView().showLoading();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        model.logout().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserLogoutResult>() {
            @Override
            public void call(UserLogoutResult logoutResult) {
                try {
                    getView().hideLoading();
                    if (getView() != null) {
                        getView().hideLoading();
                        // The error handler below sends the same "SUCCESS" state, so the view
                        // treats logout as done whether or not the request fails.
                        getView().notifyLogoutState("SUCCESS");
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                try {
                    getView().hideLoading();
                    if (getView() != null) {
                        getView().hideLoading();
                        getView().notifyLogoutState("SUCCESS");
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
