// Stand-in for the analytics library's remote config store with its cache of event-editing engines.
package measurement;

import android.util.LruCache;

import com.google.android.gms.internal.measurement.EesEngine;

public class RemoteConfigStore {
    // package name -> engine
    public final LruCache<String, EesEngine> eesCache = new LruCache<>(20);
}
