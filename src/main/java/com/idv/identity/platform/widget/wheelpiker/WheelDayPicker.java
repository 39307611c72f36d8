/*
 * A wheel over 1 to 31 whose day accessors pass straight to the holder's value; WheelDatePicker
 * narrows its maximum for each month.
 */
package com.idv.identity.platform.widget.wheelpiker;

import android.content.Context;

import wheel.WheelHolder;

public final class WheelDayPicker extends WheelHolder {
    public WheelDayPicker(Context context) {
        super(context, 1, 31);
    }

    public int getCurrentDay() {
        return getValue();
    }

    public void setSelectedDay(int value) {
        setValue(value);
    }
}
