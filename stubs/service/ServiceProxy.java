// Stand-in for the services library's proxy of the remote service.
package service;

import android.os.IBinder;

import ipc.Binder;

public class ServiceProxy extends Binder {
    public static final String DESCRIPTOR = "service.IRemoteService";

    public ServiceProxy(IBinder remote) {
        super(remote, DESCRIPTOR);
    }
}
