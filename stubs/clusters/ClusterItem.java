// Stand-in for the maps utility library's cluster item.
package clusters;

public interface ClusterItem {
}
