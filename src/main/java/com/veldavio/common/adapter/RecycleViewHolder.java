/*
 * Wraps one inflated RecyclerView row and caches findViewById results per id, so rebinding a row
 * reuses earlier lookups; the adapter writes dataPosition on each bind.
 */
package com.veldavio.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * RecyclerView holder keeping the child views already looked up.
 */
public class RecycleViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    /**
     * Index in the adapter's list of the item last bound here.
     */
    int dataPosition;

    public RecycleViewHolder(View itemView) {
        super(itemView);
    }

    public static RecycleViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // With attachToRoot false, parent supplies layout params but the RecyclerView attaches the
        // row itself.
        return new RecycleViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    public View getConvertView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong view type throws ClassCastException at
        // the caller's assignment.
        return (T) view;
    }

    public RecycleViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }
}
