package app.tasks;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.idv.identity.face.ui.ToygerActivity;
import com.idv.identity.platform.SystemLoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.IdentityServer;
import state.AppState;
import state.SdkConfig;
import storage.ObjectStoreServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part for one flow (-Dflow=, with -DdocType= and -DswitchType=). It
 * launches SystemLoadingActivity, lets the main looper run, opens each activity that the app
 * starts, and prints each screen and the flow's result code. The device has NFC and two cameras; on
 * the face screen the example plays the camera (surface callbacks and preview frames). The app's
 * server is the stand-in IdentityServer, which hands out the object-storage stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    @Test
    public void start() throws Exception {
        String flow = System.getProperty("flow", "FACE_LIVENESS");
        Application app = RuntimeEnvironment.getApplication();
        ObjectStoreServer store = new ObjectStoreServer();
        IdentityServer server = new IdentityServer(store);
        SdkConfig.serverUrl = server.url;
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);
        Intent intent = new Intent(app, SystemLoadingActivity.class)
                .putExtra("productCode", flow)
                .putExtra("docType", System.getProperty("docType", "00000001"))
                .putExtra("switchType", System.getProperty("switchType", "0"));
        Activity screen = Robolectric.buildActivity(SystemLoadingActivity.class, intent).setup().get();
        System.out.println("flow " + flow + ": screen SystemLoadingActivity");
        for (int i = 0; i < 20; i++) {
            settle();
            if (screen instanceof ToygerActivity) {
                playCamera((ToygerActivity) screen);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                break;
            }
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("flow " + flow + ": screen " + screen.getClass().getSimpleName());
        }
        settle();
        System.out.println("flow " + flow + ": result " + AppState.INSTANCE.resultCode);
        server.stop();
        store.stop();
        assertNotNull(screen);
    }

    /** Runs the main looper and waits a little for the worker and upload threads between runs. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** The device's part: the preview surface comes up and the front camera delivers frames. */
    static void playCamera(ToygerActivity activity) throws InterruptedException {
        SurfaceView view = (SurfaceView) activity.cameraView;
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
            callback.surfaceChanged(view.getHolder(), 0, 480, 640);
        }
        settle();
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
