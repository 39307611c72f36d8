/*
 * Appends cost / unit with two decimals; 1234 and 1000.0 give 1.23. Locale.US keeps the point a
 * dot.
 */
package timing;

import java.util.Locale;

public final class TimeCostFormatter {
    public static void appendSeconds(long cost, double unit, StringBuilder builder) {
        builder.append(String.format(Locale.US, "%.2f", cost / unit));
    }
}
