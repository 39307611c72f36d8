// Stand-in for the services library's base proxy of a remote binder.
package ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class Binder {
    public final String descriptor;
    private final IBinder remote;

    public Binder(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    public void transactOneway(Parcel data, int code) {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            // A failed transact comes out as IllegalStateException here, where the services
            // library's proxy throws the RemoteException.
            throw new IllegalStateException(e);
        } finally {
            data.recycle();
        }
    }
}
