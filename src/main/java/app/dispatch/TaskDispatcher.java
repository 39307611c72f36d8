/*
 * Runs one of many unrelated deferred actions, chosen by taskId when run() executes, against a
 * single target object that each branch casts to the type it needs. The actions cover face video
 * building, encoder and NFC timeouts, progress animation, serial queue draining, LiveData
 * hand-off, map listener registration, document release, upload startup and measurement background
 * work. The three typed constructors fix taskId at 16, 22 or 26. The generic constructor accepts
 * any pair, and an id with no matching case reaches the wake-lock branch. The instance keeps no
 * state besides this pair, so the progress branches can repost the same object to step again.
 */
package app.dispatch;

import adapter.CallbackAdapter;

import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.LiveData;

import binding.ReleasableRef;

import camera.CameraController;

import clipboard.ClipboardManagerHolder;

import com.bumptech.glide.RequestManager;
import com.idv.identity.face.ui.ToygerActivity;
import com.idv.identity.face.ui.widget.EllipseHoleView;
import com.idv.identity.face.ui.widget.RoundProgressBar;
import com.idv.identity.nfc.ui.NfcReadActivity;
import com.idv.identity.ocr.IdentityScanView;
import com.idv.identity.ocr.ui.CardScanActivity;
import com.idv.identity.ocr.ui.CardScanProActivity;
import com.idv.identity.ocr.ui.IDCardResultProActivity;
import com.idv.identity.platform.FinalVerifyActivity;
import com.idv.identity.platform.config.OSSConfig;
import com.idv.identity.platform.log.RecordLevel;
import com.idv.identity.platform.log.RecordService;
import com.idv.identity.service.IdentityFaceService;
import com.idv.identity.service.ocr.IdentityDoc;

import common.DelayedCancel;
import common.FaceLog;

import encoder.EncoderState;
import encoder.PhotinusEncoder;
import encoder.VideoOptions;

import errors.RemoteCallException;

import executor.ScheduledTask;
import executor.SerialExecutor;
import executor.WorkerState;

import facedata.FaceCallback;
import facedata.FaceFrame;

import future.TaskFuture;

import holder.RuntimeRef;

import lists.ListUtils;

import logging.LogUtil;

import maps.ClickListener;
import maps.DragListener;
import maps.ListenerStub;
import maps.LoadListener;
import maps.MapHandle;
import maps.MarkerListener;

import mapview.MapOverlay;

import measurement.AppMetadata;
import measurement.BackgroundTask;
import measurement.ClientTask;
import measurement.Flag;
import measurement.MeasurementConfig;
import measurement.MeasurementConnection;
import measurement.MeasurementDatabase;
import measurement.MeasurementFlags;
import measurement.MeasurementLogger;
import measurement.PersistedState;
import measurement.MeasurementProvider;
import measurement.MeasurementRuntime;
import measurement.MeasurementScheduler;
import measurement.MeasurementServiceClient;
import measurement.MeasurementUtils;
import measurement.MetadataTask;
import measurement.SessionTask;
import measurement.SessionTracker;
import measurement.TriggerManager;
import measurement.TriggerObserver;
import measurement.TriggerTask;
import measurement.MeasurementService;
import measurement.UploadListener;
import measurement.UploadRunner;
import measurement.UploadSession;
import measurement.UploadSettings;
import measurement.UploadStage;
import measurement.UploadStore;

import monitor.TimeoutMonitor;

import nfc.NfcDialog;
import nfc.NfcTimeoutHandler;

import oss.OssUploader;

import parcel.ParcelWriter;

import prefs.LongSetting;

import refs.TrackedReference;

import remote.RemoteDelegate;

import sdk.ConnectionHolder;
import sdk.NfcConfig;
import sdk.ScannerEvent;
import sdk.ScannerZoomController;
import sdk.StageTracker;
import sdk.UploadUtils;
import sdk.VideoComposer;

import session.SessionTimer;

import startup.StartupOptions;

import state.AppState;
import state.OssUploadCallback;

import app.identity.util.TaggedHolder;

import internal.pool.Holder;

import wakelock.WakeLockWrapper;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import validation.Validator;

public final class TaskDispatcher implements Runnable {
    /**
     * Set once at construction, so a given instance always runs the same branch each time it is
     * posted or executed.
     */
    public final int taskId;
    /**
     * Typed Object and cast inside each branch, so a target that does not match taskId fails with
     * ClassCastException only when run() executes, not when the dispatcher is built.
     */
    public final Object target;

    /**
     * index and params are not stored. This constructor only binds the service to branch 16, which
     * notifies each registered face callback.
     */
    public TaskDispatcher(IdentityFaceService target, int index, Map params) {
        this.taskId = 16;
        this.target = target;
    }

    /**
     * flag is not stored. Branch 22 only calls startWork on the runner's controller.
     */
    public TaskDispatcher(UploadRunner uploadRunner, boolean flag) {
        this.taskId = 22;
        this.target = uploadRunner;
    }

    // Hands the value posted from another thread over to setValue.
    private final void flushPending() {
        // The pending value is read and reset to NOT_SET in one step under mDataLock, so no other
        // holder of that lock can store a value between the read and the reset and have it
        // overwritten. setValue is then called outside the lock, so whatever it triggers does not
        // run while mDataLock is held.
        Object pendingValue;
        synchronized (((LiveData) this.target).mDataLock) {
            pendingValue = ((LiveData) this.target).mPendingData;
            ((LiveData) this.target).mPendingData = LiveData.NOT_SET;
        }
        ((LiveData) this.target).setValue(pendingValue);
    }

    // Runs the queued tasks one after another until the queue is empty.
    public void drainQueue() {
        // hasTask records whether this call has already claimed the worker. interrupted collects
        // interrupt flags cleared before each task, so they can be restored when the loop ends.
        boolean hasTask = false;
        boolean interrupted = false;
        try {
            while (true) {
                Runnable nextTask;
                synchronized (((SerialExecutor) this.target).queue) {
                    // The claim happens only on the first pass. If another drainer already set
                    // RUNNING, this call returns without running anything, so at most one drainer
                    // works through the queue at a time among code that uses this lock and state.
                    if (!hasTask) {
                        if (((SerialExecutor) this.target).workerState == WorkerState.RUNNING) {
                            return;
                        }
                        ((SerialExecutor) this.target).workerRunCount++;
                        ((SerialExecutor) this.target).workerState = WorkerState.RUNNING;
                        hasTask = true;
                    }
                    // The poll and the switch to IDLE on an empty queue happen under the same
                    // lock. Anyone synchronizing on the queue therefore sees either a task still
                    // queued or the worker already idle, never an empty queue with the worker
                    // still RUNNING.
                    nextTask = (Runnable) ((SerialExecutor) this.target).queue.poll();
                    if (nextTask == null) {
                        ((SerialExecutor) this.target).workerState = WorkerState.IDLE;
                        return;
                    }
                }
                // Thread.interrupted reads and clears the flag, so each task starts without a
                // pending interrupt. OR-ing keeps any interrupt seen on any iteration.
                interrupted |= Thread.interrupted();
                try {
                    // The task runs outside the queue lock, so other threads can keep adding tasks
                    // while it executes.
                    nextTask.run();
                } catch (RuntimeException e) {
                    LogUtil.error("SequentialExecutor", "Exception while executing runnable " + nextTask, e);
                }
            }
        } finally {
            // Restores the interrupt status that the loop cleared, so callers still see that an
            // interrupt happened.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            // Builds the verification video from the session's saved frames. It stops with an
            // error record when no uiHandler exists, and it sends message 902 when video is
            // disabled in the config, the same message sent when composing throws.
            case 0:
                {
                    FaceLog.log("onToygerComplete:生成认证视频");
                    ToygerSession session = ((ToygerTask) this.target).session;
                    ToygerActivity toygerActivity = session.activity;
                    CopyOnWriteArrayList savedFrames = session.frames;
                    if (session.uiHandler == null) {
                        RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "TOYGER_UI_MSG_ERROR_CODE", "onCompleteMakeVideo", "uiHandler is null");
                        return;
                    } else if (!ToygerSession.config().videoEnabled) {
                        session.sendMessage(902);
                        return;
                    } else {
                        try {
                            int frameRate;
                            int width;
                            int height;
                            // Frame rate and size come from the first saved frame. With no saved
                            // frames, they fall back to the session frame rate and the camera
                            // preview size, so the composer always gets numbers.
                            if (savedFrames.size() > 0) {
                                FaceLog.log("onCompleteMakeVideo:" + savedFrames.size());
                                frameRate = ((FaceFrame) savedFrames.get(0)).frameRate;
                                width = ((FaceFrame) savedFrames.get(0)).width;
                                height = ((FaceFrame) savedFrames.get(0)).height;
                            } else {
                                FaceLog.log("onCompleteMakeVideo: is null");
                                frameRate = session.getFrameRate();
                                width = ((CameraController) session.camera).previewWidth;
                                height = ((CameraController) session.camera).previewHeight;
                            }
                            ArrayList frames = ListUtils.toArrayList(savedFrames);
                            // The adapter is built with 4 and false and pointed at the session.
                            // VideoComposer reports its outcome to this adapter.
                            CallbackAdapter listener = new CallbackAdapter(4, false);
                            listener.target = session;
                            VideoComposer.compose(toygerActivity, frames, frameRate, width, height, VideoOptions.DEFAULT, listener);
                            return;
                        } catch (Throwable th) {
                            session.sendMessage(902);
                            return;
                        }
                    }
                }
            case 1:
                {
                    // Encoder timeout handler. Under the encoder lock, a COMPLETED encoder is left
                    // alone. Any other state is switched to AT_FAULT, so the timeout and normal
                    // completion cannot both win.
                    PhotinusEncoder faceAlgoManager;
                    synchronized (((PhotinusEncoder) this.target).lock) {
                        faceAlgoManager = (PhotinusEncoder) this.target;
                        if (faceAlgoManager.state == EncoderState.COMPLETED) {
                            return;
                        }
                        faceAlgoManager.state = EncoderState.AT_FAULT;
                    }
                    // compareAndSet on errorReported lets only the first timeout that finds a
                    // listener record the error and call onFinished(null, null). Repeated runs do
                    // not notify twice.
                    if (faceAlgoManager.listener != null && faceAlgoManager.errorReported.compareAndSet(false, true)) {
                        ((PhotinusEncoder) this.target).listener.getClass();
                        RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "photinusEncoderError", "reason", "Timeout");
                        ((PhotinusEncoder) this.target).listener.onFinished(null, null);
                    }
                    return;
                }
            case 2:
                ((Holder) this.target).onTimeout();
                return;
            case 3:
                {
                    // Advances the view by one progress step per run and clamps at max. While it
                    // is still below max, it reposts this same dispatcher after duration / max
                    // milliseconds. For example, duration 3000 and max 100 give 30 ms steps, about
                    // 100 runs from 0. Integer division can make the delay 0. With max 0 the value
                    // clamps to 0, and no repost or division happens.
                    EllipseHoleView ellipseHoleView = (EllipseHoleView) this.target;
                    int progressNumber = ellipseHoleView.getProgress() + 1;
                    if (progressNumber >= ellipseHoleView.getMax()) {
                        progressNumber = ellipseHoleView.getMax();
                    }
                    ellipseHoleView.setProgress(progressNumber);
                    if (progressNumber < ellipseHoleView.getMax()) {
                        ellipseHoleView.handler.postDelayed(this, ellipseHoleView.duration / ellipseHoleView.getMax());
                    }
                    return;
                }
            case 4:
                {
                    // Same stepping as branch 3, but for RoundProgressBar. For example, duration
                    // 2000 and max 50 give a 40 ms delay per step until progress equals 50.
                    RoundProgressBar roundProgressBar = (RoundProgressBar) this.target;
                    int progressNumber = roundProgressBar.getProgress() + 1;
                    if (progressNumber >= roundProgressBar.getMax()) {
                        progressNumber = roundProgressBar.getMax();
                    }
                    roundProgressBar.setProgress(progressNumber);
                    if (progressNumber < roundProgressBar.getMax()) {
                        roundProgressBar.handler.postDelayed(this, roundProgressBar.duration / roundProgressBar.getMax());
                    }
                    return;
                }
            case 5:
                {
                    // Marks the monitor as timed out. timeoutCount grows by one on every run, so
                    // repeated timeouts are counted rather than collapsed.
                    TimeoutMonitor timeoutMonitor = (TimeoutMonitor) this.target;
                    timeoutMonitor.timedOut = true;
                    timeoutMonitor.timeoutCount++;
                    return;
                }
            case 6:
                {
                    DelayedCancel delayedCancel = (DelayedCancel) this.target;
                    // getAndSet(null) takes the task's completer atomically. Only the run that
                    // finds it still set removes the scheduled task from the handler, and later
                    // runs see null and do nothing.
                    if (((ScheduledTask) delayedCancel.task).completer.getAndSet(null) != null) {
                        ((Handler) delayedCancel.handler).removeCallbacks((ScheduledTask) delayedCancel.task);
                    }
                    return;
                }
            case 7:
                // On an Error escaping drainQueue, workerState is reset to IDLE under the queue
                // lock before rethrowing. Without this, the stale RUNNING state would make every
                // later drainQueue return at once and leave the queue unprocessed.
                try {
                    drainQueue();
                    return;
                } catch (Error e) {
                    synchronized (((SerialExecutor) this.target).queue) {
                        ((SerialExecutor) this.target).workerState = WorkerState.IDLE;
                        throw e;
                    }
                }
            case 8:
                ((TaskFuture) this.target).cancel(true);
                return;
            case 9:
                {
                    // Drops both held references. second is cleared before first.
                    ReleasableRef releasableRef = (ReleasableRef) this.target;
                    releasableRef.second = null;
                    releasableRef.first = null;
                    return;
                }
            case 10:
                {
                    // The logged cost is the milliseconds elapsed since the NFC activity's
                    // startTime.
                    RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "WaitTimeOut", "cost", String.valueOf(System.currentTimeMillis() - ((NfcTimeoutHandler) ((TaggedHolder) this.target).value).activity.startTime));
                    NfcTimeoutHandler timeoutHandler = (NfcTimeoutHandler) ((TaggedHolder) this.target).value;
                    NfcReadActivity nfcReadActivity = timeoutHandler.activity;
                    // Chooses between two message resources. The first is used while attempts is
                    // below NfcConfig.retryLimit, for example limit 3 with attempts 1. The second
                    // is used once attempts reaches the limit, for example attempts 3.
                    String message = nfcReadActivity.getResources().getString(NfcConfig.retryLimit > timeoutHandler.activity.attempts ? 2131689646 : 2131689645);
                    // The dialog is created on the first timeout and reused afterwards, so
                    // repeated timeouts show the new message in the same dialog.
                    if (nfcReadActivity.dialog == null) {
                        nfcReadActivity.dialog = new NfcDialog(nfcReadActivity, 2131492923);
                    }
                    nfcReadActivity.dialog.show(message);
                    return;
                }
            case 11:
                {
                    // Restarts scanning only when both the scan view and its engine exist.
                    // Otherwise the branch does nothing.
                    IdentityScanView scanView = ((CardScanActivity) this.target).scanView;
                    if (scanView != null && scanView.engine != null) {
                        scanView.restart();
                    }
                    return;
                }
            case 12:
                {
                    // Only the engine is checked here before restarting the scan.
                    IdentityScanView scanView = ((CardScanProActivity) this.target).scanView;
                    if (scanView.engine != null) {
                        scanView.restart();
                    }
                    return;
                }
            case 13:
                ((IDCardResultProActivity) this.target).loadingView.setVisibility(View.GONE);
                return;
            case 14:
                {
                    FinalVerifyActivity finalVerifyActivity = (FinalVerifyActivity) this.target;
                    // The loading frame is shown if the layout has it. The productCode checks
                    // below still run when it is absent.
                    FrameLayout loadingFrameLayout = (FrameLayout) finalVerifyActivity.findViewById(2131296435);
                    if (loadingFrameLayout != null) {
                        loadingFrameLayout.setVisibility(View.VISIBLE);
                    }
                    AppState appState = AppState.INSTANCE;
                    String productCode = appState.productCode;
                    // A null productCode finishes with CODE_PARAM_EXCEPTION. ID_NFC and ID_OCR
                    // finish with success without queueing any upload.
                    if (productCode == null) {
                        FinalVerifyActivity.finishWithCode(finalVerifyActivity, "CODE_PARAM_EXCEPTION");
                    } else if ("ID_NFC".equals(productCode) || "ID_OCR".equals(productCode)) {
                        FinalVerifyActivity.finishWithCode(finalVerifyActivity, "CODE_VERIFY_SUCCESS");
                    } else {
                        String objectKey;
                        String extension;
                        OSSConfig init = appState.ossConfig;
                        // With no OSS config, the branch logs an error record and returns without
                        // finishing the activity, so the loading frame stays as it was set above.
                        if (init == null) {
                            RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "finalStartVerify", "status", "error", "errMsg", "ossConfig is null.");
                            return;
                        }
                        String fileNamePrefix = init.FileNamePrefix;
                        // The shared uploader is reset before any task is added, and all uploads
                        // below are queued on it before start() is called once at the end.
                        OssUploader ossManager = OssUploader.shared;
                        ossManager.reset();
                        StageTracker.mark(12, null);
                        StageTracker.mark(12, null);
                        // Each image is queued only if it exists and has no object key yet, and
                        // its key is stored right after queueing. A later run therefore skips
                        // images that already have a key. The numeric first argument of addTask
                        // differs for each kind of upload.
                        if (appState.faceImage != null && TextUtils.isEmpty(appState.faceImageKey)) {
                            objectKey = UploadUtils.buildObjectName(fileNamePrefix, "face", "jpeg");
                            ossManager.addTask(3, init.BucketName, objectKey, UploadUtils.bitmapToBytes(appState.faceImage));
                            appState.faceImageKey = objectKey;
                        }
                        StageTracker.mark(12, null);
                        if (appState.farFaceImage != null && TextUtils.isEmpty(appState.farFaceImageKey)) {
                            objectKey = UploadUtils.buildObjectName(fileNamePrefix, "farFace", "jpeg");
                            ossManager.addTask(8, init.BucketName, objectKey, UploadUtils.bitmapToBytes(appState.farFaceImage));
                            appState.farFaceImageKey = objectKey;
                        }
                        StageTracker.mark(12, null);
                        if (appState.nearFaceImage != null && TextUtils.isEmpty(appState.nearFaceImageKey)) {
                            objectKey = UploadUtils.buildObjectName(fileNamePrefix, "nearFace", "jpeg");
                            ossManager.addTask(9, init.BucketName, objectKey, UploadUtils.bitmapToBytes(appState.nearFaceImage));
                            appState.nearFaceImageKey = objectKey;
                        }
                        // The backup face image is uploaded only in capture mode 2, under the same
                        // image-present and key-empty conditions as the other images.
                        if (appState.captureMode == 2 && appState.backupFaceImage != null && TextUtils.isEmpty(appState.backupFaceImageKey)) {
                            objectKey = UploadUtils.buildObjectName(fileNamePrefix, "backupface", "jpeg");
                            ossManager.addTask(4, init.BucketName, objectKey, UploadUtils.bitmapToBytes(appState.backupFaceImage));
                            appState.backupFaceImageKey = objectKey;
                        }
                        if (!TextUtils.isEmpty(appState.verifyVideoPath)) {
                            // The extension follows the path. "/a/v.zip" gives "zip", and
                            // "/a/v.mp4" or any other ending gives "mp4". Unlike the images, a
                            // video is queued whenever its path is non-empty, even if a key was
                            // stored before.
                            extension = appState.verifyVideoPath.endsWith(".zip") ? "zip" : "mp4";
                            objectKey = UploadUtils.buildObjectName(fileNamePrefix, "verifyvideo", extension);
                            ossManager.addTask(6, init.BucketName, objectKey, UploadUtils.readFile(appState.verifyVideoPath));
                            appState.verifyVideoKey = objectKey;
                        }
                        // The photinus video is handled the same way as the verification video and
                        // stores its key in photinusVideoKey.
                        if (!TextUtils.isEmpty(appState.photinusVideoPath)) {
                            extension = appState.photinusVideoPath.endsWith(".zip") ? "zip" : "mp4";
                            String photinusKey = UploadUtils.buildObjectName(fileNamePrefix, "photinusvideo", extension);
                            ossManager.addTask(7, init.BucketName, photinusKey, UploadUtils.readFile(appState.photinusVideoPath));
                            appState.photinusVideoKey = photinusKey;
                        }
                        // startTime is taken just before the upload starts and handed to the
                        // callback together with the activity.
                        long startTime = System.currentTimeMillis();
                        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "OSS_UPLOAD_START");
                        ossManager.start(finalVerifyActivity, init.OssEndPoint, init.AccessKeyId, init.AccessKeySecret, init.SecurityToken, new OssUploadCallback(finalVerifyActivity, startTime));
                    }
                    return;
                }
            case 15:
                {
                    // Auto-resets zoom under the controller lock. This happens only when state is
                    // 2, the controller is not closed, a zoom future exists and is not cancelled,
                    // the zoom is above 1.0 and the idle time has reached resetThreshold. For
                    // example, zoom 2.0 with idle time at the threshold resets to 1.0. Zoom 1.0 is
                    // never touched.
                    ScannerZoomController zoomController = (ScannerZoomController) this.target;
                    synchronized (zoomController.lock) {
                        if (zoomController.state == 2 && !zoomController.closed.get()) {
                            Future zoomFuture = zoomController.zoomFuture;
                            if (zoomFuture != null && !zoomFuture.isCancelled() && (zoomController.zoomRatio > 1.0f && zoomController.getIdleTime() >= zoomController.config.resetThreshold)) {
                                ScannerZoomController.LOG.debug("Reset zoom = 1");
                                zoomController.setZoom(1.0f, ScannerEvent.SCANNER_AUTO_ZOOM_AUTO_RESET, null);
                            }
                        }
                    }
                    return;
                }
            case 16:
                // Each registered callback is treated as a ToygerSession. Every session is marked
                // at stage 8 and sent message 913 before the branch on usePhotinus.
                for (FaceCallback identityFaceCallback : ((IdentityFaceService) this.target).identityFaceCallbacks) {
                    ToygerSession identityFaceToyger = (ToygerSession) identityFaceCallback;
                    StageTracker.mark(8, null);
                    FaceLog.log("onComplete:[usePhotinus]" + identityFaceToyger.usePhotinus + " Thread Name:" + Thread.currentThread());
                    identityFaceToyger.sendMessage(913);
                    // A photinus session posts a new ToygerTask with 0. Any other session
                    // finishes. In both cases this happens only when the session has no timeout
                    // monitor or its monitor is not busy, so a busy monitor defers the action.
                    if (identityFaceToyger.usePhotinus) {
                        TimeoutMonitor photinusMonitor = identityFaceToyger.timeoutMonitor;
                        if (photinusMonitor == null || !photinusMonitor.isBusy()) {
                            identityFaceToyger.post(new ToygerTask(identityFaceToyger, 0));
                        }
                    } else {
                        TimeoutMonitor faceMonitor = identityFaceToyger.timeoutMonitor;
                        if (faceMonitor == null || !faceMonitor.isBusy()) {
                            identityFaceToyger.finish();
                        }
                    }
                }
                return;
            case 17:
                flushPending();
                return;
            case 18:
                {
                    // Registers the overlay with the map's remote delegate as five listeners, each
                    // in its own transaction. The codes differ per listener, and the last
                    // registration passes the overlay itself. A null map skips all of them.
                    MapOverlay mapOverlay = (MapOverlay) this.target;
                    MapHandle map = mapOverlay.map;
                    if (map != null) {
                        RemoteDelegate delegate = map.delegate;
                        try {
                            ListenerStub listener = new ListenerStub(map, (ClickListener) mapOverlay);
                            Parcel parcel = delegate.obtainParcel();
                            ParcelWriter.writeBinder(parcel, listener);
                            delegate.transact(parcel, 32);
                        } catch (RemoteException e) {
                            throw new RemoteCallException(e);
                        }
                        try {
                            ListenerStub listener = new ListenerStub(map, (LoadListener) mapOverlay);
                            Parcel parcel = delegate.obtainParcel();
                            ParcelWriter.writeBinder(parcel, listener);
                            delegate.transact(parcel, 84);
                        } catch (RemoteException e) {
                            throw new RemoteCallException(e);
                        }
                        try {
                            ListenerStub listener = new ListenerStub(map, (MarkerListener) mapOverlay);
                            Parcel parcel = delegate.obtainParcel();
                            ParcelWriter.writeBinder(parcel, listener);
                            delegate.transact(parcel, 30);
                        } catch (RemoteException e) {
                            throw new RemoteCallException(e);
                        }
                        try {
                            ListenerStub listener = new ListenerStub(map, (DragListener) mapOverlay);
                            Parcel parcel = delegate.obtainParcel();
                            ParcelWriter.writeBinder(parcel, listener);
                            delegate.transact(parcel, 31);
                        } catch (RemoteException e) {
                            throw new RemoteCallException(e);
                        }
                        try {
                            ListenerStub listener = new ListenerStub(map, mapOverlay);
                            Parcel parcel = delegate.obtainParcel();
                            ParcelWriter.writeBinder(parcel, listener);
                            delegate.transact(parcel, 33);
                        } catch (RemoteException e) {
                            throw new RemoteCallException(e);
                        }
                    }
                    return;
                }
            case 19:
                {
                    RequestManager requestManager = (RequestManager) this.target;
                    // Adds the request manager as a listener of its own lifecycle.
                    requestManager.lifecycle.addListener(requestManager);
                    return;
                }
            case 20:
                Log.i("IdentityDocService", "before releasing Doc");
                // The document is released before the semaphore. A thread waiting to acquire the
                // semaphore therefore resumes only after IdentityDoc.release() has returned.
                IdentityDoc.release();
                ((Semaphore) this.target).release();
                Log.i("IdentityDocService", "Doc is released");
                return;
            case 21:
                {
                    ClipboardManagerHolder clipboardManagerHolder = (ClipboardManagerHolder) this.target;
                    // This loop blocks on the reference queue and hands each cleared reference to
                    // onReferenceCleared. An interrupt is re-flagged and ends the loop.
                    while (true) {
                        try {
                            // remove() blocks until the queue yields a reference. The result is
                            // cast to TrackedReference, so only such references are expected on
                            // this queue.
                            clipboardManagerHolder.onReferenceCleared((TrackedReference) ((ReferenceQueue) clipboardManagerHolder.referenceQueue).remove());
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                }
            case 22:
                ((UploadRunner) this.target).controller.startWork();
                return;
            case 23:
                {
                    // Reports a disconnect to the client, identifying the service by a
                    // ComponentName built from the runtime's application context and a fixed class
                    // name.
                    MeasurementServiceClient serviceClient = ((MeasurementConnection) this.target).client;
                    Context appContext = ((MeasurementRuntime) serviceClient.runtime).context;
                    serviceClient.handleDisconnect(new ComponentName(appContext, "com.google.android.gms.measurement.AppMeasurementService"));
                    return;
                }
            case 24:
                {
                    // Reaches the client through the holder's connection. requireComponent is
                    // checked on the scheduler before a ClientTask with 0 is posted to it.
                    MeasurementServiceClient connectedClient = ((MeasurementConnection) ((ConnectionHolder) this.target).connection).client;
                    MeasurementScheduler scheduler = ((MeasurementRuntime) connectedClient.runtime).scheduler;
                    MeasurementRuntime.requireComponent(scheduler);
                    scheduler.post(new ClientTask(connectedClient, 0));
                    return;
                }
            case 25:
                {
                    // Handles the app moving to the background. The worker-thread checks are
                    // preconditions for touching tracker and runtime state. The persisted
                    // inBackground flag and the tracker's backgrounded flag are both set before
                    // any upload work.
                    BackgroundTask backgroundTask = (BackgroundTask) this.target;
                    SessionTracker sessionTracker = (SessionTracker) backgroundTask.listener.tracker;
                    sessionTracker.checkOnWorkerThread();
                    MeasurementRuntime runtime = (MeasurementRuntime) sessionTracker.runtime;
                    MeasurementLogger log = runtime.logger;
                    Context context = runtime.context;
                    MeasurementRuntime.requireComponent(log);
                    log.info.log("Application going to the background");
                    PersistedState prefs = runtime.persistedState;
                    MeasurementRuntime.checkInitialized(prefs);
                    prefs.inBackground.set(true);
                    sessionTracker.checkOnWorkerThread();
                    sessionTracker.backgrounded = true;
                    MeasurementConfig config = runtime.config;
                    // Without a service session, engagement up to elapsedTime is recorded with
                    // both flags false, and the timer's pending task is cancelled.
                    if (!config.hasServiceSession()) {
                        long elapsedTime = backgroundTask.elapsedTime;
                        SessionTimer timer = sessionTracker.timer;
                        timer.recordEngagement(elapsedTime, false, false);
                        ((SessionTask) timer.task).cancel();
                    }
                    long timestamp = backgroundTask.timestamp;
                    MeasurementRuntime.requireComponent(log);
                    log.debug.logArg(timestamp, "Application backgrounded at: timestamp_millis");
                    TriggerManager triggerManager = runtime.triggerManager;
                    MeasurementRuntime.checkStarted(triggerManager);
                    triggerManager.checkOnWorkerThread();
                    MeasurementRuntime managerRuntime = (MeasurementRuntime) triggerManager.runtime;
                    triggerManager.checkInitialized();
                    MeasurementServiceClient client = managerRuntime.serviceClient();
                    client.checkOnWorkerThread();
                    client.checkInitialized();
                    // Older measurement services do not get the app metadata.
                    sendMetadata: {
                        // Metadata is skipped only when the service is available and reports a
                        // version below 242600. For example, 242599 skips it, while an unavailable
                        // service still gets the metadata built and queued.
                        if (client.isServiceAvailable()) {
                            MeasurementUtils serviceUtils = ((MeasurementRuntime) client.runtime).utils;
                            MeasurementRuntime.checkInitialized(serviceUtils);
                            if (serviceUtils.getServiceVersion() < 242600) {
                                break sendMetadata;
                            }
                        }
                        MeasurementServiceClient metadataClient = managerRuntime.serviceClient();
                        metadataClient.checkOnWorkerThread();
                        metadataClient.checkInitialized();
                        // The metadata is built with true and passed to runOrQueue, so it is
                        // either sent now or held until the client can take it.
                        AppMetadata appMetadata = metadataClient.buildAppMetadata(true);
                        metadataClient.runOrQueue(new MetadataTask(metadataClient, appMetadata, 0));
                    }
                    if (config.isEnabled(null, MeasurementFlags.SGTM_UPLOAD_ENABLED)) {
                        MeasurementUtils runtimeUtils = runtime.utils;
                        MeasurementRuntime.checkInitialized(runtimeUtils);
                        long latency;
                        // The upload latency is fixed at 1000 ms when server upload applies to
                        // this package and server URL. Otherwise it is read from the
                        // SGTM_UPLOAD_LATENCY flag for the package.
                        if (runtimeUtils.usesServerUpload(context.getPackageName(), config.serverUrl)) {
                            latency = 1000L;
                        } else {
                            latency = config.getLong(context.getPackageName(), MeasurementFlags.SGTM_UPLOAD_LATENCY);
                        }
                        MeasurementRuntime.requireComponent(log);
                        log.verbose.logArg(latency, "[sgtm] Scheduling batch upload with minimum latency in millis");
                        MeasurementRuntime.requireNonNull(runtime.batchUploader);
                        runtime.batchUploader.schedule(latency);
                    }
                    return;
                }
            case 26:
                {
                    // Initializes the upload controller on its worker thread. Each component is
                    // constructed, initialized and only then assigned to the controller, in a
                    // fixed order: listener, database, settings, store, stage, session and runner.
                    MeasurementService uploadController = (MeasurementService) this.target;
                    uploadController.worker().checkOnWorkerThread();
                    uploadController.listener = new UploadListener(uploadController);
                    MeasurementDatabase newDatabase = new MeasurementDatabase(uploadController);
                    newDatabase.initialize();
                    uploadController.database = newDatabase;
                    MeasurementProvider provider = uploadController.provider;
                    MeasurementConfig uploadConfig = uploadController.config();
                    // The provider must be non-null before it is copied into the config.
                    Validator.checkNotNull(provider);
                    uploadConfig.provider = provider;
                    UploadSettings settings = new UploadSettings(uploadController);
                    settings.initialize();
                    uploadController.settings = settings;
                    UploadStore store = new UploadStore(uploadController);
                    store.initialize();
                    uploadController.store = store;
                    UploadStage stage = new UploadStage(uploadController, 1);
                    stage.initialize();
                    uploadController.stage = stage;
                    UploadSession uploadSession = new UploadSession(uploadController);
                    uploadSession.initialize();
                    uploadController.session = uploadSession;
                    uploadController.runner = new UploadRunner(uploadController);
                    // A mismatch between initialized and expected component counts is only logged.
                    // The controller is still marked initialized and continues.
                    if (uploadController.componentsInitialized != uploadController.componentsExpected) {
                        uploadController.logger().error.logArgs(uploadController.componentsInitialized, "Not all upload components initialized", uploadController.componentsExpected);
                    }
                    uploadController.initialized.set(true);
                    uploadController.logger().verbose.log("UploadController is now fully initialized");
                    uploadController.worker().checkOnWorkerThread();
                    MeasurementDatabase preparedDatabase = uploadController.database;
                    MeasurementService.requireComponent(preparedDatabase);
                    // The database is prepared before the stale-trigger cleanup, and the cleanup
                    // requires the database to be writable.
                    preparedDatabase.prepare();
                    MeasurementDatabase triggerDatabase = uploadController.database;
                    MeasurementService.requireComponent(triggerDatabase);
                    triggerDatabase.checkOnWorkerThread();
                    triggerDatabase.checkInitialized();
                    if (triggerDatabase.isWritable()) {
                        Flag maxAge = MeasurementFlags.TRIGGER_URI_MAX_AGE;
                        // A TRIGGER_URI_MAX_AGE of 0 turns the cleanup off.
                        if ((Long) maxAge.get(null) != 0L) {
                            SQLiteDatabase sqLiteDatabase = triggerDatabase.getDatabase();
                            MeasurementRuntime databaseRuntime = (MeasurementRuntime) triggerDatabase.runtime;
                            // Deletes rows whose timestamp differs from now by more than the max
                            // age in either direction. For example, with a max age of 86400000 ms,
                            // a row two days old is deleted and so is one two days ahead.
                            int deleted = sqLiteDatabase.delete("trigger_uris", "abs(timestamp_millis - ?) > cast(? as integer)", new String[]{String.valueOf(System.currentTimeMillis()), String.valueOf(maxAge.get(null))});
                            if (deleted > 0) {
                                MeasurementLogger databaseLog = databaseRuntime.logger;
                                MeasurementRuntime.requireComponent(databaseLog);
                                databaseLog.verbose.logArg(deleted, "Deleted stale trigger uris. rowsDeleted");
                            }
                        }
                    }
                    // firstRunTime is written only while it still reads 0, so the first recorded
                    // start time is kept across later runs.
                    if (uploadController.settings.firstRunTime.read() == 0L) {
                        LongSetting firstRunTime = uploadController.settings.firstRunTime;
                        firstRunTime.write(System.currentTimeMillis());
                    }
                    // Work starts only after initialization, database preparation and the cleanup
                    // above are done.
                    uploadController.startWork();
                    return;
                }
            case 27:
                {
                    // The runtime comes from the RuntimeRef's referent. Its batch uploader is
                    // scheduled with the UPLOAD_DELAY flag value.
                    MeasurementRuntime scheduledRuntime = (MeasurementRuntime) ((RuntimeRef) this.target).referent;
                    MeasurementRuntime.requireNonNull(scheduledRuntime.batchUploader);
                    scheduledRuntime.batchUploader.schedule((Long) MeasurementFlags.UPLOAD_DELAY.get(null));
                    return;
                }
            case 28:
                {
                    MeasurementRuntime triggerRuntime = (MeasurementRuntime) this.target;
                    MeasurementUtils triggerUtils = triggerRuntime.utils;
                    TriggerManager triggers = triggerRuntime.triggerManager;
                    MeasurementRuntime.checkInitialized(triggerUtils);
                    triggerUtils.checkOnWorkerThread();
                    // Only an eligibility of exactly 1 registers the trigger. Any existing
                    // observer is stopped first, and a new thread then runs TriggerTask with 3.
                    // Any other value only logs a warning.
                    if (triggerUtils.getTriggerEligibility() == 1L) {
                        MeasurementRuntime.checkStarted(triggers);
                        triggers.checkOnWorkerThread();
                        TriggerObserver observer = triggers.observer;
                        if (observer != null) {
                            observer.stop();
                        }
                        MeasurementRuntime.checkStarted(triggers);
                        TriggerTask triggerTask = new TriggerTask(triggers, 3);
                        new Thread(triggerTask).start();
                    } else {
                        MeasurementLogger logger = triggerRuntime.logger;
                        MeasurementRuntime.requireComponent(logger);
                        logger.warning.log("registerTrigger called but app not eligible");
                    }
                    return;
                }
            default:
                {
                    // Reached by every taskId without a case, including negative ids and ids above
                    // 28. If the lock is still held at timeout, it is released once.
                    WakeLockWrapper wakeLock = (WakeLockWrapper) this.target;
                    synchronized (wakeLock.lock) {
                        if (wakeLock.isHeld()) {
                            Log.e("WakeLock", wakeLock.tag + " ** IS FORCE-RELEASED ON TIMEOUT **");
                            wakeLock.release();
                            // If one release leaves the lock held, refCount is forced to 1 and
                            // releaseAll is called, so the forced release does not stop part-way.
                            if (wakeLock.isHeld()) {
                                wakeLock.refCount = 1;
                                wakeLock.releaseAll();
                            }
                        }
                    }
                    return;
                }
        }
    }

    /**
     * options is not stored. Branch 26 runs the full controller initialization on the controller.
     */
    public TaskDispatcher(MeasurementService uploadController, StartupOptions options) {
        this.taskId = 26;
        this.target = uploadController;
    }

    /**
     * taskId picks the branch, so target must match the type that branch expects.
     */
    public TaskDispatcher(Object target, int taskId) {
        // No check ties taskId to the target's type here. An id with no case silently selects the
        // wake-lock branch.
        this.taskId = taskId;
        this.target = target;
    }
}
