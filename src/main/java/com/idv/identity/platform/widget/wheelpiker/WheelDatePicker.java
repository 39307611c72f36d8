/*
 * Stacks the year, month and day wheels and starts the max date at the date of construction; the
 * month wheel's listener is the kind 25 holder.
 */
package com.idv.identity.platform.widget.wheelpiker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.identity.util.TaggedHolder;

import java.time.LocalDate;
import java.time.YearMonth;

/**
 * Year, month and day wheels. A month picked on the wheel keeps the date at or before the max
 * date, today unless set (TaggedHolder.onItemSelected).
 */
public final class WheelDatePicker extends LinearLayout {
    public final WheelYearPicker yearPicker;
    public final WheelMonthPicker monthPicker;
    public final WheelDayPicker dayPicker;
    public int maxYear;
    public int maxMonth;
    public int maxDay;

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The max fields are read from the clock once, so a picker kept past midnight keeps the
        // earlier day.
        LocalDate today = LocalDate.now();
        maxYear = today.getYear();
        maxMonth = today.getMonthValue();
        maxDay = today.getDayOfMonth();
        addView(yearPicker = new WheelYearPicker(context));
        addView(monthPicker = new WheelMonthPicker(context));
        addView(dayPicker = new WheelDayPicker(context));
        monthPicker.setOnItemSelectedListener(new TaggedHolder(this, 25));
    }

    // The day wheel ends with the month.
    public void setSelectedMonth(int month) {
        monthPicker.setSelectedMonth(month);
        // Uses the year wheel's current year, so February gives 29 in a leap year and 28
        // otherwise; a month outside 1 to 12 makes YearMonth.of throw.
        dayPicker.setMaxValue(YearMonth.of(yearPicker.getCurrentYear(), month).lengthOfMonth());
    }
}
