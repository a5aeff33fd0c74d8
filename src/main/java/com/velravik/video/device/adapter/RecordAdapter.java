/*
 * Turns a list of CloudRecordInfo into rows of item_record, each showing a record's start and end
 * as formatted date-times, and reports row taps by position to an optional OnItemClickListener.
 * The list passed to the constructor is kept as given, and the row count follows its size.
 */
package com.velravik.video.device.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velravik.video.device.bean.CloudRecordInfo;
import com.velravik.video.util.DateTimeUtil;
import com.msharepro.camera.R;

import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<CloudRecordInfo> cloudRecordInfos;

    OnItemClickListener onItemClickListener;

    /**
     * Views are looked up by id first and then passed to ButterKnife.bind as well.
     */
    public static class RecordViewHolder extends RecyclerView.ViewHolder {

        TextView time;
        LinearLayout layout;

        public RecordViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.record_time);
            layout = (LinearLayout) itemView.findViewById(R.id.layout);
            ButterKnife.bind(this,itemView);
        }
    }


    public RecordAdapter(Context context,List<CloudRecordInfo> cloudRecordInfos) {
        this.context = context;
        this.cloudRecordInfos = cloudRecordInfos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_record, parent, false);
        return new RecordViewHolder(rootView);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The position indexes the stored list directly, so the list must not shrink between
        // getItemCount and binding.
        final CloudRecordInfo cloudRecordInfo = cloudRecordInfos.get(position);
        if(holder instanceof  RecordViewHolder) {
            ((RecordViewHolder) holder).time.setText(DateTimeUtil.getTimeString(cloudRecordInfo.getStartTime(), "yyyy-MM-dd HH:mm:ss")
                    + " - " + DateTimeUtil.getTimeString(cloudRecordInfo.getStartTime() + cloudRecordInfo.getTimeLen(), "yyyy-MM-dd HH:mm:ss"));

            ((RecordViewHolder) holder).layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a registered listener, taps are ignored.
                    if(onItemClickListener != null){
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached with it.
        return cloudRecordInfos != null ? cloudRecordInfos.size() : 0;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
