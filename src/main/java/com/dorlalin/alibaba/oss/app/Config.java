package com.dorlalin.alibaba.oss.app;

import android.text.TextUtils;

/**
 * The OSS account that OSSWrapper works with, as given to {@link OSSWrapper#initParam}.
 */
public class Config {
    public static String OSS_ACCESS_KEY_ID;
    public static String OSS_ACCESS_KEY_SECRET;
    public static String OSS_ENDPOINT;
    public static String BUCKET_NAME;
    /** Where uploads go in the bucket when the caller names no folder, e.g. "matrix/". */
    public static String FOLDER_NAME;
    /** The STS server that hands out temporary keys (initOssSTS). */
    public static String STS_SERVER_URL;

    static void initParams(String accessKeyId, String accessKeySecret, String endPoint, String bucketName,
                           String folderName, String stsServerUrl) {
        OSS_ACCESS_KEY_ID = accessKeyId;
        OSS_ACCESS_KEY_SECRET = accessKeySecret;
        OSS_ENDPOINT = endPoint;
        BUCKET_NAME = bucketName;
        FOLDER_NAME = folderName == null ? "" : folderName;
        STS_SERVER_URL = stsServerUrl;
    }

    /** True when a parameter that an upload needs is missing. */
    static boolean checkParams() {
        return TextUtils.isEmpty(OSS_ACCESS_KEY_ID) || TextUtils.isEmpty(OSS_ACCESS_KEY_SECRET)
                || TextUtils.isEmpty(OSS_ENDPOINT) || TextUtils.isEmpty(BUCKET_NAME);
    }
}
