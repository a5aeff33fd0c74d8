/*
 * Drives the screen that adds sharers to a device. It checks a candidate account before sharing,
 * sends share or cancel requests for one device and one user, and lists the accounts a device is
 * already shared with. Every request is an Rx observable from a platform service, observed on the
 * Android main thread. Results reach the view only through a weak reference, which is the one
 * piece of state the methods share. Each callback reads that reference again when it fires, so a
 * view that has been collected in the meantime is not notified.
 */
package com.velravik.video.share.presenter;

import android.support.annotation.NonNull;

import com.velravik.sdk.platform.cache.UserCache;
import com.velravik.sdk.platform.result.v5.userinfo.UserInfoResult;
import com.velravik.sdk.platform.service.ShareService;
import com.velravik.sdk.platform.service.v5.AccountService;
import com.velravik.sdk.platform.share.ListDeviceSharerResult;
import com.velravik.sdk.platform.share.UserDeviceShareRequest;
import com.velravik.sdk.platform.share.UserDeviceShareResult;
import com.velravik.video.share.view.AddSharerViewInterface;
import com.msharepro.camera.R;
import com.elneren.tools.CommonUtil;
import com.veldavio.microshare.MicroShareApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class AddSharerPresenterImpl implements AddSharePresenter {

    /**
     * Held weakly so this presenter does not keep the view alive. get() can return null whenever
     * the view has been collected, which is why callbacks read and test it again.
     */
    private WeakReference<AddSharerViewInterface> addSharerViewInterfaceWeakReference;

    public AddSharerPresenterImpl(AddSharerViewInterface addSharerViewInterface) {
        this.addSharerViewInterfaceWeakReference = new WeakReference<>(addSharerViewInterface);
    }

    /**
     * The checks run in a fixed order: the signed-in user first, then the known sharers, and only
     * then a remote lookup. The first match ends the check, so each call tries at most one view
     * callback.
     */
    @Override
    public void checkUser(@NonNull final String newSharer, List<String> oldSharers) {
        // The match against the signed-in account is exact and case-sensitive.
        String currentAccount = UserCache.getCache().getUser().getAccountName();
        if (currentAccount.equals(newSharer)) {
            if (addSharerViewInterfaceWeakReference.get() != null)
                addSharerViewInterfaceWeakReference.get().onShowUserIsYourself(newSharer);
        } else if (oldSharers != null && oldSharers.contains(newSharer)) {
            // A null oldSharers list counts as empty and falls through to the remote lookup.
            if (addSharerViewInterfaceWeakReference.get() != null)
                addSharerViewInterfaceWeakReference.get().onUserIsYourSharer(newSharer);
        } else
            AccountService.getService().getUserInfo(61, newSharer)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<UserInfoResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        // Any failure of the lookup, whatever its cause, is shown to the user as
                        // the account not existing.
                        @Override
                        public void onError(Throwable e) {
                            if (addSharerViewInterfaceWeakReference.get() != null)
                                addSharerViewInterfaceWeakReference.get().onShowUserNotExisted(newSharer);
                        }

                        // The result's contents are not inspected; any emitted result counts as an
                        // existing account that can be added.
                        @Override
                        public void onNext(UserInfoResult userInfoResult) {
                            if (addSharerViewInterfaceWeakReference.get() != null)
                                addSharerViewInterfaceWeakReference.get().onUserIsNewSharer(newSharer);
                        }
                    });
    }

    /**
     * Wraps one user and device in a single-entry request list, because the service call takes a
     * list of shares.
     */
    @Override
    public void shareDevice(String deviceId, String userAccount) {
        List<UserDeviceShareRequest.Share> shares = new ArrayList<>();
        UserDeviceShareRequest.Share share = new UserDeviceShareRequest.Share();
        share.user_name = userAccount;
        share.device_id = deviceId;
        // The action value, 1 here and 2 in cancelDevice, is the only field that differs between
        // the two requests.
        share.action = 1;
        shares.add(share);
        // Each returned entity produces its own view callback, success or failure. Both texts come
        // from string resources, so the failure message shown is fixed text and not a reason taken
        // from the result.
        ShareService.getInstance().shareOrCancelDevices(51, shares)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserDeviceShareResult>() {
                               @Override
                               public void call(UserDeviceShareResult result) {
                                   List<UserDeviceShareResult.UserDeviceShareResponseEntity> shareDevicesResult = result.getShareDevicesResult();
                                   for (UserDeviceShareResult.UserDeviceShareResponseEntity entity : shareDevicesResult) {
                                       // Once the view is gone, this ends the loop for all
                                       // remaining entities, not just the current one.
                                       if (addSharerViewInterfaceWeakReference.get() == null)
                                           return;
                                       if (entity.isSuccessful) {
                                           // As on the error path, the weak reference is checked
                                           // before calling the view.
                                           addSharerViewInterfaceWeakReference.get().onShareDevSuccess(MicroShareApplication.get().getString(R.string.share_send_invitation_ok));
                                       } else {
                                           addSharerViewInterfaceWeakReference.get().onShareDevFailed(MicroShareApplication.get().getString(R.string.share_send_invitation_wait));
                                       }
                                   }

                               }
                           }

                        , new Action1<Throwable>() {
                            // On an Rx error the view receives the throwable's message instead of
                            // a resource string, and that message can be null.
                            @Override
                            public void call(Throwable throwable) {
                                if (addSharerViewInterfaceWeakReference.get() != null)
                                    addSharerViewInterfaceWeakReference.get().onShareDevFailed(throwable.getMessage());
                            }
                        });
    }
    public void GetshareDevice1(String deviceId){

        ShareService.getInstance().getDeviceSharedUserList(100).  observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<ListDeviceSharerResult>() {
                              @Override
                              public void call(ListDeviceSharerResult listDeviceSharerResult) {

                              }
                          }
                );

    }
    /**
     * Fetches the sharer list and keeps only the accounts whose device id list contains deviceId,
     * ignoring case. For example, with deviceId "cam1", a user listing ["CAM1", "x"] is kept and a
     * user listing only ["x"] is dropped.
     */
    @Override
    public void GetshareDevice(final String deviceId) {
        CommonUtil.Log2(2,"SHIXSHARE shareDevice");
        // The full sharer list is fetched and filtered here on the client. deviceId plays no part
        // in the request itself.
        ShareService.getInstance().getDeviceSharedUserList(100)

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ListDeviceSharerResult>() {
                               @Override
                               public void call(ListDeviceSharerResult listDeviceSharerResultV4) {
                                   if (listDeviceSharerResultV4 == null)
                                       CommonUtil.Log2(2,"SHIXSHARE shareDevice listDeviceSharerResultV4==null");
                                   else if(listDeviceSharerResultV4 == null)
                                       CommonUtil.Log2(2,"SHIXSHARE shareDevice listDeviceSharerResultV4!=null");
                                   // Each user entry carries an account, an alias and the list of
                                   // device ids shared with that user.
                                   List<ListDeviceSharerResult.DeviceSharedUserInfo> mUserInfos = listDeviceSharerResultV4.getUserInfos();
                                   if (mUserInfos == null || mUserInfos.size()==0)
                                       CommonUtil.Log2(2,"SHIXSHARE shareDevice mUserInfos == null || mUserInfos.size()==0");
                                   else
                                       CommonUtil.Log2(2,"SHIXSHARE shareDevice  mUserInfos.size()>0");
                                   // Accounts keep the order the service returned them in.
                                   List<String> users = new ArrayList<>();
                                   if (mUserInfos != null) {
                                       for (ListDeviceSharerResult.DeviceSharedUserInfo entity : mUserInfos) {
                                           // The match only sets this flag, so an account is added
                                           // at most once even if its list repeats the device id.
                                           boolean isEixt = false;
                                           CommonUtil.Log2(2,"SHIXSHARE userAccount:" + entity.getUserAccount() + "  userAlias:" + entity.getUserAlias());
                                           if (entity.getDeviceIdList() != null) {
                                               for (int i = 0; i < entity.getDeviceIdList().size(); i++) {
                                                   CommonUtil.Log2(2,"SHIXSHARE ID" + i + ":" + entity.getDeviceIdList().get(i));
                                                   // Device ids are compared ignoring case, unlike the
                                                   // exact account comparison in checkUser.
                                                   if (entity.getDeviceIdList().get(i).equalsIgnoreCase(deviceId)) {
                                                       isEixt = true;
                                                   }
                                               }
                                           }
                                           if (isEixt)
                                               users.add(entity.getUserAccount());
                                       }
                                   }
                                   // Runs even when empty, so the view can clear its list, as
                                   // long as the view is still present.
                                   if (addSharerViewInterfaceWeakReference.get() != null)
                                       addSharerViewInterfaceWeakReference.get().onGetDevices(users);
                               }
                           }

                        , new Action1<Throwable>() {
                            // Failures are only logged and the view is not called, so any list it
                            // already shows stays as it was.
                            @Override
                            public void call(Throwable throwable) {
                                CommonUtil.Log2(2,"SHIXSHARE shareDevice error:" + throwable.getMessage());
                            }
                        });
    }

    /**
     * Same request path as shareDevice but with action 2. It reports through the same success and
     * failure callbacks, using the same resource strings.
     */
    @Override
    public void cancelDevice(String deviceId, String userAccount) {
        List<UserDeviceShareRequest.Share> shares = new ArrayList<>();
        UserDeviceShareRequest.Share share = new UserDeviceShareRequest.Share();
        share.user_name = userAccount;
        share.device_id = deviceId;
        share.action = 2;
        shares.add(share);
        ShareService.getInstance().shareOrCancelDevices(51, shares)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserDeviceShareResult>() {
                               @Override
                               public void call(UserDeviceShareResult result) {
                                   List<UserDeviceShareResult.UserDeviceShareResponseEntity> shareDevicesResult = result.getShareDevicesResult();
                                   for (UserDeviceShareResult.UserDeviceShareResponseEntity entity : shareDevicesResult) {
                                       if (entity.isSuccessful) {
                                           addSharerViewInterfaceWeakReference.get().onShareDevSuccess(MicroShareApplication.get().getString(R.string.share_send_invitation_ok));
                                       } else {
                                           addSharerViewInterfaceWeakReference.get().onShareDevFailed(MicroShareApplication.get().getString(R.string.share_send_invitation_wait));
                                       }
                                   }

                               }
                           }

                        , new Action1<Throwable>() {
                            // An Rx error passes the throwable's message to onShareDevFailed, as
                            // in shareDevice.
                            @Override
                            public void call(Throwable throwable) {
                                if (addSharerViewInterfaceWeakReference.get() != null)
                                    addSharerViewInterfaceWeakReference.get().onShareDevFailed(throwable.getMessage());
                            }
                        });
    }
}
