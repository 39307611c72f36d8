// Stand-in for the media library's audio sink listener.
package sinks;

public interface Sink {
    void onAudioSinkError(Exception error);
}
