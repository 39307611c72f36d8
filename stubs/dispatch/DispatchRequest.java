// Stand-in for the image loader's request delivered on the main thread.
package dispatch;

public final class DispatchRequest {
    public final Runnable action;

    public DispatchRequest(Runnable action) {
        this.action = action;
    }
}
