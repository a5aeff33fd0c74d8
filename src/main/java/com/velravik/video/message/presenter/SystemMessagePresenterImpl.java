/*
 * Turns system messages from the SDK into app-level SystemMessage objects, and passes load,
 * mark-read, delete and share-handling requests to the SDK services for a view. Each request
 * method subscribes to an Rx stream, moves delivery to the Android main thread and reports back
 * through a view held by weak reference, so a view that has been collected gets no callbacks.
 * Loading runs every SDK message through sdkMsg2AppMsg, drops the ones it cannot recognise, sorts
 * the rest and marks the first one read before handing the list to the view. messageContent uses
 * the same conversion but keeps only the text.
 */
package com.velravik.video.message.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.velravik.sdk.platform.constant.v3.message.HandleShareType;
import com.velravik.sdk.platform.constant.v3.message.ShareActionType;
import com.velravik.sdk.platform.message.system.SdkBaseSysMsg;
import com.velravik.sdk.platform.message.system.SdkPaySysMsg;
import com.velravik.sdk.platform.message.system.SdkShareSysMsg;
import com.velravik.sdk.platform.message.system.SdkSysMsgType;
import com.velravik.sdk.platform.message.system.SystemMessageService;
import com.velravik.sdk.platform.result.message.v3.HandleDeviceShareResult;
import com.velravik.sdk.platform.result.v5.message.DeleteSystemMsgResultV5;
import com.velravik.sdk.platform.result.v5.message.GetSysMsgListResultV5;
import com.velravik.sdk.platform.result.v5.message.SetSysMsgReadResultV5;
import com.velravik.sdk.platform.service.MessageService;
import com.velravik.sdk.throwable.PlatformApiError;
import com.velravik.video.message.model.SystemMessage;
import com.velravik.video.message.model.SystemMessageType;
import com.velravik.video.message.view.SystemMessageViewInterface;
import com.msharepro.camera.R;
import com.veldavio.microshare.MicroShareApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Presenter between the system-message screen and the SDK; apart from the weakly held view it
 * keeps no state between calls, so its request methods can be called in any order.
 */
public class SystemMessagePresenterImpl implements SystemMessagePresenterInterface {
    private Context mContext;
    /**
     * Held weakly so a pending request does not keep the view alive; every callback calls get()
     * and skips the view when it returns null.
     */
    private WeakReference<SystemMessageViewInterface> mViewInterface;

    /**
     * The view is wrapped right away; the presenter never keeps a strong reference to it.
     */
    public SystemMessagePresenterImpl(Context context, SystemMessageViewInterface viewInterface) {
        this.mContext = context;
        this.mViewInterface = new WeakReference<>(viewInterface);
    }

    /**
     * 加载系统消息
     */
    public void loadSystemMessage(long endTime, int showCount) {
        // endTime and showCount go unchanged to the SDK list query, so paging is controlled by the
        // caller through these two values.
        SystemMessageService.getService().getSysMsgListV5(20, endTime, showCount)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<GetSysMsgListResultV5, List<SystemMessage>>() {
                    // observeOn comes before map, so this conversion, including the
                    // string-resource lookups in sdkMsg2AppMsg, runs on the main thread.
                    @Override
                    public List<SystemMessage> call(GetSysMsgListResultV5 result) {

                        // A null result or a null message list gives an empty list rather than an
                        // error, so the view still gets onLoadSystemMessage with zero items.
                        List<SystemMessage> systemMessages = new ArrayList<>();
                        if (result != null && result.messages() != null) {
                            for (SdkBaseSysMsg sdkSystemMsg : result.messages()) {
                                SystemMessage systemMessage = sdkMsg2AppMsg(sdkSystemMsg);
                                // sdkMsg2AppMsg returns null for share or pay subtypes it does not
                                // handle and for other message classes; those entries are dropped
                                // here, so the list can be shorter than what the SDK returned.
                                if (systemMessage != null) {
                                    systemMessages.add(systemMessage);
                                }
                            }
                        }
                        // The order comes from SystemMessage's own natural ordering; the mark-read
                        // step below depends on it, since it takes whatever ends up at index 0.
                        Collections.sort(systemMessages);

                        return systemMessages;
                    }
                })
                .subscribe(new Action1<List<SystemMessage>>() {
                               @Override
                               public void call(List<SystemMessage> messages) {
                                   // 设置第一条消息已读
                                   if (messages != null && messages.size() > 0) {
                                       // Only the message at index 0 after sorting is marked read;
                                       // the others keep their state. With an empty list no read
                                       // request is sent.
                                       setSysMsgRead(messages.get(0).getId());
                                   }
                                   // The view is notified even when the list is empty, so it can
                                   // show an empty state.
                                   if (mViewInterface.get() != null) {
                                       mViewInterface.get().onLoadSystemMessage(messages);
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A failed load is only logged and the view gets no callback.
                                // String.valueOf gives the text "null" when the throwable has no
                                // message.
                                Log.e("SysMsg", String.valueOf(throwable.getMessage()));
                            }
                        });

    }

    /**
     * 设置某条消息为已读
     *
     * @param msgId
     */
    public void setSysMsgRead(String msgId) {
        // Sends the read flag for one message id; both the success and the error handlers do
        // nothing, so callers learn nothing about the outcome.
        SystemMessageService.getService().setSysMsgReadV5(23, msgId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SetSysMsgReadResultV5>() {
                               @Override
                               public void call(SetSysMsgReadResultV5 setSysMsgReadResultV5) {
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                            }
                        });
    }

    /**
     * 删除指定的消息列表
     *
     * @param willDeleteSysMsgIds
     */
    public void delSysMsgList(List<String> willDeleteSysMsgIds) {
        // Deletes the given ids in one request; like setSysMsgRead, no result or error reaches the
        // view, so a caller that removes rows locally must not wait for confirmation.
        SystemMessageService.getService().deleteSysMsgV5(22, true, willDeleteSysMsgIds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DeleteSystemMsgResultV5>() {
                               @Override
                               public void call(DeleteSystemMsgResultV5 deleteSystemMsgResultV5) {
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                            }
                        });
    }

    /**
     * 处理共享设备请求
     *
     * @param deviceId 设备id
     * @param toHandle true:同意 false:拒绝
     */
    public void handleSharedDevice(String deviceId, String msgId, boolean toHandle) {
        // toHandle picks the reply sent for the share: true sends AGREE and false sends REFUSE,
        // together with the device and message ids.
        MessageService.getService().handleDeviceShare(21, deviceId, msgId,
                toHandle ? HandleShareType.AGREE : HandleShareType.REFUSE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HandleDeviceShareResult>() {
                               @Override
                               public void call(HandleDeviceShareResult handleDeviceShareResult) {
                                   // Success only tells the view that handling finished; the
                                   // message list is not reloaded here.
                                   if (mViewInterface.get() != null) {
                                       mViewInterface.get().onHandleSuccess();
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Only PlatformApiError carries a description to show; any other
                                // failure reaches the view with the throwable's message.
                                if (mViewInterface.get() != null && throwable instanceof PlatformApiError) {
                                    mViewInterface.get().onHandleFailed(((PlatformApiError) throwable).getErrorDescription());
                                } else if (mViewInterface.get() != null) {
                                    mViewInterface.get().onHandleFailed(throwable.getMessage());
                                }
                            }
                        });
    }

    /**
     * sdk系统消息转成应用的系统消息,无法识别时返回null
     *
     * @param sdkMsg
     * @return
     */
    public static SystemMessage sdkMsg2AppMsg(SdkBaseSysMsg sdkMsg) {
        // Builds the app message in two stages: common fields first, then type-specific title,
        // content, state and button flag. Any unrecognised combination returns null instead of a
        // partly filled object.
        SystemMessage systemMessage = null;
        //根据sdk系统消息类型，自动转型
        Resources res = MicroShareApplication.get().getResources();
        // The object is created before the type is known, so the id and creation time are set for
        // every message class.
        systemMessage = new SystemMessage();
        systemMessage.setId(sdkMsg.msgId);
        systemMessage.setUtcTime(sdkMsg.createTime);
        // Share messages get one fixed title; their shareType picks the message type, the content
        // sentence and the state label.
        if (sdkMsg instanceof SdkShareSysMsg) {

            SdkShareSysMsg shareSysMsg = (SdkShareSysMsg) sdkMsg;
            systemMessage.setDeviceId(shareSysMsg.deviceId);
            systemMessage.setTitle(res.getString(R.string.system_message_device_sharing));

            String senderName = shareSysMsg.senderName;
            String receiverName = shareSysMsg.receiverName;
            String deviceName = shareSysMsg.deviceName;

            // Starts empty so that a branch which builds no sentence still sets empty content
            // rather than leaving it unset.
            String content = "";

            ShareActionType type = shareSysMsg.shareType;

            // 别人分享设备给我:根据处理状态显示
            if (type == ShareActionType.OWN_SHARE_DEVICE) {
                systemMessage.setMessageType(SystemMessageType.OTHER_SHARE_DEVICE_TO_ME);
                // A null status, or one the switch does not list, still returns a message of type
                // OTHER_SHARE_DEVICE_TO_ME, but with empty content, no state and the agree/reject
                // flag left unset.
                if (shareSysMsg.status != null) {
                    switch (shareSysMsg.status) {
                        // 别人分享的设备,尚未处理
                        case UNHANDLED:
                            // Example: sender "Ann" sharing device "Door" gives "Ann <share> Door
                            // <to me>", with each localized word taken from resources and joined
                            // by single spaces.
                            content = senderName + " " + res.getString(R.string.system_message_share) + " " +
                                    deviceName + " " + res.getString(R.string.system_message_to_me);
                            // Only an unhandled incoming share shows agree/reject buttons; every
                            // other share case sets the flag to false.
                            systemMessage.setShowAgreeReject(true);
                            break;
                        // 我同意别人分享的设备
                        case AGREED:
                            content = res.getString(R.string.system_message_i_agree) + " "
                                    + senderName + " "
                                    + res.getString(R.string.system_message_shared) + " " + deviceName;
                            systemMessage.setShowAgreeReject(false);
                            systemMessage.setState(res.getString(R.string.system_message_accepted));
                            break;
                        // 我拒绝别人分享的设备
                        case REFUSED:
                            content = res.getString(R.string.system_message_i_reject) + " "
                                    + senderName + " "
                                    + res.getString(R.string.system_message_shared) + " " + deviceName;
                            systemMessage.setShowAgreeReject(false);
                            systemMessage.setState(res.getString(R.string.system_message_rejected));
                            break;
                        // 别人分享的设备,已过期
                        case TIMEOUT:
                            // An expired share uses the same sentence as an unhandled one with the
                            // expired word added, and shows the invalid state instead of buttons.
                            content = senderName + " " + res.getString(R.string.system_message_share) + " " +
                                    deviceName + " " + res.getString(R.string.system_message_to_me) + " " + res.getString(R.string.system_message_expired);
                            systemMessage.setShowAgreeReject(false);
                            systemMessage.setState(res.getString(R.string.system_message_invalid));
                            break;
                    }
                }
            }
            // 别人取消主分享
            else if (type == ShareActionType.OWNER_CANNEL_SHARE) {
                // In the branches below senderName always fills the subject slot of the sentence;
                // receiverName is read but not used in any content.
                systemMessage.setMessageType(SystemMessageType.OTHER_CANCEL_SHARE_TO_ME);
                content = senderName + " " + res.getString(R.string.system_message_cancel_share) + " " + deviceName + " " + res.getString(R.string.system_message_to_me);
                systemMessage.setShowAgreeReject(false);
                systemMessage.setState(res.getString(R.string.system_message_canceled));
            }
            // 其它用户同意我分享的设备
            else if (type == ShareActionType.RECIEVER_ACCEPT) {
                systemMessage.setMessageType(SystemMessageType.OTHER_ACCEPT_MY_SHARE);
                content = senderName + " " + res.getString(R.string.system_message_agree_share) + " " + deviceName;
                systemMessage.setShowAgreeReject(false);
                systemMessage.setState(res.getString(R.string.system_message_accepted));
            }
            // 其它用户拒绝我分享的设备
            else if (type == ShareActionType.RECIEVER_REFUSE) {
                systemMessage.setMessageType(SystemMessageType.OTHER_REJECT_MY_SHARE);
                content = senderName + " " + res.getString(R.string.system_message_reject_share) + " " + deviceName;
                systemMessage.setShowAgreeReject(false);
                systemMessage.setState(res.getString(R.string.system_message_rejected));
            }
            // 其他用户删除了主分享
            else if (type == ShareActionType.SHARER_CANNEL_SHARE) {
                // Uses the same canceled state label as an owner cancel, but a different message
                // type and sentence.
                systemMessage.setMessageType(SystemMessageType.OTHER_ACCEPT_THEN_CANCEL);
                content = senderName + " " + res.getString(R.string.system_message_delete_share) + " " + deviceName;
                systemMessage.setShowAgreeReject(false);
                systemMessage.setState(res.getString(R.string.system_message_canceled));
            } else {
                // 无法识别的分享类型
                return null;
            }

            // 填充消息内容
            systemMessage.setContent(content);
        } else if (sdkMsg instanceof SdkPaySysMsg) {

            // Pay messages have no state and no buttons; the SDK msgType, not the subclass, picks
            // the title and the format string.
            SdkPaySysMsg paySysMsg = (SdkPaySysMsg) sdkMsg;
            systemMessage.setShowAgreeReject(false);
            systemMessage.setState(null);
            String content = "";
            // 云存储订阅成功
            if (sdkMsg.msgType == SdkSysMsgType.SUBSCRIBE_PAY_SUCCESS) {
                systemMessage.setTitle(res.getString(R.string.system_message_pay_subscribe_complete_title));
                // 有试用期时附带试用时长
                if (paySysMsg.trailTimeSize > 0) {
                    // With a trial period above zero, the format with trial takes five arguments:
                    // device, service, trial size, trial unit and pay day. Otherwise the
                    // three-argument format without trial is used.
                    content = res.getString(R.string.system_message_pay_subscribe_successfully_with_trial,
                            paySysMsg.deviceName, paySysMsg.serviceName, paySysMsg.trailTimeSize, paySysMsg.trailTimeUnit, paySysMsg.payDay);
                } else {
                    content = res.getString(R.string.system_message_pay_subscribe_successfully_without_trial,
                            paySysMsg.deviceName, paySysMsg.serviceName, paySysMsg.payDay);
                }
            }
            // 云存储解约
            else if (sdkMsg.msgType == SdkSysMsgType.SUBSCRIBE_CANCEL_SUCCESS) {
                systemMessage.setTitle(res.getString(R.string.system_message_pay_subscribe_cancel_title));
                // Cancel and arrears messages both fill their format strings with only the device
                // and service names.
                content = res.getString(R.string.system_message_pay_subscribe_cancel_successfully,
                        paySysMsg.deviceName, paySysMsg.serviceName);
            }
            // 云存储欠费
            else if (sdkMsg.msgType == SdkSysMsgType.SUBSCRIBE_ARREARS) {
                systemMessage.setTitle(res.getString(R.string.system_message_pay_subscribe_arrears_title));
                content = res.getString(R.string.system_message_pay_subscribe_arrears,
                        paySysMsg.deviceName, paySysMsg.serviceName);
            }
            // 云存储充值成功
            else if (sdkMsg.msgType == SdkSysMsgType.SUBSCRIBE_CHARGE_SUCCESS) {
                systemMessage.setTitle(res.getString(R.string.system_message_pay_subscribe_charge_title));
                // A top-up message adds the money field as the third format argument.
                content = res.getString(R.string.system_message_pay_subscribe_charge_successfully,
                        paySysMsg.deviceName, paySysMsg.serviceName, paySysMsg.money);
            } else {
                // 无法识别的支付消息类型
                return null;
            }

            // 填充消息内容
            systemMessage.setContent(content);
        } else {
            // 无法识别的系统消息类型
            return null;
        }
        // Reached only from a recognised share or pay branch; every other path has already
        // returned null.
        return systemMessage;
    }

    /**
     * 获取系统消息的内容字段,无法识别时返回空串
     *
     * @param sdkMsg
     * @return
     */
    public static String messageContent(SdkBaseSysMsg sdkMsg) {
        // Repeats the whole conversion, resource lookups included, just to get the text, so it
        // costs as much as sdkMsg2AppMsg.
        String content = "";
        SystemMessage sm = sdkMsg2AppMsg(sdkMsg);
        if (sm != null) {
            content = sm.getContent();
        } else {
            // An unrecognised message gives an empty string rather than null, so callers can use
            // the result directly as text.
            return "";
        }
        return content;
    }
}
