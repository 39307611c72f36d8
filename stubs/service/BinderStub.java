// Stand-in for the services library's status callback binder.
package service;

import android.os.Binder;
import android.os.Parcel;

import common.IpcException;

import completion.Result;

import outcome.TaskResult;

public class BinderStub extends Binder {
    private final int code;
    private final Result result;

    public BinderStub(int code, Result result) {
        this.code = code;
        this.result = result;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != this.code) {
            return false;
        }
        int status = data.readInt();
        if (status == 0) {
            result.setResult(new TaskResult());
        } else {
            result.setException(new IpcException("Remote call failed: " + status, null));
        }
        return true;
    }
}
