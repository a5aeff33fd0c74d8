/*
 * Keeps one NumberPicker each for year, month and day, and keeps the day wheel's maximum in step
 * with the chosen month. A change of year or month recomputes the day range through fitDayWheel.
 * The constructor calls setTime with the current date to fill the wheels, and onSubmit builds a
 * Date from their values.
 */
package com.veldavio.common.pickerview;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a day on year, month and day wheels; the chosen date is that day at 00:00 local time.
 */
public class TimePickerView extends BasePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private static final int START_YEAR = 1990;
    private static final int END_YEAR = 2100;

    private final NumberPicker wheelYear;
    private final NumberPicker wheelMonth;
    private final NumberPicker wheelDay;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        super(context);
        wheelYear = range(addWheel(), START_YEAR, END_YEAR);
        wheelMonth = range(addWheel(), 1, 12);
        wheelDay = range(addWheel(), 1, 31);
        NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fitDayWheel();
            }
        };
        wheelYear.setOnValueChangedListener(fitDays);
        wheelMonth.setOnValueChangedListener(fitDays);
        setTime(new Date());
    }

    private NumberPicker range(NumberPicker wheel, int min, int max) {
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        return wheel;
    }

    private void fitDayWheel() {
        Calendar c = Calendar.getInstance();
        // clear() resets every field, so the day maximum is worked out for day 1 of the chosen
        // month. For example, 2024 month 2 gives 29 and 2023 month 2 gives 28.
        c.clear();
        c.set(wheelYear.getValue(), wheelMonth.getValue() - 1, 1);
        // Lowering the max below the current day moves the value down to the new max, e.g. 31
        // becomes 30 on switching to April.
        wheelDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Applied again because the range has just changed.
        wheelDay.setWrapSelectorWheel(cyclic);
    }

    /**
     * The day shown first.
     */
    public void setTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        wheelYear.setValue(c.get(Calendar.YEAR));
        // Calendar months run 0 to 11 but the wheel shows 1 to 12, hence +1 here and -1 where the
        // wheel is read.
        wheelMonth.setValue(c.get(Calendar.MONTH) + 1);
        // The day range must match the month before the day is set, or a shorter range left from
        // an earlier month could clamp a day like 31.
        fitDayWheel();
        wheelDay.setValue(c.get(Calendar.DAY_OF_MONTH));
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSubmit() {
        if (listener != null) {
            Calendar c = Calendar.getInstance();
            // Clearing first zeroes the hours, minutes, seconds and milliseconds, so the result is
            // local midnight of the chosen day.
            c.clear();
            c.set(wheelYear.getValue(), wheelMonth.getValue() - 1, wheelDay.getValue());
            listener.onTimeSelect(c.getTime());
        }
    }
}
