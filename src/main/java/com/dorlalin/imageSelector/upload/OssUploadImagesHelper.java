package com.dorlalin.imageSelector.upload;

import com.dorlalin.alibaba.oss.app.OSSHelper;
import com.dorlalin.alibaba.oss.app.OSSWrapper;

/**
 * The address of an uploaded picture from the object key that a private upload keeps: a url signed for a while.
 */
public class OssUploadImagesHelper {
    /** How long a signed url can be used, in seconds. */
    private static final long URL_SECONDS = 30 * 60;
    private static final OssUploadImagesHelper INSTANCE = new OssUploadImagesHelper();

    public static OssUploadImagesHelper getInstance() {
        return INSTANCE;
    }

    public String getImageUrl(String objectKey) {
        OSSHelper.getInstance();
        return OSSWrapper.getInstance().getShowTimeUrl(objectKey, URL_SECONDS);
    }
}
