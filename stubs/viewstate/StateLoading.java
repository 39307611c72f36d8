// Stand-in for the screen-state library's loading state.
package viewstate;

public final class StateLoading extends ViewState {
    public StateLoading(int level) {
        super(level);
    }
}
