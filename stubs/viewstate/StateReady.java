// Stand-in for the screen-state library's ready state.
package viewstate;

public final class StateReady extends ViewState {
    public static final StateReady INSTANCE = new StateReady();

    private StateReady() {
        super(0);
    }
}
