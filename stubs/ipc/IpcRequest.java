// Stand-in for the messaging library's pending IPC request.
package ipc;

import android.os.Bundle;

import common.IpcException;

import completion.Result;

public class IpcRequest {
    public final int id;
    public final int kind;
    public final Bundle data;
    public final int flags;
    public final Result result = new Result();

    public IpcRequest(int id, int kind, Bundle data, int flags) {
        this.id = id;
        this.kind = kind;
        this.data = data;
        this.flags = flags;
    }

    public void fail(IpcException e) {
        result.setException(e);
    }
}
