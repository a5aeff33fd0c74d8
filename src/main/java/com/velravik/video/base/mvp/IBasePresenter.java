package com.velravik.video.base.mvp;

/**
 * Marker for the presenters of the mvp screens.
 */
public interface IBasePresenter {
}
