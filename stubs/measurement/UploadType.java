// Stand-in for the analytics library's upload-queue row type.
package measurement;

public enum UploadType {
    GOOGLE_SIGNAL, GOOGLE_SIGNAL_PENDING;

    public int getValue() {
        return ordinal();
    }
}
