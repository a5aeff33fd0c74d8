/*
 * Draws a horizontal timeline centred on currentTime and turns touch into time changes. A
 * one-finger drag shifts currentTime by the dragged pixels converted through screenTime/width, and
 * a pinch divides screenTime by the scale factor. currentTime is always clamped to the end points
 * set by initTimebarLengthAndPosition. Each change calls invalidate, and onDraw maps times to x
 * with timeToX to paint record segments, a tick every sixth of the screen and a red cursor in the
 * middle. Listeners hear each drag step and scale step and the end of each gesture.
 */
package com.veldavio.microshare.widget.scaletimebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 可缩放的录像时间轴: 中间的游标是当前时间, 拖动改变时间, 双指缩放改变屏幕显示的时长.
 * 有录像的时间段画成色块. The cursor and the ends are the device's local time (UTC plus utcOffset)
 * read as UTC; record segments come in UTC and are drawn shifted by utcOffset (seconds).
 */
public class ScalableTimebarView extends View {
    /**
     * Pinch limits: the screen spans at least 10 minutes and at most 24 hours.
     */
    private static final long MIN_SCREEN_TIME = 10 * 60 * 1000L;
    private static final long MAX_SCREEN_TIME = 24 * 60 * 60 * 1000L;

    public interface OnBarMoveListener {
        void onBarMove(long screenLeftTime, long screenRightTime, long currentTime);

        void OnBarMoveFinish(long screenLeftTime, long screenRightTime, long currentTime, boolean isNow);
    }

    public interface OnBarScaledListener {
        void onBarScaled(long screenLeftTime, long screenRightTime, long currentTime);

        void onBarScaleFinish(long screenLeftTime, long screenRightTime, long currentTime);
    }

    private long leftEndPointTime;
    private long rightEndPointTime;
    private long currentTime;
    /**
     * Milliseconds that the view's full width stands for; starts at one hour.
     */
    private long screenTime = 60 * 60 * 1000L;
    /**
     * Seconds added to each segment's UTC times before they are drawn.
     */
    private int utcOffset;
    private List<RecordDataExistTimeSegment> clips = new ArrayList<>();
    private OnBarMoveListener moveListener;
    private OnBarScaledListener scaledListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    /**
     * Labels are formatted in UTC because the times are already local. Formatting in the device
     * zone would shift them by the zone a second time.
     */
    private final SimpleDateFormat tickFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private float lastX;
    /**
     * Set during a pinch, so the drag and the move-finish callback are skipped until the next
     * ACTION_DOWN.
     */
    private boolean scaling;

    public ScalableTimebarView(Context context) {
        this(context, null);
    }

    public ScalableTimebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        paint.setTextSize(24);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaling = true;
                // Spreading the fingers gives a factor above 1, which shrinks screenTime and zooms
                // in. E.g. 60 min / 1.5 = 40 min, while 60 min / 8 = 7.5 min is raised to the
                // 10-minute floor.
                screenTime = Math.max(MIN_SCREEN_TIME, Math.min(MAX_SCREEN_TIME, (long) (screenTime / detector.getScaleFactor())));
                invalidate();
                if (scaledListener != null) {
                    scaledListener.onBarScaled(getScreenLeftTime(), getScreenRightTime(), currentTime);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (scaledListener != null) {
                    scaledListener.onBarScaleFinish(getScreenLeftTime(), getScreenRightTime(), currentTime);
                }
            }
        });
    }

    public void initTimebarLengthAndPosition(long leftEndPointTime, long rightEndPointTime, long currentTime) {
        this.leftEndPointTime = leftEndPointTime;
        this.rightEndPointTime = rightEndPointTime;
        // Clamps currentTime into the new range, which is why the end points are assigned first.
        setCurrentTimeInMillisecond(currentTime);
    }

    public void setCurrentTimeInMillisecond(long time) {
        // E.g. with end points 1000 and 5000, 6000 becomes 5000 and 500 becomes 1000.
        currentTime = Math.max(leftEndPointTime, Math.min(rightEndPointTime, time));
        invalidate();
    }

    public long getCurrentTimeInMillisecond() {
        return currentTime;
    }

    public void setUtcOffset(int utcOffset) {
        this.utcOffset = utcOffset;
        invalidate();
    }

    public void setRecordDataExistTimeClipsList(List<RecordDataExistTimeSegment> list) {
        // null becomes an empty list so that onDraw can iterate without a check. A non-null list
        // is kept as given.
        clips = list == null ? new ArrayList<RecordDataExistTimeSegment>() : list;
        invalidate();
    }

    public void setOnBarMoveListener(OnBarMoveListener listener) {
        moveListener = listener;
    }

    public void setOnBarScaledListener(OnBarScaledListener listener) {
        scaledListener = listener;
    }

    public long getScreenLeftTime() {
        // The cursor always sits in the middle, so the screen reaches screenTime/2 to each side.
        // These edges are not clamped and may go past the end points.
        return currentTime - screenTime / 2;
    }

    public long getScreenRightTime() {
        return currentTime + screenTime / 2;
    }

    private float timeToX(long time) {
        // Linear map that puts currentTime at width/2. E.g. with width 600 and a one-hour screen,
        // a time 15 minutes after the left edge gives x = 150.
        return (float) (time - getScreenLeftTime()) * getWidth() / screenTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawColor(Color.WHITE);
        // utcOffset is in seconds, e.g. 28800 moves every segment 8 hours later.
        long offset = utcOffset * 1000L;
        for (RecordDataExistTimeSegment clip : clips) {
            // Each segment runs from a third of the height to the bottom, which leaves the top for
            // the ticks and labels.
            paint.setColor(clip.getFileType() == 0 ? Color.rgb(0x4A, 0x75, 0xFF) : Color.rgb(0xF0, 0x60, 0x40));
            canvas.drawRect(timeToX(clip.getStartTimeInMillisecond() + offset), height / 3f,
                    timeToX(clip.getEndTimeInMillisecond() + offset), height, paint);
        }
        // Starting from the left edge rounded down to a multiple of tick keeps the labels on round
        // times, e.g. every 10 minutes on a one-hour screen. The first tick may lie just off the
        // left edge.
        long tick = screenTime / 6;
        paint.setColor(Color.DKGRAY);
        for (long t = getScreenLeftTime() / tick * tick; t <= getScreenRightTime(); t += tick) {
            float x = timeToX(t);
            canvas.drawLine(x, 0, x, height / 4f, paint);
            canvas.drawText(tickFormat.format(new Date(t)), x + 4, height / 3f - 4, paint);
        }
        paint.setColor(Color.RED);
        // The cursor line marks currentTime at the centre.
        canvas.drawLine(width / 2f, 0, width / 2f, height, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the scale detector first, so it can set scaling before the move
        // handling below runs.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                scaling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaling && getWidth() > 0) {
                    // Dragging right moves to earlier times, with dx pixels worth
                    // dx*screenTime/width ms. E.g. width 600, a one-hour screen and 60 px to the
                    // right give 6 minutes earlier. The width check avoids dividing by 0 before
                    // layout.
                    setCurrentTimeInMillisecond(currentTime - (long) ((event.getX() - lastX) * screenTime / getWidth()));
                    // lastX is updated on every move, so each step applies only its own delta.
                    lastX = event.getX();
                    if (moveListener != null) {
                        moveListener.onBarMove(getScreenLeftTime(), getScreenRightTime(), currentTime);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!scaling && moveListener != null) {
                    // isNow is true when the cursor sits at the right end point, which clamping
                    // keeps it from passing.
                    moveListener.OnBarMoveFinish(getScreenLeftTime(), getScreenRightTime(), currentTime,
                            currentTime >= rightEndPointTime);
                }
                break;
            default:
                break;
        }
        // Always consumes the event, so the view keeps receiving the move and up events of the
        // gesture.
        return true;
    }
}
