// Stand-in for the maps service's side of the map delegate: it keeps each listener registered with it by transaction code.
package remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.ConcurrentHashMap;

public final class MapService extends Binder {
    public final ConcurrentHashMap<Integer, IBinder> listeners = new ConcurrentHashMap<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(RemoteDelegate.DESCRIPTOR);
        listeners.put(code, data.readStrongBinder());
        return true;
    }
}
