package com.velravik.video.base.mvp;

/**
 * Marker for the views of the mvp screens; presenters check which view interfaces it has.
 */
public interface IBaseView {
}
