/*
 * Popup window offering three resolution choices; a tap highlights the chosen label in yellow,
 * reports its code 0, 1 or 2 to the registered listener and closes the popup. The window size
 * comes from measuring the inflated layout once in the constructor, and show places it above an
 * anchor view. setDefualtSelect only recolors the labels for an initial value; it neither changes
 * the stored resolution nor notifies the listener.
 */
package com.veldavio.microshare.module.device.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldavio.common.utils.DisplayUtil;
import com.veldavio.microshare.R;

public class ResolutionPopupView extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private TextView tvResolutionHD;
    private TextView tvResolutionSD;
    private TextView tvResolutionNormal;
    /**
     * Only a click changes this value, which is what the listener receives; it stays 1 until the
     * user taps an option.
     */
    private int      resolution = 1;//0:高清 1:标清（默认） 2:普通

    public interface ResolutionStatusListener {
        void onResolutionChanged(int resolution);
    }

    private ResolutionStatusListener listener;

    public ResolutionPopupView(Activity activity) {
        this.activity = activity;

        View contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_choose_resolution, null);

        setContentView(contentView);
        // Measuring with 0 specs (unspecified) lets the layout report its natural size, which then
        // becomes the fixed popup width and height.
        contentView.measure(0, 0);
        setWidth(contentView.getMeasuredWidth());
        setHeight(contentView.getMeasuredHeight());
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // A fully transparent background, so only the inflated layout is visible.
        setBackgroundDrawable(dw);

        tvResolutionHD = (TextView) contentView.findViewById(R.id.tvResolutionHD);
        tvResolutionSD = (TextView) contentView.findViewById(R.id.tvResolutionSD);
        tvResolutionNormal = (TextView) contentView.findViewById(R.id.tvResolutionNormal);

        tvResolutionHD.setOnClickListener(this);
        tvResolutionSD.setOnClickListener(this);
        tvResolutionNormal.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // All labels are reset to white first, so at most one label is yellow afterwards.
        tvResolutionHD.setTextColor(ContextCompat.getColor(activity, R.color.white));
        tvResolutionSD.setTextColor(ContextCompat.getColor(activity, R.color.white));
        tvResolutionNormal.setTextColor(ContextCompat.getColor(activity, R.color.white));
        switch (view.getId()) {
            case R.id.tvResolutionHD:
                resolution = 0;
                tvResolutionHD.setTextColor(ContextCompat.getColor(activity, R.color.yellow));
                break;
            case R.id.tvResolutionSD:
                resolution = 1;
                tvResolutionSD.setTextColor(ContextCompat.getColor(activity, R.color.yellow));
                break;
            case R.id.tvResolutionNormal:
                resolution = 2;
                tvResolutionNormal.setTextColor(ContextCompat.getColor(activity, R.color.yellow));
                break;

        }
        // The listener is optional; without one the choice is only shown and the popup still
        // closes.
        if (listener != null){
            listener.onResolutionChanged(resolution);
        }
        dismiss();

    }

    public void setDefualtSelect(int resolution){
        tvResolutionHD.setTextColor(ContextCompat.getColor(activity, R.color.white));
        tvResolutionSD.setTextColor(ContextCompat.getColor(activity, R.color.white));
        tvResolutionNormal.setTextColor(ContextCompat.getColor(activity, R.color.white));
        // Values outside 0 to 2 leave every label white.
        switch (resolution) {
            case 0:
                tvResolutionHD.setTextColor(ContextCompat.getColor(activity, R.color.yellow));
                break;
            case 1:
                tvResolutionSD.setTextColor(ContextCompat.getColor(activity, R.color.yellow));
                break;
            case 2:
                tvResolutionNormal.setTextColor(ContextCompat.getColor(activity, R.color.yellow));
                break;
        }
    }

    public void show(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The popup's left edge is at the anchor's left plus half the popup width, and its bottom
        // sits a dip2px(activity, 5) gap above the anchor's top; e.g. anchor at (100, 800), popup
        // 200x300 and a 15 px gap give (200, 485).
        showAtLocation(view, Gravity.NO_GRAVITY, location[0] + getWidth() / 2, location[1] - getHeight() - DisplayUtil.dip2px(activity, 5));
    }

    public void setResolutionStatusListener(ResolutionStatusListener listener) {
        this.listener = listener;
    }

}
