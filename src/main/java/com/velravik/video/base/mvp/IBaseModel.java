package com.velravik.video.base.mvp;

/**
 * Marker for the models of the mvp screens.
 */
public interface IBaseModel {
}
