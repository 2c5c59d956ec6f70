package com.dorlalin.alibaba.oss.app;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import hence.matrix.library.base.BaseApplication;

/**
 * Uploads the app's files (UploadModel) to its OSS bucket through OSSWrapper, one after the other, and reports
 * the progress of each and of all, then which went up and which failed.
 */
public class OSSHelper {
    /** The app's bucket and where it lives. */
    public static final String ENDPOINT = "http://oss.industry.example";
    public static final String BUCKET_NAME = "industry-matrix";
    public static final String FOLDER_NAME = "matrix/";
    /** The app server that hands out short-lived upload keys (STS); the app holds no key of its own. */
    static final String STS_SERVER_URL = "http://api.industry.example/industryMatrix/OssToken";

    private static OSSHelper instance;

    private OSSHelper() {
        OSSWrapper.getInstance()
                .initParam(null, null, ENDPOINT, BUCKET_NAME, FOLDER_NAME, STS_SERVER_URL)
                .initOssSTS(BaseApplication.getInstance());
    }

    public static synchronized OSSHelper getInstance() {
        if (instance == null) instance = new OSSHelper();
        return instance;
    }

    /**
     * Uploads each file that is not uploaded yet and has a local path (UploadModel.getSDUrl()); an uploaded one
     * gets its remote url (setRemoteUrl) and is marked uploaded.
     *
     * @param folderName the folder in the bucket, null for FOLDER_NAME
     * @param fileName   the object name of each file, null for one made from the file's name
     * @param callBack   also told of each file's progress and result, may be null
     * @param objectACL  "public-read" (the url is public) or "private" (the object key is kept)
     */
    public <T extends UploadModel> void uploadFilesWithACL(List<T> files, String folderName, String fileName,
                                                           ICallBack callBack, OnUploadListener<T> listener,
                                                           String objectACL) {
        long allTotal = 0;
        for (T file : files) {
            if (needsUpload(file)) allTotal += new File(file.getSDUrl()).length();
        }
        new Upload<>(files, folderName, fileName, callBack, listener, objectACL, allTotal).next(0);
    }

    private static boolean needsUpload(UploadModel file) {
        return !file.isUploaded() && !TextUtils.isEmpty(file.getSDUrl());
    }

    private static final class Upload<T extends UploadModel> {
        final List<T> files;
        final String folderName, fileName, objectACL;
        final ICallBack callBack;
        final OnUploadListener<T> listener;
        final long allTotal;
        long allDone;
        final ArrayList<T> succeeded = new ArrayList<>();
        final ArrayList<T> failed = new ArrayList<>();

        Upload(List<T> files, String folderName, String fileName, ICallBack callBack, OnUploadListener<T> listener,
               String objectACL, long allTotal) {
            this.files = files;
            this.folderName = folderName;
            this.fileName = fileName;
            this.callBack = callBack;
            this.listener = listener;
            this.objectACL = objectACL;
            this.allTotal = allTotal;
        }

        void next(int index) {
            while (index < files.size() && !needsUpload(files.get(index))) index++;
            if (index == files.size()) {
                if (listener == null) return;
                if (failed.isEmpty()) listener.onSuccess(succeeded);
                else listener.onFail(failed);
                return;
            }
            final int i = index;
            final T file = files.get(i);
            OSSWrapper.getInstance().OSSAsyncUpload(objectACL, folderName, fileName, file.getSDUrl(), new ICallBack() {
                @Override
                public void onProgress(long currentSize, long totalSize) {
                    if (listener != null) listener.onProgress(i, currentSize, totalSize, allDone + currentSize, allTotal);
                    if (callBack != null) callBack.onProgress(currentSize, totalSize);
                }

                @Override
                public void onResponse(String url) {
                    allDone += new File(file.getSDUrl()).length();
                    file.setRemoteUrl(url);
                    file.setUploaded(true);
                    succeeded.add(file);
                    if (callBack != null) callBack.onResponse(url);
                    next(i + 1);
                }

                @Override
                public void onError(String message) {
                    failed.add(file);
                    if (callBack != null) callBack.onError(message);
                    next(i + 1);
                }
            });
        }
    }

    /** What an upload of several files reports, on the main thread. */
    public abstract static class OnUploadListener<T> {
        /**
         * @param index the file's place in the list given
         */
        public void onProgress(int index, long currentSize, long totalSize, long allCurrentSize, long allTotalSize) {
        }

        /** Every file is up: the ones uploaded now. */
        public abstract void onSuccess(ArrayList<T> data);

        /** Some failed: those. */
        public abstract void onFail(ArrayList<T> data);
    }
}
