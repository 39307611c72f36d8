// Stand-in for the services process: it answers IPC requests and remote calls.
package service;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

public final class Host extends Binder implements Handler.Callback {
    public static final Host INSTANCE = new Host();
    public static final Messenger MESSENGER = new Messenger(new Handler(Looper.getMainLooper(), INSTANCE));

    @Override
    public boolean handleMessage(Message msg) {
        Bundle reply = new Bundle();
        if (msg.what == 0) {
            reply.putBoolean("ack", true);
        } else if (msg.what == 2) {
            reply.putBundle("data", msg.getData());
        } else {
            reply.putBoolean("unsupported", true);
        }
        Message answer = Message.obtain(null, 0, msg.arg1, 0);
        answer.setData(reply);
        try {
            msg.replyTo.send(answer);
        } catch (RemoteException ignored) {
        }
        return true;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 2) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(ServiceProxy.DESCRIPTOR);
        IBinder callback = data.readStrongBinder();
        Parcel status = Parcel.obtain();
        status.writeInt(0);
        callback.transact(1, status, null, FLAG_ONEWAY);
        status.recycle();
        return true;
    }
}
