// Stand-in for the media library's seek map.
package y1;

public interface z_2 {
    boolean isSeekable();

    long getDurationUs();

    long getSeekPosition(long timeUs);
}
