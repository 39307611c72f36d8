// Stand-in for the messaging library's connection to the services process.
package ipc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;

import app.identity.handler.UiMessageHandler;

import common.IpcException;

import service.Host;

public class IpcConnection {
    public final SparseArray<IpcRequest> pendingRequests = new SparseArray<>();
    final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper(), new UiMessageHandler(this, 9)));
    Messenger service;

    public synchronized void send(IpcRequest request) {
        if (service == null) {
            bind();
        }
        pendingRequests.put(request.id, request);
        Message msg = Message.obtain(null, request.kind, request.id, request.flags);
        msg.setData(request.data);
        msg.replyTo = replyTo;
        try {
            service.send(msg);
        } catch (RemoteException e) {
            pendingRequests.remove(request.id);
            releaseIfIdle();
            request.fail(new IpcException("Unable to send request", e));
        }
    }

    /**
     * This stub takes a fixed messenger at once, unlike the library, which binds the service
     * asynchronously and queues requests meanwhile.
     */
    void bind() {
        service = Host.MESSENGER;
    }

    public void releaseIfIdle() {
        if (pendingRequests.size() == 0) {
            service = null;
        }
    }
}
