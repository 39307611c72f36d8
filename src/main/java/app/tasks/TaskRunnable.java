/*
 * Runs one of many deferred jobs, chosen by the integer kind fixed at construction, and casts the
 * three public Object slots to whatever that job expects. Kinds 0 to 4 finish
 * identity-verification screens: they route OCR results, show captures and record compression and
 * model loading. Kinds 5 to 12 move measurement events, user attributes, conditional properties,
 * upload results and app instance id lookups between the measurement client, the service and its
 * database. Kind 13 reports a finished job, kind 14 runs a background call and posts the result to
 * a Handler, and any other kind sends a message acknowledgment over IPC. The slots must hold the
 * types the chosen kind casts to, or run throws ClassCastException.
 */
package app.tasks;

import common.DeliveryRunnable;
import common.TaskUtil;

import android.app.job.JobParameters;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.BundleReceiver;
import com.google.android.gms.internal.measurement.EesEngine;
import com.google.android.gms.internal.measurement.EesEvent;
import com.google.android.gms.internal.measurement.EesException;
import com.idv.identity.base.algorithm.IdentityAlgConfig;
import com.idv.identity.base.algorithm.doc.Attr;
import com.idv.identity.ocr.ui.CardScanActivity;
import com.idv.identity.ocr.ui.CardScanProActivity;
import com.idv.identity.platform.FinalVerifyActivity;
import com.idv.identity.platform.log.RecordLevel;
import com.idv.identity.platform.log.RecordService;
import com.idv.identity.service.IdentityFaceService;

import app.identity.util.TaggedHolder;
import app.media.reader.DelegatingWrapper;

import callbacks.CaptureCallback;
import camera.CameraController;
import camera.CameraInterface;
import dispatch.ResultSink;
import editing.EventEditResult;
import handlers.CaptureHandler;
import logging.DebugLog;

import measurement.AppMetadata;
import measurement.BackoffState;
import measurement.ConditionalProperty;
import measurement.ConsentType;
import measurement.EventConverter;
import measurement.EventData;
import measurement.EventNames;
import measurement.EventParams;
import measurement.JobServiceCallback;
import measurement.MeasurementLogger;
import measurement.MeasurementRuntime;
import measurement.MeasurementService;
import measurement.MeasurementServiceApi;
import measurement.MeasurementDatabase;
import measurement.MeasurementUtils;
import measurement.PersistedState;
import measurement.QueuedBatch;
import measurement.RemoteConfigStore;
import measurement.ServiceBinder;
import measurement.MeasurementServiceClient;
import measurement.SessionState;
import measurement.UploadResult;
import measurement.UploadStatus;
import measurement.UploadType;
import measurement.UserAttribute;

import messaging.IpcClient;
import ipc.IpcRequest;
import messaging.MessageEnvelope;
import messaging.MessagingExecutors;
import state.AppState;
import tasks.LatchListener;
import tasks.PendingTask;
import validation.Validator;
import worker.BackgroundCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs one of several deferred jobs; {@link #kind} selects which one and how the
 * three object slots are interpreted.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Slot whose type depends on kind: the status string for kind 0, a Bitmap for kinds 1 and 3,
     * the AtomicReference for kind 10 and the Context for the default branch.
     */
    public Object first;
    public Object second;
    public Object third;
    /**
     * Read only by run. Values 0 to 14 each have their own case, and any other value falls into
     * the default messaging branch.
     */
    public final int kind;

    /**
     * Selects kind 14 and leaves every slot null. The slots are public, so the caller sets first
     * to the BackgroundCall, second to the ResultSink and third to the Handler before running it.
     */
    public TaskRunnable() {
        kind = 14;
    }

    /**
     * The argument order differs from the slot order: new TaskRunnable(a, b, c, 0) gives first =
     * b, second = c and third = a.
     */
    public TaskRunnable(Object thirdValue, Object firstValue, Object secondValue, int kind) {
        this.kind = kind;
        third = thirdValue;
        first = firstValue;
        second = secondValue;
    }

    /**
     * Stores the arguments in slot order. The boolean only chooses this overload over the one
     * above, whose order is rotated.
     */
    public TaskRunnable(Object firstValue, Object secondValue, Object thirdValue, int kind, boolean fieldOrder) {
        this.kind = kind;
        first = firstValue;
        second = secondValue;
        third = thirdValue;
    }

    /**
     * Fills the slots the way case 7 casts them: app id first, event second, binder third.
     */
    public TaskRunnable(ServiceBinder binder, EventData event, String appId) {
        kind = 7;
        second = event;
        first = appId;
        third = binder;
    }

    /**
     * Fills the slots for case 10. requireNonNull makes a null connector fail here, at
     * construction, instead of later inside run.
     */
    public TaskRunnable(MeasurementServiceClient connector, AtomicReference reference, AppMetadata metadata) {
        kind = 10;
        first = reference;
        second = metadata;
        Objects.requireNonNull(connector);
        third = connector;
    }

    @Override
    public final void run() {
        switch (kind) {
            // The status code comes from first, the field name from second and the activity from
            // the wrapper in third. "200" moves the flow to its next step, and any other status
            // may show an error about that field.
            case 0: {
                final String status = (String) first;
                String name = (String) second;
                final OcrActivity ocrActivity = (OcrActivity) ((DelegatingWrapper) third).target;
                if (status.equals("200")) {
                    ocrActivity.hideLoading();
                    if (!ocrActivity.isFinishing()) {
                        // The product code picks the next step: ID_OCR and ID_NFC open the final
                        // verification screen, and eKYC or eKYC_PRO start the face module. Any
                        // other code, and null, only hides the loading view.
                        String flow = AppState.INSTANCE.productCode;
                        if (flow != null) {
                            if ("ID_OCR".equals(flow) || "ID_NFC".equals(flow)) {
                                ocrActivity.startActivity(new Intent(ocrActivity, FinalVerifyActivity.class));
                                ocrActivity.finishWith("success");
                                RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "onClickStartVerifyView", "status", "success");
                                return;
                            } else if ("eKYC".equals(flow) || "eKYC_PRO".equals(flow)) {
                                boolean started;
                                try {
                                    // The face API is looked up by name at run time. A missing
                                    // class or method, or a failure inside start, becomes a caught
                                    // exception and counts as not started.
                                    started = (Boolean) ocrActivity.getClassLoader().loadClass("com.idv.identity.face.IdentityFaceApi").getDeclaredMethod("start", Context.class, boolean.class).invoke(null, ocrActivity, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "startFace", "status", "catchException", "exception", e.toString());
                                    started = false;
                                }
                                if (started) {
                                    RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "onClickStartFaceView", "status", "success");
                                } else {
                                    RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "onClickStartFaceView", "status", "error");
                                }
                                // The activity finishes with "success" whether or not the face
                                // step started; only the recorded event differs.
                                ocrActivity.finishWith("success");
                                return;
                            } else {
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                try {
                    // The resource name prefix depends on card type. For example, cardType
                    // "00000001" with name "surname" gives
                    // "identity_ocr_result_id_mainland_surname". The passport type only prefixes
                    // surname and givenname, and all other fields use the generic prefix.
                    if ("00000001".equals(ocrActivity.cardType)) {
                        name = "identity_ocr_result_id_mainland_" + name;
                    } else if ("01000000".equals(ocrActivity.cardType) && (name.equals("surname") || name.equals("givenname"))) {
                        name = "identity_ocr_result_id_passport_" + name;
                    } else {
                        name = "identity_ocr_result_id_" + name;
                    }
                    // getIdentifier returns 0 when no such string resource exists. getString(0)
                    // then throws Resources.NotFoundException, which the catch below records.
                    int identifier = ocrActivity.getResources().getIdentifier(name, "string", ocrActivity.getPackageName());
                    // 401 formats the field's label into the front-side error hint, and 402 places
                    // the label between the start and end hints. Any other non-200 status shows
                    // nothing.
                    if (status.equals("401")) {
                        ocrActivity.showError(String.format(ocrActivity.getResources().getString(R.string.identity_ocr_result_error_hint_front), ocrActivity.getResources().getString(identifier)), "");
                        return;
                    } else if (status.equals("402")) {
                        ocrActivity.showError(ocrActivity.getResources().getString(R.string.identity_ocr_result_hint_front), ocrActivity.getResources().getString(R.string.identity_ocr_result_hint_start) + ocrActivity.getResources().getString(identifier) + ocrActivity.getResources().getString(R.string.identity_ocr_result_hint_end));
                        return;
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    RecordService.getInstance().recordException(e);
                    return;
                }
            }
            // A capture has finished in CardScanActivity: the Bitmap is in first, the Attr whose
            // points are logged is in second, and the activity is in third.
            case 1: {
                Bitmap bitmap = (Bitmap) this.first;
                String bitmapText = bitmap.toString();
                String message = " onComplete >>>> : [content]:" + bitmapText + "  getHeight:" + bitmap.getHeight() + " :getWidth:" + bitmap.getWidth() + "  [attr]:" + Arrays.toString(((Attr) this.second).points);
                DebugLog.debug(message);
                final CardScanActivity cardScanActivity = (CardScanActivity) this.third;
                cardScanActivity.getLoadingDialog().hide();
                CardScanActivity.showCapture(cardScanActivity, bitmap, true, (Attr) this.second);
                CameraInterface cameraInterface = cardScanActivity.cameraView.getCameraInterface();
                // When the camera view has no camera interface, the capture is still shown but no
                // callback is installed.
                if (cameraInterface != null) {
                    ((CameraController) cameraInterface).setCallback(new CaptureCallback(8));
                }
                return;
            }
            // wrapper.value holds a start time in milliseconds, so subtracting it from the current
            // time gives the logged compression duration.
            case 2: {
                DelegatingWrapper wrapper = (DelegatingWrapper) this.third;
                RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "takeSuccess", "status", "onCompressSuccess", "compress time", String.valueOf(System.currentTimeMillis() - wrapper.value));
                ((ScanHolder) wrapper.target).activity.setProcessing(false);
                CardScanActivity.onCompressed(((ScanHolder) wrapper.target).activity, (String) this.first, (String) this.second);
                return;
            }
            // Works like kind 1 for CardScanProActivity, but logs at info level and installs a
            // CaptureHandler instead of a CaptureCallback.
            case 3: {
                final Bitmap bitmap = (Bitmap) this.first;
                String bitmapText = bitmap.toString();
                String message = "CardScanActivity onComplete >>>> : [content]:" + bitmapText + "  [attr]:" + Arrays.toString(((Attr) this.second).points);
                DebugLog.info(message);
                final CardScanProActivity cardScanProActivity = (CardScanProActivity) this.third;
                cardScanProActivity.loadingDialog.hide();
                CardScanProActivity.showCapture(cardScanProActivity, bitmap, true, (Attr) this.second);
                CameraInterface cameraInterface = cardScanProActivity.cameraView.getCameraInterface();
                if (cameraInterface != null) {
                    ((CameraController) cameraInterface).setCallback(new CaptureHandler(8));
                }
                return;
            }
            // Configures and loads the face model, with the config in first and a service instance
            // in second.
            case 4: {
                final IdentityFaceService identityFaceService = (IdentityFaceService) this.third;
                identityFaceService.configAndLoadModel((IdentityAlgConfig) this.first, (IdentityFaceService) this.second);
                return;
            }
            // A conditional property whose attribute value is null is cleared, and any other value
            // is set. prepare runs before either service call.
            case 5: {
                AppMetadata metadata = (AppMetadata) this.second;
                final MeasurementService service = ((ServiceBinder) this.third).service;
                service.prepare();
                ConditionalProperty property = (ConditionalProperty) this.first;
                if (property.attribute.getValue() == null) {
                    service.clearConditionalProperty(property, metadata);
                    return;
                } else {
                    service.setConditionalProperty(property, metadata);
                    return;
                }
            }
            // Logs an event, passing it first through the EES engine cached for the app's package
            // when one exists.
            case 6: {
                EventData event = (EventData) this.first;
                AppMetadata metadata = (AppMetadata) this.second;
                final ServiceBinder binder = (ServiceBinder) this.third;
                MeasurementService service = binder.service;
                String eventName = event.name;
                // A "_cmp" event whose "_cis" parameter is "referrer broadcast" or "referrer API"
                // is rebuilt as "_cmpx" with the same params, origin and timestamp. Every path
                // below then logs it under the new name.
                if ("_cmp".equals(eventName)) {
                    EventParams params = event.params;
                    if (params != null && params.bundle.size() != 0) {
                        String string = event.params.bundle.getString("_cis");
                        if ("referrer broadcast".equals(string) || "referrer API".equals(string)) {
                            service.logger().info.logArg(event.toString(), "Event has been filtered ");
                            eventName = "_cmpx";
                            event = new EventData(eventName, event.params, event.origin, event.timestamp);
                        }
                    }
                }
                RemoteConfigStore configStore = service.configStore;
                EesEngine eesEngine;
                EventConverter converter = service.converter;
                MeasurementService.requireComponent(configStore);
                String packageName = metadata.packageName;
                // An empty package name skips the cache lookup and is handled like an engine that
                // has not been loaded.
                if (TextUtils.isEmpty(packageName)) {
                    eesEngine = null;
                } else {
                    eesEngine = configStore.eesCache.get(packageName);
                }
                if (eesEngine != null) {
                    // The engine's result object is read before apply and holds the current,
                    // original and created events afterwards. applied stays false when
                    // EesException is thrown, so the input event is then logged unmodified.
                    EventEditResult editResult = null;
                    boolean applied = false;
                    try {
                        editResult = eesEngine.result;
                        MeasurementService.requireComponent(converter);
                        HashMap eventParams = EventConverter.toMap(event.params.toBundle(), true);
                        // The engine sees the public event name. When the translation finds no
                        // mapping, the internal name is passed instead.
                        String publicName = EventNames.translate(eventName, EventNames.internalNames, EventNames.publicNames);
                        applied = eesEngine.apply(new EesEvent(publicName == null ? eventName : publicName, event.timestamp, eventParams));
                    } catch (EesException e) {
                        service.logger().error.logArgs(metadata.gmpAppId, "EES error. appId, eventName", eventName);
                    }
                    if (!applied) {
                        service.logger().verbose.logArg(eventName, "EES was not applied to event");
                        service.prepare();
                        service.handleEvent(event, metadata);
                        return;
                    }
                    // If the engine changed the event, the converted edited event is logged in
                    // place of the input; otherwise the input is logged as it is.
                    if (!editResult.current.equals(editResult.original)) {
                        EesEvent editedEvent = editResult.current;
                        service.logger().verbose.logArg(eventName, "EES edited event");
                        MeasurementService.requireComponent(converter);
                        EventData edited = EventConverter.toEventData(editedEvent);
                        service.prepare();
                        service.handleEvent(edited, metadata);
                    } else {
                        service.prepare();
                        service.handleEvent(event, metadata);
                    }
                    // Events the engine created are logged after the main event, in list order,
                    // each through its own prepare and handleEvent.
                    ArrayList<EesEvent> createdEvents = editResult.created;
                    if (!createdEvents.isEmpty()) {
                        Iterator<EesEvent> it = createdEvents.iterator();
                        while (true) {
                            if (it.hasNext()) {
                                EesEvent createdEvent = it.next();
                                service.logger().verbose.logArg(createdEvent.name, "EES logging created event");
                                MeasurementService.requireComponent(converter);
                                EventData created = EventConverter.toEventData(createdEvent);
                                service.prepare();
                                service.handleEvent(created, metadata);
                            } else {
                                break;
                            }
                        }
                    }
                } else {
                    service.logger().verbose.logArg(metadata.packageName, "EES not loaded for");
                    service.prepare();
                    service.handleEvent(event, metadata);
                }
                return;
            }
            // Logs the event under the explicit app id in first instead of deriving it from app
            // metadata.
            case 7: {
                final ServiceBinder binder = (ServiceBinder) this.third;
                binder.service.prepare();
                binder.service.handleEventForApp((EventData) this.second, (String) this.first);
                return;
            }
            // A null attribute value clears the user attribute by name, and any other value sets
            // it.
            case 8: {
                AppMetadata metadata = (AppMetadata) this.second;
                final MeasurementService service = ((ServiceBinder) this.third).service;
                service.prepare();
                UserAttribute attribute = (UserAttribute) this.first;
                if (attribute.getValue() == null) {
                    service.clearUserAttribute(attribute.name, metadata);
                    return;
                } else {
                    service.setUserAttribute(attribute, metadata);
                    return;
                }
            }
            // Applies a client-reported upload result to the queued batch with result.rowId. It
            // reloads that row from upload_queue, then either deletes it on success or raises its
            // retry count on failure. Backoff state is keyed by the batch's destination.
            case 9: {
                ServiceBinder binder = (ServiceBinder) this.first;
                AppMetadata metadata = (AppMetadata) this.second;
                UploadResult result = (UploadResult) this.third;
                MeasurementService service = binder.service;
                service.prepare();
                String appId = metadata.packageName;
                Validator.checkNotEmpty(appId);
                HashMap backoffStates = service.backoffStates;
                // Worker-thread and initialization checks come before any database access.
                service.worker().checkOnWorkerThread();
                service.ensureInitialized();
                MeasurementDatabase store = service.database;
                MeasurementService.requireComponent(store);
                long rowId = result.rowId;
                long signalRowId = result.signalRowId;
                int status = result.status;
                store.checkOnWorkerThread();
                store.checkInitialized();
                QueuedBatch batch = null;
                Cursor cursor = null;
                try {
                    // Reads at most one row. The column indexes below follow this projection: 1
                    // app_id, 2 batch blob, 3 URI, 4 headers, 5 type, 6 retries, 7 creation time,
                    // 8 associated row id, 9 last upload time.
                    cursor = store.getDatabase().query("upload_queue", new String[]{"rowId", "app_id", "measurement_batch", "upload_uri", "upload_headers", "upload_type", "retry_count", "creation_timestamp", "associated_row_id", "last_upload_timestamp"}, "rowId=?", new String[]{String.valueOf(rowId)}, null, null, null, "1");
                    if (cursor.moveToFirst()) {
                        String batchAppId = cursor.getString(1);
                        Validator.checkNotEmpty(batchAppId);
                        byte[] blob = cursor.getBlob(2);
                        String uploadUri = cursor.getString(3);
                        String uploadHeaders = cursor.getString(4);
                        int uploadType = cursor.getInt(5);
                        int retryCount = cursor.getInt(6);
                        batch = store.newQueuedBatch(batchAppId, rowId, blob, uploadUri, uploadHeaders, uploadType, retryCount, cursor.getLong(7), cursor.getLong(8), cursor.getLong(9));
                    }
                } catch (SQLiteException e) {
                    MeasurementLogger logger = ((MeasurementRuntime) store.runtime).logger;
                    MeasurementRuntime.requireComponent(logger);
                    logger.error.logArgs(rowId, "Error to querying MeasurementBatch from upload_queue. rowId", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // A missing batch ends the job without touching backoff state or retry counts.
                if (batch == null) {
                    service.logger().warning.logArgs(appId, "[sgtm] Queued batch doesn't exist. appId, rowId", rowId);
                    return;
                }
                String destination = batch.destination;
                // Success removes any backoff entry for the destination and deletes the batch row.
                if (status == UploadStatus.SUCCESS.getValue()) {
                    if (backoffStates.containsKey(destination)) {
                        backoffStates.remove(destination);
                    }
                    store = service.database;
                    MeasurementService.requireComponent(store);
                    Long batchRowId = rowId;
                    store.deleteQueuedBatch(batchRowId);
                    service.logger().verbose.logArgs(appId, "[sgtm] queued batch deleted after successful client upload. appId, rowId", batchRowId);
                    // A positive signalRowId names an associated pending batch. Its upload_type is
                    // changed from the pending type to the ready type, its creation timestamp is
                    // set to now, and an upload is scheduled. The update matches rowid, app id and
                    // the pending type, so a row that has already changed updates zero rows and
                    // only logs a warning. An SQLiteException is logged and rethrown.
                    if (signalRowId > 0L) {
                        store = service.database;
                        MeasurementService.requireComponent(store);
                        MeasurementRuntime runtime = (MeasurementRuntime) store.runtime;
                        store.checkOnWorkerThread();
                        store.checkInitialized();
                        ContentValues values = new ContentValues();
                        values.put("upload_type", UploadType.GOOGLE_SIGNAL.getValue());
                        MeasurementLogger logger = runtime.logger;
                        values.put("creation_timestamp", System.currentTimeMillis());
                        try {
                            if (store.getDatabase().update("upload_queue", values, "rowid=? AND app_id=? AND upload_type=?", new String[]{String.valueOf(signalRowId), appId, String.valueOf(UploadType.GOOGLE_SIGNAL_PENDING.getValue())}) != 1L) {
                                MeasurementRuntime.requireComponent(logger);
                                logger.warning.logArgs(appId, "Google Signal pending batch not updated. appId, rowId", signalRowId);
                            }
                        } catch (SQLiteException e) {
                            MeasurementRuntime.requireComponent(logger);
                            logger.error.logThreeArgs("Failed to update google Signal pending batch. appid, rowId", appId, signalRowId, e);
                            throw e;
                        }
                        service.logger().verbose.logArgs(appId, "[sgtm] queued Google Signal batch updated. appId, signalRowId", signalRowId);
                        service.scheduleUpload(appId);
                    }
                } else {
                    // The first backoff for a destination creates its BackoffState, and each later
                    // one increments attempts and recomputes nextRetryTime. The log shows seconds:
                    // a retry 45000 ms ahead logs 45. Every non-success status then increments the
                    // batch's retry count.
                    if (status == UploadStatus.BACKOFF.getValue()) {
                        BackoffState backoffState = (BackoffState) backoffStates.get(destination);
                        if (backoffState == null) {
                            backoffState = new BackoffState(service);
                            backoffStates.put(destination, backoffState);
                        } else {
                            backoffState.attempts++;
                            backoffState.nextRetryTime = backoffState.computeNextRetryTime();
                        }
                        long currentTimeMillis = System.currentTimeMillis();
                        long delay = backoffState.nextRetryTime - currentTimeMillis;
                        service.logger().verbose.logThreeArgs("[sgtm] Putting sGTM server in backoff mode. appId, destination, nextRetryInSeconds", appId, destination, delay / 1000);
                    }
                    store = service.database;
                    MeasurementService.requireComponent(store);
                    Long batchRowId = result.rowId;
                    store.incrementRetryCount(batchRowId);
                    service.logger().verbose.logArgs(appId, "[sgtm] increased batch retry count after failed client upload. appId, rowId", batchRowId);
                }
                return;
            }
            // Fetches the app instance id into the shared AtomicReference while holding its
            // monitor. The finally block notifies that monitor, so a thread waiting on it wakes on
            // every path.
            case 10: {
                AtomicReference atomicReference = (AtomicReference) this.first;
                synchronized (atomicReference) {
                    try {
                        MeasurementServiceClient connector = (MeasurementServiceClient) this.third;
                        MeasurementRuntime runtime = (MeasurementRuntime) connector.runtime;
                        PersistedState persistedState = runtime.persistedState;
                        MeasurementRuntime.checkInitialized(persistedState);
                        // Without analytics storage consent, the id is cleared in the session
                        // state, the persisted preference and the reference.
                        if (persistedState.getConsent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                            MeasurementServiceApi serviceApi = connector.service;
                            if (serviceApi == null) {
                                MeasurementLogger logger = runtime.logger;
                                MeasurementRuntime.requireComponent(logger);
                                logger.error.log("Failed to get app instance id");
                            } else {
                                // The remote result goes into the reference first. A null id
                                // leaves the cached copies unchanged, but the timeout is still
                                // reset.
                                atomicReference.set(serviceApi.getAppInstanceId((AppMetadata) this.second));
                                String appInstanceId = (String) atomicReference.get();
                                if (appInstanceId != null) {
                                    SessionState sessionState = ((MeasurementRuntime) connector.runtime).sessionState;
                                    MeasurementRuntime.checkStarted(sessionState);
                                    sessionState.appInstanceId.set(appInstanceId);
                                    PersistedState storedState = runtime.persistedState;
                                    MeasurementRuntime.checkInitialized(storedState);
                                    storedState.appInstanceIdPref.store(appInstanceId);
                                }
                                connector.resetTimeout();
                            }
                        } else {
                            MeasurementLogger logger = runtime.logger;
                            MeasurementRuntime.requireComponent(logger);
                            logger.debug.log("Analytics storage consent denied; will not get app instance id");
                            SessionState sessionState = ((MeasurementRuntime) connector.runtime).sessionState;
                            MeasurementRuntime.checkStarted(sessionState);
                            sessionState.appInstanceId.set(null);
                            PersistedState storedState = runtime.persistedState;
                            MeasurementRuntime.checkInitialized(storedState);
                            storedState.appInstanceIdPref.store(null);
                            atomicReference.set(null);
                        }
                    } catch (RemoteException e) {
                        MeasurementLogger logger = ((MeasurementRuntime) ((MeasurementServiceClient) this.third).runtime).logger;
                        MeasurementRuntime.requireComponent(logger);
                        logger.error.logArg(e, "Failed to get app instance id");
                    } finally {
                        // wakes the thread waiting for the app instance id on every path
                        atomicReference.notify();
                    }
                }
                return;
            }
            // Runs the same lookup as kind 10, but delivers the id to a BundleReceiver instead of
            // a shared reference.
            case 11:
                fetchAppInstanceId();
                return;
            // Forwards an upload result to the remote service. If the client is not connected, the
            // result is dropped with an error. A RemoteException is logged with the row id and not
            // retried here.
            case 12: {
                MeasurementServiceClient connector = (MeasurementServiceClient) this.first;
                AppMetadata metadata = (AppMetadata) this.second;
                UploadResult result = (UploadResult) this.third;
                MeasurementRuntime runtime = (MeasurementRuntime) connector.runtime;
                MeasurementServiceApi serviceApi = connector.service;
                if (serviceApi == null) {
                    MeasurementLogger logger = runtime.logger;
                    MeasurementRuntime.requireComponent(logger);
                    logger.error.log("[sgtm] Discarding data. Failed to update batch upload status.");
                    return;
                }
                try {
                    serviceApi.reportUploadResult(metadata, result);
                    connector.resetTimeout();
                    return;
                } catch (RemoteException e) {
                    MeasurementLogger logger = runtime.logger;
                    MeasurementRuntime.requireComponent(logger);
                    logger.error.logArgs(result.rowId, "[sgtm] Failed to update batch upload status, rowId, exception", e);
                    return;
                }
            }
            // The job-finished callback is kept in the TaggedHolder's value and receives the job's
            // parameters.
            case 13: {
                TaggedHolder taggedHolder = (TaggedHolder) this.first;
                MeasurementLogger logger = (MeasurementLogger) this.second;
                JobParameters jobParameters = (JobParameters) this.third;
                logger.verbose.log("AppMeasurementJobService processed last upload request.");
                ((JobServiceCallback) taggedHolder.value).onJobFinished(jobParameters);
                return;
            }
            // Runs the call on the current thread and posts the result through the Handler, so the
            // sink receives it on that Handler's thread. An exception from the call is delivered
            // as null.
            case 14: {
                BackgroundCall call = (BackgroundCall) this.first;
                Object result;
                try {
                    result = call.call();
                } catch (Exception e) {
                    // a failed call delivers a null result
                    result = null;
                }
                ResultSink sink = (ResultSink) this.second;
                Handler handler = (Handler) this.third;
                handler.post(new DeliveryRunnable(sink, result, 16));
                return;
            }
            // Acknowledges a received message. The id is read from "google.message_id", falling
            // back to "message_id". When both are missing or empty, the task completes at once
            // with null and nothing is sent.
            default: {
                MessageEnvelope message = (MessageEnvelope) this.second;
                String messageId = message.intent.getStringExtra("google.message_id");
                boolean empty = TextUtils.isEmpty(messageId == null ? message.intent.getStringExtra("message_id") : messageId);
                Integer productId = null;
                PendingTask task;
                if (empty) {
                    task = TaskUtil.forResult(null);
                } else {
                    Bundle bundle = new Bundle();
                    String bundleMessageId = message.intent.getStringExtra("google.message_id");
                    // Repeats the same id fallback so the bundle carries whichever key supplied
                    // the id.
                    bundle.putString("google.message_id", bundleMessageId == null ? message.intent.getStringExtra("message_id") : bundleMessageId);
                    // The product id is added only when the intent carries that extra; the 0 is
                    // only getIntExtra's required default.
                    if (message.intent.hasExtra("google.product_id")) {
                        productId = message.intent.getIntExtra("google.product_id", 0);
                    }
                    if (productId != null) {
                        bundle.putInt("google.product_id", productId);
                    }
                    Context context = (Context) this.first;
                    bundle.putBoolean("supports_message_handled", true);
                    IpcClient client = IpcClient.getInstance(context);
                    int requestId;
                    // Request ids are taken from the client's counter under its lock, so
                    // concurrent senders get distinct ids.
                    synchronized (client) {
                        requestId = client.nextRequestId++;
                    }
                    task = client.send(new IpcRequest(requestId, 2, bundle, 0));
                }
                // On both branches, the CountDownLatch from third goes to a LatchListener
                // registered on the task's completion.
                CountDownLatch countDownLatch = (CountDownLatch) this.third;
                task.addCompleteListener(MessagingExecutors.callbackExecutor, new LatchListener(countDownLatch));
                return;
            }
        }
    }

    /**
     * Uses the metadata in first, the receiver in second and the connector in third, with the same
     * consent checks and caching as kind 10. The finally block reports the id to the receiver,
     * whatever happened.
     */
    private final void fetchAppInstanceId() {
        BundleReceiver receiver = (BundleReceiver) this.second;
        MeasurementServiceClient connector = (MeasurementServiceClient) this.third;
        String appInstanceId = null;
        try {
            MeasurementRuntime runtime = (MeasurementRuntime) connector.runtime;
            PersistedState persistedState = runtime.persistedState;
            MeasurementLogger logger = runtime.logger;
            MeasurementRuntime.checkInitialized(persistedState);
            if (!persistedState.getConsent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                MeasurementRuntime.requireComponent(logger);
                logger.debug.log("Analytics storage consent denied; will not get app instance id");
                SessionState sessionState = runtime.sessionState;
                MeasurementRuntime.checkStarted(sessionState);
                sessionState.appInstanceId.set(null);
                MeasurementRuntime.checkInitialized(persistedState);
                persistedState.appInstanceIdPref.store(null);
            } else {
                MeasurementServiceApi serviceApi = connector.service;
                if (serviceApi != null) {
                    // A RemoteException here leaves appInstanceId null, and the receiver is sent
                    // that null.
                    appInstanceId = serviceApi.getAppInstanceId((AppMetadata) this.first);
                    if (appInstanceId != null) {
                        SessionState sessionState = runtime.sessionState;
                        MeasurementRuntime.checkStarted(sessionState);
                        sessionState.appInstanceId.set(appInstanceId);
                        MeasurementRuntime.checkInitialized(persistedState);
                        persistedState.appInstanceIdPref.store(appInstanceId);
                    }
                    // The timeout is reset only when the remote call returned, whether or not the
                    // id was null.
                    connector.resetTimeout();
                } else {
                    MeasurementRuntime.requireComponent(logger);
                    logger.error.log("Failed to get app instance id");
                }
            }
        } catch (RemoteException e) {
            MeasurementLogger logger = ((MeasurementRuntime) connector.runtime).logger;
            MeasurementRuntime.requireComponent(logger);
            logger.error.logArg(e, "Failed to get app instance id");
        } finally {
            // the receiver always gets an answer, null when the id could not be read
            MeasurementUtils utils = ((MeasurementRuntime) connector.runtime).utils;
            MeasurementRuntime.checkInitialized(utils);
            utils.sendString(appInstanceId, receiver);
        }
    }
}
