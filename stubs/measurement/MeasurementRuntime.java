// Stand-in for the analytics library's runtime that holds its components.
package measurement;

import android.content.Context;

import app.dispatch.TaskDispatcher;

import holder.RuntimeRef;

import java.util.Objects;

public class MeasurementRuntime {
    private static MeasurementRuntime instance;
    public final Context context;
    public final MeasurementLogger logger = new MeasurementLogger();
    public final MeasurementScheduler scheduler = new MeasurementScheduler();
    public final MeasurementConfig config = new MeasurementConfig();
    public final SessionState sessionState = new SessionState();
    public final PersistedState persistedState;
    public final MeasurementUtils utils;
    public final TriggerManager triggerManager;
    public final SessionTracker sessionTracker;
    public final BatchUploader batchUploader;
    final MeasurementServiceClient client;

    public MeasurementRuntime(Context context) {
        this.context = context.getApplicationContext();
        persistedState = new PersistedState(this);
        utils = new MeasurementUtils(this);
        triggerManager = new TriggerManager(this);
        sessionTracker = new SessionTracker(this);
        client = new MeasurementServiceClient(this);
        batchUploader = new BatchUploader(this);
        persistedState.initialize();
        utils.initialize();
        triggerManager.initialize();
        sessionTracker.initialize();
        client.initialize();
    }

    public static synchronized MeasurementRuntime getInstance(Context context) {
        if (instance == null) {
            instance = new MeasurementRuntime(context);
        }
        return instance;
    }

    public MeasurementServiceClient serviceClient() {
        checkStarted(client);
        return client;
    }

    public void registerTrigger() {
        scheduler.post(new TaskDispatcher(this, 28));
    }

    public void scheduleBatchUpload() {
        scheduler.post(new TaskDispatcher(new RuntimeRef(this), 27));
    }

    public static void requireComponent(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    public static void checkInitialized(Object component) {
        requireComponent(component);
        if (component instanceof MeasurementComponent) {
            ((MeasurementComponent) component).checkInitialized();
        }
    }

    // Components start when the runtime initializes them, so started and initialized are one state.
    public static void checkStarted(Object component) {
        checkInitialized(component);
    }

    public static void requireNonNull(Object reference) {
        Objects.requireNonNull(reference);
    }
}
