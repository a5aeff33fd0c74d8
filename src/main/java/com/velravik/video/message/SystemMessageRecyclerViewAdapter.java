/*
 * Backs a RecyclerView that lists system messages as a timeline, with one load-more footer row
 * always after the last message. setDataSet adopts and sorts a list, insertItemsFromTail appends
 * sorted batches, and removeNotes and ClearAll shrink or empty it; each change sends the matching
 * RecyclerView notification. getItemViewType tells message rows from the footer, and
 * onBindViewHolder fills each row from its message, setting connector views by position and
 * colours by state. Rows awaiting a sharing decision show agree and reject buttons; a click
 * rewrites the message text and reports the choice to the registered listener.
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

import com.velravik.video.message.model.SystemMessage;
import com.msharepro.camera.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SystemMessageRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until setDataSet runs. The adapter keeps the caller's list itself rather than a copy,
     * so sorting, appends and removals here also change that list.
     */
    private List<SystemMessage> messages;
    /**
     * Produces "yyyy/MM/dd-HH:mm" in the default locale; the single dash lets getFormatDate and
     * checkToday split the date part from the time part.
     */
    private DateFormat formatter;

    private static final int NORMAL_ITEM = 0;
    private static final int FOOTER_ITEM = 1;
    private Context context;
    /**
     * Read when the footer row is bound; setDataSet and insertItemsFromTail make it true once the
     * list holds at least six messages.
     */
    private boolean footerVisible = false;
    private OnHandleSharedDeviceListener mOnHandleSharedDeviceListener;
    private OnItemLongClickListener onItemClickListener;

    /**
     * Keeps the given context for the string and colour lookups made during binding.
     */
    public SystemMessageRecyclerViewAdapter(Context context) {
        this.context = context;
        formatter = new SimpleDateFormat("yyyy/MM/dd-HH:mm", Locale.getDefault());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two view types returned by getItemViewType reach here; any other value would
        // return null.
        RecyclerView.ViewHolder holder = null;
        if (viewType == NORMAL_ITEM){
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_system_message_recyclerview, parent, false);
            holder = new SystemMessageViewHolder(rootView);
        } else if (viewType == FOOTER_ITEM){
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_load_more, parent, false);
            holder = new FooterViewHolder(rootView);
        }
        return holder;
    }

    /**
     * Sorts the given list in place by SystemMessage's natural ordering and shows the footer from
     * six messages on. For example, five messages give six rows with the footer hidden, and six
     * give seven rows with it shown.
     */
    public synchronized void setDataSet(@NonNull List<SystemMessage> messages) {
        this.messages = messages;
        Collections.sort(this.messages);
        footerVisible = messages.size() >= 6;
        notifyDataSetChanged();
    }

    /**
     * Empties the list but keeps it, so getItemCount falls to 1 and only the footer row remains.
     */
    public synchronized void ClearAll(){
        if (messages != null)
            this.messages.clear();
        notifyDataSetChanged();
    }

    /**
     * Only the new batch is sorted before it is appended, so the whole list is not re-sorted, and
     * nothing happens before setDataSet has supplied a list. For example, with six rows present
     * and four appended, rows 6 to 9 are inserted, row 5 rebinds and the footer moves to position
     * 10.
     */
    public synchronized void insertItemsFromTail(@NonNull List<SystemMessage> messages) {
        if (this.messages != null) {
            Collections.sort(messages);
            int startPosition = this.messages.size();
            int itemCount = messages.size();
            this.messages.addAll(messages);
            // The rows go in where the footer sat before the append; the old last row gets its
            // lower line back.
            notifyItemRangeInserted(startPosition, itemCount);
            notifyItemChanged(startPosition - 1);
            setFooterVisible(this.messages.size() >= 6);
        }
    }

    /**
     * Returns the date part and then the time part of the timestamp by splitting the formatted
     * text on its dash.
     */
    private String[] getFormatDate(long utc) {
        String fDate = formatter.format(new Date(utc));
        return fDate.split("-");
    }

    /**
     * The footer is always the last adapter position, so only that row is rebound.
     */
    public void setFooterVisible(boolean visible) {
        this.footerVisible = visible;
        notifyItemChanged(getItemCount() - 1);
    }

    public boolean isFooterVisible() {
        return this.footerVisible;
    }

    /**
     * Compares a date part from getFormatDate with today's date part in the same format, and
     * returns the localized "today" string on a match.
     */
    private String checkToday(String day) {
        String date = formatter.format(new Date());
        String[] fm = date.split("-");
        if (fm[0].equals(day))
            return this.context.getResources().getString(R.string.warn_message_today);
        return day;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SystemMessageViewHolder) {
            final SystemMessageViewHolder viewHolder = (SystemMessageViewHolder) holder;
            // Message rows occupy positions 0 to size-1, so the position indexes the list
            // directly.
            final SystemMessage message = messages.get(position);
            String[] arr = getFormatDate(message.getUtcTime());
            // The date header is hidden on every row.
            viewHolder.tvDate.setVisibility(View.GONE);
            // The first row hides view_1, the last message row hides view_3, and middle rows show
            // all three. With a single message the first-row branch wins, so view_3 stays visible.
            if (position == 0) {
                viewHolder.view_1.setVisibility(View.INVISIBLE);
                viewHolder.view_2.setVisibility(View.VISIBLE);
                viewHolder.view_3.setVisibility(View.VISIBLE);

            } else if (position == messages.size() - 1) {
                viewHolder.view_3.setVisibility(View.INVISIBLE);
                viewHolder.view_1.setVisibility(View.VISIBLE);
                viewHolder.view_2.setVisibility(View.VISIBLE);
            } else {
                viewHolder.view_1.setVisibility(View.VISIBLE);
                viewHolder.view_2.setVisibility(View.VISIBLE);
                viewHolder.view_3.setVisibility(View.VISIBLE);
            }

            // The long-click and button handlers capture the position at bind time; changes made
            // through this adapter rebind the affected rows, which refreshes the captured value.
            final int location = position;

            viewHolder.rootview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.OnItemLongClick(location, message.getId());
                    }
                    return true;
                }
            });

            viewHolder.tvTime.setText(arr[0] + " " + arr[1]);

            viewHolder.tvTitle.setText(message.getTitle());

            // The state is compared with the localized "accepted" string. A match gets the
            // highlight text colour and the blue circle on view_2; any other state, including
            // null, gets gray text and the red circle.
            if(message != null  && message.getState() != null && message.getState().equals(context.getResources().getString(R.string.system_message_accepted))) {
                viewHolder.tvState.setTextColor(context.getResources().getColor(R.color.color_n_buttom_select_text_color));
                viewHolder.view_2.setBackgroundResource(R.drawable.n_blue_circle);
            } else {
                viewHolder.tvState.setTextColor(context.getResources().getColor(R.color.gray));
                viewHolder.view_2.setBackgroundResource(R.drawable.n_red_circle);
            }
            viewHolder.tvState.setText(message.getState());
            viewHolder.tvContent.setText(message.getContent());

            // Rows not awaiting a decision hide both buttons and return early, skipping the
            // handler setup below.
            if(!message.isShowAgreeReject()) {
                viewHolder.tvAgree.setVisibility(View.GONE);
                viewHolder.tvReject.setVisibility(View.GONE);
                return;
            }

            viewHolder.tvAgree.setVisibility(View.VISIBLE);
            viewHolder.tvReject.setVisibility(View.VISIBLE);

            // Handlers are set only when a listener exists; otherwise they are cleared, so a
            // recycled row cannot act on the message it showed before.
            if (mOnHandleSharedDeviceListener != null) {
                viewHolder.tvAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        message.setShowAgreeReject(false);
                        String[] contents = message.getContent().split(" ");
                        message.setContent(context.getResources().getString(R.string.system_message_i_agree) + " " + contents[0] + " " + context.getResources().getString(R.string.system_message_shared) + " " + contents[2]);
                        mOnHandleSharedDeviceListener.onHandleSharedDevice(message.getDeviceId(), message.getId(), true);
                        notifyItemChanged(location);
                    }
                });

                viewHolder.tvReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        message.setShowAgreeReject(false);
                        String[] contents = message.getContent().split(" ");
                        message.setContent(context.getResources().getString(R.string.system_message_i_reject) + " " + contents[0] + " " + context.getResources().getString(R.string.system_message_shared) + " " + contents[2]);
                        mOnHandleSharedDeviceListener.onHandleSharedDevice(message.getDeviceId(), message.getId(), false);
                        notifyItemChanged(location);
                    }
                });
            } else {
                viewHolder.tvAgree.setOnClickListener(null);
                viewHolder.tvReject.setOnClickListener(null);
            }

        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            // GONE rather than INVISIBLE, so a hidden footer takes no space.
            viewHolder.root.setVisibility(footerVisible ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // Adds one item for the footer, and returns zero before any list is set, so no footer
        // shows then.
        return messages != null ? messages.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer; with five messages, position 5 is the footer and
        // positions 0 to 4 are messages.
        return position + 1 == getItemCount()? FOOTER_ITEM : NORMAL_ITEM;
    }

    /**
     * Holds the views of one message row, looked up once per inflated layout.
     */
    static class SystemMessageViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate;
        TextView tvTitle;
        TextView tvContent;
        TextView tvState;
        TextView tvAgree;
        TextView tvReject;
        TextView tvTime;
        RelativeLayout rlBody;
        RelativeLayout rootview;
        View view_1;
        View view_2;
        View view_3;
        SystemMessageViewHolder(View view) {
            super(view);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvState = (TextView) view.findViewById(R.id.tv_state);
            tvAgree = (TextView) view.findViewById(R.id.tv_agree);
            tvReject = (TextView) view.findViewById(R.id.tv_reject);
            tvTime = (TextView)view.findViewById(R.id.tv_time);
            rlBody = (RelativeLayout)view.findViewById(R.id.rl_body);
            rootview = (RelativeLayout)view.findViewById(R.id.rootview);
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

    public interface OnHandleSharedDeviceListener {
        /**
         * ticket receives the message id, and agree tells which button was pressed.
         */
        void onHandleSharedDevice(String deviceId, String ticket, boolean agree);
    }

    public void setOnHandleSharedDeviceListener(OnHandleSharedDeviceListener l) {
        mOnHandleSharedDeviceListener = l;
    }

    /**
     * Removes by list index, which equals the row position, then rebinds every row so captured
     * positions and connector visibility follow the shift.
     */
    public void removeNotes(int postion) {
        messages.remove(postion);
        notifyDataSetChanged();
    }

    /**
     * 设置item长按监听
     */
    public interface OnItemLongClickListener {
        void OnItemLongClick(int position, String id);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
