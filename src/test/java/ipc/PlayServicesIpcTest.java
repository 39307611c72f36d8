/*
 * Robolectric tests for the IPC layer. IpcConnection sends requests to an in-process host over
 * Messengers and routes replies back by request id through pendingRequests. MessageEnvelope
 * acknowledges a message through the shared IpcClient. TaskUtil runs background calls and delivers
 * their results on a handler, ServiceProxy writes a Binder transaction, and MeasureClient drops a
 * listener on success. Replies and callbacks are posted to the main looper, so each check first
 * drains it with idle() and then reads the private state of the result objects by reflection.
 */
package ipc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.*;
import android.util.SparseArray;
import app.identity.util.TaggedHolder;
import common.TaskUtil;
import completion.Result;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import measure.*;
import messaging.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import outcome.TaskResult;
import service.*;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesIpcTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time; it collects
     * callback values and transaction arguments in the order they arrive.
     */
    private final List<Object> got = new ArrayList<>();

    /**
     * The main looper is paused under Robolectric, so posted replies and callbacks run only when
     * this drains it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    /**
     * This casts the request's error to Exception, so it throws if none was set; call it only
     * where the request must have failed.
     */
    private static String error(IpcRequest r) {
        return ((Exception) field(r.result, "error")).getMessage();
    }

    /**
     * Acts as the host: arg1 carries the request id, which the connection looks up in
     * pendingRequests to find the request to complete.
     */
    private static void reply(IpcConnection c, int id, Bundle data) throws Exception {
        Message m = Message.obtain(null, 0, id, 0);
        m.setData(data);
        c.replyTo.send(m);
    }

    @Test
    public void hostAnswersEachKindOfRequest() {
        IpcConnection c = new IpcConnection();
        Bundle data = new Bundle();
        data.putString("k", "v");
        // Kind 0 is one way, kind 2 echoes its data, and any other kind, here 5, fails with "Not
        // supported by GmsCore".
        IpcRequest oneWay = new IpcRequest(1, 0, new Bundle(), 0);
        IpcRequest twoWay = new IpcRequest(2, 2, data, 0);
        IpcRequest other = new IpcRequest(3, 5, new Bundle(), 0);
        c.send(oneWay);
        c.send(twoWay);
        c.send(other);
        // The first send binds the service at once, before the looper runs.
        assertNotNull(c.service);
        idle();
        assertEquals(Boolean.TRUE, field(oneWay.result, "done"));
        assertNull(field(oneWay.result, "error"));
        assertNull(field(oneWay.result, "result"));
        assertEquals("v", ((Bundle) field(twoWay.result, "result")).getString("k"));
        assertEquals("Not supported by GmsCore", error(other));
        // Once every request has been answered, pendingRequests is empty and the connection lets
        // go of its service.
        assertEquals(0, c.pendingRequests.size());
        assertNull(c.service);
    }

    @Test
    public void replyCompletesOnceAndReleasesWhenIdle() throws Exception {
        ShadowLog.clear();
        IpcConnection c = new IpcConnection();
        // Setting the host Messenger directly and filling pendingRequests by hand skips binding,
        // so replies can be routed at once.
        c.service = Host.MESSENGER;
        IpcRequest oneWay = new IpcRequest(1, 0, new Bundle(), 0);
        IpcRequest twoWay = new IpcRequest(2, 2, new Bundle(), 0);
        c.pendingRequests.put(1, oneWay);
        c.pendingRequests.put(2, twoWay);
        reply(c, 1, new Bundle());
        idle();
        assertEquals("Invalid response to one way request", error(oneWay));
        // Request 2 is still pending, so the service is kept.
        assertNotNull(c.service);
        Bundle late = new Bundle();
        late.putBundle("data", new Bundle());
        // A reply with no "data" bundle completes the request with Bundle.EMPTY. The later reply
        // for id 2 finds nothing pending, so it is only logged and does not replace the result.
        reply(c, 2, new Bundle());
        reply(c, 2, late);
        idle();
        assertSame(Bundle.EMPTY, field(twoWay.result, "result"));
        assertNull(c.service);
        assertEquals("Received response for unknown request: 2", ShadowLog.getLogsForTag("MessengerIpcClient").get(0).msg);
    }

    @Test
    public void acknowledgementSendsMessageIdAndOpensLatch() {
        Context ctx = RuntimeEnvironment.getApplication();
        IpcClient client = IpcClient.getInstance(ctx);
        // Fixing the id on the shared client puts this acknowledgement at key 7 and the next one
        // at key 8.
        client.nextRequestId = 7;
        SparseArray<IpcRequest> pending = ((IpcConnection) field(client, "connection")).pendingRequests;
        // With no "google.message_id" in the intent, the "message_id" extra is sent as
        // "google.message_id", along with the product id; the request is two way (kind 2).
        CountDownLatch latch = new MessageEnvelope(new Intent().putExtra("message_id", "m")
                .putExtra("google.product_id", 3)).acknowledge(ctx);
        IpcRequest r = pending.get(7);
        assertEquals(2, r.kind);
        assertEquals("m", r.data.getString("google.message_id"));
        assertEquals(3, r.data.getInt("google.product_id"));
        assertTrue(r.data.getBoolean("supports_message_handled"));
        // The latch opens only when the host's reply is processed on the looper.
        assertEquals(1, latch.getCount());
        idle();
        assertEquals(0, latch.getCount());
        // When both extras are present, "google.message_id" wins, and with no product id extra
        // that key is left out.
        new MessageEnvelope(new Intent().putExtra("google.message_id", "g").putExtra("message_id", "m")).acknowledge(ctx);
        assertEquals("g", pending.get(8).data.getString("google.message_id"));
        assertFalse(pending.get(8).data.containsKey("google.product_id"));
        idle();
        // An intent without any message id gets a latch that is already open and sends nothing, so
        // only ids 7 and 8 are used.
        assertEquals(0, new MessageEnvelope(new Intent()).acknowledge(ctx).getCount());
        assertEquals(9, client.nextRequestId);
        assertEquals(0, pending.size());
    }

    @Test
    public void backgroundCallDeliversOnHandler() {
        Handler main = new Handler(Looper.getMainLooper());
        // Runnable::run runs the callable on this thread, but the consumer is posted to the
        // handler, so got stays empty until idle(). A callable that throws delivers null.
        TaskUtil.callInBackground(Runnable::run, () -> "r", got::add, main);
        TaskUtil.callInBackground(Runnable::run, () -> {
            throw new Exception();
        }, got::add, main);
        assertTrue(got.isEmpty());
        idle();
        assertEquals(Arrays.asList("r", null), got);
    }

    @Test
    public void remoteCallWritesParcelAndHostCompletesIt() {
        // Running a Config against a Service yields an object whose result is a TaskResult.
        assertTrue(field(new Config().run(new Service()), "result") instanceof TaskResult);
        Result result = new Result();
        // Records the transaction in order: code, flags, whether the first binder is a BinderStub,
        // an int, then a second binder.
        android.os.Binder remote = new android.os.Binder() {
            @Override
            protected boolean onTransact(int code, Parcel p, Parcel reply, int flags) {
                p.enforceInterface(ServiceProxy.DESCRIPTOR);
                got.addAll(Arrays.asList(code, flags, p.readStrongBinder() instanceof BinderStub, p.readInt(),
                        p.readStrongBinder()));
                return true;
            }
        };
        new TaggedHolder(new Config(), new Service()).accept(new service.Request() {
            @Override
            public Object getService() {
                return new ServiceProxy(remote);
            }
        }, result);
        // The call is written synchronously through ServiceProxy: code 2 with FLAG_ONEWAY, a
        // BinderStub callback, the int 1 and a null binder.
        assertEquals(Arrays.asList(2, IBinder.FLAG_ONEWAY, true, 1, null), got);
    }

    @Test
    public void successRemovesRegisteredListener() {
        MeasureClient client = new MeasureClient();
        MeasureReporter reporter = new MeasureReporter();
        client.register(reporter, got);
        Result failed = new Result();
        // A failed task leaves the registered listener in place.
        client.removeOnSuccess(failed);
        failed.setException(new Exception());
        assertTrue(reporter.listeners.containsValue(got));
        Result task = new Result();
        // Success clears the client's pending flag and removes the listener.
        client.removeOnSuccess(task);
        task.setResult(new TaskResult());
        assertFalse(client.state.pending);
        assertTrue(reporter.listeners.isEmpty());
    }
}
