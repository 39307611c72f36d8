// Stand-in for the media library's seek map.
package extractor;

public interface SeekMap {
    boolean isSeekable();

    long getDurationUs();

    /**
     * Gives a single byte position here, where the media library's seek map returns seek points
     * for a time.
     */
    long getSeekPosition(long timeUs);
}
