/*
 * Robolectric tests of assorted scheduling, threading and listener helpers, run against the paused
 * main looper. Most cases run a TaskDispatcher of a given kind by hand, then assert on visible
 * state. idle advances the main looper's fake clock. await polls a condition while real threads
 * work. got collects, in order, what the callbacks record.
 */
package app.dispatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.*;
import androidx.lifecycle.LiveData;
import app.identity.handler.UiMessageHandler;
import binding.ReleasableRef;
import clipboard.ClipboardManagerHolder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import common.DelayedCancel;
import dispatch.*;
import errors.RemoteCallException;
import executor.*;
import future.TaskFuture;
import internal.pool.Holder;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import maps.*;
import mapview.MapOverlay;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import refs.TrackedReference;
import remote.*;
import sdk.*;

@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Object> got = new CopyOnWriteArrayList<>();

    /**
     * Runs the main-looper tasks that fall due within ms of fake time. idle(0) runs only what is
     * already due.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls up to 500 times at 10 ms intervals, about five seconds, then asserts once more so that
     * a timeout fails the test.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void scheduledTaskCancelledOnce() {
        TaskFuture f = ScheduledTask.schedule(main, () -> null, 1000);
        f.cancel(true);
        // Cancelling the scheduled future must leave nothing queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        ScheduledTask t = new ScheduledTask(() -> null);
        main.postDelayed(t, 1000);
        Runnable cancel = new TaskDispatcher(new DelayedCancel(t, main), 6);
        // The first run comes before completer is set, and the delayed task stays queued. Once
        // completer holds the future, the same run removes it.
        cancel.run();
        assertTrue(main.hasCallbacks(t));
        t.completer.set(f);
        cancel.run();
        assertFalse(main.hasCallbacks(t));
    }

    @Test
    public void serialExecutorDrainsInOrder() {
        List<Runnable> workers = new ArrayList<>();
        SerialExecutor ex = new SerialExecutor(workers::add);
        RuntimeException boom = new RuntimeException("boom");
        // A task that calls drainQueue while the worker is running it doesn't change the order: 1
        // is still recorded before 3.
        ex.execute(() -> {
            ((TaskDispatcher) ex.worker).drainQueue();
            got.add(1);
        });
        ex.execute(() -> {
            throw boom;
        });
        ex.execute(() -> got.add(3));
        // Three calls to execute before the first run submit only one worker.
        assertEquals(1, workers.size());
        workers.get(0).run();
        assertEquals(List.of(1, 3), got);
        // The RuntimeException is logged under SequentialExecutor rather than thrown, and one
        // worker run covers the whole batch.
        assertSame(boom, ShadowLog.getLogsForTag("SequentialExecutor").get(0).throwable);
        assertEquals(1, ex.workerRunCount);
        ex.execute(() -> {
            throw new AssertionError();
        });
        ex.execute(() -> got.add(4));
        // An AssertionError, unlike the RuntimeException, escapes the worker's run.
        assertThrows(AssertionError.class, () -> workers.get(1).run());
        ex.execute(() -> got.add(5));
        // Task 4 stayed queued after the error. The next execute submits a third worker, which
        // runs 4 and then 5.
        workers.get(2).run();
        assertEquals(List.of(1, 3, 4, 5), got);
    }

    @Test
    public void timeoutsAndReleases() throws Exception {
        Holder h = new Holder(main, "v");
        // The value survives until the full 100 ms has passed on the main looper, and is then
        // cleared.
        h.arm(100);
        idle(99);
        assertEquals("v", h.value);
        idle(1);
        assertNull(h.value);
        ScheduledExecutorService s = Executors.newSingleThreadScheduledExecutor();
        // With a 10 ms timeout on a real scheduler, the future ends cancelled well within get's
        // five seconds.
        TaskFuture f = new TaskFuture().withTimeout(s, 10);
        assertThrows(CancellationException.class, () -> f.get(5, TimeUnit.SECONDS));
        s.shutdown();
        ReleasableRef r = new ReleasableRef("a", "b");
        r.release(main);
        // Both references are null once the main looper has run its due tasks.
        idle(0);
        assertNull(r.first);
        assertNull(r.second);
    }

    @Test
    public void zoomResetOnlyWhenIdleAndLive() throws Exception {
        ScheduledExecutorService s = Executors.newSingleThreadScheduledExecutor();
        ScannerZoomController c = new ScannerZoomController(s, 10);
        c.setZoom(3f, ScannerEvent.SCANNER_AUTO_ZOOM, null);
        // Waits on a real thread until the first zoom's pending future is cleared.
        await(() -> c.zoomFuture == null);
        c.config.resetThreshold = 60_000;
        c.setZoom(2f, ScannerEvent.SCANNER_AUTO_ZOOM, null);
        // The check runs five times. The first four are blocked, in turn, by a recent zoom, state
        // 1, a closed controller and a cancelled zoomFuture. Only the fifth, with a fresh
        // unfinished FutureTask, resets the ratio from 2 to 1.
        Runnable check = new TaskDispatcher(c, 15);
        check.run();
        c.lastZoomTime -= 60_000;
        c.state = 1;
        check.run();
        c.state = 2;
        c.closed.set(true);
        check.run();
        c.closed.set(false);
        c.zoomFuture.cancel(false);
        check.run();
        assertEquals(2f, c.zoomRatio, 0);
        c.zoomFuture = new FutureTask(() -> null);
        check.run();
        assertEquals(1f, c.zoomRatio, 0);
        s.shutdown();
    }

    @Test
    public void postedFromWorkerToMain() throws Exception {
        LiveData ld = new LiveData();
        Lifecycle lc = new Lifecycle();
        RequestManager[] rm = new RequestManager[1];
        Thread t = new Thread(() -> {
            ld.postValue("a");
            ld.postValue("b");
            rm[0] = new RequestManager(lc);
        });
        t.start();
        t.join(5000);
        // Just after the thread ends, neither the value nor the listener has reached main-thread
        // state.
        assertSame(LiveData.NOT_SET, ld.mData);
        assertTrue(lc.listeners.isEmpty());
        // Running the main looper delivers only the last value, b, clears the pending data and
        // registers the manager.
        idle(0);
        assertEquals("b", ld.mData);
        assertSame(LiveData.NOT_SET, ld.mPendingData);
        assertEquals(Set.of(rm[0]), lc.listeners);
    }

    @Test
    public void mapOverlayRegistersFiveListeners() {
        MapService svc = new MapService();
        MapOverlay o = new MapOverlay(new MapHandle(new RemoteDelegate(svc)));
        assertTrue(svc.listeners.isEmpty());
        // Construction alone registers nothing. After the looper runs, exactly five codes are
        // registered, and code 33 wraps the first overlay.
        new MapOverlay(null);
        idle(0);
        assertEquals(Set.of(32, 84, 30, 31, 33), svc.listeners.keySet());
        assertSame(o, ((ListenerStub) svc.listeners.get(33)).listener);
        MapOverlay failing = new MapOverlay(new MapHandle(new RemoteDelegate(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel d, Parcel r, int f) throws RemoteException {
                got.add(code);
                throw new RemoteException();
            }
        })));
        // The binder throws on every transaction, so kind 18 raises a RemoteCallException after
        // the first call, code 32, and tries no later code.
        assertThrows(RemoteCallException.class, new TaskDispatcher(failing, 18)::run);
        assertEquals(List.of(32), got);
    }

    @Test
    public void reaperHandsClearedReferences() throws Exception {
        ClipboardManagerHolder h = new ClipboardManagerHolder();
        TrackedReference r = new TrackedReference(h, new Object());
        r.enqueue();
        // After enqueue, tracked empties by itself; await gives it up to five seconds.
        await(h.tracked::isEmpty);
        Thread reaper = new Thread(new TaskDispatcher(h, 21));
        reaper.setDaemon(true);
        reaper.start();
        // Kind 21 runs as a loop on a daemon thread, and an interrupt must end it within five
        // seconds.
        reaper.interrupt();
        reaper.join(5000);
        assertFalse(reaper.isAlive());
    }

    @Test
    public void requestDispatcherDispatchesAndRetries() {
        RequestDispatcher d = new RequestDispatcher(new RequestManager(new Lifecycle()) {
            @Override
            public void retry(DispatchRequest r) {
                got.add("retry");
            }
        });
        DispatchRequest req = new DispatchRequest(() -> got.add("run"));
        // Message 1 runs the request. The kind 8 handler declines message 2 after retrying it, and
        // handles message 1 by running the request again.
        d.handler.dispatchMessage(d.handler.obtainMessage(1, req));
        UiMessageHandler cb = new UiMessageHandler(d, 8);
        assertFalse(cb.handleMessage(d.handler.obtainMessage(2, req)));
        assertTrue(cb.handleMessage(d.handler.obtainMessage(1, req)));
        assertEquals(List.of("run", "retry", "run"), got);
    }
}
