/*
 * Plain public fields, read as a whole by the scan page's upload; nothing here checks them.
 */
package com.idv.identity.platform.config;

/**
 * Where and with which credentials the final images and videos are uploaded.
 */
public final class OSSConfig {
    public String OssEndPoint;
    public String AccessKeyId;
    public String AccessKeySecret;
    public String SecurityToken;
    public String BucketName;
    public String FileNamePrefix;
}
