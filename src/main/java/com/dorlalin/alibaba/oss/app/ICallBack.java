package com.dorlalin.alibaba.oss.app;

/**
 * What OSSWrapper reports of one upload, on the main thread.
 */
public interface ICallBack {
    void onProgress(long currentSize, long totalSize);

    /** Uploaded: the file's url (public-read) or its object key (private). */
    void onResponse(String url);

    void onError(String message);
}
