/*
 * Builds its whole layout in code in the constructor, so it needs no layout file; sizes given in
 * dp become pixels through DisplayUtil.
 */
package com.veldavio.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldavio.common.R;
import com.veldavio.common.utils.DisplayUtil;

/**
 * Small loading dialog: a spinner above an optional line of text, on a dark rounded box.
 */
public class LoadingDialog extends Dialog {

    private final TextView tvContent;

    public LoadingDialog(Context context) {
        super(context, R.style.CustomLoadingDialog);
        int pad = DisplayUtil.dip2px(context, 16);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth(DisplayUtil.dip2px(context, 100));
        GradientDrawable bg = new GradientDrawable();
        // An alpha of 0xCC makes the black about 80 percent opaque.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(DisplayUtil.dip2px(context, 8));
        box.setBackground(bg);
        box.addView(new ProgressBar(context));
        tvContent = new TextView(context);
        tvContent.setTextColor(Color.WHITE);
        tvContent.setGravity(Gravity.CENTER);
        // Half the box padding separates the text from the spinner above it.
        tvContent.setPadding(0, pad / 2, 0, 0);
        // Hidden until setContent is called, so a dialog without text shows only the spinner.
        tvContent.setVisibility(View.GONE);
        box.addView(tvContent);
        setContentView(box);
    }

    /**
     * The text under the spinner; it shows once set.
     */
    public void setContent(String content) {
        tvContent.setText(content);
        // Even an empty string makes the line visible, just blank.
        tvContent.setVisibility(View.VISIBLE);
    }
}
