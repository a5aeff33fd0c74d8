/*
 * Draws a circular progress indicator: a light gray ring, a colored arc sweeping clockwise from
 * the top in proportion to progress over max, and the whole-number percentage centered inside.
 * setProgress clamps the value under the object's lock and asks for a redraw with postInvalidate,
 * so it can be called from any thread. The color and text-size setters only store the new value
 * and do not redraw.
 */
package com.veldavio.microshare.module.device.view.add;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条: 灰色圆环上画出进度弧, 中间显示百分比.
 * 颜色以颜色资源 id 设置 (如 R.color.black).
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;
    private int cricleProgressColor = Color.BLUE;
    private int textColor = Color.BLACK;
    private float textSize = 38;
    private float roundWidth = 10;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void setMax(int max) {
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        // Clamped to 0..max; with max 100, setProgress(150) stores 100 and setProgress(-5) stores
        // 0.
        this.progress = Math.max(0, Math.min(max, progress));
        postInvalidate();
    }

    public void setCricleProgressColor(int colorRes) {
        cricleProgressColor = getResources().getColor(colorRes);
    }

    public void setTextColor(int colorRes) {
        textColor = getResources().getColor(colorRes);
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = Math.min(getWidth(), getHeight()) / 2f;
        // Inset by the stroke width so the stroke, half of which lies outside the radius, stays
        // inside the view; a 200-pixel view gives center 100 and radius 90.
        float radius = center - roundWidth;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(center, center, radius, paint);
        paint.setColor(cricleProgressColor);
        oval.set(center - radius, center - radius, center + radius, center + radius);
        // Starts at -90 degrees, which is 12 o'clock; progress 25 of max 100 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * getProgress() / max, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        // Integer division truncates, so progress 1 of max 3 shows 33%.
        String percent = getProgress() * 100 / max + "%";
        // The text is centered horizontally by its measured width, and its baseline is lowered by
        // half the text size to sit near the vertical middle.
        canvas.drawText(percent, center - paint.measureText(percent) / 2, center + textSize / 2, paint);
    }
}
