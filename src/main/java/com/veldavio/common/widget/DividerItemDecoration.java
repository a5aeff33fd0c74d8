/*
 * Reserves space after each RecyclerView row and paints a solid rectangle into it. getItemOffsets
 * makes the gap and onDraw fills it. Both ask hasDivider, so a subclass that overrides it keeps
 * the space and the drawing in step.
 */
package com.veldavio.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A coloured line after each row: below it for VERTICAL (1), to its right for HORIZONTAL (0),
 * the orientations of LinearLayoutManager.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Context context;
    private final int orientation;
    private final Paint paint = new Paint();
    /**
     * Thickness in pixels, shared by the offset and the drawn rectangle.
     */
    private int dividerHeight = 1;

    public DividerItemDecoration(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
        // Light grey by default, until setDividerColor is called.
        paint.setColor(0xFFE0E0E0);
    }

    /**
     * @param colorRes a colour resource id
     */
    public void setDividerColor(int colorRes) {
        paint.setColor(ContextCompat.getColor(context, colorRes));
    }

    /**
     * @param height thickness in pixels
     */
    public void setDividerHeight(int height) {
        dividerHeight = height;
    }

    /**
     * Whether the row gets a divider; all rows do here.
     */
    protected boolean hasDivider(RecyclerView parent, View child) {
        return true;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation value other than VERTICAL is treated as horizontal.
        if (!hasDivider(parent, view)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A zero or negative thickness draws nothing, though the offsets still use the value as
        // given.
        if (dividerHeight <= 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, child)) {
                continue;
            }
            // The margins are added because the offset gap begins past the row's margin, and the
            // line must start there.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // For example, a row with bottom 300 and bottom margin 4 at thickness 1 gets a
                // line from y 304 to 305, across the row's full width.
                int top = child.getBottom() + lp.bottomMargin;
                c.drawRect(child.getLeft(), top, child.getRight(), top + dividerHeight, paint);
            } else {
                int left = child.getRight() + lp.rightMargin;
                c.drawRect(left, child.getTop(), left + dividerHeight, child.getBottom(), paint);
            }
        }
    }
}
