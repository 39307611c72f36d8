// Stand-in for the analytics library's service-side controller: it owns the database and the upload components and runs on the worker.
package measurement;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import app.dispatch.TaskDispatcher;

import org.json.JSONObject;

import startup.StartupOptions;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class MeasurementService {
    public final MeasurementRuntime runtime;
    public final MeasurementProvider provider = new MeasurementProvider();
    public final RemoteConfigStore configStore = new RemoteConfigStore();
    public final EventConverter converter = new EventConverter();
    public final HashMap<String, BackoffState> backoffStates = new HashMap<>();
    public final AtomicBoolean initialized = new AtomicBoolean();
    public UploadListener listener;
    public MeasurementDatabase database;
    public UploadSettings settings;
    public UploadStore store;
    public UploadStage stage;
    public UploadSession session;
    public UploadRunner runner;
    public int componentsInitialized;
    public int componentsExpected;

    public MeasurementService(MeasurementRuntime runtime) {
        this.runtime = runtime;
    }

    // The full setup is TaskDispatcher case 26, run on the worker.
    public void start(StartupOptions options) {
        worker().post(new TaskDispatcher(this, options));
    }

    public MeasurementScheduler worker() {
        return runtime.scheduler;
    }

    public MeasurementConfig config() {
        return runtime.config;
    }

    public MeasurementLogger logger() {
        return runtime.logger;
    }

    public static void requireComponent(Object component) {
        MeasurementRuntime.requireComponent(component);
    }

    public void ensureInitialized() {
        if (!initialized.get()) {
            throw new IllegalStateException("UploadController is not initialized");
        }
    }

    public void prepare() {
        worker().checkOnWorkerThread();
        ensureInitialized();
    }

    // The client uploads the queued batches, so the work is a batch upload scheduled on its side.
    public void startWork() {
        worker().checkOnWorkerThread();
        runtime.scheduleBatchUpload();
    }

    // TaskDispatcher case 22 lets the runner start the work.
    public void scheduleUpload(String appId) {
        worker().post(new TaskDispatcher(runner, true));
    }

    // The id is made once per app and kept in the service's preferences.
    public synchronized String getAppInstanceId(String appId) {
        SharedPreferences prefs = runtime.context.getSharedPreferences("measurement_service", 0);
        String id = prefs.getString("app_instance_id_" + appId, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("app_instance_id_" + appId, id).apply();
        }
        return id;
    }

    public void handleEvent(EventData event, AppMetadata metadata) {
        handleEventForApp(event, metadata.packageName);
    }

    public void handleEventForApp(EventData event, String appId) {
        ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put("name", event.name);
        values.put("origin", event.origin);
        values.put("timestamp", event.timestamp);
        if (event.params != null) {
            values.put("params", new JSONObject(EventConverter.toMap(event.params.bundle, true)).toString());
        }
        database.getDatabase().insert("events", null, values);
    }

    public void setUserAttribute(UserAttribute attribute, AppMetadata metadata) {
        putAttribute("user_attributes", metadata.packageName, attribute);
    }

    public void clearUserAttribute(String name, AppMetadata metadata) {
        deleteAttribute("user_attributes", metadata.packageName, name);
    }

    public void setConditionalProperty(ConditionalProperty property, AppMetadata metadata) {
        putAttribute("conditional_properties", metadata.packageName, property.attribute);
    }

    public void clearConditionalProperty(ConditionalProperty property, AppMetadata metadata) {
        deleteAttribute("conditional_properties", metadata.packageName, property.attribute.name);
    }

    private void putAttribute(String table, String appId, UserAttribute attribute) {
        ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put("name", attribute.name);
        values.putObject("value", attribute.getValue());
        database.getDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void deleteAttribute(String table, String appId, String name) {
        database.getDatabase().delete(table, "app_id=? AND name=?", new String[]{appId, name});
    }
}
