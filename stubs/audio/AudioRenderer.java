// Stand-in for the media library's audio renderer.
package audio;

import android.os.Handler;

import app.identity.util.TaggedHolder;

import dispatch.Handle;

import sinks.Sink;

public final class AudioRenderer {
    public final Handle eventDispatcher;
    public final Sink sinkListener;

    public AudioRenderer(Handler handler, Sink eventListener) {
        this.eventDispatcher = new Handle(handler, eventListener);
        this.sinkListener = new TaggedHolder(this, 23);
    }
}
