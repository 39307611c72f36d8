/*
 * post builds a JSON body from alternating names and values. It sends the body on the shared
 * worker thread as a blocking HTTP POST, parses the reply, and posts exactly one callback to the
 * main thread. In that callback, either the answer or the error is null; code is the reply's code
 * field, or null on error.
 */
package state;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import worker.WorkerHandlers;

/**
 * The app's side of its server: posts a JSON request to SdkConfig.serverUrl on the worker and
 * hands the answer with its code ("OK" or a refusal's), or what went wrong, to the caller on the
 * main thread. A timeout is a
 * SocketTimeoutException, a failed connection another IOException, an answer that can't be parsed
 * a JSONException.
 */
public final class ServerClient {
    public interface Answer {
        void onAnswer(JSONObject answer, String code, Exception error);
    }

    // keyValues are the request's fields, name then value
    public static void post(String path, Answer answer, Object... keyValues) {
        // Created on the caller's thread but bound to the main looper, so post may be called from
        // any thread.
        Handler main = new Handler(Looper.getMainLooper());
        WorkerHandlers.getHandler().post(() -> {
            JSONObject result = null;
            Exception error = null;
            try {
                JSONObject request = new JSONObject();
                // An odd count makes keyValues[i + 1] throw, and a non-String name throws
                // ClassCastException; both come back as the error. A null value leaves that field
                // out of the body.
                for (int i = 0; i < keyValues.length; i += 2) {
                    request.put((String) keyValues[i], keyValues[i + 1]);
                }
                result = new JSONObject(send(path, request.toString()));
            } catch (Exception e) {
                error = e;
            }
            // Copied into effectively final locals so the lambda can capture them.
            JSONObject answered = result;
            Exception failed = error;
            // A reply without a code field gives optString's default rather than null.
            main.post(() -> answer.onAnswer(answered, failed == null ? answered.optString("code") : null, failed));
        });
    }

    /**
     * Blocks the worker thread. Both timeouts are read from SdkConfig on every call.
     */
    static String send(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SdkConfig.serverUrl + path).openConnection();
        connection.setConnectTimeout(SdkConfig.requestTimeout);
        connection.setReadTimeout(SdkConfig.requestTimeout);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // An HTTP error status makes getInputStream throw, so it reaches the caller as the error,
        // not as a code.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            // Disconnects whether the read succeeded or not.
            connection.disconnect();
        }
    }
}
