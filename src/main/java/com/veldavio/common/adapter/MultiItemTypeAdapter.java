package com.veldavio.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Base RecyclerView adapter over a list: the layout is chosen per view type, rows are filled by
 * convert, and taps and long presses on a row go to the OnItemClickListener.
 * convert and the listener get holder.getAdapterPosition(), the position in the adapter the
 * RecyclerView holds: inside an IRecyclerView that is the wrapper's position, two more than the
 * index in the list (its two header rows come first).
 */
public abstract class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<RecycleViewHolder> {

    protected Context mContext;
    protected List<T> mDatas;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, Object o, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object o, int position);
    }

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    protected abstract int getLayoutId(int viewType);

    protected abstract void convert(RecycleViewHolder holder, T t, int position);

    @Override
    public RecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecycleViewHolder holder = RecycleViewHolder.createViewHolder(mContext, parent, getLayoutId(viewType));
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, holder, mDatas.get(holder.dataPosition), holder.getAdapterPosition());
                }
            }
        });
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    return mOnItemClickListener.onItemLongClick(v, holder, mDatas.get(holder.dataPosition), holder.getAdapterPosition());
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecycleViewHolder holder, int position) {
        holder.dataPosition = position;
        convert(holder, mDatas.get(position), holder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Keeps the given list itself (not a copy); call notifyDataSetChanged afterwards.
     */
    public void setData(List<T> datas) {
        mDatas = datas;
    }

    public List<T> getData() {
        return mDatas;
    }
}
