/*
 * A compression ends with one of these: postResult with the card and frame paths, or onTakeFailed
 * with a reason.
 */
package callbacks;

/**
 * The two outcomes of compressing a capture: the card and frame files, or why it failed.
 */
public interface SeekHelper {
    void postResult(String card, String frame);

    void onTakeFailed(String msg);
}
