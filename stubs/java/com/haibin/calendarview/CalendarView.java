/*
 * Stand-in for the haibin CalendarView library (not served): the current month as rows of plain day
 * cells; marked days take their scheme colour, and tapping a day reports it.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends LinearLayout {
    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private final int curYear;
    private final int curMonth;
    private Map<String, Calendar> schemes = new HashMap<>();
    private OnDateSelectedListener dateListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = now.get(java.util.Calendar.YEAR);
        curMonth = now.get(java.util.Calendar.MONTH) + 1;
        showMonth();
    }

    private void showMonth() {
        removeAllViews();
        java.util.Calendar month = java.util.Calendar.getInstance();
        month.set(curYear, curMonth - 1, 1);
        int days = month.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        for (int day = 1; day <= days; day++) {
            // Rows start every seven days from the 1st, not on a week start as in the library, so
            // cells do not line up under weekdays.
            if ((day - 1) % 7 == 0) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            final Calendar calendar = new Calendar();
            calendar.setYear(curYear);
            calendar.setMonth(curMonth);
            calendar.setDay(day);
            TextView cell = new TextView(getContext());
            cell.setText(String.valueOf(day));
            Calendar scheme = schemes.get(calendar.toString());
            if (scheme != null) {
                cell.setBackgroundColor(scheme.getSchemeColor());
            }
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dateListener != null) {
                        dateListener.onDateSelected(calendar, true);
                    }
                }
            });
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setSchemeDate(Map<String, Calendar> map) {
        schemes = map;
        showMonth();
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    /**
     * The listener is dropped: this stub shows one month and never pages, so unlike the library it
     * never reports a year or month change.
     */
    public void setOnYearChangeListener(OnYearChangeListener listener) {
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
    }
}
