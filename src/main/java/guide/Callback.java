/*
 * Each alert's owner implements the handling of both buttons.
 */
package guide;

/**
 * The buttons of an alert that showAlert opens.
 */
public interface Callback {
    void onAction();

    void onCancel();
}
