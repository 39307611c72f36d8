// Stand-in for the maps utility library's cluster renderer.
package clustering;

import clusters.ClusterItem;

import java.util.HashMap;
import java.util.Map;

public class ClusterManager {
    public final MarkerCache markerCache = new MarkerCache();
    public ItemListener itemInfoWindowListener;

    public static ItemListener getItemInfoWindowListener(ClusterManager manager) {
        return manager.itemInfoWindowListener;
    }

    public static MarkerCache getMarkerCache(ClusterManager manager) {
        return manager.markerCache;
    }

    public interface ItemListener {
        void onClusterItemInfoWindowClick(ClusterItem item);
    }

    // markers to the items they show
    public static final class MarkerCache {
        public final Map items = new HashMap();
    }
}
