/*
 * Tests the face capture screen mostly by posting message codes to its uiHandler and checking its
 * views, AppState.INSTANCE.resultCode and the next started activity. The other tests run
 * ToygerSession, ToygerTask, PhotinusEncoder, EllipseHoleView, TimeoutMonitor and the camera size
 * helpers directly. AppState, FaceEngine and IdentityFaceService are singletons that keep their
 * fields between tests, so setUp resets them before each activity is built. The verify video is
 * checked by opening the zip at verifyVideoPath and reading each image's dominant channels.
 */
package com.idv.identity.face.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dispatch.TaskDispatcher;
import app.dispatch.ToygerSession;
import app.dispatch.ToygerTask;
import app.identity.util.TaggedHolder;
import app.tasks.R;
import app.tasks.StartFlowTest;
import camera.CameraController;
import com.idv.identity.face.ui.widget.EllipseHoleView;
import com.idv.identity.platform.FinalVerifyActivity;
import com.idv.identity.platform.IdentityAlertOverlay;
import com.idv.identity.service.IdentityFaceService;
import encoder.EncoderState;
import encoder.PhotinusEncoder;
import engine.FaceEngine;
import facedata.FaceFrame;
import monitor.TimeoutMonitor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import sdk.StageTracker;
import state.AppState;
import worker.WorkerHandlers;

import java.util.*;
import java.util.zip.ZipFile;

import static java.util.concurrent.TimeUnit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class ToygerActivityTest {
    /**
     * These singletons outlive each test, so any field a test changes must be reset in setUp.
     */
    final AppState st = AppState.INSTANCE;
    final FaceEngine engine = FaceEngine.getInstance();
    final IdentityFaceService service = IdentityFaceService.getInstance();
    // a red 4x2 NV21 frame
    final FaceFrame frame = new FaceFrame(new byte[] {81, 81, 81, 81, 81, 81, 81, 81, -16, 90, -16, 90}, 4, 2, 7);
    /**
     * got collects the message codes that a session built by session() sends instead of the
     * activity's own handler.
     */
    final List<Integer> got = new ArrayList<>();
    ToygerActivity a;

    @Before
    public void setUp() throws Exception {
        st.challengeMode = false;
        st.productCode = st.resultCode = st.verifyVideoPath = null;
        // stopped is forced to true first so that waitFor sees the capture start for this
        // activity, not a value left by an earlier test.
        engine.stopped = true;
        service.config = null;
        a = Robolectric.buildActivity(ToygerActivity.class).setup().get();
        // TaskRunnable 4 loads the model; its 914 starts the capture
        StartFlowTest.waitFor(() -> !engine.stopped);
        assertFalse(engine.stopped);
        // The activity registers its own callbacks during setup; clearing them means a later
        // onComplete reaches only the sessions a test adds.
        service.identityFaceCallbacks.clear();
    }

    void send(int what, int arg1, int arg2, Object obj) {
        // Idling right after sending runs the handler before the caller's assertions.
        a.uiHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
        idleMainLooper();
    }

    /**
     * The overlay must be visible, and its children are addressed by position: in these tests
     * child 2 restarts the engine and child 3 ends the screen with a result.
     */
    void click(int button) {
        IdentityAlertOverlay overlay = a.findViewById(R.id.identity_alert_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.getChildAt(button).performClick();
        idleMainLooper();
    }

    void assertNext() {
        // The next started intent is removed when read, so two calls in a row need two starts.
        assertEquals(FinalVerifyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    ToygerSession session(String product, List<Integer> sent) {
        // productCode is set before the session is built, and the sessions below behave
        // differently for FACE_LIVENESS and FACE_LIVENESS_PRO.
        st.productCode = product;
        // Replacing uiHandler sends the session's messages to the sent list instead of the screen.
        a.uiHandler = new Handler(Looper.getMainLooper(), m -> sent.add(m.what));
        ToygerSession s = new ToygerSession(a, new CameraController(true, 90));
        service.identityFaceCallbacks.add(s);
        return s;
    }

    String video() throws Exception {
        try (ZipFile zip = new ZipFile(st.verifyVideoPath)) {
            // The result lists the entry count, the zip comment, then each image's channels in
            // order, for example "2 fps=7 100 010" for two frames at 7 fps.
            String s = zip.size() + " " + zip.getComment();
            for (var e : Collections.list(zip.entries())) {
                s += " " + rgb(BitmapFactory.decodeStream(zip.getInputStream(e)));
            }
            return s;
        }
    }

    // which channels are above half
    static String rgb(Bitmap b) {
        // Each channel divided by 128 gives 0 or 1, so pure red 255,0,0 gives "100"; pixel (1,1)
        // needs an image at least 2 by 2.
        int p = b.getPixel(1, 1);
        return Color.red(p) / 128 + "" + Color.green(p) / 128 + Color.blue(p) / 128;
    }

    @Test
    public void sizesFromPreview() {
        ViewGroup.LayoutParams frame = a.findViewById(R.id.identity_face_camera_frame).getLayoutParams();
        ViewGroup.MarginLayoutParams tip = (ViewGroup.MarginLayoutParams) a.getTipsView().getLayoutParams();
        // The expected pixel sizes depend on Robolectric's default display; swapping arg1 and arg2
        // changes which side limits the frame, 281 high at first, then 321 by 241 with the tip
        // margin reset to 0.
        send(901, 480, 640, null);
        assertEquals(281, frame.height);
        assertEquals(196.7f, a.ellipseHoleView.holeCircleHeight, 0.01);
        assertEquals(211f, a.circleHoleView.holeCircleHeight, 0);
        assertEquals(211, a.getAnimationRoot().getLayoutParams().height);
        assertEquals(471, tip.topMargin);
        send(901, 640, 480, null);
        assertEquals(241, frame.height);
        assertEquals(321, frame.width);
        assertEquals(241f, a.circleHoleView.holeCircleWidth, 0);
        assertEquals(241, a.findViewById(R.id.identity_face_shade).getLayoutParams().width);
        assertEquals(0, tip.topMargin);
    }

    @Test
    public void collectedEndsOnWorker() throws Exception {
        Handler worker = WorkerHandlers.getHandler();
        // The pending timeout task is removed first, so the check below proves that message 902
        // posted it again.
        worker.removeCallbacks(WorkerHandlers.timeoutTask);
        assertTrue(a.uiHandler.hasCallbacks(a.tipsTimeoutRunnable));
        a.session.frames.add(frame);
        send(902, 0, 0, null);
        assertFalse(a.uiHandler.hasCallbacks(a.tipsTimeoutRunnable));
        assertTrue(worker.hasCallbacks(WorkerHandlers.timeoutTask));
        StartFlowTest.waitFor(a::isFinishing);
        assertNext();
        // The saved face image comes from the red frame, so its dominant channel reads "100".
        assertEquals("100", rgb(st.faceImage));
    }

    @Test
    public void engineErrorRetriesOrExits() {
        // Message 903 carrying a code stops the engine and shows the alert; child 2 of the alert
        // restarts it.
        send(903, 0, 0, "CODE_X");
        assertTrue(engine.stopped);
        click(2);
        assertFalse(engine.stopped);
        // the timeout fires while the completion is queued: the next frame still alerts
        idleMainLooper(30, SECONDS);
        engine.stopped = true;
        service.identityFaceCallbacks.add(a.session);
        // onComplete runs on a stopped engine with the session registered again, and the next
        // preview frame still brings up the alert, whose exit button gives CODE_TIMEOUT.
        service.onComplete(0, null);
        a.session.onPreviewFrame(null, null);
        idleMainLooper();
        click(3);
        assertEquals("CODE_TIMEOUT", st.resultCode);
        // An empty error code does not become the result; the screen ends with CODE_SYSTEM_EXC.
        send(903, 0, 0, "");
        assertEquals("CODE_SYSTEM_EXC", st.resultCode);
    }

    @Test
    public void networkAlertRetriesOrLeaves() {
        engine.stopped = true;
        // Message 1004 shows the alert even with the engine stopped: retrying restarts the engine,
        // leaving gives CODE_USER_BACK.
        send(1004, 0, 0, null);
        click(2);
        assertFalse(engine.stopped);
        send(1004, 0, 0, null);
        click(3);
        assertEquals("CODE_USER_BACK", st.resultCode);
    }

    @Test
    public void statusTips() {
        // With no status for 10 s the tips timeout shows the too-far tip.
        idleMainLooper(10, SECONDS);
        assertEquals(a.getString(R.string.identity_face_tip_too_far), a.getTipsView().getText().toString());
        // Any status message cancels the pending tips timeout.
        send(904, 1, 0, null);
        assertFalse(a.uiHandler.hasCallbacks(a.tipsTimeoutRunnable));
        String[] tips = "place_face status_2 status_3 status_4 too_far too_far status_7 status_8 status_9 status_10 status_11 status_12".split(" ");
        // Status s shows tips[min(s,12)-1], so statuses 5 and 6 both show too_far and 13 reuses
        // status_12's tip.
        for (int s = 1; s <= 13; s++) {
            send(904, s, 0, null);
            assertEquals(a.getString(a.getResources().getIdentifier("identity_face_tip_" + tips[Math.min(s, 12) - 1], "string", "app.tasks")), a.getTipsView().getText().toString());
        }
        st.challengeMode = true;
        send(904, 2, 0, null);
        // In challenge mode the challenge tip keeps the status-2 text after status 12 arrives.
        send(904, 12, 0, null);
        assertEquals(a.getString(R.string.identity_face_tip_status_2), a.<TextView>findViewById(R.id.identity_face_challenge_tip).getText().toString());
    }

    @Test
    public void initFailedShowsAnimation() {
        send(913, 0, 0, null);
        int progress = a.ellipseHoleView.getProgress();
        // After 913 the progress stays frozen for a whole second while the processing animation
        // shows.
        idleMainLooper(1, SECONDS);
        assertTrue(a.initFailed);
        assertEquals(progress, a.ellipseHoleView.getProgress());
        assertEquals(View.VISIBLE, a.getAnimationRoot().getVisibility());
        assertEquals(a.getString(R.string.identity_face_processing), a.animationTipsView.getText().toString());
    }

    @Test
    public void colourCameraExitAndComplete() {
        // arg1 carries the colour, which goes to the background and to both hole views.
        send(915, Color.RED, 0, null);
        assertEquals(Color.RED, ((ColorDrawable) a.backgroundView.getBackground()).getColor());
        assertEquals(Color.RED, a.circleHoleView.mBgColor);
        assertEquals(Color.RED, a.ellipseHoleView.mBgColor);
        send(912, 0, 0, null);
        assertFalse(a.isFinishing());
        // 1002 and 1003 each start FinalVerifyActivity, hence the two assertNext calls.
        send(1002, 0, 0, null);
        send(1003, 0, 0, null);
        assertNext();
        assertNext();
        send(1001, 0, 0, "CODE_Y");
        assertEquals("CODE_Y", st.resultCode);
        // 911 with arg1 1 sets CODE_SYSTEM_EXC regardless of any earlier code.
        send(911, 1, 0, null);
        assertEquals("CODE_SYSTEM_EXC", st.resultCode);
    }

    @Test
    public void completionReachesEverySession() throws Exception {
        List<Integer> p = new ArrayList<>(), busy = new ArrayList<>();
        ToygerSession waiting = session("FACE_LIVENESS_PRO", busy);
        // A timed-out monitor stops this session after 913: it never sends 902.
        waiting.timeoutMonitor.timedOut = true;
        ToygerSession photinus = session("FACE_LIVENESS_PRO", p);
        photinus.frames.add(frame);
        session("FACE_LIVENESS", got);
        StageTracker.marks.clear();
        service.onComplete(0, null);
        // The wait ends on photinus's second message, sent from a background thread.
        StartFlowTest.waitFor(() -> p.size() > 1);
        assertEquals(List.of(913, 902), p);
        assertEquals(List.of(913), busy);
        assertEquals(List.of(913, 902), got);
        // After completion the plain FACE_LIVENESS session is removed, while both PRO sessions
        // stay registered.
        assertEquals(List.of(waiting, photinus), service.identityFaceCallbacks);
        assertTrue(StageTracker.marks.containsKey(8));
        // The verify video holds just the one red frame, named with its 7 fps.
        assertEquals("1 fps=7 100", video());
    }

    @Test
    public void verifyVideo() throws Exception {
        ToygerSession s = session(null, got);
        s.frames.addAll(List.of(frame, new FaceFrame(new byte[12], 4, 2, 7)));
        // run() is called directly, so the zip is written on this thread before video() reads it.
        new ToygerTask(s, 0).run();
        assertEquals("2 fps=7 100 010", video());
        s.frames.clear();
        new ToygerTask(s, 0).run();
        // With no frames the zip has no entries and its comment uses 15 fps.
        assertEquals("0 fps=15", video());
        // From here on each run must leave verifyVideoPath null: a frame with null data, video
        // turned off, and a session built while uiHandler is null.
        st.verifyVideoPath = null;
        s.frames.add(new FaceFrame(null, 4, 2, 7));
        new ToygerTask(s, 0).run();
        service.config.videoEnabled = false;
        new ToygerTask(s, 0).run();
        a.uiHandler = null;
        new ToygerTask(new ToygerSession(a, null), 0).run();
        idleMainLooper();
        assertNull(st.verifyVideoPath);
        // Only the four runs on s report 902; the last session was built with no handler, so it
        // sends nothing.
        assertEquals(List.of(902, 902, 902, 902), got);
    }

    @Test
    public void encoderTimeoutFaultsOnce() {
        List<Object> calls = new ArrayList<>();
        PhotinusEncoder e = new PhotinusEncoder((path, error) -> calls.add(path));
        e.start(a, new ArrayList<>(List.of(frame)), 1000);
        // One second of looper time lets the encoding of the one frame complete.
        idleMainLooper(1, SECONDS);
        assertEquals(EncoderState.COMPLETED, e.state);
        e.state = EncoderState.ENCODING;
        // Forcing ENCODING and dispatching twice simulates timeouts; only the first one reports a
        // fault, with a null path, and the late onFinished adds nothing.
        new TaskDispatcher(e, 1).run();
        new TaskDispatcher(e, 1).run();
        e.onFinished("late", null);
        assertEquals(EncoderState.AT_FAULT, e.state);
        assertEquals(Arrays.asList(calls.get(0), null), calls);
    }

    @Test
    public void progressAndMonitor() {
        for (EllipseHoleView v : new EllipseHoleView[] {a.ellipseHoleView, a.findViewById(R.id.identity_face_progress)}) {
            // Both hole views count up the same way: 1 at once, 2 after 30 ms, 100 after 3 s.
            v.start();
            idleMainLooper();
            assertEquals(1, v.getProgress());
            idleMainLooper(30, MILLISECONDS);
            assertEquals(2, v.getProgress());
            idleMainLooper(3, SECONDS);
            assertEquals(100, v.getProgress());
        }
        TimeoutMonitor m = new TimeoutMonitor();
        m.start(1000);
        // The monitor is not busy 1 ms before its 1000 ms limit and becomes busy exactly at it.
        idleMainLooper(999, MILLISECONDS);
        assertFalse(m.isBusy());
        idleMainLooper(1, MILLISECONDS);
        assertTrue(m.isBusy());
        m.start(1000);
        idleMainLooper(1, SECONDS);
        // timeoutCount keeps counting across start calls, so two expiries give 2.
        assertEquals(2, m.timeoutCount);
    }

    @Test
    public void cameraSizes() throws Exception {
        // With no camera registered the search returns -1.
        assertEquals(-1, TaggedHolder.findFrontFacingCamera());
        Camera.CameraInfo front = new Camera.CameraInfo();
        // Facing 1 is the front value, while a fresh CameraInfo keeps 0, the back value, so camera
        // 0 faces back and camera 1 faces front.
        front.facing = 1;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        assertEquals(0, TaggedHolder.findBackFacingCamera());
        CameraController cc = new CameraController(true, 90);
        // Passing true to the controller opens the front camera, id 1 here.
        cc.open(null);
        Camera c = cc.camera;
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(640, cc.previewWidth);
        // From these lists the choice is 1280x720 over the exact 640x480, and 320x240 over
        // 480x480.
        assertEquals(1280, TaggedHolder.getInstance().chooseBestPreviewSize(640, 480, Arrays.asList(c.new Size(1920, 1080), c.new Size(640, 480), c.new Size(1280, 720))).width);
        assertEquals(320, TaggedHolder.getInstance().chooseBestPreviewSize(640, 480, Arrays.asList(c.new Size(480, 480), c.new Size(320, 240))).width);
        // 4 / 3f is float division, giving about 1.333; the largest 4:3 size wins, 2048x1536 first
        // and then 640x480.
        assertEquals(2048, TaggedHolder.pickPictureSize(Arrays.asList(c.new Size(1920, 1080), c.new Size(640, 480), c.new Size(2048, 1536)), 4 / 3f).width);
        assertEquals(640, TaggedHolder.pickPictureSize(Arrays.asList(c.new Size(640, 480), c.new Size(320, 240)), 4 / 3f).width);
    }
}
