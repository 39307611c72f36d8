/*
 * Exercises DelegatingWrapper in each role its constructors select: a bit set split into 64-bit
 * buckets, an extractor input shifted by a start position, an extractor output that shifts seek
 * positions, a segment index over a ChunkIndex shifted in time, a header reader with a byte
 * budget, and a holder of a ByteSource. CounterHolder and ProgressTracker are checked for
 * restoring their counter when a send fails. Every test builds its own objects, so none depends on
 * another.
 */
package app.media.reader;

import static org.junit.Assert.*;

import counter.CounterHolder;
import extractor.ArrayInput;
import extractor.ChunkIndex;
import extractor.RecordingOutput;
import extractor.SeekMap;
import java.io.EOFException;
import java.io.UncheckedIOException;
import manifest.RangedUri;
import okhttp3.Headers;
import okio.Buffer;
import org.junit.Test;
import progress.ProgressTracker;
import source.ByteSource;

public class DelegatingWrapperMediaTest {
    @Test
    public void bitBuckets() {
        DelegatingWrapper b = new DelegatingWrapper();
        b.insertBit(0, true);
        // toString prints each bucket from its highest set bit down to bit 0, high buckets first,
        // with "xx" between buckets.
        assertEquals("1", b.toString());
        assertTrue(b.removeBit(0));
        b.setBit(3);
        b.setBit(70);
        assertTrue(b.getBit(70));
        assertFalse(b.getBit(2));
        // Bits 3 and 70 are set, so two lie below 71 and only bit 3 lies below 64.
        assertEquals(2, b.countBitsBefore(71));
        assertEquals(1, b.countBitsBefore(64));
        // Bits 70 down to 64 give "1000000", then bits 3 down to 0 give "1000".
        assertEquals("1000000xx1000", b.toString());
        b.insertBit(0, true);
        // Inserting at 0 shifts every bit up by one: 70 becomes 71 and 3 becomes 4, with a new bit
        // 0.
        assertEquals("10000000xx10001", b.toString());
        assertTrue(b.removeBit(0));
        assertEquals("1000000xx1000", b.toString());
        b.setBit(63);
        // Inserting at 1 shifts 63 across the bucket boundary to 64 and 70 to 71.
        b.insertBit(1, false);
        assertTrue(b.getBit(64) && b.getBit(71));
        assertFalse(b.getBit(63));
        // Removing bit 1 returns the inserted false bit and shifts everything back down, so 64
        // returns to 63.
        assertFalse(b.removeBit(1));
        assertTrue(b.getBit(63) && b.getBit(70));
        assertFalse(b.getBit(64));
        b.clearBit(70);
        // Clearing a bit past every allocated bucket is accepted without error.
        b.clearBit(200);
        // Bits 3 and 63 remain, so two are counted below 200.
        assertEquals(2, b.countBitsBefore(200));
        b.clearAll();
        // clearAll keeps both buckets, which print as "0" each.
        assertEquals("0xx0", b.toString());
    }

    @Test
    public void offsetInput() throws Exception {
        byte[] data = new byte[20];
        for (int i = 0; i < 20; i++) {
            data[i] = (byte) i;
        }
        ArrayInput in = new ArrayInput(data);
        in.skipFully(5);
        // The input already sits at 5, so a start of 6 is rejected.
        assertThrows(IllegalArgumentException.class, () -> new DelegatingWrapper(in, 6));
        DelegatingWrapper w = new DelegatingWrapper(in, 5);
        assertEquals(0, w.getPosition());
        // Positions are reported relative to the start: 0 at absolute 5, and length 20 - 5 = 15.
        assertEquals(15, w.getLength());
        byte[] buf = new byte[4];
        // Reads bytes 5 and 6 into slots 2 and 3, leaving the first two slots zero.
        assertTrue(w.readFully(buf, 2, 2, false));
        assertArrayEquals(new byte[] {0, 0, 5, 6}, buf);
        assertEquals(1, w.read(buf, 0, 1));
        w.readFully(buf, 1, 1);
        assertEquals(2, w.skip(2));
        w.skipFully(1);
        // Read 1, readFully 1, skip 2 and skipFully 1 consume absolute bytes 7 to 11, so the
        // relative position is 7 (absolute 12).
        assertEquals(7, w.getPosition());
        assertEquals(1, w.peek(0, 1, buf));
        w.peekFully(1, 1, buf);
        assertTrue(w.peekFully(buf, 2, 1, false));
        w.advancePeekPosition(2);
        // The three peeks fill slots 0 to 2 with bytes 12, 13 and 14; slot 3 keeps 6 from the
        // first read.
        assertArrayEquals(new byte[] {12, 13, 14, 6}, buf);
        // The peek position is 7 plus three peeked bytes plus two advanced, giving 12; reset
        // returns it to the read position.
        assertEquals(12, w.getPeekPosition());
        w.resetPeekPosition();
        assertEquals(7, w.getPeekPosition());
        assertEquals(7, w.getPosition());
        w.skipFully(8);
        // At the end of input a peek advance that allows the end returns false; one that does not
        // throws UncheckedIOException.
        assertFalse(w.advancePeekPosition(1, true));
        assertThrows(UncheckedIOException.class, () -> w.advancePeekPosition(1, false));
        assertFalse(w.readFully(buf, 0, 1, true));
    }

    @Test
    public void offsetOutput() {
        RecordingOutput out = new RecordingOutput();
        // The 1000 given here is added to every seek position the delegate's SeekMap returns.
        DelegatingWrapper w = new DelegatingWrapper(1000L, out, 0);
        assertSame(w.track(1, 2), out.tracks.get(1));
        w.endTracks();
        assertTrue(out.tracksEnded);
        w.seekMap(new SeekMap() {
            public boolean isSeekable() {
                return true;
            }

            public long getDurationUs() {
                return 5000;
            }

            public long getSeekPosition(long timeUs) {
                return timeUs / 10;
            }
        });
        assertTrue(out.seekMap.isSeekable());
        assertEquals(5000, out.seekMap.getDurationUs());
        // The delegate maps 2000 to 200, and the wrapper adds 1000, giving 1200; the seekable flag
        // and duration pass through unchanged.
        assertEquals(1200, out.seekMap.getSeekPosition(2000));
    }

    @Test
    public void chunkIndexSegments() {
        ChunkIndex index = new ChunkIndex(new int[] {4096, 4096, 2048}, new long[] {0, 4096, 8192},
                new long[] {1000, 1000, 900}, new long[] {0, 1000, 2000});
        // Segment times are shifted by 500: the wrapper adds 500 to incoming times and subtracts
        // it from the index's times.
        DelegatingWrapper w = new DelegatingWrapper(index, 500L, 0);
        // 600 + 500 = 1100 falls in the chunk starting at 1000, so segment 1.
        assertEquals(1, w.getSegmentNum(600, 9000));
        // -900 + 500 = -400 lies before the first chunk and is clamped to segment 0.
        assertEquals(0, w.getSegmentNum(-900, 9000));
        assertEquals(2, w.getSegmentNum(9000, 9000));
        // Chunk 1 starts at 1000 in the index, reported as 1000 - 500 = 500.
        assertEquals(500, w.getTimeUs(1));
        assertEquals(900, w.getDurationUs(2, 9000));
        // The segment URL carries no reference URI, only the chunk's byte offset 8192 and size
        // 2048.
        RangedUri uri = w.getSegmentUrl(2);
        assertNull(uri.referenceUri);
        assertEquals(8192, uri.start);
        assertEquals(2048, uri.length);
        assertEquals(3, w.getSegmentCount(9000));
        assertEquals(3, w.getAvailableSegmentCount(9000, 0));
        assertEquals(0, w.getFirstSegmentNum());
        assertEquals(0, w.getFirstAvailableSegmentNum(9000, 0));
        // No next-segment time is known, so the unset value Long.MIN_VALUE + 1 is returned.
        assertEquals(-9223372036854775807L, w.getNextSegmentAvailableTimeUs(9000, 0));
        assertTrue(w.isExplicit());
    }

    @Test
    public void readHeaders() throws Exception {
        // Lines are split at the first colon after position 0: a leading colon stays in the name
        // (":n"), and a line with no later colon gets an empty name with the rest as its value.
        Buffer src = new Buffer().writeUtf8("Content-Type: text/plain\r\nX-A:b:c\r\n:x\r\n:n:v\r\nbare\r\n\r\nrest");
        DelegatingWrapper w = new DelegatingWrapper(src);
        Headers h = w.readHeaders();
        assertEquals(5, h.size());
        assertEquals("Content-Type", h.name(0));
        assertEquals("text/plain", h.value(0));
        assertEquals("X-A", h.name(1));
        assertEquals("b:c", h.value(1));
        assertEquals("", h.name(2));
        assertEquals("x", h.value(2));
        assertEquals(":n", h.name(3));
        assertEquals("v", h.value(3));
        assertEquals("", h.name(4));
        assertEquals("bare", h.value(4));
        // value is the remaining header budget: from 262144, each line's length without its CRLF
        // is taken off, 24 + 7 + 2 + 4 + 4 + 0 = 41.
        assertEquals(262144 - 41, w.value);
        // Reading stops at the blank line, leaving the body unread.
        assertEquals("rest", src.readUtf8());
        w.value = 2;
        src.writeUtf8("A:1\r\n");
        // A budget of 2 is smaller than the 3-byte line "A:1", so the read fails.
        assertThrows(EOFException.class, w::readHeaders);
        w.value = 100;
        // Even with room to spare it fails, as no blank line ends the headers before the source
        // runs out.
        assertThrows(EOFException.class, w::readHeaders);
    }

    @Test
    public void failureRollsCounterBack() {
        CounterHolder c = new CounterHolder();
        c.counter.set(7);
        // A failed send puts the counter back to its value before the send, 7 here.
        c.send(9).reportError(new Exception());
        assertEquals(7, c.counter.get());
        ProgressTracker p = new ProgressTracker();
        p.counter.set(4);
        // A null error still triggers the rollback.
        p.send(9).reportError(null);
        assertEquals(4, p.counter.get());
    }

    @Test
    public void byteSourceHolder() {
        ByteSource s = new ByteSource() {};
        assertSame(s, new DelegatingWrapper(s).target);
        // Both the ByteSource and the BufferedSource constructors reject null.
        assertThrows(NullPointerException.class, () -> new DelegatingWrapper((ByteSource) null));
        assertThrows(NullPointerException.class, () -> new DelegatingWrapper((okio.BufferedSource) null));
    }
}
