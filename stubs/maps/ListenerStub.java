// Stand-in for the maps SDK's listener binder handed to the map service.
package maps;

import android.os.Binder;

import mapview.MapOverlay;

public final class ListenerStub extends Binder {
    public final Object listener;

    public ListenerStub(MapHandle map, ClickListener listener) {
        this.listener = listener;
    }

    public ListenerStub(MapHandle map, LoadListener listener) {
        this.listener = listener;
    }

    public ListenerStub(MapHandle map, MarkerListener listener) {
        this.listener = listener;
    }

    public ListenerStub(MapHandle map, DragListener listener) {
        this.listener = listener;
    }

    public ListenerStub(MapHandle map, MapOverlay adapter) {
        this.listener = adapter;
    }
}
