/*
 * Callback for a pull past the refresh threshold being released.
 */
package com.veldavio.common.irecyclerview;

public interface OnRefreshListener {
    void onRefresh();
}
