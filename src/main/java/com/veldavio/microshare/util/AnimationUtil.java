/*
 * Builds slide animations for a view. translate runs a view-tween translation and shows the view
 * at once. translateFromBottom and translateFromTop return ObjectAnimators that are not started;
 * each moves translationY by the view's own measured height. The caller must start the returned
 * animator. Its listener makes the view VISIBLE when a slide-in starts and GONE when a slide-out
 * ends, so the view is hidden only after it has left.
 */
package com.veldavio.microshare.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

    /**
     * @param view 需要移动的View
     * @param fromXDelta View需要开始移动的x坐标
     * @param toXDelta View结束移动时的x坐标
     * @param fromYDelta View开始移动时的y坐标
     * @param toYDelta View结束移动时的y坐标
     */
    public static void translate(View view, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        // The deltas are pixel offsets from the view's layout position. setFillAfter keeps the
        // view drawn at the end offset, but a TranslateAnimation moves only the drawing, not the
        // view's layout bounds or touch area.
        final TranslateAnimation translate = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        translate.setDuration(500);
        translate.setFillAfter(true);
        view.startAnimation(translate);
        view.setVisibility(View.VISIBLE);
    }

    public static ObjectAnimator translateFromBottom(final View view, final boolean isVisible) {
        // measure(0, 0) passes two UNSPECIFIED specs, so the result is the view's preferred height
        // even when it is GONE and has never been laid out. For example, a 120 px bar slides from
        // 120 to 0 when shown and from 0 to 120 when hidden.
        view.measure(0, 0);
        int height = view.getMeasuredHeight();
        int width = view.getContext().getResources().getDisplayMetrics().heightPixels;
        Log.e("TAG", "height:" + height + ", width:" + width);

        final ObjectAnimator enterAnim = ObjectAnimator.ofPropertyValuesHolder(view, isVisible
                ? PropertyValuesHolder.ofFloat("translationY", height, 0)
                : PropertyValuesHolder.ofFloat("translationY", 0, height));
        enterAnim.setDuration(200);
        enterAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Showing at the start lets the slide-in be seen, while hiding waits for the end
                // so the slide-out is seen.
                if (isVisible) view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isVisible) view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return enterAnim;
    }

    public static ObjectAnimator translateFromTop(final View view, final boolean isVisible) {
        view.measure(0, 0);
        int height = view.getMeasuredHeight();

        // A negative offset puts the view one height above its slot, for example -120 to 0 to show
        // and 0 to -120 to hide.
        final ObjectAnimator enterAnim = ObjectAnimator.ofPropertyValuesHolder(view, isVisible
                ? PropertyValuesHolder.ofFloat("translationY", -height, 0)
                : PropertyValuesHolder.ofFloat("translationY", 0, -height));
        enterAnim.setDuration(200);
        enterAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (isVisible) view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isVisible) view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return enterAnim;
    }
}
