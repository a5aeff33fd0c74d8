/*
 * Adds pull-to-refresh and load-more to a RecyclerView by wrapping the caller's adapter and
 * watching touches and scroll state. The three wrapper rows are single views built once in the
 * constructor and handed out by WrapperAdapter. dispatchTouchEvent resizes the refresh row while
 * the list sits at its top, and a scroll listener fires load-more when scrolling stops at the
 * bottom. Refresh handling is skipped while no OnRefreshListener is set. setIAdapter must come
 * after setLayoutManager, or a grid will not give the wrapper rows the full width.
 */
package com.veldavio.common.irecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavio.common.R;
import com.veldavio.common.irecyclerview.footer.LoadMoreFooterView;
import com.veldavio.common.utils.DisplayUtil;

/**
 * RecyclerView with pull-to-refresh and load-more. setIAdapter wraps the adapter: position 0 is
 * the refresh header (grows while the list is pulled down at its top), position 1 a header
 * container, then the adapter's items, and last the load-more footer. Pulling past the threshold
 * and releasing calls OnRefreshListener (when refresh is enabled); coming to rest at the bottom
 * calls OnLoadMoreListener (until the footer says THE_END).
 */
public class IRecyclerView extends RecyclerView {

    /**
     * A wrapped adapter must not use any of these three values as its own view types, or its rows
     * would get a wrapper view and be left unbound.
     */
    static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    static final int TYPE_HEADER = Integer.MIN_VALUE + 1;
    static final int TYPE_LOAD_MORE_FOOTER = Integer.MIN_VALUE + 2;
    /**
     * Rows the wrapper puts before the adapter's items.
     */
    static final int HEADER_COUNT = 2;

    private boolean refreshEnabled = true;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private final TextView refreshHeaderView;
    private final LinearLayout headerContainer;
    private final LoadMoreFooterView loadMoreFooterView;
    /**
     * The header height, not the finger distance, is compared with this, so the finger must travel
     * about twice this far.
     */
    private final int refreshThreshold;
    /**
     * Y of the last ACTION_DOWN. Pull distance is measured from it while refresh handling is on.
     */
    private float downY;

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshThreshold = DisplayUtil.dip2px(context, 64);
        refreshHeaderView = new TextView(context);
        refreshHeaderView.setGravity(Gravity.CENTER);
        // Height 0 keeps the refresh row invisible until it is pulled; setRefreshHeaderHeight
        // changes these same params later.
        refreshHeaderView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        loadMoreFooterView = new LoadMoreFooterView(context);
        loadMoreFooterView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Checked only when scrolling comes to rest, so load-more fires once per stop at the
        // bottom, not on every frame. It fires again on each later stop there until the footer
        // status is THE_END.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE && onLoadMoreListener != null && !canScrollVertically(1)
                        && loadMoreFooterView.getStatus() != LoadMoreFooterView.Status.THE_END) {
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setIAdapter(Adapter adapter) {
        // Change notices from the caller's adapter reach the list through the wrapper's observer,
        // with positions shifted by HEADER_COUNT.
        setAdapter(new WrapperAdapter(adapter));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public View getLoadMoreFooterView() {
        return loadMoreFooterView;
    }

    /**
     * Whether a view type is one of the rows the wrapper adds (headers, footer).
     */
    public static boolean isWrapperType(int viewType) {
        return viewType == TYPE_REFRESH_HEADER || viewType == TYPE_HEADER || viewType == TYPE_LOAD_MORE_FOOTER;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Events are only read, never consumed: super always gets them, so the list still scrolls
        // while the header grows.
        if (refreshEnabled && onRefreshListener != null) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = e.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Half the finger distance becomes the header height, e.g. a 200 px drag gives
                    // 100 px. At 3x density the 192 px threshold needs a 384 px drag.
                    int pulled = (int) (e.getY() - downY) / 2;
                    // The header grows only while the list is already at its top. If the finger
                    // moves back above downY, the header keeps its last height until release.
                    if (pulled > 0 && !canScrollVertically(-1)) {
                        setRefreshHeaderHeight(pulled);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Read before the reset below, which sets the height back to 0.
                    boolean refresh = refreshHeaderView.getLayoutParams().height >= refreshThreshold;
                    setRefreshHeaderHeight(0);
                    // A cancelled gesture collapses the header without refreshing.
                    if (refresh && e.getActionMasked() == MotionEvent.ACTION_UP) {
                        onRefreshListener.onRefresh();
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(e);
    }

    private void setRefreshHeaderHeight(int height) {
        refreshHeaderView.getLayoutParams().height = height;
        // The release hint appears only once the threshold is reached; below it the header is
        // blank.
        refreshHeaderView.setText(height >= refreshThreshold ? getContext().getString(R.string.refresh_release) : "");
        refreshHeaderView.requestLayout();
    }

    /**
     * Puts the header rows before and the footer row after the wrapped adapter's items.
     */
    private class WrapperAdapter extends Adapter<ViewHolder> {

        /**
         * The caller's adapter; its positions are the wrapper's positions minus HEADER_COUNT.
         */
        private final Adapter<ViewHolder> adapter;

        @SuppressWarnings("unchecked")
        WrapperAdapter(Adapter adapter) {
            this.adapter = adapter;
            // Shifts each change notice past the two header rows, so an insert at 0 becomes an
            // insert at 2; moves fall back to a full refresh.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + HEADER_COUNT, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + HEADER_COUNT, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + HEADER_COUNT, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Two header rows plus one footer row, so an empty adapter still gives 3 rows.
            return adapter.getItemCount() + HEADER_COUNT + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            } else if (position == 1) {
                return TYPE_HEADER;
            } else if (position == getItemCount() - 1) {
                return TYPE_LOAD_MORE_FOOTER;
            }
            return adapter.getItemViewType(position - HEADER_COUNT);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                // Each wrapper type returns its one shared view, since each type appears at
                // exactly one position. The empty subclass is needed because
                // RecyclerView.ViewHolder is abstract.
                return new ViewHolder(refreshHeaderView) { };
            } else if (viewType == TYPE_HEADER) {
                return new ViewHolder(headerContainer) { };
            } else if (viewType == TYPE_LOAD_MORE_FOOTER) {
                return new ViewHolder(loadMoreFooterView) { };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Wrapper rows have nothing to bind; their content is set directly on the shared
            // views.
            if (!isWrapperType(holder.getItemViewType())) {
                adapter.onBindViewHolder(holder, position - HEADER_COUNT);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            LayoutManager manager = recyclerView.getLayoutManager();
            // Replaces any span lookup on the grid: wrapper rows take the full span count and
            // every adapter row takes one span.
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) manager;
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return isWrapperType(getItemViewType(position)) ? grid.getSpanCount() : 1;
                    }
                });
            }
        }
    }
}
