package com.veldavio.microshare.base.presenter;

import com.veldavio.microshare.base.view.IView;

/**
 * Presenter base: holds the attached view until the view is destroyed.
 */
public abstract class BasePresenter<V extends IView> {

    protected V view;

    public BasePresenter() {
    }

    public void attach(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    /**
     * Called by the view in onDestroy; results that arrive later find no view.
     */
    public void onDestory() {
        view = null;
    }
}
