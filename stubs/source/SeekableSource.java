// Stand-in for the media library's subtitle.
package source;

import java.util.List;

public interface SeekableSource {
    int nextEventIndex(long timeUs);

    long eventTime(int index);

    int eventCount();

    List cuesAt(long timeUs);
}
