// Stand-in for the maps SDK's marker.
package maps;

public final class MapMarker {
}
