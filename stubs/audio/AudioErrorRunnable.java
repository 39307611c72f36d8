// Stand-in for the media library's posted audio sink error event.
package audio;

import dispatch.Handle;

public final class AudioErrorRunnable implements Runnable {
    private final Handle handle;
    private final Exception error;

    public AudioErrorRunnable(Handle handle, Exception error, int kind) {
        this.handle = handle;
        this.error = error;
    }

    @Override
    public void run() {
        this.handle.listener.onAudioSinkError(this.error);
    }
}
