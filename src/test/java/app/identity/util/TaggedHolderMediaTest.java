/*
 * Checks TaggedHolder in two roles, a one-event subtitle and a session stuck in an error state,
 * along with how AudioRenderer reports audio-sink errors and how PlaybackRenderer picks its start
 * time. SyncClock's switch and time are static and ShadowLog keeps entries between calls, so setUp
 * resets all three before every test. The shared got slot records what the error listeners
 * receive.
 */
package app.identity.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import audio.AudioRenderer;
import clock.SyncClock;
import events.EventSource;
import java.util.List;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import player.PlaybackRenderer;

@RunWith(RobolectricTestRunner.class)
public class TaggedHolderMediaTest {
    /**
     * One-element array so the listener lambdas can store the exception they receive, since a
     * lambda cannot assign a captured local variable.
     */
    private final Exception[] got = new Exception[1];

    @Before
    public void setUp() {
        SyncClock.enabled = false;
        SyncClock.time = 0;
        ShadowLog.clear();
    }

    @Test
    public void singleEventSubtitle() {
        List<String> cues = List.of("cue");
        TaggedHolder s = new TaggedHolder(cues, 0);
        assertEquals(1, s.eventCount());
        assertEquals(0, s.eventTime(0));
        assertThrows(IllegalArgumentException.class, () -> s.eventTime(1));
        // nextEventIndex gives the first event after the given time: 0 when asked from -1, and -1
        // once no event lies after time 0.
        assertEquals(0, s.nextEventIndex(-1));
        assertEquals(-1, s.nextEventIndex(0));
        assertSame(cues, s.cuesAt(0));
        // Before the only event at time 0 the holder yields an empty list rather than null.
        assertTrue(s.cuesAt(-1).isEmpty());
    }

    @Test
    public void audioSinkErrorIsLoggedAndDispatched() {
        Exception e = new Exception("sink");
        // With a null handler the error is only logged and never reaches the listener, which the
        // null check below also covers.
        new AudioRenderer(null, x -> got[0] = x).sinkListener.onAudioSinkError(e);
        AudioRenderer r = new AudioRenderer(new Handler(Looper.getMainLooper()), x -> got[0] = x);
        // With a handler, delivery is posted to the main looper, so got[0] stays null until idle()
        // runs the queued task.
        r.sinkListener.onAudioSinkError(e);
        assertNull(got[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(e, got[0]);
        // Two entries are expected across both calls; the first entry's text and the second
        // entry's throwable are checked.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MediaCodecAudioRenderer");
        assertEquals(2, logs.size());
        assertEquals("Audio sink error", logs.get(0).msg);
        assertSame(e, logs.get(1).throwable);
    }

    @Test
    public void syncTimeTakesClockOrUnset() {
        PlaybackRenderer p = new PlaybackRenderer();
        SyncClock.enabled = true;
        SyncClock.time = 12345L;
        // With the clock enabled, prepare copies SyncClock.time into startTime and schedules a
        // refresh.
        p.prepare();
        assertEquals(12345L, p.startTime);
        assertTrue(p.refreshScheduled);
        SyncClock.enabled = false;
        p.prepare();
        // With the clock disabled, startTime becomes Long.MIN_VALUE + 1, the value used here for
        // an unset time.
        assertEquals(-9223372036854775807L, p.startTime);
    }

    @Test
    public void errorStateSession() {
        EventSource error = new EventSource();
        // Wrapping an EventSource makes the holder report type 1, no settings, no handled MIME
        // type, and hand back the same event source.
        TaggedHolder s = new TaggedHolder(error, 0);
        assertEquals(1, s.getType());
        assertEquals(new UUID(0, 0), s.getUuid());
        assertFalse(s.handles("video/avc"));
        assertNull(s.getSettings());
        assertSame(error, s.getEventSource());
        // Attach and detach must accept null without throwing.
        s.onAttach(null);
        s.onDetach(null);
    }
}
