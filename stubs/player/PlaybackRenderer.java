// Stand-in for the media library's streamed media source, keeping its server clock offset.
package player;

import app.identity.util.TaggedHolder;

import clock.SyncClock;

public final class PlaybackRenderer {
    public long startTime = -9223372036854775807L;
    public boolean refreshScheduled;

    public void prepare() {
        SyncClock.initialize(new TaggedHolder(this, 24));
    }

    public void update(boolean scheduleRefresh) {
        this.refreshScheduled = scheduleRefresh;
    }
}
