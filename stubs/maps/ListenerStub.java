// Stand-in for the maps SDK's listener binder handed to the map service.
package maps;

import android.os.Binder;

public final class ListenerStub extends Binder {
    public final Object listener;

    public ListenerStub(MapHandle map, Object listener) {
        this.listener = listener;
    }
}
