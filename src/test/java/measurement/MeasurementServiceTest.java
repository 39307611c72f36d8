/*
 * Robolectric tests for MeasurementService running on a MeasurementRuntime, whose scheduler
 * handles work on its own worker looper. ServiceBinder calls are queued to that looper, so each
 * check first waits in sync() until the worker's queue is idle. It then inspects the service's
 * SQLite tables with raw queries. Startup, trigger URI clean-up, stored properties, event logging
 * and engine edits, and upload results with backoff are all covered. TRIGGER_URI_MAX_AGE is a
 * static flag that tests change, so it is reset both before and after each test.
 */
package measurement;

import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.internal.measurement.EesEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import startup.StartupOptions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MeasurementServiceTest {
    private static final long MAX_AGE = 1209600000L;
    /**
     * Every binder call uses this metadata; its packageName is the app_id found in the stored
     * rows.
     */
    private final AppMetadata md = new AppMetadata("app.tasks", "1:1");
    private MeasurementRuntime runtime;
    private MeasurementService service;
    private ServiceBinder binder;
    private JobScheduler jobs;

    @Before
    public void setUp() throws Exception {
        // This is set before the runtime and service start, because startup cleans trigger URIs
        // using this flag.
        MeasurementFlags.TRIGGER_URI_MAX_AGE.value = MAX_AGE;
        runtime = new MeasurementRuntime(RuntimeEnvironment.getApplication());
        service = start(0);
        binder = new ServiceBinder(service);
        jobs = (JobScheduler) runtime.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @After
    public void tearDown() {
        MeasurementFlags.TRIGGER_URI_MAX_AGE.value = MAX_AGE;
        // Ends the worker looper so its queue does not outlive the test.
        runtime.scheduler.handler.getLooper().quit();
    }

    /**
     * A positive extra raises componentsExpected before start, so fewer components initialize than
     * expected; this is how the "Not all upload components" log is provoked.
     */
    private MeasurementService start(int extra) throws Exception {
        MeasurementService s = new MeasurementService(runtime);
        s.componentsExpected += extra;
        s.start(new StartupOptions());
        sync();
        return s;
    }

    /**
     * Each probe runs on the worker and reports whether its queue is idle at that moment. If the
     * work just run posted follow-up messages, the probe sees them and returns false, so it
     * retries, up to 20 probes waiting at most 5 s each. If the queue never becomes idle, the test
     * fails.
     */
    private void sync() throws Exception {
        for (int i = 0; i < 20; i++) {
            FutureTask<Boolean> f = new FutureTask<>(() -> Looper.myQueue().isIdle());
            runtime.scheduler.post(f);
            if (f.get(5, TimeUnit.SECONDS)) {
                return;
            }
        }
        fail("worker not idle");
    }

    /**
     * Each row's columns are joined with "," and the row ends with ";". For example, a count of 3
     * gives "3;" and an empty result gives "".
     */
    private String rows(String sql) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = service.database.getDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    sb.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : ";");
                }
            }
        }
        return sb.toString();
    }

    /**
     * A negative type writes only the one column, as for trigger_uris. Otherwise it builds an
     * upload_queue row whose upload_uri host, "sgtm.example", is the key later found in
     * backoffStates. Returns the new rowid.
     */
    private long insert(String table, String column, long value, int type) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        if (type >= 0) {
            v.put("app_id", md.packageName);
            v.put("upload_uri", "https://sgtm.example/g");
            v.put("upload_type", type);
        }
        return service.database.getDatabase().insert(table, null, v);
    }

    private void report(long rowId, long signalRowId, UploadStatus status) throws Exception {
        binder.reportUploadResult(md, new UploadResult(rowId, signalRowId, status.getValue()));
        sync();
    }

    private void log(String name, Bundle params) {
        binder.logEvent(new EventData(name, new EventParams(params), "auto", 9), md);
    }

    @Test
    public void startSetsUpCleansTriggerUrisAndStartsWork() throws Exception {
        assertTrue(service.initialized.get());
        assertSame(service.provider, runtime.config.provider);
        assertSame(service, service.runner.controller);
        assertNotNull(service.listener);
        assertNotNull(service.store);
        assertNotNull(service.stage);
        assertNotNull(service.session);
        assertEquals(service.componentsExpected, service.componentsInitialized);
        assertTrue(service.settings.firstRunTime.read() > 0);
        // Startup schedules the job with id 119.
        assertNotNull(jobs.getPendingJob(119));
        long now = System.currentTimeMillis();
        // Three rows: now, one minute older than MAX_AGE, and one minute further than MAX_AGE in
        // the future.
        for (long t : new long[]{now, now - MAX_AGE - 60000, now + MAX_AGE + 60000}) {
            insert("trigger_uris", "timestamp_millis", t, -1);
        }
        service.settings.firstRunTime.write(7);
        // With a max age of 0, restarting removes nothing and all three rows remain.
        MeasurementFlags.TRIGGER_URI_MAX_AGE.value = 0L;
        start(0);
        assertEquals("3;", rows("SELECT count(*) FROM trigger_uris"));
        MeasurementFlags.TRIGGER_URI_MAX_AGE.value = MAX_AGE;
        // With MAX_AGE restored, the next start deletes both out-of-range rows, keeping only the
        // current one. It still initializes even though a component is short.
        MeasurementService second = start(1);
        assertTrue(second.initialized.get());
        assertTrue(ShadowLog.getLogsForTag("Measurement").stream().anyMatch(l -> l.msg.startsWith("Not all upload components")));
        assertEquals(now + ";", rows("SELECT timestamp_millis FROM trigger_uris"));
        // An existing first run time (7) is not overwritten at startup.
        assertEquals(7, second.settings.firstRunTime.read());
        // The app instance id persists across service instances and differs for another app.
        String id = binder.getAppInstanceId(md);
        assertEquals(id, new ServiceBinder(second).getAppInstanceId(md));
        assertNotEquals(id, binder.getAppInstanceId(new AppMetadata("x", null)));
    }

    @Test
    public void propertiesAndAttributesAreSetAndCleared() throws Exception {
        ConditionalProperty p = new ConditionalProperty();
        p.attribute = new UserAttribute("p", "v");
        // A non-null value stores a row of package, name and value; the null values below delete
        // those rows.
        binder.setConditionalProperty(p, md);
        binder.setUserAttribute(new UserAttribute("u", 3L), md);
        sync();
        assertEquals("app.tasks,p,v;", rows("SELECT * FROM conditional_properties"));
        assertEquals("app.tasks,u,3;", rows("SELECT * FROM user_attributes"));
        p.attribute = new UserAttribute("p", null);
        binder.setConditionalProperty(p, md);
        binder.setUserAttribute(new UserAttribute("u", null), md);
        sync();
        assertEquals("", rows("SELECT * FROM conditional_properties") + rows("SELECT * FROM user_attributes"));
    }

    @Test
    public void eventsAreFilteredAndHandledForTheirApp() throws Exception {
        Bundle cmp = new Bundle();
        // An "_cmp" event carrying this "_cis" value is stored as "_cmpx", while a plain "_cmp"
        // keeps its name. logEventForApp stores the event under the given package rather than
        // md's.
        cmp.putString("_cis", "referrer API");
        log("_cmp", cmp);
        log("_cmp", new Bundle());
        binder.logEventForApp(new EventData("e", new EventParams(new Bundle()), "auto", 9), "other.app");
        sync();
        assertEquals("app.tasks,_cmpx;app.tasks,_cmp;other.app,e;", rows("SELECT app_id, name FROM events"));
    }

    @Test
    public void engineEditsAndCreatesEventsOrKeepsTheOriginal() throws Exception {
        Map<String, Map<String, Object>> edits = new HashMap<>();
        edits.put("session_start", Collections.singletonMap("p", "new"));
        edits.put("same", Collections.singletonMap("p", "old"));
        edits.put("bad", Collections.singletonMap("p", 1));
        // Caches an engine for the app. It holds parameter edits keyed by event name, plus a map
        // from "session_start" to an extra event name.
        service.configStore.eesCache.put(md.packageName, new EesEngine(edits, Collections.singletonMap("session_start", "extra")));
        Bundle b = new Bundle();
        b.putString("p", "old");
        for (String name : new String[]{"_s", "same", "bad", "none"}) {
            log(name, b);
        }
        sync();
        // "_s" takes the "session_start" edit: its params become "new" and its origin becomes
        // "app", and an "extra" event with the same params is added. "same" (edit gives the same
        // value), "bad" (non-string value) and "none" (no edit) keep their original params and
        // "auto" origin.
        assertEquals("_s,app,{\"p\":\"new\"};extra,app,{\"p\":\"new\"};same,auto,{\"p\":\"old\"};bad,auto,{\"p\":\"old\"};none,auto,{\"p\":\"old\"};",
                rows("SELECT name, origin, params FROM events"));
    }

    @Test
    public void successDeletesBatchPromotesSignalAndUploads() throws Exception {
        // Jobs are cancelled first, so a pending job afterwards proves that reporting scheduled
        // it.
        jobs.cancelAll();
        long batch = insert("upload_queue", "creation_timestamp", 5, 0);
        long signal = insert("upload_queue", "creation_timestamp", 5, UploadType.GOOGLE_SIGNAL_PENDING.getValue());
        service.backoffStates.put("sgtm.example", new BackoffState(service));
        // Success deletes the batch row and clears backoff for its host. It promotes the signal
        // row to upload_type 0 with a creation_timestamp newer than 5, and schedules the upload
        // job.
        report(batch, signal, UploadStatus.SUCCESS);
        assertTrue(service.backoffStates.isEmpty());
        assertEquals(signal + ",0,1;", rows("SELECT rowid, upload_type, creation_timestamp > 5 FROM upload_queue"));
        assertNotNull(jobs.getPendingJob(119));
        jobs.cancelAll();
        // With signalRowId 0 nothing is promoted; the queue ends empty and no job is scheduled.
        report(signal, 0, UploadStatus.SUCCESS);
        assertEquals("", rows("SELECT rowid FROM upload_queue"));
        assertNull(jobs.getPendingJob(119));
    }

    @Test
    public void failuresBackOffAndRaiseRetryCount() throws Exception {
        long batch = insert("upload_queue", "creation_timestamp", 5, 0);
        // BACKOFF creates a BackoffState for the upload host. A second BACKOFF reuses it, counts 2
        // attempts and pushes nextRetryTime later.
        report(batch, 0, UploadStatus.BACKOFF);
        BackoffState state = service.backoffStates.get("sgtm.example");
        long firstRetry = state.nextRetryTime;
        report(batch, 0, UploadStatus.BACKOFF);
        assertSame(state, service.backoffStates.get("sgtm.example"));
        assertEquals(2, state.attempts);
        assertTrue(state.nextRetryTime > firstRetry);
        // FAILURE leaves attempts unchanged. The three reports on the existing row raise its
        // retry_count to 3, while batch + 1 matches no row.
        report(batch, 0, UploadStatus.FAILURE);
        report(batch + 1, 0, UploadStatus.FAILURE);
        assertEquals(2, state.attempts);
        assertEquals("3;", rows("SELECT retry_count FROM upload_queue"));
    }
}
