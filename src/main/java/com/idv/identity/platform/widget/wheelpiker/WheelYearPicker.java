/*
 * Year wheel: the NumberPicker range is fixed at 1900 to 2100, and the year is read and set as the
 * wheel's value.
 */
package com.idv.identity.platform.widget.wheelpiker;

import android.content.Context;

import wheel.WheelHolder;

public final class WheelYearPicker extends WheelHolder {
    public WheelYearPicker(Context context) {
        super(context, 1900, 2100);
    }

    public int getCurrentYear() {
        return getValue();
    }

    public void setSelectedYear(int value) {
        setValue(value);
    }
}
