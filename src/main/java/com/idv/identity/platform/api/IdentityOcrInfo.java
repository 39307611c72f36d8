package com.idv.identity.platform.api;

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
}
