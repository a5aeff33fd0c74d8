/*
 * Callback for an IRecyclerView coming to rest at its bottom.
 */
package com.veldavio.common.irecyclerview;

public interface OnLoadMoreListener {
    void onLoadMore();
}
