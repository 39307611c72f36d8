// Stand-in for the maps SDK's map object.
package maps;

import remote.RemoteDelegate;

public final class MapHandle {
    public final RemoteDelegate delegate;

    public MapHandle(RemoteDelegate delegate) {
        this.delegate = delegate;
    }
}
