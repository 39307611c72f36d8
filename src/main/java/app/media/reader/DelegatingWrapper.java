/*
 * Bundles, in one final class, callbacks for a card-scan, OCR and NFC identity flow together with
 * several media-extraction adapters; the int mode set by each constructor decides what target
 * holds and which branch a method takes. Extractor and output calls forward to target, the offset
 * view subtracts value from reported positions, and segment-index calls read arrays of a
 * ChunkIndex target shifted by value. Upload, OCR, NFC and init callbacks write file names and
 * flags into the shared AppState singleton, log through RecordService and signal the owning
 * activity's handler. Bit-bucket methods treat value as 64 bits and recurse into a chained
 * DelegatingWrapper for higher indices, while readHeaders spends value as a line budget over an
 * okio source.
 */
package app.media.reader;

import timing.TimeCostFormatter;

import app.dispatch.TaskDispatcher;

import app.tasks.OcrActivity;
import app.tasks.ScanHolder;
import app.tasks.TaskRunnable;
import app.tasks.UiRunnable;

import state.AppState;
import session.PageRouter;

import com.google.common.base.Preconditions;

import util.Util;

import upload.ResultListener;

import android.nfc.NfcAdapter;
import android.util.Log;
import android.widget.Toast;

import progress.ProgressTracker;

import com.idv.identity.nfc.ui.NfcInfoInputActivity;
import com.idv.identity.nfc.ui.NfcReadActivity;
import com.idv.identity.ocr.IdentityScanView;
import com.idv.identity.ocr.ui.CardScanActivity;
import com.idv.identity.ocr.ui.CardScanProActivity;
import com.idv.identity.ocr.ui.IDCardResultProActivity;
import com.idv.identity.platform.SystemLoadingActivity;
import com.idv.identity.platform.log.RecordLevel;
import com.idv.identity.platform.log.RecordService;
import com.idv.identity.platform.model.NfcConfigRes;

import dash.DashSegmentIndex;

import manifest.RangedUri;

import counter.CounterHolder;

import okhttp3.Headers;
import okhttp3.internal.Internal;

import java.io.IOException;

import extractor.ChunkIndex;
import extractor.ExtractorInput;
import extractor.ExtractorOutput;
import extractor.OffsetSeekMap;
import extractor.SeekMap;
import extractor.TrackOutput;

import callbacks.SeekHelper;
import listeners.Seekable;
import source.ByteSource;
import validation.Validator;
import delay.DelayedRunnable;
import nfc.NfcRetryRunnable;

/**
 * One object plays many roles chosen by mode, and the type of target follows the mode. Bit buckets
 * (14) chain to another DelegatingWrapper, the offset view (15) wraps an ExtractorInput, the header
 * reader (13) wraps a BufferedSource, and the callback modes hold an activity or holder. Methods
 * cast target without checking, so calling one under the wrong mode throws ClassCastException.
 */
public final class DelegatingWrapper implements ResultListener, SeekHelper, Seekable, DashSegmentIndex, ExtractorInput, ExtractorOutput {
    /**
     * Picked by the constructor and final, so one object keeps a single role for its whole life.
     */
    public final int mode;
    /**
     * Holds the delegate for the current mode (next bucket, wrapped input, ChunkIndex, activity,
     * holder or source); only bucket mode replaces it later, through ensureChild.
     */
    public Object target;
    /**
     * Its meaning depends on mode: the 64 bits of a bucket, the start offset of the offset view,
     * the time shift for ChunkIndex lookups, a start time in milliseconds for callback timings, or
     * the remaining header budget.
     */
    public long value;

    /**
     * Sets the same three fields as the next constructor; the two differ only in parameter order.
     */
    public DelegatingWrapper(Object target, long value, int mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    public DelegatingWrapper(long value, Object target, int mode) {
        this.mode = mode;
        this.value = value;
        this.target = target;
    }

    /**
     * Builds an empty bucket with no child, which ensureChild uses to grow a chain.
     */
    public DelegatingWrapper() {
        this.mode = 14;
        this.value = 0L;
    }

    /**
     * value starts at 0, and onNfcReadFailed reports now minus value as the read cost, so value
     * must hold the read start time before a failure is reported.
     */
    public DelegatingWrapper(NfcReadActivity nfcReadActivity) {
        this.mode = 1;
        this.target = nfcReadActivity;
    }

    /**
     * Every position and length reported below has startOffset subtracted, so the wrapped input
     * should already be at or past startOffset when this is built.
     */
    public DelegatingWrapper(ExtractorInput input, long startOffset) {
        this.mode = 15;
        this.target = input;
        // Guava's checkArgument throws IllegalArgumentException here, so the shifted position
        // reported below can't start out negative.
        Preconditions.checkArgument(input.getPosition() >= startOffset);
        this.value = startOffset;
    }

    public DelegatingWrapper(okio.BufferedSource source) {
        this.mode = 13;
        // Rejects a null source before it is stored.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(source, "source");
        this.target = source;
        // Starting budget of 262144 for readHeaders; it is shared by every readHeaders call on
        // this object.
        this.value = 262144L;
    }

    public DelegatingWrapper(ByteSource byteSource) {
        this.mode = 11;
        Validator.checkNotNull(byteSource);
        this.target = byteSource;
    }

    /**
     * The peek, read and skip methods forward unchanged to the wrapped ExtractorInput; only
     * getPosition, getPeekPosition and getLength subtract value.
     */
    @Override
    public final void resetPeekPosition() {
        ((ExtractorInput) this.target).resetPeekPosition();
    }

    @Override
    public final void skipFully(int length) {
        ((ExtractorInput) this.target).skipFully(length);
    }

    @Override
    public final boolean isExplicit() {
        return true;
    }

    /**
     * track, seekMap and endTracks pass through to an ExtractorOutput target.
     */
    @Override
    public final TrackOutput track(int id, int type) {
        return ((ExtractorOutput) this.target).track(id, type);
    }

    @Override
    public final void reportError(Exception e) {
        // The exception itself is not used; mode 8 resets a CounterHolder counter to value, and
        // every other mode resets a ProgressTracker counter.
        switch (this.mode) {
            case 8 -> ((CounterHolder) this.target).counter.set(this.value);
            default -> ((ProgressTracker) this.target).counter.set(this.value);
        }
    }

    @Override
    public final long getFirstSegmentNum() {
        // Segment numbers are zero-based indices into the ChunkIndex arrays.
        return 0L;
    }

    @Override
    public final long getSegmentCount(long periodDurationUs) {
        // The ChunkIndex length is returned whatever duration is passed, and
        // getAvailableSegmentCount below does the same.
        return ((ChunkIndex) this.target).length;
    }

    @Override
    public final long getAvailableSegmentCount(long periodDurationUs, long nowUnixTimeUs) {
        return ((ChunkIndex) this.target).length;
    }

    @Override
    public final String toString() {
        switch (this.mode) {
            case 14:
                // The chain prints highest bucket first, each without leading zeros; a bucket of 5
                // whose child holds 2 prints "10xx101".
                return this.target == null
                        ? Long.toBinaryString(this.value)
                        : ((DelegatingWrapper) this.target).toString() + "xx" + Long.toBinaryString(this.value);
            default:
                return super.toString();
        }
    }

    /**
     * Example: value 1000 and timesUs {0, 5000} give getTimeUs(1) = 4000, and getSegmentNum(4000)
     * then searches for 4000 + 1000 = 5000.
     */
    @Override
    public final long getTimeUs(long segmentNum) {
        // This subtracts value, while getSegmentNum adds it back before the lookup, so both work on
        // the same shifted scale.
        return ((ChunkIndex) this.target).timesUs[(int) segmentNum] - this.value;
    }

    @Override
    public final boolean readFully(byte[] buffer, int offset, int length, boolean allowEndOfInput) {
        return ((ExtractorInput) this.target).readFully(buffer, offset, length, allowEndOfInput);
    }

    @Override
    public final long getDurationUs(long segmentNum, long periodDurationUs) {
        // Durations are read unshifted, since only start times carry the value offset.
        return ((ChunkIndex) this.target).durationsUs[(int) segmentNum];
    }

    @Override
    public final long getFirstAvailableSegmentNum(long periodDurationUs, long nowUnixTimeUs) {
        return 0L;
    }

    @Override
    public final long getLength() {
        // Example: startOffset 100 and a wrapped length of 1000 report 900.
        return ((ExtractorInput) this.target).getLength() - this.value;
    }

    @Override
    public final long getPosition() {
        // Example: a wrapped position of 150 with startOffset 100 reports 50.
        return ((ExtractorInput) this.target).getPosition() - this.value;
    }

    @Override
    public final long getNextSegmentAvailableTimeUs(long periodDurationUs, long nowUnixTimeUs) {
        // The same constant comes back for any arguments.
        return -9223372036854775807L;
    }

    @Override
    public final RangedUri getSegmentUrl(long segmentNum) {
        // segmentNum is narrowed to int, so an index past the arrays throws
        // ArrayIndexOutOfBoundsException.
        int index = (int) segmentNum;
        ChunkIndex chunkIndex = (ChunkIndex) this.target;
        // The range uses the byte offset and size stored at the same index, with a null reference
        // string.
        return new RangedUri(null, chunkIndex.offsets[index], chunkIndex.sizes[index]);
    }

    /**
     * The given map is wrapped together with this wrapper before it is forwarded, so the output
     * only sees the OffsetSeekMap.
     */
    @Override
    public final void seekMap(SeekMap seekMap) {
        ((ExtractorOutput) this.target).seekMap(new OffsetSeekMap(this, seekMap, seekMap));
    }

    @Override
    public final int peek(int offset, int length, byte[] buffer) {
        return ((ExtractorInput) this.target).peek(offset, length, buffer);
    }

    @Override
    public final boolean advancePeekPosition(int length, boolean allowEndOfInput) {
        return ((ExtractorInput) this.target).advancePeekPosition(length, allowEndOfInput);
    }

    @Override
    public final boolean peekFully(byte[] buffer, int offset, int length, boolean allowEndOfInput) {
        return ((ExtractorInput) this.target).peekFully(buffer, offset, length, allowEndOfInput);
    }

    @Override
    public final long getPeekPosition() {
        // Shifted by value just like getPosition.
        return ((ExtractorInput) this.target).getPeekPosition() - this.value;
    }

    @Override
    public final boolean reportUpload(int index, String bucketName, String fileName) {
        // Starts true; only an unknown index in the default mode turns it false.
        boolean reported = true;
        switch (this.mode) {
            case 3:
                StringBuilder builder = new StringBuilder();
                // The time cost is now minus value, formatted through TimeCostFormatter with
                // 1000.0 and then suffixed with "s".
                TimeCostFormatter.appendSeconds(System.currentTimeMillis() - this.value, 1000.0, builder);
                String timeCost = builder.append("s").toString();
                // Index 1 sets the primary name, 5 the extra name plus the uploaded flag, and 2
                // the secondary name, all on the shared AppState singleton.
                if (1 == index) {
                    AppState.INSTANCE.primaryFileName = fileName;
                } else if (5 == index) {
                    AppState appState = AppState.INSTANCE;
                    appState.extraFileName = fileName;
                    appState.extraUploaded = true;
                } else if (2 == index) {
                    AppState.INSTANCE.secondaryFileName = fileName;
                } else if (20 == index || 10 == index) {
                    // Indices 20 and 10 are accepted but store nothing.
                }
                // In mode 3 an unknown index still falls through to this success record, and true
                // is returned.
                RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "cardOssUploadRes", "status", "success", "idx", String.valueOf(index), "ocrType", String.valueOf(((CardScanActivity) this.target).ocrType), "bucketName", bucketName, "fileName", fileName, "timeCost", timeCost);
                break;
            default:
                // The default mode logs no time cost, unlike mode 3.
                CardScanProActivity activity = (CardScanProActivity) this.target;
                if (1 == index) {
                    AppState.INSTANCE.primaryFileName = fileName;
                } else if (5 == index) {
                    AppState appState = AppState.INSTANCE;
                    appState.extraFileName = fileName;
                    appState.extraUploaded = true;
                } else if (2 == index) {
                    AppState.INSTANCE.secondaryFileName = fileName;
                } else if (20 == index || 10 == index) {
                    // Accepted, as in mode 3, without storing anything.
                } else {
                    // The break below leaves the switch, so the success record at the end is
                    // skipped and false is returned.
                    RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "cardOssUploadRes", "status", "index error", "idx", String.valueOf(index), "ocrType", String.valueOf(activity.ocrType), "bucketName", bucketName, "fileName", fileName);
                    reported = false;
                    break;
                }
                RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "cardOssUploadRes", "status", "success", "idx", String.valueOf(index), "ocrType", String.valueOf(activity.ocrType), "bucketName", bucketName, "fileName", fileName);
                break;
        }
        return reported;
    }

    @Override
    public final void advancePeekPosition(int length) {
        ((ExtractorInput) this.target).advancePeekPosition(length);
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        return ((ExtractorInput) this.target).read(buffer, offset, length);
    }

    @Override
    public final void readFully(byte[] buffer, int offset, int length) {
        ((ExtractorInput) this.target).readFully(buffer, offset, length);
    }

    /**
     * Posting to the activity's handler moves the result onto that handler's thread; TaskRunnable
     * gets this wrapper and both paths, with mode 2.
     */
    @Override
    public final void postResult(String cardPath, String framePath) {
        ((ScanHolder) this.target).activity.handler.post(new TaskRunnable(this, cardPath, framePath, 2));
    }

    @Override
    public final int skip(int length) {
        return ((ExtractorInput) this.target).skip(length);
    }

    @Override
    public final long getSegmentNum(long timeUs, long periodDurationUs) {
        ChunkIndex chunkIndex = (ChunkIndex) this.target;
        // Adding value undoes the shift from getTimeUs, so a caller's time is looked up on the
        // scale stored in timesUs.
        return Util.binarySearchFloor(chunkIndex.timesUs, timeUs + this.value, true);
    }

    /**
     * Zeros every bucket down the chain but keeps the chain's length.
     */
    public final void clearAll() {
        this.value = 0L;
        DelegatingWrapper next = (DelegatingWrapper) this.target;
        if (next != null) {
            next.clearAll();
        }
    }

    public final void clearBit(int index) {
        // Unlike setBit and getBit, this never creates a child; a missing bucket already reads as
        // zeros, so there is nothing to clear.
        if (index >= 64) {
            DelegatingWrapper next = (DelegatingWrapper) this.target;
            if (next != null) {
                next.clearBit(index - 64);
                return;
            }
            return;
        }
        this.value &= ~(1L << index);
    }

    /**
     * Counts the set bits at positions below index across the chain, so index must be
     * non-negative. Example: value 0b1011 with index = 2 masks to 0b11 and gives 2.
     */
    public final int countBitsBefore(int index) {
        DelegatingWrapper next = (DelegatingWrapper) this.target;
        if (next == null) {
            if (index >= 64) {
                // Without a child, any index of 64 or more counts all bits of this bucket.
                return Long.bitCount(this.value);
            }
            return Long.bitCount(this.value & ((1L << index) - 1L));
        }
        if (index < 64) {
            return Long.bitCount(this.value & ((1L << index) - 1L));
        }
        // Example: index 70 with a child gives bitCount(value) plus child.countBitsBefore(6).
        return Long.bitCount(this.value) + next.countBitsBefore(index - 64);
    }

    public final void ensureChild() {
        // Chains grow lazily, one bucket for each further 64 bits touched.
        if (this.target == null) {
            this.target = new DelegatingWrapper();
        }
    }

    public final boolean getBit(int index) {
        if (index >= 64) {
            // Even a read past the end allocates empty buckets down to the requested index.
            ensureChild();
            return ((DelegatingWrapper) this.target).getBit(index - 64);
        }
        return (this.value & (1L << index)) != 0;
    }

    // Shifts the bits from index upwards by one and carries the top bit into the next bucket.
    public final void insertBit(int index, boolean bit) {
        if (index >= 64) {
            ensureChild();
            ((DelegatingWrapper) this.target).insertBit(index - 64, bit);
            return;
        }
        long current = this.value;
        // Captured before the shift, because the shift pushes bit 63 out.
        boolean lastBitSet = (0x8000000000000000L & current) != 0L;
        long lowMask = (1L << index) - 1L;
        // Example: value 0b101 with index = 1 keeps 0b1 below index and shifts 0b100 up to 0b1000.
        // That gives 0b1001 before bit 1 is written.
        this.value = (current & ~lowMask) << 1 | current & lowMask;
        if (bit) {
            setBit(index);
        } else {
            clearBit(index);
        }
        // With no carry and no child the insert ends here; if a child exists, a zero is still
        // inserted so its bits shift up by one as well.
        if (!lastBitSet && this.target == null) {
            return;
        }
        ensureChild();
        ((DelegatingWrapper) this.target).insertBit(0, lastBitSet);
    }

    // Drops the bit at index, shifts the higher bits down and pulls the first bit of the next
    // bucket into bit 63.
    public final boolean removeBit(int index) {
        if (index >= 64) {
            ensureChild();
            return ((DelegatingWrapper) this.target).removeBit(index - 64);
        }
        long mask = 1L << index;
        long current = this.value;
        boolean wasSet = (current & mask) != 0L;
        long cleared = current & ~mask;
        // The bit at index is cleared first, so the rotation below always brings a zero into bit
        // 63, and the next bucket then fills it. Example: 0b1110 with index = 1 becomes 0b110.
        this.value = cleared;
        long lowMask = mask - 1L;
        this.value = cleared & lowMask | Long.rotateRight(~lowMask & cleared, 1);
        DelegatingWrapper next = (DelegatingWrapper) this.target;
        if (next != null) {
            // getBit(0) can't grow the chain, since index 0 stays below 64; the child's
            // removeBit(0) then shifts it down, so one removal touches every later bucket.
            if (next.getBit(0)) {
                setBit(63);
            }
            ((DelegatingWrapper) this.target).removeBit(0);
        }
        return wasSet;
    }

    public final void setBit(int index) {
        if (index >= 64) {
            ensureChild();
            ((DelegatingWrapper) this.target).setBit(index - 64);
            return;
        }
        this.value = (1L << index) | this.value;
    }

    public final void reportOcrError(String code, String msg) {
        // Mode 2 targets an OcrActivity and other modes an IDCardResultProActivity; both log the
        // time since value, post UI work, then send message 1002, in that order.
        switch (this.mode) {
            case 2 -> {
                StringBuilder builder = new StringBuilder();
                TimeCostFormatter.appendSeconds(System.currentTimeMillis() - this.value, 1000.0, builder);
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "ocrDeviceResultCost", "status", "error", "code", code, "msg", msg, "tag", "onError", "timeCost", builder.append("s").toString());
                OcrActivity activity = (OcrActivity) this.target;
                activity.runOnUiThread(new UiRunnable(activity, 1));
                activity.handler.sendEmptyMessage(1002);
            }
            default -> {
                StringBuilder builder = new StringBuilder();
                TimeCostFormatter.appendSeconds(System.currentTimeMillis() - this.value, 1000.0, builder);
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "ocrDeviceResultCost", "status", "error", "code", code, "msg", msg, "tag", "onError", "timeCost", builder.append("s").toString());
                IDCardResultProActivity activity = (IDCardResultProActivity) this.target;
                activity.runOnUiThread(new TaskDispatcher(activity, 13));
                activity.handler.sendEmptyMessage(1002);
            }
        }
    }

    public final void onNfcReadFailed(int code, String msg) {
        NfcReadActivity activity = (NfcReadActivity) this.target;
        // Reader mode is switched off only when the activity flag says it is on; an exception from
        // disableReaderMode is logged and the rest still runs.
        if (activity.readerModeEnabled) {
            NfcAdapter adapter = activity.nfcAdapter;
            if (adapter != null) {
                try {
                    adapter.disableReaderMode(activity);
                } catch (Exception e) {
                    RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "DTFNfcManagerError", "error", Log.getStackTraceString(e));
                }
            }
            // This delayed task is posted only when reader mode was enabled.
            activity.handler.postDelayed(new DelayedRunnable(2), 3000L);
        }
        // Two costs are logged: listening time from the activity's listenStartTime and reading
        // time from value.
        long listenCost = System.currentTimeMillis() - activity.listenStartTime;
        long readCost = System.currentTimeMillis() - this.value;
        activity.statusView.setStatus(3);
        RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "NFCSDKFailedCalled", "code", String.valueOf(code), "msg", msg, "docType", "passport", "biz_id", "biz_id", "nfc_listen_cost", String.valueOf(listenCost), "nfc_read_cost", String.valueOf(readCost));
        // The retry task is posted whatever the reader mode, with the same 3000 ms delay.
        activity.handler.postDelayed(new NfcRetryRunnable(activity, 1), 3000L);
        // The code is treated as a card status word.
        short statusWord = (short) code;
        // The short cast keeps the low 16 bits, so codes above 32767 match the negative cases; -1
        // and 27012 take their text from string resources.
        String text = switch (statusWord) {
            case -28672 -> "NO ERROR";
            case -1 -> activity.getString(2131689632);
            case 25218 -> "END OF FILE";
            case 25223 -> "LESS DATA RESPONDED THAN REQUESTED";
            case 26368 -> "WRONG LENGTH";
            case 26753 -> "LOGICAL CHANNEL NOT SUPPORTED";
            case 26754 -> "SECURE MESSAGING NOT SUPPORTED";
            case 26755 -> "LAST COMMAND EXPECTED";
            case 27010 -> "SECURITY STATUS NOT SATISFIED";
            case 27011 -> "FILE INVALID";
            case 27012 -> activity.getString(2131689633);
            case 27013 -> "CONDITIONS NOT SATISFIED";
            case 27014 -> "COMMAND NOT ALLOWED";
            case 27015 -> "EXPECTED SM DATA OBJECTS MISSING";
            case 27016 -> "SM DATA OBJECTS INCORRECT";
            case 27033 -> "APPLET SELECT FAILED";
            case 27073 -> "KEY USAGE ERROR";
            case 27264 -> "WRONG DATA or FILEHEADER INCONSISTENT";
            case 27265 -> "FUNC NOT SUPPORTED";
            case 27266 -> "FILE NOT FOUND";
            case 27267 -> "RECORD NOT FOUND";
            case 27268 -> "OUT OF MEMORY or FILE FULL";
            case 27270 -> "INCORRECT P1P2";
            case 27272 -> "KEY NOT FOUND";
            case 27392 -> "WRONG P1P2";
            case 27904 -> "INS NOT SUPPORTED";
            case 28160 -> "CLA NOT SUPPORTED";
            case 28416 -> "UNKNOWN";
            case 28671 -> "CARD TERMINATED";
            default -> {
                // Groups whose low bits carry a count append that count; for example 24837 has
                // high byte 24832 and shows "BYTES REMAINING 5".
                int high = 0xff00 & statusWord;
                if (high == 24832) {
                    yield "BYTES REMAINING " + Integer.toString(statusWord & 0xff);
                }
                if (high == 27648) {
                    yield "CORRECT LENGTH " + Integer.toString(statusWord & 0xff);
                }
                if ((0xfff0 & statusWord) == 25536) {
                    yield "NON VOLATILE MEMORY CHANGED COUNT " + Integer.toString(statusWord & 0xf);
                }
                yield "Unknown";
            }
        };
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
        NfcConfigRes config = AppState.INSTANCE.nfcConfig;
        // With no config or no NFC mode, nothing is routed.
        if (config != null && config.getNfcMode() != null) {
            // Mode "2" always routes; other modes skip it for code 27012.
            if (!"2".equals(config.getNfcMode())) {
                // This compares the original int code, not the 16-bit status word.
                if (code != 27012) {
                    PageRouter.instance.route(NfcInfoInputActivity.class.getName());
                    return;
                }
            } else {
                PageRouter.instance.route(NfcInfoInputActivity.class.getName());
            }
        }
    }

    public final void onInitServerError(String code, String msg) {
        StringBuilder builder = new StringBuilder();
        // The elapsed time since value is logged before the activity handles the error code.
        TimeCostFormatter.appendSeconds(System.currentTimeMillis() - this.value, 1000.0, builder);
        RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "START_INIT_REQUEST", "action", "initSmartDeviceRes", "status", "fail", "errorCode", code, "errorMsg", msg, "tag", "onServerError", "timeCost", builder.append("s").toString());
        ((SystemLoadingActivity) this.target).handleInitError(code);
    }

    @Override
    public final void peekFully(int offset, int length, byte[] buffer) {
        ((ExtractorInput) this.target).peekFully(offset, length, buffer);
    }

    @Override
    public final void endTracks() {
        ((ExtractorOutput) this.target).endTracks();
    }

    @Override
    public final void onTakeFailed(String msg) {
        // Loading is cleared and controls are re-enabled in every scan mode; only "scan" mode also
        // clears the capture flag and restarts the view, and a null scanView is skipped.
        CardScanActivity activity = ((ScanHolder) this.target).activity;
        activity.setLoading(false);
        activity.setControlsEnabled(true);
        RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "takeSuccess", "status", "compressError", "msg", msg);
        if (activity.scanMode.equals("scan")) {
            activity.capturing.set(false);
            IdentityScanView identityScanView = activity.scanView;
            if (identityScanView != null) {
                identityScanView.restart();
            }
        }
    }

    @Override
    public final void reportUploadFailure(int index, String bucketName, String fileName) {
        // A failed index 5 only records its name with the uploaded flag false and sends no
        // message; other indices send 1008 to the handler.
        switch (this.mode) {
            case 3 -> {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "cardOssUploadRes", "status", "error", "idx", String.valueOf(index), "ocrType", String.valueOf(((CardScanActivity) this.target).ocrType), "bucketName", bucketName, "fileName", fileName, "errMsg", "");
                if (5 == index) {
                    AppState appState = AppState.INSTANCE;
                    appState.extraFileName = fileName;
                    appState.extraUploaded = false;
                }
                else {
                    ((CardScanActivity) this.target).handler.sendEmptyMessage(1008);
                }
            }
            default -> {
                RecordService.getInstance().recordEvent(RecordLevel.LOG_ERROR, "cardOssUploadRes", "status", "error", "idx", String.valueOf(index), "ocrType", String.valueOf(((CardScanProActivity) this.target).ocrType), "bucketName", bucketName, "fileName", fileName, "errMsg", "");
                if (5 == index) {
                    AppState appState = AppState.INSTANCE;
                    appState.extraFileName = fileName;
                    appState.extraUploaded = false;
                }
                else {
                    ((CardScanProActivity) this.target).handler.sendEmptyMessage(1008);
                }
            }
        }
    }

    @Override
    public final void reportUploadFinish(int uploadCount, int successCount) {
        // Mode 3 sends 1009 unconditionally after logging.
        switch (this.mode) {
            case 3 -> {
                StringBuilder builder = new StringBuilder();
                TimeCostFormatter.appendSeconds(System.currentTimeMillis() - this.value, 1000.0, builder);
                String timeCost = builder.append("s").toString();
                RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "cardOssUploadCost", "status", "finish", "uploadCnt", String.valueOf(uploadCount), "successCnt", String.valueOf(successCount), "timeCost", timeCost);
                ((CardScanActivity) this.target).handler.sendEmptyMessage(1009);
            }
            default -> {
                CardScanProActivity activity = (CardScanProActivity) this.target;
                StringBuilder builder = new StringBuilder();
                TimeCostFormatter.appendSeconds(System.currentTimeMillis() - this.value, 1000.0, builder);
                String timeCost = builder.append("s").toString();
                RecordService.getInstance().recordEvent(RecordLevel.LOG_INFO, "cardOssUploadCost", "status", "finish", "uploadCnt", String.valueOf(uploadCount), "successCnt", String.valueOf(successCount), "timeCost", timeCost);
                // A failed upload of index 5 does not block finishing.
                if (uploadCount == successCount + (!AppState.INSTANCE.extraUploaded ? 1 : 0)) {
                    activity.handler.sendEmptyMessage(1009);
                }
            }
        }
    }

    // Reads header lines up to the first empty one, counting them against the remaining byte limit.
    public final Headers readHeaders() throws IOException {
        Headers.Builder headerBuilder = new Headers.Builder();
        while (true) {
            // okio's readUtf8LineStrict throws EOFException when no line end appears within the
            // limit, so the remaining value caps each line.
            String line = ((okio.BufferedSource) this.target).readUtf8LineStrict(this.value);
            // The budget drops by the line's length without its terminator; "Host: x" takes 262144
            // down to 262137.
            this.value -= line.length();
            // An empty line ends the block, and the reduced budget carries over to the next call.
            if (line.isEmpty()) {
                break;
            }
            // The search starts at 1, so a leading colon isn't taken as an empty name here; "a:b"
            // splits into name "a" and value "b".
            int colon = line.indexOf(':', 1);
            if (colon != -1) {
                String headerName = line.substring(0, colon);
                String headerValue = line.substring(colon + 1);
                Internal.addHeaderLenient(headerBuilder, headerName, headerValue);
            }
            else if (line.charAt(0) == ':') {
                String headerValue = line.substring(1);
                Internal.addHeaderLenient(headerBuilder, "", headerValue);
            }
            else {
                // A line with no colon is kept whole as a value under an empty name.
                Internal.addHeaderLenient(headerBuilder, "", line);
            }
        }
        return headerBuilder.build();
    }
}
