/*
 * Connects the rename screen to its data. loadData pulls the device from the model and hands its
 * alias to the view. reName sends the new alias to the platform device service and reports success
 * or failure. Both flows share the one view reference and test it for null before every callback.
 */
package com.velravik.video.setting.rename.presenter;

import com.velravik.sdk.Velravik;
import com.velravik.sdk.platform.entity.device.Device;
import com.velravik.sdk.platform.result.device.SetDeviceAliasResult;
import com.velravik.video.setting.rename.RenameView;
import com.velravik.video.setting.rename.model.RenameModel;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class RenamePresenterImpl implements RenamePresenter {

    RenameModel model;
    RenameView view;

    /**
     * view may be null, since every callback checks it. model may not be null, because loadData
     * calls it directly.
     */
    public RenamePresenterImpl(RenameModel model, RenameView view) {
        this.model = model;
        this.view = view;
    }

    @Override
    public void loadData(String devId) {
        // No scheduler is applied, so the callbacks run on whatever thread the model emits on.
        // With RenameModelImpl that is the calling thread, and the alias is delivered before
        // loadData returns.
        model.getDevice(devId).subscribe(new Subscriber<Device>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(Device device) {
                if (view != null) {
                    // A null device reaching here is skipped, as there is no alias to show.
                    if (device != null) {
                        view.onGetAlias(device.getAlias());
                    }
                }
            }
        });
    }

    @Override
    public void reName(String devId, String newAlias) {
        // Results are observed on the Android main thread so the view callbacks can update UI.
        Velravik.get().getPlatformDeviceService().setDeviceAlias(8912, devId, newAlias)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SetDeviceAliasResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    // A failed call reaches the view the same way as a result whose success() is
                    // false, so the view cannot tell the two apart.
                    @Override
                    public void onError(Throwable throwable) {
                        if (view != null) {
                            view.onRenameFail();
                        }
                    }

                    @Override
                    public void onNext(SetDeviceAliasResult setDeviceAlias) {
                        if (view != null) {
                            // Only success() is read from the result; nothing else in it reaches
                            // the view.
                            if (setDeviceAlias.success()) {
                                view.onRenameSucc();
                            } else {
                                view.onRenameFail();
                            }
                        }
                    }
                });
    }
}
