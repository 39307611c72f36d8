// Stand-in for the maps SDK's info-window click listener.
package listeners;

import maps.MapMarker;

public interface Listener {
    void onInfoWindowClick(MapMarker marker);
}
