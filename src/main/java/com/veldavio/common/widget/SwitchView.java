/*
 * Draws a two-state switch and sends taps through performClick. The state lives only in opened,
 * and every change goes through setOpened, which redraws.
 */
package com.veldavio.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.veldavio.common.utils.DisplayUtil;

/**
 * On/off switch drawn as a rounded track with a round knob (green track when on). A tap asks the
 * OnStateChangedListener (toggleToOn / toggleToOff), which decides and calls setOpened; without a
 * listener the tap flips the switch itself.
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }

    private static final int COLOR_ON = 0xFF4CD964;
    private static final int COLOR_OFF = 0xFFD5D5D5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean opened;
    private OnStateChangedListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so that taps reach performClick.
        setClickable(true);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        // Setting the current value again still redraws.
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        if (listener == null) {
            setOpened(!opened);
        } else if (opened) {
            listener.toggleToOff(this);
        } else {
            listener.toggleToOn(this);
        }
        // super.performClick fires any OnClickListener and the accessibility event after the state
        // logic.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to 50 by 30 dp; resolveSize uses an exact spec as given and caps the default at
        // an at-most size.
        setMeasuredDimension(resolveSize(DisplayUtil.dip2px(getContext(), 50), widthMeasureSpec),
                resolveSize(DisplayUtil.dip2px(getContext(), 30), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // Half the inner height, so the track ends are semicircles and the knob follows their
        // curve.
        float radius = h / 2;
        rect.set(left, top, left + w, top + h);
        paint.setColor(opened ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Leaves a gap of 8 percent of the height between knob and track edge, so at h = 90 px the
        // knob radius is 45 - 7.2 = 37.8.
        float inset = h * 0.08f;
        // The knob sits at the right end when on and at the left end when off.
        float cx = opened ? left + w - radius : left + radius;
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, top + radius, radius - inset, paint);
    }
}
