// Stand-in for the media library's extractor output, keeping the tracks and seek map it is given.
package extractor;

import java.util.HashMap;

public final class RecordingOutput implements ExtractorOutput {
    public final HashMap<Integer, TrackOutput> tracks = new HashMap<>();
    public boolean tracksEnded;
    public SeekMap seekMap;

    @Override
    public TrackOutput track(int id, int type) {
        return this.tracks.computeIfAbsent(id, key -> new TrackOutput());
    }

    @Override
    public void endTracks() {
        this.tracksEnded = true;
    }

    @Override
    public void seekMap(SeekMap seekMap) {
        this.seekMap = seekMap;
    }
}
