/*
 * Screen that receives the loaded page of system messages and the outcome of handling an action on
 * them.
 */
package com.velravik.video.message.view;

import com.velravik.video.base.mvp.IBaseView;
import com.velravik.video.message.model.SystemMessage;

import java.util.List;

/**
 * View that lists system messages.
 */
public interface SystemMessageViewInterface extends IBaseView {

    void onLoadSystemMessage(List<SystemMessage> list);

    void onHandleSuccess();

    void onHandleFailed(String reason);
}
