// Stand-in for the media library's seek map seen from an extractor output's start offset.
package y1;

import app.media.reader.DelegatingWrapper;

public final class E_2 implements z_2 {
    private final DelegatingWrapper output;
    private final z_2 delegate;
    private final z_2 seekMap;

    public E_2(DelegatingWrapper output, z_2 delegate, z_2 seekMap) {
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
