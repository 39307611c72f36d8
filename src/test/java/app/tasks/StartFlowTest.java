/*
 * Runs one whole flow through the app's screens in a single Robolectric test, acting as the
 * device: it sets the static server URL, the NFC feature and two registered cameras before the
 * first activity exists, because the loading screen reads them while it starts. Each turn of the
 * loop in start() first settles the looper. It then gives the current screen its input: face
 * frames from playCamera, scan frames from playScan, or the chip tag. Finally it pops the next
 * started intent and builds that activity. waitFor and settle interleave real sleeps with
 * main-looper runs so the app's background threads can finish between posts. The Chip shadow,
 * registered through @Config, answers every IsoDep exchange made during the run.
 */
package app.tasks;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import camera.CameraController;

import com.idv.identity.face.ui.ToygerActivity;
import com.idv.identity.nfc.ui.NfcReadActivity;
import com.idv.identity.ocr.ui.CardScanActivity;
import com.idv.identity.platform.SystemLoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.IdentityServer;
import state.AppState;
import state.SdkConfig;
import storage.ObjectStoreServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part for one flow (-Dflow=, with -DdocType= and -DswitchType=). It
 * launches SystemLoadingActivity, lets the main looper run, opens each activity that the app
 * starts, and prints each screen and the flow's result code. The device has NFC and two cameras; the
 * example plays the front camera on the face screen and the back camera on the scan pages (surface
 * callbacks and preview frames), and a passport's chip on the NFC page. The app's server is the
 * stand-in IdentityServer, which hands out the object-storage stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartFlowTest.Chip.class)
public class StartFlowTest {
    @Test
    public void start() throws Exception {
        // With no -Dflow the run uses FACE_LIVENESS, which the app receives as the productCode
        // extra.
        String flow = System.getProperty("flow", "FACE_LIVENESS");
        Application app = RuntimeEnvironment.getApplication();
        ObjectStoreServer store = new ObjectStoreServer();
        IdentityServer server = new IdentityServer(store);
        // SdkConfig.serverUrl is static and must be set before SystemLoadingActivity is built, or
        // the init request would not reach this server.
        SdkConfig.serverUrl = server.url;
        // Without this feature an NFC doc type ends the flow with CODE_NFC_UNSUPPORTED instead of
        // opening a screen.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        addCameras();
        // The defaults are docType 00000001 and switchType 0; for ID_OCR this goes straight to
        // CardScanActivity, while switchType 1 would open CardGuideActivity first.
        Intent intent = new Intent(app, SystemLoadingActivity.class)
                .putExtra("productCode", flow)
                .putExtra("docType", System.getProperty("docType", "00000001"))
                .putExtra("switchType", System.getProperty("switchType", "0"));
        // setup() takes the activity through create, start and resume, so its handlers and views
        // are live before the loop starts.
        Activity screen = Robolectric.buildActivity(SystemLoadingActivity.class, intent).setup().get();
        System.out.println("flow " + flow + ": screen SystemLoadingActivity");
        // The cap of 20 screens ends a flow that keeps starting activities instead of letting it
        // run forever.
        for (int i = 0; i < 20; i++) {
            settle();
            if (screen instanceof ToygerActivity) {
                playCamera((ToygerActivity) screen);
            } else if (screen instanceof CardScanActivity) {
                playScan((CardScanActivity) screen);
            } else if (screen instanceof NfcReadActivity) {
                // Dispatching the tag goes to the reader-mode callback on the screen's own
                // adapter, and the Chip shadow answers the chip's SELECT.
                shadowOf(((NfcReadActivity) screen).nfcAdapter).dispatchTagDiscovered(chip());
            }
            // getNextStartedActivity removes the intent it returns; null means the screen started
            // nothing else, so the flow has ended.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // The intent's component names the next screen, and passing the intent hands its
            // extras to that screen; asSubclass throws if the class is not an Activity.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("flow " + flow + ": screen " + screen.getClass().getSimpleName());
        }
        // A last settle lets the final screen finish its result handling before resultCode is
        // read.
        settle();
        System.out.println("flow " + flow + ": result " + AppState.INSTANCE.resultCode);
        server.stop();
        store.stop();
        // This assertion only proves that a screen was reached; the printed lines carry the flow's
        // outcome.
        assertNotNull(screen);
    }

    /** Runs the main looper until done, waiting for the worker, upload and server threads, up to 5 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // done is checked before each wait, so a condition that already holds returns at once;
        // after 250 rounds of 20 ms the method returns without failing, so callers must assert the
        // outcome themselves.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs the main looper and waits a little for the worker and upload threads between runs. */
    static void settle() throws InterruptedException {
        // Each of the 20 rounds runs what is due, sleeps 50 ms of real time for other threads,
        // then moves the looper clock on by 100 ms, so posts delayed up to 2 s in all get to run.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    static void addCameras() {
        // Camera 0 faces front and camera 1 faces back, and the app's controllers look each one up
        // by its facing.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);
    }

    /** The back camera of a scan page: frames arrive until the page ends. */
    static void playScan(CardScanActivity activity) throws InterruptedException {
        // The scan stops after 20 frames even if the page never finishes, and each frame is
        // followed by a settle so the worker can process it.
        for (int i = 0; i < 20 && !activity.isFinishing(); i++) {
            playFrame(activity);
            settle();
        }
    }

    /** The scan page's preview surface comes up once, then the back camera delivers one frame. */
    static void playFrame(CardScanActivity activity) {
        CameraController camera = activity.scanView.camera;
        // The controller's camera stays null until the preview surface comes up, so surfaceCreated
        // is run on every registered callback once; later frames reuse the open camera.
        if (camera.camera == null) {
            SurfaceView view = activity.scanView;
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(view.getHolder());
            }
        }
        // The buffer has the NV21 size of width times height times 3/2, for example 640 by 480
        // gives 460800 bytes.
        shadowOf(camera.camera).invokePreviewCallback(new byte[camera.previewWidth * camera.previewHeight * 3 / 2]);
    }

    /** The passport on the NFC page: an ISO-DEP tag. */
    public static Tag chip() {
        // Tag.createMockTag is hidden, so it is called by reflection with the id {1}, the single
        // ISO_DEP technology and one Bundle for that one technology.
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag", ClassParameter.from(byte[].class, new byte[]{1}),
                ClassParameter.from(int[].class, new int[]{TagTechnology.ISO_DEP}), ClassParameter.from(Bundle[].class, new Bundle[]{new Bundle()}),
                ClassParameter.from(long.class, 0L));
    }

    /** The passport's chip answers the SELECT of its application with 9000. */
    @Implements(IsoDep.class)
    public static class Chip extends ShadowIsoDep {
        @Override
        @Implementation
        protected byte[] transceive(byte[] apdu) {
            // apdu[1] is the instruction byte, so the APDU must have at least two bytes; every
            // other instruction gets 6D 00.
            return apdu[1] == (byte) 0xA4 ? new byte[]{(byte) 0x90, 0} : new byte[]{0x6D, 0};
        }
    }

    /** The device's part: the preview surface comes up and the front camera delivers frames. */
    static void playCamera(ToygerActivity activity) throws InterruptedException {
        SurfaceView view = (SurfaceView) activity.cameraView;
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            // surfaceChanged reports a 480 by 640 surface, while the frames fed below are 640 by
            // 480 NV21 buffers.
            callback.surfaceCreated(view.getHolder());
            callback.surfaceChanged(view.getHolder(), 0, 480, 640);
        }
        settle();
        // Frames stop after 40, or as soon as the camera is released (null) or the screen
        // finishes.
        for (int i = 0; i < 40 && activity.camera.camera != null && !activity.isFinishing(); i++) {
            shadowOf(activity.camera.camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
            ShadowLooper.idleMainLooper();
        }
        // the videos are written on the worker: wait a while for the screen to end
        for (int i = 0; i < 5 && !activity.isFinishing(); i++) {
            settle();
        }
    }
}
