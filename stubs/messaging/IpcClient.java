// Stand-in for the messaging library's IPC client of the services process.
package messaging;

import android.content.Context;

import ipc.IpcConnection;
import ipc.IpcRequest;

import tasks.PendingTask;

public class IpcClient {
    private static IpcClient instance;
    public int nextRequestId;
    private final IpcConnection connection = new IpcConnection();

    public static synchronized IpcClient getInstance(Context context) {
        if (instance == null) {
            instance = new IpcClient();
        }
        return instance;
    }

    public PendingTask send(IpcRequest request) {
        connection.send(request);
        return request.result;
    }
}
