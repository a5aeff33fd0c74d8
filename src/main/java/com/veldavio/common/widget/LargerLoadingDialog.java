/*
 * A centered loading dialog with a circular SpinKit spinner and an optional text line, using the
 * CustomLoadingDialog theme by default. Every constructor ends up in the theme constructor, which
 * inflates the layout and sets listeners that show the spinner when the dialog shows and hide it
 * on dismiss. The cancel flags are kept in fields so the getters report the values that were
 * applied.
 */
package com.veldavio.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.Circle;
import com.veldavio.common.R;

/**
 * 加大的圆形进度Dialog
 */
public class LargerLoadingDialog extends Dialog {
    /**
     * Applied to the dialog by initDialog; both start true.
     */
    private boolean cancelable = true;
    private boolean cancledOnTouchOutside = true;
    private Context context;
    private SpinKitView progressBar;
    private TextView tvLoading;
    private LinearLayout llLoadgingBg;

    public LargerLoadingDialog(Context context) {
        this(context, R.style.CustomLoadingDialog);
    }

    public LargerLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initDialog();
    }

    protected LargerLoadingDialog(Context context, boolean cancelable,
                                  OnCancelListener cancelListener) {
        // Delegating first runs initDialog with the default of true, and then the caller's flag
        // replaces it.
        this(context,  R.style.CustomLoadingDialog);
        this.setCancelable(cancelable);
        this.setOnCancelListener(cancelListener);
    }

    private void initDialog() {
        // The layout has to be set before the findViewById calls below, or they find no views.
        this.setContentView(R.layout.dialog_loading_darger);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
        this.progressBar = (SpinKitView) findViewById(R.id.loading);
        Circle doubleBounce = new Circle();
        progressBar.setIndeterminateDrawable(doubleBounce);

        this.tvLoading = (TextView) findViewById(R.id.loadingText);
        this.llLoadgingBg = (LinearLayout) findViewById(R.id.llLoadgingBg);
        this.setCancelable(isCancelable());
        this.setCanceledOnTouchOutside(isCancledOnTouchOutside());
        // The spinner is visible only while the dialog shows. If a caller sets its own show or
        // dismiss listener later, that listener replaces these.
        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * set text content
     */
    public void setContent(String content) {
        if (this.tvLoading != null) {
            this.tvLoading.setText(content);
        }
    }

    /**
     * set text content color
     */
    public void setContentColor(int color) {
        if (this.tvLoading != null) {
            // color is a color resource id, resolved through the context's resources, not a raw
            // ARGB value.
            this.tvLoading.setTextColor(context.getResources().getColor(color));
        }
    }

    /**
     * set text content size
     */
    public void setContentSize(float size) {
        if (this.tvLoading != null) {
            // TextView.setTextSize(float) reads the size in sp units.
            this.tvLoading.setTextSize(size);
        }
    }

    /**
     * set the text bg
     */
    public void setLoadingBg(int bg_drawable) {
        if (this.llLoadgingBg != null) {
            this.llLoadgingBg.setBackgroundResource(bg_drawable);
        }
    }

    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * This override records the flag in the field and applies it to the dialog.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        super.setCancelable(cancelable);
    }

    public boolean isCancledOnTouchOutside() {
        return cancledOnTouchOutside;
    }

    /**
     * This calls the platform setCanceledOnTouchOutside, which is spelled differently, so there is
     * no recursion. Calling the platform method directly leaves this field unchanged.
     */
    public void setCancledOnTouchOutside(boolean cancledOnTouchOutside) {
        this.cancledOnTouchOutside = cancledOnTouchOutside;
        this.setCanceledOnTouchOutside(cancledOnTouchOutside);
    }
}
