// Stand-in for the maps SDK's map-delegate proxy.
package remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class RemoteDelegate {
    public static final String DESCRIPTOR = "maps.IMapDelegate";
    public final IBinder remote;

    public RemoteDelegate(IBinder remote) {
        this.remote = remote;
    }

    public Parcel obtainParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(DESCRIPTOR);
        return parcel;
    }

    public void transact(Parcel data, int code) throws RemoteException {
        try {
            // Unlike the SDK proxy, which reads a reply and rethrows its exception, this stub
            // reads no reply.
            remote.transact(code, data, null, 0);
        } finally {
            data.recycle();
        }
    }
}
