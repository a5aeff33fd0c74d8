package com.veldavio.microshare.base.view;

/**
 * What every view offers its presenter for failed requests: TaskManager reports a missing network
 * or a failed request here, and the view drops its loading indicator.
 */
public interface IView {

    void onNoNetwork(String errorMessage);

    void onNetworkTimeout(String errorMessage);

    void hideLoading();
}
