// Stand-in for the analytics library's client-side upload result.
package measurement;

public class UploadResult {
    public final long rowId;
    public final long signalRowId;
    public final int status;

    public UploadResult(long rowId, long signalRowId, int status) {
        this.rowId = rowId;
        this.signalRowId = signalRowId;
        this.status = status;
    }
}
