package com.veldavio.common.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veldavio.common.irecyclerview.IRecyclerView;

/**
 * DividerItemDecoration for an IRecyclerView: its refresh header, header and load-more footer
 * rows get no divider.
 */
public class RefreshItemDecoration extends DividerItemDecoration {

    public RefreshItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }

    @Override
    protected boolean hasDivider(RecyclerView parent, View child) {
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
        return !IRecyclerView.isWrapperType(holder.getItemViewType());
    }
}
