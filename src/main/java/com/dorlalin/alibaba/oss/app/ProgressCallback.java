package com.dorlalin.alibaba.oss.app;

public interface ProgressCallback<Request,Result>extends Callback<Request,Result> {

    /**
     * 进度汇报
     * @param request 请求
     * @param currentSize 当前个数
     * @param totalSize 总个数
     */
    void onProgress(Request request, long currentSize, long totalSize);
}
