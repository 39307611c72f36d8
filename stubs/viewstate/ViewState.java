// Stand-in for the screen-state library's state base.
package viewstate;

public abstract class ViewState {
    public final int level;

    protected ViewState(int level) {
        this.level = level;
    }
}
