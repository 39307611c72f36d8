// Stand-in for the analytics library's client upload outcome.
package measurement;

public enum UploadStatus {
    FAILURE, SUCCESS, BACKOFF;

    public int getValue() {
        return ordinal();
    }
}
