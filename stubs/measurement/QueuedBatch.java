// Stand-in for the analytics library's upload-queue row.
package measurement;

public class QueuedBatch {
    // the server the batch goes to (authority of its upload uri)
    public final String destination;

    QueuedBatch(String destination) {
        this.destination = destination;
    }
}
