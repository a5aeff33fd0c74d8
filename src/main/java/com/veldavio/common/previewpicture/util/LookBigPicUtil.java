package com.veldavio.common.previewpicture.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldavio.common.previewpicture.bean.PicDataBean;
import com.veldavio.common.previewpicture.bean.PicUrlBean;
import com.veldavio.common.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen preview of a list of pictures (paths or URLs), one per page, opened on the tapped
 * one. It grows out of the tapped thumbnail and shrinks back to the thumbnail of the picture shown
 * when it closes; the other thumbnails' places come from the grid they sit in (columns, spacing).
 */
public class LookBigPicUtil {

    private static final int ANIM_MS = 250;

    /**
     * @param imageView         the tapped thumbnail
     * @param urls              the pictures, in grid order
     * @param position          index of the tapped picture in urls
     * @param verticalSpacing   px between grid rows
     * @param horizontalSpacing px between grid columns
     * @param columns           columns of the grid
     * @param showIndex         show "n/total" under the picture
     * @param tapToClose        a tap on the picture closes the preview (Back always does)
     */
    public static void lookBigPic(Activity activity, ImageView imageView, List<String> urls, int position,
                                  int verticalSpacing, int horizontalSpacing, int columns,
                                  boolean showIndex, final boolean tapToClose) {
        final List<PicDataBean> pics = picData(imageView, urls, position, verticalSpacing, horizontalSpacing, columns);
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        final ViewPager pager = new ViewPager(activity);
        root.addView(pager);
        final TextView tvIndex = new TextView(activity);
        tvIndex.setTextColor(Color.WHITE);
        tvIndex.setVisibility(showIndex ? View.VISIBLE : View.GONE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = DisplayUtil.dip2px(activity, 24);
        root.addView(tvIndex, lp);

        final View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tapToClose) {
                    closeAnimated(dialog, pager, pics.get(pager.getCurrentItem()));
                }
            }
        };
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pics.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int pos) {
                ImageView iv = new ImageView(container.getContext());
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setOnClickListener(close);
                Glide.with(container.getContext()).load(pics.get(pos).imageBigUrl).into(iv);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int pos, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                tvIndex.setText((pos + 1) + "/" + pics.size());
            }
        });
        pager.setCurrentItem(position);
        tvIndex.setText((position + 1) + "/" + pics.size());
        dialog.setContentView(root);
        dialog.show();
        pager.startAnimation(thumbAnimation(pager, pics.get(position), true));
    }

    /**
     * Each picture's thumbnail bounds on screen, worked out from the tapped one's place in the grid.
     */
    private static List<PicDataBean> picData(ImageView imageView, List<String> urls, int position,
                                             int verticalSpacing, int horizontalSpacing, int columns) {
        int[] loc = new int[2];
        imageView.getLocationOnScreen(loc);
        int w = imageView.getWidth();
        int h = imageView.getHeight();
        List<PicDataBean> pics = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            PicUrlBean url = new PicUrlBean();
            url.imageBigUrl = urls.get(i);
            url.smallImageUrl = urls.get(i);
            PicDataBean pic = new PicDataBean();
            pic.setUrl(url);
            pic.width = w;
            pic.height = h;
            pic.x = loc[0] + (i % columns - position % columns) * (w + horizontalSpacing);
            pic.y = loc[1] + (i / columns - position / columns) * (h + verticalSpacing);
            pics.add(pic);
        }
        return pics;
    }

    private static void closeAnimated(final Dialog dialog, View pager, PicDataBean pic) {
        Animation shrink = thumbAnimation(pager, pic, false);
        shrink.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        pager.startAnimation(shrink);
    }

    /**
     * Scales the full-screen view between full size and the thumbnail's bounds.
     */
    private static Animation thumbAnimation(View view, PicDataBean pic, boolean open) {
        int screenW = view.getResources().getDisplayMetrics().widthPixels;
        int screenH = view.getResources().getDisplayMetrics().heightPixels;
        float sx = pic.width / (float) screenW;
        float sy = pic.height / (float) screenH;
        // The fixed point that maps the whole screen onto the thumbnail at these scales.
        float px = pic.x / (1f - sx);
        float py = pic.y / (1f - sy);
        ScaleAnimation anim = open
                ? new ScaleAnimation(sx, 1f, sy, 1f, Animation.ABSOLUTE, px, Animation.ABSOLUTE, py)
                : new ScaleAnimation(1f, sx, 1f, sy, Animation.ABSOLUTE, px, Animation.ABSOLUTE, py);
        anim.setDuration(ANIM_MS);
        anim.setFillAfter(!open);
        return anim;
    }
}
