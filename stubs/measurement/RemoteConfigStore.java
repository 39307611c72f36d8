// Stand-in for the analytics library's remote config store with its cache of event-editing engines.
package measurement;

import android.util.LruCache;

import com.google.android.gms.internal.measurement.D_2;

public class RemoteConfigStore {
    // package name -> engine
    public final LruCache<String, D_2> eesCache = new LruCache<>(20);
}
