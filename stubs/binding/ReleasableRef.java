// Stand-in for a library's pair of references released together.
package binding;

import android.os.Handler;

import app.dispatch.TaskDispatcher;

public final class ReleasableRef {
    public Object first;
    public Object second;

    public ReleasableRef(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public void release(Handler handler) {
        handler.post(new TaskDispatcher(this, 9));
    }
}
