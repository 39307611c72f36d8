// Stand-in for the media library's extractor input, over bytes held in memory.
package extractor;

import java.io.EOFException;
import java.io.UncheckedIOException;

public final class ArrayInput implements ExtractorInput {
    private final byte[] data;
    private int position;
    private int peekPosition;

    public ArrayInput(byte[] data) {
        this.data = data;
    }

    private int copy(boolean peek, byte[] target, int offset, int length, boolean fully, boolean allowEndOfInput) {
        int from = peek ? this.peekPosition : this.position;
        int count = Math.min(length, this.data.length - from);
        if (fully && count < length && !(allowEndOfInput && count == 0)) {
            // A short read throws an unchecked wrapper of EOFException here, where the media
            // library's input throws the EOFException itself.
            throw new UncheckedIOException(new EOFException());
        }
        if (count == 0 && length > 0) {
            return -1;
        }
        if (target != null) {
            System.arraycopy(this.data, from, target, offset, count);
        }
        this.peekPosition = from + count;
        if (!peek) {
            this.position = from + count;
        }
        return count;
    }

    @Override
    public int read(byte[] target, int offset, int length) {
        return copy(false, target, offset, length, false, false);
    }

    @Override
    public void readFully(byte[] target, int offset, int length) {
        readFully(target, offset, length, false);
    }

    @Override
    public boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput) {
        return copy(false, target, offset, length, true, allowEndOfInput) != -1;
    }

    @Override
    public int skip(int length) {
        return copy(false, null, 0, length, false, false);
    }

    @Override
    public void skipFully(int length) {
        copy(false, null, 0, length, true, false);
    }

    @Override
    public int peek(int offset, int length, byte[] target) {
        return copy(true, target, offset, length, false, false);
    }

    @Override
    public void peekFully(int offset, int length, byte[] target) {
        peekFully(target, offset, length, false);
    }

    @Override
    public boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) {
        return copy(true, target, offset, length, true, allowEndOfInput) != -1;
    }

    @Override
    public boolean advancePeekPosition(int length, boolean allowEndOfInput) {
        return copy(true, null, 0, length, true, allowEndOfInput) != -1;
    }

    @Override
    public void advancePeekPosition(int length) {
        advancePeekPosition(length, false);
    }

    @Override
    public void resetPeekPosition() {
        this.peekPosition = this.position;
    }

    @Override
    public long getPeekPosition() {
        return this.peekPosition;
    }

    @Override
    public long getPosition() {
        return this.position;
    }

    @Override
    public long getLength() {
        return this.data.length;
    }
}
