// Stand-in for the app's server: init, page reading, result check and verify, JSON over HTTP POST on 127.0.0.1, answered from the request and the object store.
package server;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import storage.ObjectStoreServer;

public final class IdentityServer {
    static final List<String> FLOWS = List.of("FACE_IDU", "FACE_LIVENESS", "FACE_LIVENESS_PRO", "FACE_VERIFY", "eKYC_NDI", "ID_OCR", "ID_NFC", "eKYC", "eKYC_PRO");
    static final List<String> DOCUMENT_FLOWS = List.of("ID_OCR", "ID_NFC", "eKYC", "eKYC_PRO");
    // the document types that the app routes
    static final List<String> DOC_TYPES = List.of("00000001", "00000006", "00000007", "00000008", "00000009", "01000000", "000000011", "000000012");
    static final String PASSPORT = "01000000";
    public final String bucket = "identity";
    public final ObjectStoreServer store;
    public final HttpServer server;
    public final String url;
    final AtomicInteger flows = new AtomicInteger();

    public IdentityServer(ObjectStoreServer store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                byte[] body = answer(exchange.getRequestURI().getPath(), request).toString().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (JSONException e) {
                exchange.sendResponseHeaders(400, -1);
            }
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    JSONObject answer(String path, JSONObject request) throws JSONException {
        String docType = request.optString("docType");
        switch (path) {
            case "/init": {
                if (DOCUMENT_FLOWS.contains(request.optString("productCode")) && !DOC_TYPES.contains(docType)) {
                    return refuse("CODE_DOC_TYPE_UNSUPPORTED", "docType " + docType + " is not served");
                }
                JSONArray pages = new JSONArray().put("OT_PHOTO_FRONT");
                if (!PASSPORT.equals(docType)) {
                    pages.put("OT_PHOTO_BACK");
                }
                JSONObject oss = new JSONObject().put("OssEndPoint", store.endPoint).put("BucketName", bucket).put("FileNamePrefix", "flow" + flows.incrementAndGet() + "/");
                return code("OK").put("ossConfig", oss).put("nfcMode", "1").put("ocrPages", pages).put("proPageCount", pages.length());
            }
            case "/ocr": {
                if (!isImage(request.optString("object"))) {
                    return code("OCR_FAILED");
                }
                if (!DOC_TYPES.contains(docType)) {
                    return code("DOC_TYPE_ERROR");
                }
                // the reading itself is not here: each field is left unread
                return code("OK").put("fields", new JSONObject().put("expirydate", "").put("originofissue", "").put("issuedate", ""));
            }
            case "/check": {
                if (!DOC_TYPES.contains(docType)) {
                    return refuse("CODE_DOC_TYPE_UNSUPPORTED", "docType " + docType + " is not served");
                }
                JSONObject fields = request.optJSONObject("fields");
                for (Iterator<String> names = fields.keys(); names.hasNext(); ) {
                    String name = names.next();
                    String value = fields.optString(name);
                    if (value.isEmpty()) {
                        return code("OK").put("status", "401").put("name", name);
                    }
                    if ((name.endsWith("date") || name.equals("birthday")) && !isDate(value)) {
                        return code("OK").put("status", "402").put("name", name);
                    }
                }
                return code("OK").put("status", "200");
            }
            case "/verify": {
                if (!FLOWS.contains(request.optString("productCode"))) {
                    return refuse("CODE_PRODUCT_UNSUPPORTED", "productCode is not served");
                }
                // face matching is not here: the face image must have arrived as an image
                return code("OK").put("passed", isImage(request.optString("faceImageKey")));
            }
            default:
                throw new JSONException("no request " + path);
        }
    }

    static JSONObject code(String code) throws JSONException {
        return new JSONObject().put("code", code);
    }

    static JSONObject refuse(String code, String message) throws JSONException {
        return code(code).put("message", message);
    }

    boolean isImage(String object) {
        byte[] bytes = store.objects.get("/" + bucket + "/" + object);
        try {
            return bytes != null && ImageIO.read(new ByteArrayInputStream(bytes)) != null;
        } catch (IOException e) {
            return false;
        }
    }

    static boolean isDate(String value) {
        try {
            LocalDate.parse(value);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
