// Stand-in for the maps utility library's marker manager.
package mapview;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.TaskDispatcher;

import maps.ClickListener;
import maps.DragListener;
import maps.LoadListener;
import maps.MapHandle;
import maps.MarkerListener;

public class MapOverlay implements ClickListener, LoadListener, MarkerListener, DragListener {
    public final MapHandle map;

    // Registers with the map on the main thread.
    public MapOverlay(MapHandle map) {
        this.map = map;
        new Handler(Looper.getMainLooper()).post(new TaskDispatcher(this, 18));
    }
}
