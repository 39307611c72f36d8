/*
 * Receives the wheel and its newly picked value, boxed as an Integer.
 */
package wheel;

public interface ValueListener {
    void onItemSelected(WheelHolder wheel, Object value);
}
