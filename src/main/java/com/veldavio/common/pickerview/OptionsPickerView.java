/*
 * Shows a list of items as display strings on a single wheel and reports the chosen index on
 * submit. setPicker must run before setSelectOptions, since the wheel's range comes from the list
 * size. Only the first listener index carries a value; the other two are always 0.
 */
package com.veldavio.common.pickerview;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Picks one entry of a list (shown with toString) on a wheel.
 */
public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final NumberPicker wheel;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        super(context);
        wheel = addWheel();
    }

    public void setPicker(List<T> items) {
        // At least one slot, so an empty list gives a one-entry wheel showing an empty string; for
        // a non-empty list the loop overwrites values[0].
        String[] values = new String[Math.max(items.size(), 1)];
        values[0] = "";
        for (int i = 0; i < items.size(); i++) {
            values[i] = String.valueOf(items.get(i));
        }
        // Cleared before the range changes, so the old array is never indexed past its end while
        // the max grows.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setWrapSelectorWheel(cyclic);
    }

    /**
     * Index of the entry shown first.
     */
    public void setSelectOptions(int option1) {
        wheel.setValue(option1);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSubmit() {
        if (listener != null) {
            listener.onOptionsSelect(wheel.getValue(), 0, 0);
        }
    }
}
