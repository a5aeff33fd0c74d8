package com.velravik.video.message.model;

/**
 * Whether loaded messages replace the list or are added at its end.
 */
public enum RefreshType {
    SET_DATA,
    LOAD_MORE
}
