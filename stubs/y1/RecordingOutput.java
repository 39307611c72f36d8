// Stand-in for the media library's extractor output, keeping the tracks and seek map it is given.
package y1;

import java.util.HashMap;

public final class RecordingOutput implements q_2 {
    public final HashMap<Integer, G_2> tracks = new HashMap<>();
    public boolean tracksEnded;
    public z_2 seekMap;

    @Override
    public G_2 E(int id, int type) {
        return this.tracks.computeIfAbsent(id, key -> new G_2());
    }

    @Override
    public void v() {
        this.tracksEnded = true;
    }

    @Override
    public void j(z_2 seekMap) {
        this.seekMap = seekMap;
    }
}
