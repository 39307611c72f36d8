/*
 * Robolectric tests for the client side of measurement. A fresh MeasurementRuntime is installed as
 * the static instance, and its MeasurementServiceClient is bound to the in-process Api. They cover
 * session tracking when the app goes to the background and upload job scheduling, read from job
 * 119's minimum latency. Also covered are trigger registration, a WakeLockWrapper timeout, app
 * instance id lookups under consent, upload result reports, the upload JobService, and
 * TaggedHolder as log bridge and consent encoder. Client work runs on the scheduler's handler
 * looper, so tests post there and drain it with idle(). Flags are static and set in setUp.
 */
package measurement;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import app.identity.util.TaggedHolder;

import consent.ConsentSource;
import consent.EventWriter;
import consent.PolicyConfig;
import consent.PolicyKey;
import consent.PolicyManager;
import consent.PolicyWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import wakelock.WakeLockWrapper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {
    /**
     * Stands in for the bound service. fail makes the id and upload calls throw RemoteException,
     * so the error paths run, and the last metadata and upload result are kept for checks.
     */
    static class Api extends Binder implements MeasurementServiceApi {
        boolean fail;
        AppMetadata metadata;
        UploadResult result;

        public String getAppInstanceId(AppMetadata md) throws RemoteException {
            if (fail) throw new RemoteException();
            return "iid";
        }

        public void reportUploadResult(AppMetadata md, UploadResult r) throws RemoteException {
            if (fail) throw new RemoteException();
            result = r;
        }

        public void reportAppMetadata(AppMetadata md) {
            metadata = md;
        }
    }

    Application app;
    MeasurementRuntime rt;
    MeasurementServiceClient c;
    SharedPreferences prefs;
    JobScheduler jobs;
    Handler h;
    Api api = new Api();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These flags are static and read when the runtime is built, so they are set first.
        MeasurementFlags.SGTM_UPLOAD_ENABLED.value = true;
        MeasurementFlags.SERVICE_SESSION.value = false;
        rt = new MeasurementRuntime(app);
        // Installing rt as the static instance makes static lookups of the runtime reach this one.
        ReflectionHelpers.setStaticField(MeasurementRuntime.class, "instance", rt);
        c = rt.client;
        h = rt.scheduler.handler;
        prefs = app.getSharedPreferences("measurement_prefs", 0);
        jobs = app.getSystemService(JobScheduler.class);
    }

    /**
     * True while c.idleTimeout is queued on the worker handler; tests expect this after each
     * successful service call.
     */
    private boolean timeout() {
        return h.hasCallbacks(c.idleTimeout);
    }

    private void idle() {
        shadowOf(h.getLooper()).idle();
    }

    private void run(Runnable task) {
        rt.scheduler.post(task);
        idle();
    }

    /**
     * Advancing the clock by 5 s before stopping makes the recorded engagement time 5000 ms.
     */
    private void background() {
        ShadowSystemClock.advanceBy(5, TimeUnit.SECONDS);
        rt.sessionTracker.onActivitiesStopped();
        idle();
    }

    /**
     * Throws if job 119 is not scheduled.
     */
    private long latency() {
        return jobs.getPendingJob(119).getMinLatencyMillis();
    }

    private boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    /**
     * The monitor is held while posting, so the client's notify on ref cannot happen before wait
     * releases it. Finishing under 9 s proves a notify woke the wait, not the timeout.
     */
    private void fetch(AtomicReference<String> ref) throws Exception {
        long start = System.nanoTime();
        synchronized (ref) {
            rt.scheduler.post(() -> c.getAppInstanceId(ref));
            ref.wait(9000);
        }
        assertTrue(System.nanoTime() - start < 9000000000L);
    }

    @Test
    public void connectAndDisconnect() {
        shadowOf(app).setComponentNameAndServiceForBindService(null, api);
        AtomicReference<Object> ran = new AtomicReference<>();
        // With no service yet, runOrQueue holds the task. Binding completes on the main looper,
        // and the queued task then runs on the worker, hence the two drains in this order.
        run(() -> c.runOrQueue(() -> ran.set(c.service)));
        shadowOf(getMainLooper()).idle();
        idle();
        assertSame(api, ran.get());
        // Disconnecting clears the service and logs the component name.
        c.connection.onServiceDisconnected(null);
        idle();
        assertNull(c.service);
        assertTrue(logged("app.tasks/com.google.android.gms.measurement.AppMeasurementService}"));
    }

    @Test
    public void backgrounded() {
        SessionTask task = (SessionTask) rt.sessionTracker.timer.task;
        // With SERVICE_SESSION off and no service, going to the background saves the pref, records
        // 5000 ms of engagement, removes the session task and queues a MetadataTask. It also
        // schedules the job with 5000 ms latency.
        background();
        assertTrue(prefs.getBoolean("app_backgrounded", false));
        assertTrue(rt.sessionTracker.backgrounded);
        assertEquals(5000, rt.sessionTracker.timer.engagementTime);
        assertFalse(h.hasCallbacks(task));
        assertTrue(c.pending.get(0) instanceof MetadataTask);
        assertEquals(5000, latency());

        // With SERVICE_SESSION on, a service bound and a server URL set, the session task stays
        // posted and metadata goes straight to the Api. The job latency becomes 1000 ms.
        MeasurementFlags.SERVICE_SESSION.value = true;
        h.postDelayed(task, SessionTask.PERIOD);
        c.service = api;
        rt.config.serverUrl = "https://s";
        jobs.cancelAll();
        background();
        assertEquals(5000, rt.sessionTracker.timer.engagementTime);
        assertTrue(h.hasCallbacks(task));
        assertEquals("app.tasks", api.metadata.packageName);
        assertEquals(1000, latency());

        // With sGTM upload disabled, going to the background schedules no job.
        MeasurementFlags.SGTM_UPLOAD_ENABLED.value = false;
        jobs.cancelAll();
        background();
        assertNull(jobs.getPendingJob(119));
    }

    @Test
    public void scheduledBatchUpload() {
        rt.scheduleBatchUpload();
        idle();
        assertEquals(MeasurementFlags.UPLOAD_DELAY.get(null), latency());
    }

    @Test
    public void registerTrigger() throws Exception {
        TriggerObserver old = new TriggerObserver();
        // The old observer is stopped on the worker, but its replacement arrives off that looper,
        // so the loop polls for up to 5 s (500 × 10 ms).
        rt.triggerManager.observer = old;
        rt.registerTrigger();
        idle();
        assertTrue(old.stopped);
        for (int i = 0; i < 500 && rt.triggerManager.observer == old; i++) {
            Thread.sleep(10);
        }
        assertNotSame(old, rt.triggerManager.observer);
        // At SDK 32 registration only logs that the app is not eligible. The finally restores 35
        // so later tests see the usual level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            rt.registerTrigger();
            idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertTrue(logged("registerTrigger called but app not eligible"));
    }

    @Test
    public void wakeLockTimeout() {
        WakeLockWrapper lock = new WakeLockWrapper(app, "upload");
        // Acquired twice with a 1000 ms timeout: the lock is still held at 999 ms, and at 1000 ms
        // both the wrapper and the PowerManager lock are released, with a single force-release
        // log.
        lock.acquire(1000);
        lock.acquire(1000);
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertTrue(lock.isHeld());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertFalse(lock.isHeld() || ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(List.of("upload ** IS FORCE-RELEASED ON TIMEOUT **"), ShadowLog.getLogsForTag("WakeLock").stream().map(l -> l.msg).toList());
    }

    @Test
    public void appInstanceIdWaiter() throws Exception {
        c.service = api;
        AtomicReference<String> ref = new AtomicReference<>();
        // A successful lookup caches the id in session state and prefs and queues the idle
        // timeout.
        fetch(ref);
        assertEquals("iid", ref.get());
        assertEquals("iid", rt.sessionState.appInstanceId.get());
        assertEquals("iid", prefs.getString("app_instance_id", null));
        assertTrue(timeout());

        // On RemoteException the failure is logged, ref keeps "iid", and the waiter is still
        // notified within 9 s.
        api.fail = true;
        fetch(ref);
        assertTrue(logged("instance id: android.os.RemoteException"));
        assertEquals("iid", ref.get());
        // With this consent_settings value stored, the lookup gives null and clears the cached id
        // from memory and prefs.
        prefs.edit().putString("consent_settings", "10").commit();
        fetch(ref);
        assertNull(ref.get());
        assertNull(rt.sessionState.appInstanceId.get());
        assertNull(prefs.getString("app_instance_id", null));
    }

    @Test
    public void appInstanceIdReceiver() {
        c.service = api;
        List<String> answers = new ArrayList<>();
        // The answer is the id under key "r". A failed call or one blocked by consent delivers a
        // bundle without it, read as "none".
        Runnable ask = () -> c.getAppInstanceId((Bundle b) -> answers.add(b.getString("r", "none")));
        run(ask);
        api.fail = true;
        run(ask);
        api.fail = false;
        prefs.edit().putString("consent_settings", "10").commit();
        run(ask);
        assertEquals(List.of("iid", "none", "none"), answers);
        assertNull(rt.sessionState.appInstanceId.get());
        assertNull(prefs.getString("app_instance_id", null));
    }

    @Test
    public void uploadResult() {
        UploadResult result = new UploadResult(7, 8, 1);
        c.service = api;
        // Success hands the result to the Api and queues the idle timeout; a failure logs the row
        // id (7).
        run(() -> c.reportUploadResult(result));
        assertSame(result, api.result);
        assertTrue(timeout());
        api.fail = true;
        run(() -> c.reportUploadResult(result));
        assertTrue(logged("status, rowId, exception: 7"));
        // With no service, the report ends in a "Discarding data" log once both loopers are
        // drained.
        c.service = null;
        run(() -> c.reportUploadResult(result));
        shadowOf(getMainLooper()).idle();
        idle();
        assertTrue(logged("[sgtm] Discarding data."));
    }

    @Test
    public void jobFinished() {
        UploadJobService service = Robolectric.setupService(UploadJobService.class);
        // onStartJob returns true, so the work continues after it returns, and the job is marked
        // finished once the worker drains.
        assertTrue(service.onStartJob(null));
        idle();
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void logBridge() throws Exception {
        PolicyConfig config = new PolicyConfig();
        List<String> out = new ArrayList<>();
        // Replaces every public writer in PolicyConfig with one that records the field name, minus
        // "Writer", followed by the message. The recorded prefix therefore shows which writer was
        // picked.
        for (var f : PolicyConfig.class.getFields()) {
            f.setAccessible(true);
            f.set(config, new EventWriter(0) {
                public void log(String message) {
                    out.add(f.getName().replace("Writer", " ") + message);
                }
            });
        }
        TaggedHolder bridge = new TaggedHolder(new PolicyWriter(new PolicyManager(config)), 0);
        // The first argument picks the level, and the two flags pick Service (true, false), Remote
        // (false, false) or plain (false, true); for example, level 2 gives levelTwoService,
        // levelTwoRemote and levelTwo. Arguments follow ": " joined by ", ". Level 3 goes to the
        // default writer without its arguments.
        bridge.sendMessage(1, "m", List.of(), false, false);
        bridge.sendMessage(2, "m", List.of(1), true, true);
        bridge.sendMessage(2, "m", List.of(1, 2), false, false);
        bridge.sendMessage(2, "m", List.of(1, 2, 3), false, true);
        bridge.sendMessage(3, "m", List.of(1, 2, 3, 4), true, false);
        bridge.sendMessage(4, "m", List.of(), false, false);
        bridge.sendMessage(5, "m", List.of(), true, false);
        bridge.sendMessage(5, "m", List.of(), false, false);
        bridge.sendMessage(5, "m", List.of(), false, true);
        assertEquals(List.of("levelOne m", "levelTwoService m: 1", "levelTwoRemote m: 1, 2", "levelTwo m: 1, 2, 3",
                "default m", "levelFour m", "levelFiveService m", "levelFiveRemote m", "levelFive m"), out);
    }

    @Test
    public void consentSources() {
        TaggedHolder s = new TaggedHolder(26);
        // toString gives one digit per key. Setting the same keys to other codes and adding
        // AD_PERSONALIZATION changes "11340" to "12201".
        s.setSourceFromCode(PolicyKey.AD_STORAGE, -30);
        s.setSourceFromCode(PolicyKey.ANALYTICS_STORAGE, -10);
        s.setSourceFromCode(PolicyKey.AD_USER_DATA, 30);
        assertEquals("11340", s.toString());
        s.setSourceFromCode(PolicyKey.AD_STORAGE, -20);
        s.setSourceFromCode(PolicyKey.ANALYTICS_STORAGE, 0);
        s.setSourceFromCode(PolicyKey.AD_USER_DATA, 5);
        s.putSource(PolicyKey.AD_PERSONALIZATION, ConsentSource.TCF);
        assertEquals("12201", s.toString());
        EnumMap map = (EnumMap) s.value;
        // A holder built from the map keeps its own entries, so clearing the map afterwards leaves
        // its output unchanged.
        s = new TaggedHolder(map);
        map.clear();
        assertEquals("12201", s.toString());
    }
}
