package com.veldavio.common.irecyclerview.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.veldavio.common.R;
import com.veldavio.common.utils.DisplayUtil;

/**
 * The last row of an IRecyclerView: empty, or a note that the list has no more items. Its
 * visibility is left to the caller.
 */
public class LoadMoreFooterView extends TextView {

    public enum Status {
        GONE, THE_END
    }

    private Status status = Status.GONE;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int padding = DisplayUtil.dip2px(context, 12);
        setPadding(0, padding, 0, padding);
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
        setText(status == Status.THE_END ? getContext().getString(R.string.load_more_the_end) : "");
    }
}
