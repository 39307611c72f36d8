/*
 * A multi-role holder: the int kind picks which role an instance plays, and value holds the object
 * that role works on, which each method casts to the type it needs. Static helpers choose a camera
 * index and picture sizes, and a singleton keeps a ResultCache that chooseBestPreviewSize uses to
 * sort preview sizes. Other roles keep a view state changed through a compare-and-set loop, a
 * stack of scope numbers checked by expectScope and checkCompleted, and a map from consent key to
 * source that toString turns into a code string. The remaining methods are callbacks that forward
 * to the object in value, such as activities, dialogs, a binder proxy, an audio renderer and a
 * date picker.
 */
package app.identity.util;

import camera.AppLog;
import camera.SizeRect;

import viewstate.StateError;
import viewstate.StateIdle;
import viewstate.StateLoading;
import viewstate.StateReady;
import viewstate.ViewState;

import kotlin.jvm.internal.Intrinsics;

import tasks.TaskCallback;
import tasks.TaskListener;

import sizes.ResultCache;

import guide.Callback;
import guide.GuideHolder;
import guide.PolicyListener;

import com.google.common.base.Preconditions;

import resolve.Resolver;

import flow.StateHolder;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.util.Size;
import android.widget.TextView;

import androidx.lifecycle.ViewModelStore;

import maps.MapMarker;

import audio.AudioErrorRunnable;
import audio.AudioRenderer;

import com.google.android.gms.internal.measurement.ListenerState;
import com.idv.identity.nfc.ui.NfcReadActivity;
import com.idv.identity.ocr.ui.GlobalPassportIDCardResultActivity;
import com.idv.identity.ocr.ui.IDCardResultProActivity;
import com.idv.identity.platform.CardGuideActivity;
import com.idv.identity.platform.log.RecordLevel;
import com.idv.identity.platform.log.RecordService;
import com.idv.identity.platform.widget.wheelpiker.WheelDatePicker;
import com.idv.identity.platform.widget.wheelpiker.WheelDayPicker;
import com.idv.identity.platform.widget.wheelpiker.WheelMonthPicker;
import com.idv.identity.platform.widget.wheelpiker.WheelYearPicker;

import consent.ConsentSource;
import consent.EventWriter;
import consent.PolicyConfig;
import consent.PolicyKey;
import consent.PolicyManager;
import consent.PolicyWriter;

import events.Event;
import events.EventSource;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import source.Provider;
import source.Request;
import source.SeekableSource;

import pool.Pool;

import futures.Acceptor;
import futures.Transformers;

import ops.Operator;

import sinks.Sink;

import wheel.ValueListener;
import wheel.WheelHolder;

import listeners.Listener;

import service.BinderStub;
import service.Config;
import service.Service;
import service.ServiceProxy;

import client.Client;

import ipc.Binder;

import parcels.Codec;

import outcome.TaskResult;

import measure.MeasureClient;

import internal.Symbol;

import pairs.Pair;

import session.Session;

import ids.Ids;

import logs.Log;
import logs.Strings;

import dispatch.Handle;

import player.PlaybackRenderer;

import clock.SyncClock;

import settings.Settings;

import text.ViewHelper;

import errors.UnknownStateException;

import symbols.Symbols;

import mapping.Mapper;

import future.Observable;

import dialogs.DialogCallback;

import nfc.NfcTimeoutHandler;
import nfc.NfcRetryRunnable;

import app.dispatch.TaskDispatcher;

import clustering.ClusterManager;

import clusters.ClusterItem;

import wrappers.Wrapper;

public final class TaggedHolder implements SeekableSource, Acceptor, Operator, TaskListener, TaskCallback, Provider, Callback, PolicyListener, Sink, ValueListener, Resolver, Listener {
    /**
     * Lazily created by getInstance as a kind 0 holder whose value is a ResultCache(2).
     */
    public static TaggedHolder instance;
    // selects which role this instance plays and how value is interpreted
    public final int kind;
    /**
     * Its type depends on kind and on the constructor used, so calling a method meant for another
     * kind fails on the cast with ClassCastException.
     */
    public Object value;

    /**
     * Leaves value null and ignores the boolean; getInstance fills value in right after.
     */
    public TaggedHolder(int kind, boolean unused) {
        this.kind = kind;
    }

    /**
     * The camera count is read only when the SDK string parses to more than 8; otherwise, or if
     * reading fails, the count stays 0 and the method returns -1. It returns the first index whose
     * facing is 0, the back-facing value in Camera.CameraInfo, and a camera whose info cannot be
     * read is recorded and skipped.
     */
    public static int findBackFacingCamera() {
        int numberOfCameras = 0;
        try {
            if (Integer.parseInt(Build.VERSION.SDK) > 8) {
                numberOfCameras = Camera.getNumberOfCameras();
            }
        } catch (Throwable th) {
            RecordService.getInstance().recordException(th);
            AppLog.log("findBackFacingCamera error: " + th.toString());
        }
        for (int i = 0; i < numberOfCameras; i++) {
            try {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == 0) {
                    return i;
                }
            } catch (Throwable th) {
                RecordService.getInstance().recordException(th);
            }
        }
        return -1;
    }

    /**
     * Same search as findBackFacingCamera but matches facing 1, the front-facing value, and it
     * also logs a failure on each camera, not just records it.
     */
    public static int findFrontFacingCamera() {
        int numberOfCameras = 0;
        try {
            if (Integer.parseInt(Build.VERSION.SDK) > 8) {
                numberOfCameras = Camera.getNumberOfCameras();
            }
        } catch (Throwable th) {
            RecordService.getInstance().recordException(th);
            AppLog.log("findFrontFacingCamera error: " + th.toString());
        }
        for (int i = 0; i < numberOfCameras; i++) {
            try {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == 1) {
                    return i;
                }
            } catch (Throwable th) {
                RecordService.getInstance().recordException(th);
                AppLog.log("findFrontFacingCamera error: " + th.toString());
            }
        }
        return -1;
    }

    /**
     * The static synchronized method and the inner block both lock on TaggedHolder.class, so the
     * lock is simply taken again, and at most one holder is created.
     */
    public static synchronized TaggedHolder getInstance() {
        synchronized (TaggedHolder.class) {
            TaggedHolder holder = instance;
            if (holder == null) {
                holder = new TaggedHolder(0, false);
                holder.value = new ResultCache(2);
                instance = holder;
            }
            return holder;
        }
    }

    /**
     * The list is sorted in place, so the caller sees the new order. The result is the first entry
     * at least 1080 wide, or the last entry when none is. Example: widths 640, 1280, 1920 after
     * sorting give index 1, so 1280 is returned; widths 640, 720 give index 2, which equals the
     * size, so 720 is returned. A null list gives null, but the list must not be empty.
     */
    public static Camera.Size pickPictureSize(List<Camera.Size> list, float ratio) {
        if (list == null) {
            return null;
        }
        Collections.sort(list, new AspectRatioComparator(ratio));
        int index = 0;
        Iterator<Camera.Size> it = list.iterator();
        while (it.hasNext() && it.next().width < 1080) {
            index++;
        }
        if (index == list.size()) {
            index = list.size() - 1;
        }
        return list.get(index);
    }

    private final void prepare() {
    }

    private final void release() {
    }

    public void onAttach(Event event) {
    }

    /**
     * Returns false for any string.
     */
    public boolean handles(String str) {
        return false;
    }

    /**
     * Moves the state on by these rules: from Idle or Ready, which is matched by equality with its
     * INSTANCE, any new state is taken; from Loading, only a new state with a higher level is
     * taken; from Error the state is kept; any other state throws UnknownStateException. Example:
     * Loading at level 1 with a new level 2 is replaced, but a new level 1 is kept. If another
     * thread changes the value between getValue and compareAndSet, the loop reads it again and
     * retries.
     */
    public void updateState(ViewState newState) {
        Intrinsics.checkNotNull(newState, "newState");
        StateHolder holder = (StateHolder) this.value;
        Object expected;
        Object next;
        do {
            expected = holder.getValue();
            ViewState current = (ViewState) expected;
            next = current;
            if (!(current instanceof StateIdle) && !Intrinsics.areEqual(current, StateReady.INSTANCE)) {
                if (!(current instanceof StateLoading)) {
                    if (!(current instanceof StateError)) {
                        throw new UnknownStateException();
                    }
                } else if (newState.level > current.level) {
                    next = newState;
                }
            } else {
                next = newState;
            }
            // null values are stored as the shared null symbol
            Symbol nullSymbol = Symbols.NULL;
            if (expected == null) {
                expected = nullSymbol;
            }
            if (next == null) {
                next = nullSymbol;
            }
        } while (!holder.compareAndSet(expected, next));
    }

    /**
     * Level picks the writer: 1 uses levelOne, 2 and 5 choose a service, remote or local writer, 4
     * uses levelFour, and 3 or any other level falls to the default. Each branch checks the config
     * is initialized before reading from it. In the two-choice cases isService wins over isLocal,
     * so level 2 with isService false and isLocal false gives levelTwoRemoteWriter.
     */
    public void sendMessage(int level, String message, List list, boolean isService, boolean isLocal) {
        Wrapper policyWriter = (PolicyWriter) this.value;
        EventWriter eventWriter;
        switch (level - 1) {
            case 0: {
                PolicyConfig config = ((PolicyManager) policyWriter.owner).config;
                PolicyManager.checkInitialized(config);
                eventWriter = config.levelOneWriter;
                break;
            }
            case 1: {
                PolicyConfig config = ((PolicyManager) policyWriter.owner).config;
                PolicyManager.checkInitialized(config);
                if (isService) {
                    eventWriter = config.levelTwoServiceWriter;
                } else if (!isLocal) {
                    eventWriter = config.levelTwoRemoteWriter;
                } else {
                    eventWriter = config.levelTwoWriter;
                }
                break;
            }
            case 3: {
                PolicyConfig config = ((PolicyManager) policyWriter.owner).config;
                PolicyManager.checkInitialized(config);
                eventWriter = config.levelFourWriter;
                break;
            }
            case 4: {
                PolicyConfig config = ((PolicyManager) policyWriter.owner).config;
                PolicyManager.checkInitialized(config);
                if (isService) {
                    eventWriter = config.levelFiveServiceWriter;
                } else if (!isLocal) {
                    eventWriter = config.levelFiveRemoteWriter;
                } else {
                    eventWriter = config.levelFiveWriter;
                }
                break;
            }
            default: {
                PolicyConfig config = ((PolicyManager) policyWriter.owner).config;
                PolicyManager.checkInitialized(config);
                eventWriter = config.defaultWriter;
                break;
            }
        }
        // One to three list items use the matching argument form. An empty list, or one with more
        // than three items, logs message alone and leaves the items out.
        int size = list.size();
        if (size != 1) {
            if (size != 2) {
                if (size != 3) {
                    eventWriter.log(message);
                    return;
                }
                eventWriter.logThreeArgs(message, list.get(0), list.get(1), list.get(2));
                return;
            }
            // The two-item form takes the first item, then message, then the second item, while
            // the one-item form below takes the item before message.
            eventWriter.logArgs(list.get(0), message, list.get(1));
            return;
        }
        eventWriter.logArg(list.get(0), message);
    }

    /**
     * Expects the kind 12 scope stack. Any scope still open makes it throw, with the stack depth
     * and the top scope in the message.
     */
    public void checkCompleted() throws IOException {
        ArrayDeque scopes = (ArrayDeque) this.value;
        if (!scopes.isEmpty()) {
            String message = "data item not completed, stackSize: " + scopes.size() + " scope: " + currentScope();
            throw new IOException(message);
        }
    }

    /**
     * Maps -30 to TCF, -20 and 0 to API, -10 to MANIFEST, 30 to INITIALIZATION, and any other code
     * to UNSET. Any earlier entry for the key is overwritten.
     */
    public void setSourceFromCode(PolicyKey key, int code) {
        ConsentSource consentSource = ConsentSource.UNSET;
        if (code != -30) {
            if (code != -20) {
                if (code == -10) {
                    consentSource = ConsentSource.MANIFEST;
                } else if (code != 0) {
                    if (code == 30) {
                        consentSource = ConsentSource.INITIALIZATION;
                    }
                } else {
                    consentSource = ConsentSource.API;
                }
            } else {
                consentSource = ConsentSource.API;
            }
        } else {
            consentSource = ConsentSource.TCF;
        }
        ((EnumMap) this.value).put(key, consentSource);
    }

    public void putSource(PolicyKey key, ConsentSource consentSource) {
        ((EnumMap) this.value).put(key, consentSource);
    }

    /**
     * A matching scope returns at once. A mismatch throws only when the current scope is -1 or -2;
     * any other mismatch also returns without error. Example: expected 5 with current 7 passes,
     * but expected 5 with current -1 throws.
     */
    public void expectScope(long expected) throws IOException {
        long current = currentScope();
        if (current != expected) {
            if (current != -1L) {
                if (current != -2L) {
                    return;
                }
                current = -2L;
            }
            String message = Strings.builder("expected non-string scope or scope ", " but found ", expected).append(current).toString();
            throw new IOException(message);
        }
    }

    /**
     * Reads the head of the deque without removing it, and gives 0 when no scope is open.
     */
    public long currentScope() {
        ArrayDeque scopes = (ArrayDeque) this.value;
        if (scopes.isEmpty()) {
            return 0L;
        }
        return (Long) scopes.peek();
    }

    @Override
    public void onAction() {
        switch (this.kind) {
            case 10: {
                RecordService.getInstance()
                        .recordEvent(RecordLevel.LOG_INFO, "onMessageOcrResultNetError", "status", "retry_onOK");
                GlobalPassportIDCardResultActivity activity = (GlobalPassportIDCardResultActivity) this.value;
                activity.retryButton.setEnabled(true);
                activity.retry();
                return;
            }
            case 11:
                RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "userBack", "type", "resultPage close");
                IDCardResultProActivity.exitWithCode((IDCardResultProActivity) this.value, "CODE_USER_BACK");
                return;
            default:
                RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "userBack", "type", "closeButton");
                CardGuideActivity.close(((GuideHolder) this.value).activity);
                return;
        }
    }

    @Override
    public void accept(Object client, Object pendingResult) {
        Client serviceClient = (service.Request) client;
        completion.Result result = (completion.Result) pendingResult;
        BinderStub binderStub = new BinderStub(1, result);
        Binder binder = (ServiceProxy) serviceClient.getService();
        Service target = (Service) this.value;
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(binder.descriptor);
        parcel.writeStrongBinder(binderStub);
        Codec.writeParcelable(parcel, target);
        parcel.writeStrongBinder(null);
        binder.transactOneway(parcel, 2);
    }

    @Override
    public Observable apply(Object obj) {
        // Runs the Mapper held in value, then wraps its result with Transformers.wrap.
        return Transformers.wrap(((Mapper) this.value).map(obj));
    }

    public void onDetach(Event event) {
    }

    @Override
    public int nextEventIndex(long timeUs) {
        if (timeUs < 0L) {
            return 0;
        }
        return -1;
    }

    @Override
    public long eventTime(int index) {
        // Only index 0 exists, as eventCount also reports; any other index fails the argument
        // check.
        Preconditions.checkArgument(index == 0);
        return 0L;
    }

    /**
     * Kind 2 delegates equals, hashCode and toString to its SizeRect, which keeps equals and
     * hashCode consistent: two holders are equal when their SizeRects are. Other kinds use
     * identity.
     */
    @Override
    public boolean equals(Object obj) {
        switch (this.kind) {
            case 2:
                return obj instanceof TaggedHolder && ((SizeRect) this.value).equals(((TaggedHolder) obj).value);
            default:
                return super.equals(obj);
        }
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onFailure() {
        NfcReadActivity activity = ((NfcTimeoutHandler) this.value).activity;
        activity.runOnUiThread(new TaskDispatcher(this, 10));
        int state = NfcReadActivity.STATE;
        activity.handler.postDelayed(new NfcRetryRunnable(activity, 1), 3000L);
    }

    @Override
    public int hashCode() {
        switch (this.kind) {
            case 2:
                return ((SizeRect) this.value).hashCode();
            default:
                return super.hashCode();
        }
    }

    @Override
    public List cuesAt(long timeUs) {
        if (timeUs >= 0L) {
            return (List) this.value;
        }
        return Collections.EMPTY_LIST;
    }

    @Override
    public void onSuccess(Object obj) {
        TaskResult taskResult = (TaskResult) obj;
        ListenerState state = ((MeasureClient) this.value).state;
        Request pending;
        synchronized (state) {
            state.pending = false;
            pending = (Request) state.request.value;
        }
        if (pending != null) {
            state.reporter.report(pending, 2441);
        }
    }

    @Override
    public int eventCount() {
        return 1;
    }

    /**
     * Always returns null.
     */
    public Settings getSettings() {
        return null;
    }

    /**
     * Reads the current state without the compare-and-set loop, so it may be outdated by the time
     * it is used.
     */
    public ViewState getState() {
        return (ViewState) ((StateHolder) this.value).getValue();
    }

    public EventSource getEventSource() {
        return (EventSource) this.value;
    }

    @Override
    public void onCancel() {
        // Kinds 10 and 11 ignore the cancel; any other kind forwards it to the DialogCallback in
        // value.
        switch (this.kind) {
            case 10:
            case 11:
                break;
            default:
                ((DialogCallback) this.value).onCancel();
                break;
        }
    }

    @Override
    public void onInfoWindowClick(MapMarker mapMarker) {
        ClusterManager manager = (ClusterManager) this.value;
        if (ClusterManager.getItemInfoWindowListener(manager) != null) {
            ClusterManager.getItemInfoWindowListener(manager).onClusterItemInfoWindowClick((ClusterItem) ClusterManager.getMarkerCache(manager).items.get(mapMarker));
        }
    }

    /**
     * Sorts the list in place, using the ResultCache in value as the comparator. It returns the
     * first size with width at least minWidth and height strictly above minHeight, and records it.
     * If none fits, it returns the last non-square size seen, or null when every size is square or
     * the list is empty. Example: with minimum 1280x720 and sizes 1280x720 then 1920x1080, the
     * first fails the strict height test and is kept as a fallback, so 1920x1080 is returned.
     */
    public Camera.Size chooseBestPreviewSize(int minWidth, int minHeight, List<Camera.Size> list) {
        Camera.Size size = null;
        if (list == null) {
            return null;
        }
        Collections.sort(list, (ResultCache) this.value);
        for (Camera.Size candidate : list) {
            int width = candidate.width;
            if (width >= minWidth && candidate.height > minHeight) {
                RecordService.getInstance()
                        .recordEvent(RecordLevel.LOG_INFO, "PropPreviewSize", "w:" + candidate.width + " h:" + candidate.height);
                return candidate;
            }
            if (candidate.height == width) {
                continue;
            }
            size = candidate;
        }
        return size;
    }

    @Override
    public Object create() {
        Pair pair = (Pair) this.value;
        return new results.Result((Session) pair.first, (Pool) pair.second);
    }

    public UUID getUuid() {
        return Ids.DEFAULT_ID;
    }

    public int getType() {
        return 1;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 2:
                return ((SizeRect) this.value).toString();
            case 26: {
                StringBuilder builder = new StringBuilder("1");
                for (PolicyKey key : PolicyKey.values()) {
                    ConsentSource consentSource = (ConsentSource) ((EnumMap) this.value).get(key);
                    if (consentSource == null) {
                        consentSource = ConsentSource.UNSET;
                    }
                    builder.append(consentSource.code());
                }
                return builder.toString();
            }
            default:
                return super.toString();
        }
    }

    /**
     * When the dispatcher has no handler, the error is only logged.
     */
    public void onAudioSinkError(Exception exc) {
        Log.error("MediaCodecAudioRenderer", "Audio sink error", exc);
        Handle handle = ((AudioRenderer) this.value).eventDispatcher;
        Handler handler = (Handler) handle.handler;
        if (handler != null) {
            handler.post(new AudioErrorRunnable(handle, exc, 8));
        }
    }

    @Override
    public void onItemSelected(WheelHolder wheelHolder, Object obj) {
        WheelDatePicker wheelDatePicker = (WheelDatePicker) this.value;
        WheelDayPicker wheelDayPicker = wheelDatePicker.dayPicker;
        WheelMonthPicker wheelMonthPicker = wheelDatePicker.monthPicker;
        WheelYearPicker wheelYearPicker = wheelDatePicker.yearPicker;
        if (wheelYearPicker.getCurrentYear() >= wheelDatePicker.maxYear) {
            if (wheelMonthPicker.getCurrentMonth() > wheelDatePicker.maxMonth) {
                wheelYearPicker.setSelectedYear(wheelDatePicker.maxYear - 1);
                wheelMonthPicker.setSelectedMonth(Integer.parseInt(obj.toString()));
            } else if (wheelMonthPicker.getCurrentMonth() == wheelDatePicker.maxMonth) {
                if (wheelDayPicker.getCurrentDay() > wheelDatePicker.maxDay) {
                    wheelDayPicker.setSelectedDay(wheelDatePicker.maxDay);
                }
            }
        }
        wheelDatePicker.setSelectedMonth(Integer.parseInt(obj.toString()));
    }

    @Override
    public void confirm() {
        ((DialogCallback) this.value).onConfirm();
    }

    /**
     * The clock is read under SyncClock.LOCK so the enabled flag and the time match. When it is
     * disabled, the start time is -9223372036854775807, one above Long.MIN_VALUE. The renderer is
     * then updated with true.
     */
    public void syncTime() {
        PlaybackRenderer renderer = (PlaybackRenderer) this.value;
        long time;
        synchronized (SyncClock.LOCK) {
            time = SyncClock.enabled ? SyncClock.time : -9223372036854775807L;
        }
        renderer.startTime = time;
        renderer.update(true);
    }

    /**
     * Kind 1 holder for accept; config is not used.
     */
    public TaggedHolder(Config config, Service target) {
        this.kind = 1;
        this.value = target;
    }

    public TaggedHolder(Object value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * Copies the entries into a new EnumMap, so later changes to the argument map do not reach
     * this holder; its keys must be PolicyKey values.
     */
    public TaggedHolder(EnumMap map) {
        this.kind = 26;
        EnumMap sources = new EnumMap(PolicyKey.class);
        this.value = sources;
        sources.putAll(map);
    }

    /**
     * Kind 5 gets a ViewModelStore, 12 an empty scope stack with starting capacity 16, and 26 an
     * empty consent map. Any other kind, 0 included, gets a StateHolder that starts at StateReady.
     */
    public TaggedHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 5:
                this.value = new ViewModelStore();
                return;
            case 12:
                this.value = new ArrayDeque(16);
                return;
            case 26:
                this.value = new EnumMap(PolicyKey.class);
                return;
            default:
                this.value = new StateHolder(StateReady.INSTANCE);
                return;
        }
    }

    /**
     * Kind 4 wraps the flag in an AtomicBoolean.
     */
    public TaggedHolder(boolean initial) {
        this.kind = 4;
        this.value = new AtomicBoolean(initial);
    }

    /**
     * Kind 2 holder whose SizeRect drives equals, hashCode and toString.
     */
    public TaggedHolder(Size size, Rect rect, int rotation) {
        this.kind = 2;
        this.value = new SizeRect(size, rect, rotation);
    }

    /**
     * Kind 6 holds a ViewHelper built around the text view.
     */
    public TaggedHolder(TextView textView) {
        this.kind = 6;
        this.value = new ViewHelper(textView);
    }
}
