// Stand-in for the media library's extractor input.
package extractor;

import java.io.IOException;

/**
 * Only read declares IOException here, while the media library's input lets every read, skip and
 * peek throw it.
 */
public interface ExtractorInput {
    int read(byte[] target, int offset, int length) throws IOException;

    void readFully(byte[] target, int offset, int length);

    boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput);

    int skip(int length);

    void skipFully(int length);

    int peek(int offset, int length, byte[] target);

    void peekFully(int offset, int length, byte[] target);

    boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput);

    boolean advancePeekPosition(int length, boolean allowEndOfInput);

    void advancePeekPosition(int length);

    void resetPeekPosition();

    long getPeekPosition();

    long getPosition();

    long getLength();
}
