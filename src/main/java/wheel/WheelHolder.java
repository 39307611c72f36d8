/*
 * A NumberPicker whose bounds are set at construction. setOnItemSelectedListener adapts the
 * picker's value-change callback to a ValueListener.
 */
package wheel;

import android.content.Context;
import android.widget.NumberPicker;

/**
 * One wheel of numbers, from min to max, that tells its listener of each value picked on it.
 */
public class WheelHolder extends NumberPicker {
    public WheelHolder(Context context, int min, int max) {
        super(context);
        setMinValue(min);
        setMaxValue(max);
    }

    public void setOnItemSelectedListener(ValueListener listener) {
        // Replaces any earlier listener. Only the new value is passed on; the old one is dropped.
        setOnValueChangedListener((picker, oldValue, newValue) -> listener.onItemSelected(this, newValue));
    }
}
