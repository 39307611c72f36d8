// Stand-in for the media library's seek map seen from an extractor output's start offset.
package extractor;

import app.media.reader.DelegatingWrapper;

public final class OffsetSeekMap implements SeekMap {
    private final DelegatingWrapper output;
    private final SeekMap delegate;
    private final SeekMap seekMap;

    public OffsetSeekMap(DelegatingWrapper output, SeekMap delegate, SeekMap seekMap) {
        this.output = output;
        this.delegate = delegate;
        this.seekMap = seekMap;
    }

    @Override
    public boolean isSeekable() {
        return this.delegate.isSeekable();
    }

    @Override
    public long getDurationUs() {
        return this.delegate.getDurationUs();
    }

    @Override
    public long getSeekPosition(long timeUs) {
        return this.seekMap.getSeekPosition(timeUs) + this.output.value;
    }
}
