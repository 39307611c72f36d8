/*
 * Confirmation and cancellation handlers supplied by the overlay's owner.
 */
package guide;

/**
 * The buttons of IdentityAlertOverlay.
 */
public interface PolicyListener {
    void confirm();

    void onCancel();
}
