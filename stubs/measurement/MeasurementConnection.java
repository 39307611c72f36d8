// Stand-in for the analytics library's connection to the measurement service.
package measurement;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.dispatch.TaskDispatcher;

import sdk.ConnectionHolder;

public class MeasurementConnection implements ServiceConnection {
    public final MeasurementServiceClient client;
    volatile MeasurementServiceApi service;

    public MeasurementConnection(MeasurementServiceClient client) {
        this.client = client;
    }

    // The service runs in this process, so its binder is the service interface itself.
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = (MeasurementServiceApi) binder;
        client.runtime.scheduler.post(new TaskDispatcher(new ConnectionHolder(this), 24));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.runtime.scheduler.post(new TaskDispatcher(this, 23));
    }
}
