// Stand-in for the analytics library's client of the measurement service.
package measurement;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.tasks.TaskRunnable;

import com.google.android.gms.internal.measurement.BundleReceiver;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class MeasurementServiceClient extends MeasurementComponent {
    public MeasurementServiceApi service;
    final MeasurementConnection connection = new MeasurementConnection(this);
    final ArrayList<Runnable> pending = new ArrayList<>();
    final ClientTask idleTimeout = new ClientTask(this, 1);
    boolean bound;

    public MeasurementServiceClient(MeasurementRuntime runtime) {
        super(runtime);
    }

    public boolean isServiceAvailable() {
        return service != null;
    }

    public AppMetadata buildAppMetadata(boolean withInstanceId) {
        Context context = runtime.context;
        int appId = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
        return new AppMetadata(context.getPackageName(), appId == 0 ? null : context.getString(appId));
    }

    // Work waits for the connection when the service is not bound yet.
    public void runOrQueue(Runnable task) {
        checkOnWorkerThread();
        if (service != null) {
            task.run();
        } else {
            // In this stub the queue of waiting work has no cap. The analytics library's client
            // instead drops new work once 1000 tasks are already waiting for the connection.
            pending.add(task);
            if (!bound) {
                bound = runtime.context.bindService(new Intent().setClassName(runtime.context, "com.google.android.gms.measurement.AppMeasurementService"), connection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    // ClientTask kind 0: the connection came up, so the queued work runs.
    void onConnected() {
        checkOnWorkerThread();
        service = connection.service;
        runtime.logger.verbose.log("Connected to service");
        ArrayList<Runnable> tasks = new ArrayList<>(pending);
        pending.clear();
        for (Runnable task : tasks) {
            task.run();
        }
        resetTimeout();
    }

    // The caller waits on result; TaskRunnable kind 10 fills it and wakes the caller.
    public void getAppInstanceId(AtomicReference<String> result) {
        runOrQueue(new TaskRunnable(this, result, buildAppMetadata(false)));
    }

    public void getAppInstanceId(BundleReceiver receiver) {
        runOrQueue(new TaskRunnable(buildAppMetadata(false), receiver, this, 11, false));
    }

    public void reportUploadResult(UploadResult result) {
        runOrQueue(new TaskRunnable(this, buildAppMetadata(false), result, 12, false));
    }

    public void handleDisconnect(ComponentName name) {
        checkOnWorkerThread();
        service = null;
        runtime.logger.verbose.logArg(name, "Disconnected from service");
    }

    public void resetTimeout() {
        runtime.scheduler.handler.removeCallbacks(idleTimeout);
        runtime.scheduler.handler.postDelayed(idleTimeout, 60000L);
    }

    // ClientTask kind 1: an idle connection is dropped.
    void disconnect() {
        checkOnWorkerThread();
        service = null;
        if (bound) {
            bound = false;
            runtime.context.unbindService(connection);
        }
    }
}
