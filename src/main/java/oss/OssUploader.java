/*
 * Process-wide upload queue. addTask queues an index, a bucket, an object name and bytes. start
 * takes a snapshot of the queue and clears it. A new thread then PUTs each object in order,
 * reports it to the listener, and ends with the batch size and the count the listener accepted.
 */
package oss;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import upload.ResultListener;

/**
 * Uploads the queued objects, each with an HTTP PUT of its bytes to endPoint/bucket/object, on a
 * thread of its own. The listener hears of each object and, at the end, of the whole batch.
 */
public final class OssUploader {
    public static final OssUploader shared = new OssUploader();
    /**
     * Each entry is {index, bucket, object, data}. The list is guarded by this object's monitor,
     * since every method that touches it is synchronized.
     */
    final List<Object[]> tasks = new ArrayList<>();

    public synchronized void reset() {
        tasks.clear();
    }

    public synchronized void addTask(int index, String bucket, String object, byte[] data) {
        tasks.add(new Object[]{index, bucket, object, data});
    }

    public synchronized void start(Context context, String endPoint, String accessKeyId, String accessKeySecret, String securityToken, ResultListener listener) {
        // Snapshot, then clear, under the lock. Tasks queued after start belong to the next batch,
        // and the upload thread never touches the shared list.
        List<Object[]> batch = new ArrayList<>(tasks);
        tasks.clear();
        new Thread(() -> {
            int done = 0;
            for (Object[] task : batch) {
                int index = (Integer) task[0];
                String bucket = (String) task[1];
                String object = (String) task[2];
                if (put(endPoint + "/" + bucket + "/" + object, (byte[]) task[3])) {
                    // A success counts only if the listener returns true, so done can be lower
                    // than the number of PUTs that worked.
                    done += listener.reportUpload(index, bucket, object) ? 1 : 0;
                } else {
                    // A failure doesn't stop the batch; the next object is still sent.
                    listener.reportUploadFailure(index, bucket, object);
                }
            }
            // Runs on the upload thread, not the main thread. An empty batch still reports 0 and
            // 0.
            listener.reportUploadFinish(batch.size(), done);
        }, "oss-upload").start();
    }

    static boolean put(String url, byte[] data) {
        // Null data, such as the result of an unreadable file, is a failure, and no request is
        // made.
        if (data == null) {
            return false;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            // Any 2xx status counts, since 200 / 100 and 204 / 100 both give 2.
            return code / 100 == 2;
        } catch (Exception e) {
            // Every exception, a bad URL or a network error alike, becomes a plain failure.
            return false;
        }
    }
}
