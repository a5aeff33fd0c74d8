package com.veldavio.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Fresco image view cropped to a circle. Needs Fresco initialised (CommonManagerUtil.initFresco).
 */
public class FrescoCircleImageView extends SimpleDraweeView {

    public FrescoCircleImageView(Context context) {
        super(context);
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
    }

    public FrescoCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
    }

    /**
     * Loads the resource through Fresco, so it is shown in the circle too.
     */
    @Override
    public void setImageResource(int resId) {
        setActualImageResource(resId);
    }
}
