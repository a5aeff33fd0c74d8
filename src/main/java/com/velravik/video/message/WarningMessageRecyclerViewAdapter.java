/*
 * Backs a RecyclerView that lists warning messages as a timeline, with a load-more footer row
 * after the last message. setDataSet adopts and sorts a list, insertItemsFromTail appends sorted
 * batches, and each change sends the matching RecyclerView notification. onBindViewHolder shows
 * each row's formatted time, title and connector views, and a tap on a row body hands its message
 * to the registered click listener. The footer's visibility follows footerVisible.
 */
package com.velravik.video.message;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velravik.video.message.model.WarningMessage;
import com.msharepro.camera.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WarningMessageRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until setDataSet runs. It is the caller's list, not a copy, so sorting and appends also
     * affect the caller.
     */
    private List<WarningMessage> messages;

    private LayoutInflater inflater;
    private DateFormat formatter;

    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
    private static final int NORMAL_ITEM = 0;
    private static final int FOOTER_ITEM = 1;
    private Context context;
    private boolean footerVisible = false;


    /**
     * Keeps the application context, while the inflater is built from the context passed in.
     */
    public WarningMessageRecyclerViewAdapter(Context context) {
        this.context = context.getApplicationContext();
        inflater = LayoutInflater.from(context);
        formatter = new SimpleDateFormat("yyyy/MM/dd-HH:mm", Locale.getDefault());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == NORMAL_ITEM){
            View rootView = inflater.inflate(R.layout.item_warning_message_recyclerview, parent, false);
            holder = new WarningMessageViewHolder(rootView);
        } else if (viewType == FOOTER_ITEM) {
            View rootView = inflater.inflate(R.layout.footer_load_more, parent, false);
            holder = new FooterViewHolder(rootView);
        }
        return holder;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    /**
     * Sorts the given list in place by WarningMessage's natural ordering; the footer shows from
     * six messages on.
     */
    public synchronized void setDataSet(@NonNull List<WarningMessage> messages) {
        this.messages = messages;
        Collections.sort(this.messages);
        footerVisible = messages.size() >= 6;
        notifyDataSetChanged();
    }

    /**
     * Only the appended batch is sorted, and nothing happens before setDataSet. With six rows and
     * two appended, rows 6 and 7 are inserted, row 5 rebinds so it can show view_3 again, and the
     * footer moves to position 8.
     */
    public synchronized void insertItemsFromTail(@NonNull List<WarningMessage> messages) {
        if (this.messages != null) {
            Collections.sort(messages);
            int startPosition = this.messages.size();
            int itemCount = messages.size();
            this.messages.addAll(messages);
            notifyItemRangeInserted(startPosition, itemCount);
            notifyItemChanged(startPosition - 1);
            setFooterVisible(this.messages.size() >= 6);
        }
    }

    /**
     * Splits the "yyyy/MM/dd-HH:mm" output on its dash into the date part and the time part.
     */
    private String[] getFormatDate(long utc) {
        String fDate = formatter.format(new Date(utc));
        return fDate.split("-");
    }

    public void setFooterVisible(boolean visible) {
        this.footerVisible = visible;
        // The footer is always the last adapter position, so only that row is rebound.
        notifyItemChanged(getItemCount() - 1);
    }

    public boolean isFooterVisible() {
        return this.footerVisible;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof WarningMessageViewHolder) {
            WarningMessageViewHolder viewHolder = (WarningMessageViewHolder) holder;
            final WarningMessage message = messages.get(position);
            // arr holds the date part and then the time part, joined with a space for display.
            String[] arr = getFormatDate(message.getUtcTime());
            viewHolder.tvTime.setText(arr[0]+ " " + arr[1]);
            viewHolder.tvTitle.setText(message.getMsgTitle());
            // The first row hides view_1 and the last message row hides view_3. A lone message
            // takes the first branch and keeps view_3.
            if (position == 0){
                viewHolder.view_1.setVisibility(View.INVISIBLE);
                viewHolder.view_2.setVisibility(View.VISIBLE);
                viewHolder.view_3.setVisibility(View.VISIBLE);
            } else if (position == messages.size() - 1){
                viewHolder.view_3.setVisibility(View.INVISIBLE);
                viewHolder.view_1.setVisibility(View.VISIBLE);
                viewHolder.view_2.setVisibility(View.VISIBLE);
            } else {
                viewHolder.view_1.setVisibility(View.VISIBLE);
                viewHolder.view_2.setVisibility(View.VISIBLE);
                viewHolder.view_3.setVisibility(View.VISIBLE);
            }
            // The listener field is read at click time, so a listener set after binding still
            // receives clicks.
            viewHolder.rlBody.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onRecyclerViewItemClickListener != null) {
                        onRecyclerViewItemClickListener.onItemClick(v, message);
                    }
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            // GONE removes the footer's space entirely when it is hidden.
            viewHolder.root.setVisibility( footerVisible? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // The message count plus one footer row, or zero before any list is set.
        return messages != null ? messages.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the final position is the footer; with three messages, that is position 3.
        return position + 1 == getItemCount()? FOOTER_ITEM : NORMAL_ITEM;
    }

    public static final class WarningMessageViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvContent;
        RelativeLayout rlBody;
        TextView tvTime;
        View view_1;
        View view_2;
        View view_3;


        public WarningMessageViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView)itemView.findViewById(R.id.tv_item_msg_title);
            tvContent = (TextView)itemView.findViewById(R.id.tv_item_msg_content);
            rlBody = (RelativeLayout)itemView.findViewById(R.id.rl_item_body);
            tvTime = (TextView)itemView.findViewById(R.id.tv_item_time);
            view_1 = (View)itemView.findViewById(R.id.view_1);
            view_2 = (View)itemView.findViewById(R.id.view_2);
            view_3 = (View)itemView.findViewById(R.id.view_3);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView tvLoadMore;
        RelativeLayout root;
        public FooterViewHolder(View view) {
            super(view);
            tvLoadMore = (TextView)view.findViewById(R.id.tv_footer_load_more);
            root = (RelativeLayout)view.findViewById(R.id.footer_load_more);
        }
    }

}
