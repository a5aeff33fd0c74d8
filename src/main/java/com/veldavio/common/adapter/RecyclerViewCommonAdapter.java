/*
 * Fixes MultiItemTypeAdapter to one row layout: every view type maps to the constructor's layout
 * id, so subclasses only implement convert.
 */
package com.veldavio.common.adapter;

import android.content.Context;

import java.util.List;

/**
 * RecyclerView adapter whose rows all use one layout.
 */
public abstract class RecyclerViewCommonAdapter<T> extends MultiItemTypeAdapter<T> {

    protected final int mLayoutId;

    public RecyclerViewCommonAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        mLayoutId = layoutId;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return mLayoutId;
    }
}
