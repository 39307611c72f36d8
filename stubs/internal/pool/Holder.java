// Stand-in for a library's pooled holder that drops its value when left unused too long.
package internal.pool;

import android.os.Handler;

import app.dispatch.TaskDispatcher;

public final class Holder {
    public final Handler handler;
    public final Runnable timeout = new TaskDispatcher(this, 2);
    public Object value;

    public Holder(Handler handler, Object value) {
        this.handler = handler;
        this.value = value;
    }

    // A new arm replaces the pending timeout.
    public void arm(long timeoutMillis) {
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, timeoutMillis);
    }

    public void onTimeout() {
        value = null;
    }
}
