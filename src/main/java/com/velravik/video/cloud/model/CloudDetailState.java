package com.velravik.video.cloud.model;

/**
 * Cloud recording service of one device, as the screens show it.
 */
public enum CloudDetailState {
    /** The service is not sold for this device. */
    NOT_SUPPORT,
    NOT_OPEN,
    HAS_EXPIRED,
    /** Open, ends within seven days. */
    NEAR_EXPIRE,
    OPENED_NORMAL
}
