/*
 * Builds a dialog in code that sits full width at the bottom of the screen: a grey bar with
 * cancel, title and submit texts over a horizontal row of NumberPicker wheels. Subclasses add
 * wheels with addWheel in their constructors, after super has built the layout, and read the wheel
 * values in onSubmit. The cyclic flag is applied to existing wheels by setCyclic, and subclasses
 * apply it again whenever they reset a wheel's range.
 */
package com.veldavio.common.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.veldavio.common.R;
import com.veldavio.common.utils.DisplayUtil;

/**
 * Dialog at the bottom of the screen: a bar with cancel, title and submit, above a row of wheels
 * (NumberPickers). Submit dismisses the dialog and hands the chosen values to onSubmit.
 */
public abstract class BasePickerView extends Dialog {

    /**
     * Must hold only wheels: setCyclic casts every child to NumberPicker.
     */
    protected final LinearLayout wheelRow;
    private final TextView tvTitle;
    private final TextView tvCancel;
    private final TextView tvSubmit;
    /**
     * Kept so subclasses can apply it again after they change a wheel's range.
     */
    protected boolean cyclic = true;

    BasePickerView(Context context) {
        super(context);
        // Must come before setContentView, since Dialog rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = DisplayUtil.dip2px(context, 12);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        tvCancel = barText(context, context.getString(R.string.cancel), pad);
        tvTitle = barText(context, "", pad);
        tvTitle.setGravity(Gravity.CENTER);
        tvSubmit = barText(context, context.getString(R.string.btn_confirm), pad);
        bar.addView(tvCancel);
        // Width 0 with weight 1 gives the title all the space between the two buttons, so its
        // centred text sits mid-bar.
        bar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(tvSubmit);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first leaves the views intact, so onSubmit can still read the wheel
                // values.
                dismiss();
                onSubmit();
            }
        });

        wheelRow = new LinearLayout(context);
        wheelRow.setGravity(Gravity.CENTER);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(wheelRow);
        setContentView(root);

        // A white background replaces the default dialog frame. Bottom gravity with MATCH_PARENT
        // width pins the dialog full width to the bottom edge.
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static TextView barText(Context context, String text, int pad) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    protected abstract void onSubmit();

    /**
     * Adds an empty wheel to the row.
     */
    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(getContext());
        // Keeps the picker's inner text field from taking focus, so a tap does not open the soft
        // keyboard.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Equal weights split the row evenly among all wheels.
        wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setTitleSize(float size) {
        tvTitle.setTextSize(size);
    }

    /**
     * @param colorRes a colour resource id
     */
    public void setTitleColor(int colorRes) {
        tvTitle.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setSumitTextSize(float size) {
        tvSubmit.setTextSize(size);
    }

    /**
     * @param colorRes a colour resource id
     */
    public void setSumitTextColor(int colorRes) {
        tvSubmit.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setCancleText(String text) {
        tvCancel.setText(text);
    }

    /**
     * Whether the wheels wrap around from the last value to the first.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        // Updates the wheels added so far; subclasses apply the field again when they later reset
        // a range.
        for (int i = 0; i < wheelRow.getChildCount(); i++) {
            ((NumberPicker) wheelRow.getChildAt(i)).setWrapSelectorWheel(cyclic);
        }
    }
}
