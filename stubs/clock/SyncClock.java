// Stand-in for the media library's network time client; whoever knows the server time sets it.
package clock;

import resolve.Resolver;

public final class SyncClock {
    public static final Object LOCK = new Object();
    public static boolean enabled;
    public static long time;

    public static void initialize(Resolver callback) {
        // Calls back at once, with no time-server query, unlike the media library's client, which
        // queries the server first.
        callback.syncTime();
    }
}
