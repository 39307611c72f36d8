// Stand-in for the screen-state library's error state.
package viewstate;

public final class StateError extends ViewState {
    public StateError() {
        super(0);
    }
}
