/*
 * Month wheel: the NumberPicker range is fixed at 1 to 12, and the month is read and set as the
 * wheel's value.
 */
package com.idv.identity.platform.widget.wheelpiker;

import android.content.Context;

import wheel.WheelHolder;

public final class WheelMonthPicker extends WheelHolder {
    public WheelMonthPicker(Context context) {
        super(context, 1, 12);
    }

    public int getCurrentMonth() {
        return getValue();
    }

    public void setSelectedMonth(int value) {
        setValue(value);
    }
}
