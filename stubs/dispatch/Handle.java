// Stand-in for the media library's audio event dispatcher.
package dispatch;

import android.os.Handler;

import sinks.Sink;

public final class Handle {
    public final Handler handler;
    public final Sink listener;

    public Handle(Handler handler, Sink listener) {
        this.handler = handler;
        this.listener = listener;
    }
}
