// Stand-in for the screen-state library's idle state.
package viewstate;

public final class StateIdle extends ViewState {
    public StateIdle() {
        super(0);
    }
}
