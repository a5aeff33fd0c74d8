package com.velravik.video.message.model;

/**
 * Kinds of device sharing messages.
 */
public enum SystemMessageType {
    OTHER_SHARE_DEVICE_TO_ME,
    OTHER_CANCEL_SHARE_TO_ME,
    OTHER_ACCEPT_MY_SHARE,
    OTHER_REJECT_MY_SHARE,
    OTHER_ACCEPT_THEN_CANCEL
}
