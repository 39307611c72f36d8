// Stand-in for the media library's constants.
package ids;

import java.util.UUID;

public final class Ids {
    public static final UUID DEFAULT_ID = new UUID(0L, 0L);
}
