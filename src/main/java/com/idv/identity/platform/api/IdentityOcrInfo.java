/*
 * Converts between the server's flat fields object and nested holders two levels deep; read and
 * fields use the same three lowercase keys.
 */
package com.idv.identity.platform.api;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class IdentityOcrInfo {
    public Result ocrResult;

    public static final class Result {
        public Fields ocrResult;
    }

    public static final class Fields {
        public String expiryDate;
        public String originOfIssue;
        public String issueDate;
    }

    // The fields go to and from the server under the names of the identity_ocr_result_id_* strings.
    public static IdentityOcrInfo read(JSONObject fields) {
        IdentityOcrInfo info = new IdentityOcrInfo();
        info.ocrResult = new Result();
        info.ocrResult.ocrResult = new Fields();
        // optString gives an empty string for a missing key, so a sparse answer yields empty
        // fields rather than nulls.
        info.ocrResult.ocrResult.expiryDate = fields.optString("expirydate");
        info.ocrResult.ocrResult.originOfIssue = fields.optString("originofissue");
        info.ocrResult.ocrResult.issueDate = fields.optString("issuedate");
        return info;
    }

    public static JSONObject fields(IdentityOcrInfo info) {
        Map<String, String> fields = new LinkedHashMap<>();
        // A null at any level gives an empty object. Present holders turn null fields into empty
        // strings, and LinkedHashMap keeps the keys in this order.
        if (info != null && info.ocrResult != null && info.ocrResult.ocrResult != null) {
            fields.put("expirydate", Objects.toString(info.ocrResult.ocrResult.expiryDate, ""));
            fields.put("originofissue", Objects.toString(info.ocrResult.ocrResult.originOfIssue, ""));
            fields.put("issuedate", Objects.toString(info.ocrResult.ocrResult.issueDate, ""));
        }
        return new JSONObject(fields);
    }
}
