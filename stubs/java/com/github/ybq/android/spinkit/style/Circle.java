/* Stand-in for the SpinKit view library (not served): its circle style, drawn as a plain ring. */
package com.github.ybq.android.spinkit.style;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class Circle extends GradientDrawable {
    public Circle() {
        setShape(OVAL);
        setStroke(6, Color.GRAY);
    }
}
