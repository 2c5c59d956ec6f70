/*
 * Wraps one shared OSSClient to upload local files to the bucket held in Config and to build URLs
 * for stored objects. The usual call order is initParam, which stores keys and names in Config,
 * then an optional initConfig, then initOssNoSTS or initOssSTS, which create the client and a
 * main-thread Handler. After that, one of three upload paths runs: a single put that switches to a
 * resumable upload above 10 MiB, a resumable upload with a local record folder, or a hand-built
 * multipart upload on a worker thread. Every path reports to ICallBack through the Handler. On
 * success it passes the raw object key when the ACL is "private", and a presigned public URL for
 * any other ACL.
 */
package com.dorlalin.alibaba.oss.app;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PartETag;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.alibaba.sdk.android.oss.model.UploadPartRequest;
import com.alibaba.sdk.android.oss.model.UploadPartResult;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class OSSWrapper {
    /**
     * Created eagerly and returned by getInstance, so every caller shares the same client, Handler
     * and multipart counters.
     */
    private static final OSSWrapper WRAPPER=new OSSWrapper();
    /**
     * Stays null until one of the initOss methods runs; each upload method checks it with
     * requireNonNull and fails with the message "先初始化OSSClient" if it is still null.
     */
    private OSSClient mClient = null;
    /**
     * Either supplied through initConfig or filled lazily by getDeafultConfig; it is read only
     * when an initOss method builds the client.
     */
    private ClientConfiguration conf;

    Context context;

    /**
     * Bound to the main looper in both init methods, so every ICallBack method runs on the UI
     * thread, whichever SDK or worker thread produced the result.
     */
    Handler handler;

    public static OSSWrapper getInstance(){
        return WRAPPER;
    }

    /**
     * 初始化必要参数
     * @param accessKeyId 阿里云密钥ID
     * @param accessKeySecret 阿里云密钥
     * @param endPoint 末端，选择离用户较近的地区，最好和bucketName同一地区
     * @param bucketName bucket名称
     */
    public OSSWrapper initParam(String accessKeyId,
                                String accessKeySecret,
                                String endPoint,
                                String bucketName,String folderName, String stsServerUrl){

        // StrictMode exists from API 9, so the check skips older platforms. permitAll replaces the
        // calling thread's policy, so disk and network calls made on that thread are not reported
        // as violations.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // The values go into static fields of Config, which the later init and upload methods
        // read. The singleton is returned so the call can be chained with initConfig.
        Config.initParams(accessKeyId, accessKeySecret, endPoint, bucketName,folderName,stsServerUrl);
        return WRAPPER;
    }
    /**
     * 初始化OSS SDK 配置
     */
    public OSSWrapper initConfig(ClientConfiguration conf){
        // This only takes effect when called before initOssNoSTS or initOssSTS, because the client
        // receives the configuration when it is constructed.
        this.conf=conf;
        return WRAPPER;
    }

    public void initOssNoSTS(Context context) {
        this.context=context;
        handler=new Handler(Looper.getMainLooper());
        // Throws when Config.checkParams() returns true, so initParam has to run first. The STS
        // variant below does not make this check.
        if(Config.checkParams()) throw new NullPointerException("先initParam必要参数");
        // Signs requests with the access key pair that initParam stored.
        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(Config.OSS_ACCESS_KEY_ID, Config.OSS_ACCESS_KEY_SECRET);
        mClient = new OSSClient(context, Config.OSS_ENDPOINT, credentialProvider, getDeafultConfig());
    }

    public void initOssSTS(Context context) {
        this.context=context;
        handler=new Handler(Looper.getMainLooper());
        // The SDK provider requests temporary credentials from the STS server URL stored by
        // initParam, instead of using the plain key pair.
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(Config.STS_SERVER_URL);
        mClient = new OSSClient(context, Config.OSS_ENDPOINT, credentialProvider, getDeafultConfig());
    }
    /**
     * 断点续传上传
     * @param iCallBack  上传结果回调
     * @param objectACL_ 阅读权限,这里分为public-read、private，private需要临时查看的url
     */
    public OSSAsyncTask asyncResumableUpload(final String objectACL_,
                                             String folder_name_,
                                             String fileName_,
                                             String uploadFilePath,
                                             final ICallBack iCallBack) {
        // Fails fast with a NullPointerException before any file or network work if no init method
        // has run.
        Objects.requireNonNull(mClient, "先初始化OSSClient");

        File file = new File(uploadFilePath);

        // For a missing file, an error is posted to the callback and null is returned, so callers
        // must handle a null task.
        if (!file.exists()) {
            Log.e("oss", "文件不存在_" + file.getAbsolutePath());
            if (iCallBack != null) handler.post(() -> iCallBack.onError("文件不存在"));
            return null;
        }
        // The object key is folderName + fileName joined with no separator. For example, folder
        // "img/" and name "a.png" give "img/a.png", so the folder value must carry its own
        // trailing slash. Without a name, the key looks like "Android_<millis>_photo.jpg".
        final String folderName = folder_name_ != null ? folder_name_ : Config.FOLDER_NAME;
        final String fileName = fileName_ !=null ? fileName_ : "Android_" + System.currentTimeMillis() + "_" + file.getName();


        ObjectMetadata metadata = new ObjectMetadata();
        // The ACL defaults to public-read. Only the exact string "private" later makes the
        // callback receive the bare key instead of a URL.
        final String objectACL=objectACL_!=null?objectACL_:"public-read";
        metadata.setHeader("x-oss-object-acl", objectACL);
        metadata.setContentType("application/octet-stream");

        // The resumable request keeps its checkpoint records here, under the app's external files
        // folder, so a later upload of the same file to the same key can continue.
        final String folder_path = context.getExternalFilesDir(null).getAbsolutePath() + "/oss_record/";
        File recordDir = new File(folder_path);
        // 要保证目录存在，如果不存在则主动创建
        if (!recordDir.exists()) recordDir.mkdirs();

        // 创建断点续传请求

        ResumableUploadRequest resumableUploadRequest = new ResumableUploadRequest(
                Config.BUCKET_NAME, folderName + fileName, uploadFilePath,metadata, folder_path);
        // 设置上传过程回调
        resumableUploadRequest.setDeleteUploadOnCancelling(Boolean.FALSE);
        // Because deletion on cancel is turned off just above, cancelling leaves the uploaded
        // parts and the record in place. Progress is logged and forwarded as raw byte counts.
        resumableUploadRequest.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
            @Override
            public void onProgress(ResumableUploadRequest request, final long currentSize, final long totalSize) {
                Log.d("resumableUpload", "currentSize: " + currentSize + " totalSize: " + totalSize);
                if (iCallBack != null) handler.post(() -> iCallBack.onProgress(currentSize, totalSize));
            }
        });

        // Returns the SDK task at once, so the caller can cancel it; the callbacks below run later
        // on SDK threads.
        return mClient.asyncResumableUpload(resumableUploadRequest, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
            @Override
            public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                String url = "";
                // A private object returns its key, which a caller can pass to getShowTimeUrl for
                // a time-limited link. Other ACLs get a presigned public URL.
                if (objectACL.equals("private")) {
                    url = result.getObjectKey();
                } else {
                    url = getPublicUrl(result.getObjectKey());
                }
                // A separate effectively final copy is needed because the lambda cannot capture
                // url, which is assigned twice.
                String finalUrl = url;
                if (iCallBack!=null) handler.post(() -> iCallBack.onResponse(finalUrl));

            }

            @Override
            public void onFailure(ResumableUploadRequest request,
                                  ClientException clientException,
                                  ServiceException serviceException) {
                // Both exception arguments are dropped here; the callback receives only the
                // generic failure text.
                if (iCallBack!=null) handler.post(() -> iCallBack.onError("上传失败"));
            }

        });
    }

    /**
     * 上传文件，大于10M时改用断点续传
     */
    public OSSAsyncTask OSSAsyncUpload(final String objectACL_,
                                     String folder_name_,
                                     final String fileName_, String uploadFilePath,
                                     final ICallBack iCallBack) {
        Objects.requireNonNull(mClient, "先初始化OSSClient");
        File file = new File(uploadFilePath);

        if (!file.exists()) {
            Log.e("oss", "文件不存在_" + file.getAbsolutePath());
            if (iCallBack != null) handler.post(() -> iCallBack.onError("文件不存在"));
            return null;
        }
        // The threshold is 10 × 1024 × 1024 = 10,485,760 bytes. A file of exactly that size goes
        // through a single put; one byte more delegates to asyncResumableUpload with the original,
        // un-defaulted arguments.
        if (file.length() > 1024 * 1024 * 10) {
            return asyncResumableUpload(objectACL_, folder_name_, fileName_, uploadFilePath, iCallBack);
        }
        final String folderName = folder_name_ != null ? folder_name_ : Config.FOLDER_NAME;
        final String fileName = fileName_ !=  null ? fileName_ : "Android_" + System.currentTimeMillis() + "_" + file.getName();
        // Uses the same key rule as the resumable path: defaulted folder plus name, concatenated
        // directly.
        PutObjectRequest put = new PutObjectRequest(Config.BUCKET_NAME, folderName + fileName, uploadFilePath);
        // 文件元信息的设置是可选的
        ObjectMetadata metadata = new ObjectMetadata();
        final String objectACL=objectACL_!=null?objectACL_:"public-read";
        metadata.setHeader("x-oss-object-acl", objectACL);
        metadata.setContentType("application/octet-stream");

        put.setMetadata(metadata);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Forwards the SDK's per-request byte counts unchanged to the main thread.
                if (iCallBack != null) handler.post(() -> iCallBack.onProgress(currentSize, totalSize));
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        return mClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                String url = "";
                // The key is rebuilt from the same folderName and fileName used for the request,
                // so it matches what was uploaded.
                if (objectACL.equals("private")) {
                    url = folderName + fileName;
                } else {
                    url = getPublicUrl(folderName + fileName);
                }
                String finalUrl = url;

                if (iCallBack != null) handler.post(() -> iCallBack.onResponse(finalUrl));
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                // Service errors are logged with code, request id, host id and raw message for
                // diagnosis. Client-side errors such as network failures only get a stack trace
                // above.
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                // Either kind of failure ends in the same generic message to the caller.
                if (iCallBack != null) handler.post(() -> iCallBack.onError("上传失败"));
            }
        });

    }

    /**
     * 公共文件可访问url，没过期情况下可直接预览
     * @param objectKey
     * @return
     */
    public String getPublicUrl(String objectKey) {
        // 生成公共访问文件的URL
        return mClient.presignPublicObjectURL(Config.BUCKET_NAME, objectKey);
    }

    /**
     * The next three fields are shared per wrapper and reset at the start of each multipart run.
     * indexComplete counts parts that have returned either way, isPartFailure records whether any
     * part failed, and multiPartInfos holds the last reported bytes for each part.
     */
    int indexComplete=0;
    boolean isPartFailure =false;
    ArrayList<MultiPartInfo> multiPartInfos=new ArrayList<>();
    /**
     * 分片上传（每片2M）
     */
    public void multipartUpload(final String objectACL_, String folder_name_, final String fileName_, final String uploadFilePath, final ICallBack iCallBack) {
        // The whole flow runs off the calling thread, because initMultipartUpload and
        // completeMultipartUpload are blocking calls. Consequently, the method returns nothing the
        // caller could cancel.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Thrown here, this exception surfaces on the worker thread, not in the caller of
                // multipartUpload.
                Objects.requireNonNull(mClient, "先初始化OSSClient");
                File file = new File(uploadFilePath);

                if (!file.exists()) {
                    Log.e("oss", "文件不存在_" + file.getAbsolutePath());
                    if (iCallBack != null) handler.post(() -> iCallBack.onError("文件不存在"));
                    return;
                }
                final long fileLength = file.length();
                // The counters are cleared before any part is sent, so the checks against count
                // later see only this run's results.
                indexComplete=0;
                isPartFailure=false;
                multiPartInfos.clear();
                final String folderName = folder_name_ != null ? folder_name_ : Config.FOLDER_NAME;
                final String fileName = fileName_ !=  null ? fileName_ : "Android_" + System.currentTimeMillis() + "_" + file.getName();

                // 创建上传请求
                ObjectMetadata metadata = new ObjectMetadata();
                final String objectACL = objectACL_ != null ? objectACL_ : "public-read";
                metadata.setHeader("x-oss-object-acl", objectACL);
                metadata.setContentType("application/octet-stream");
                InitiateMultipartUploadRequest init = new InitiateMultipartUploadRequest(Config.BUCKET_NAME, folderName + fileName, metadata);
                try {
                    // This synchronous call yields the uploadId that every part and the final
                    // completion must carry.
                    InitiateMultipartUploadResult initResult = mClient.initMultipartUpload(init);
                    // 返回uploadId，它是分片上传事件的唯一标识，您可以根据这个ID来发起相关的操作，如取消分片上传、查询分片上传等。
                    String uploadId = initResult.getUploadId();
                    final List<PartETag> partETags = new ArrayList<>();
                    // 开始分片上传
                    int count = (int) Math.ceil(fileLength * 1.0 / (1024 * 1024 *2));
                    for (int i = 1; i < count + 1; i++) {
                        // An entry is added before the part is sent, so the progress callback's
                        // lookup at partNumber − 1 always finds it.
                        multiPartInfos.add(new MultiPartInfo(0,0));
                        // Every part except the last is 2 MiB, and the last takes the remainder.
                        // In the 5 MiB example, part 3 is 5,242,880 − 4,194,304 = 1,048,576 bytes.
                        int size = i < count ? (1024 * 1024 *2) : (int) (fileLength - (i - 1) * (1024 * 1024 *2));
                        // 从文件中读取本分片size大小的二进制数据
                        byte[] bytes = new byte[size];
                        // The file is reopened for each part and positioned at that part's
                        // starting offset; try-with-resources closes it before the request is
                        // built.
                        try (RandomAccessFile accessFile = new RandomAccessFile(uploadFilePath, "r")) {
                            accessFile.seek((i - 1) * (1024 * 1024 *2));
                            accessFile.read(bytes, 0, size);
                        }
                        // 创建UploadPartRequest，上传分片
                        UploadPartRequest uploadPart = new UploadPartRequest();
                        uploadPart.setBucketName(Config.BUCKET_NAME);
                        uploadPart.setObjectKey(folderName + fileName);
                        uploadPart.setUploadId(uploadId);
                        // Part numbers start at 1, matching the loop index. Completion later
                        // orders the ETags by this number.
                        uploadPart.setPartNumber(i);
                        uploadPart.setPartContent(bytes);
                        // 设置上传进度回调
                        uploadPart.setProgressCallback(new OSSProgressCallback<UploadPartRequest>() {
                            @Override
                            public void onProgress(UploadPartRequest request, long currentSize, long totalSize) {
                                // Converts the 1-based part number to the list index.
                                MultiPartInfo uploadInfo = multiPartInfos.get(request.getPartNumber() - 1);
                                // Throttles updates to changes of at least 524,288 bytes (512 KiB)
                                // since the last recorded value, or to the part's final report.
                                // Overall progress is then the sum of every part's recorded bytes
                                // against the whole file length.
                                if (currentSize - uploadInfo.currentSize >= 1024 * 512 || currentSize == totalSize) {
                                    uploadInfo.currentSize = currentSize;
                                    uploadInfo.totalSize = totalSize;
                                    long currentSum = 0;
                                    for (int j = 0; j < multiPartInfos.size(); j++) {
                                        MultiPartInfo info = multiPartInfos.get(j);
                                        currentSum += info.currentSize;
                                    }
                                    if (iCallBack != null) {
                                        long finalCurrentSum = currentSum;
                                        handler.post(() -> iCallBack.onProgress(finalCurrentSum, fileLength));
                                    }
                                }
                            }
                        });
                        try {
                            // Sending is asynchronous, so the loop reads and queues the next part
                            // without waiting for this one to finish.
                            mClient.asyncUploadPart(uploadPart, new OSSCompletedCallback<UploadPartRequest, UploadPartResult>() {
                                @Override
                                public void onSuccess(UploadPartRequest request, UploadPartResult result) {
                                    boolean allReturned;
                                    // Part callbacks arrive on SDK threads, so the list and
                                    // counter are updated under one lock. Only the callback whose
                                    // increment brings indexComplete to count sees allReturned as
                                    // true.
                                    synchronized (partETags) {
                                        // partETags是PartETag的集合。PartETag由分片的ETag和分片号组成。
                                        partETags.add(new PartETag(request.getPartNumber(), result.getETag()));
                                        indexComplete++;
                                        allReturned = count == indexComplete;
                                    }

                                    // 所有分片都已返回时合并分片
                                    if (allReturned) {
                                        try {
                                            // Parts finish in any order, so the ETags are sorted
                                            // into ascending part number before completion.
                                            Collections.sort(partETags, new Comparator<PartETag>() {
                                                @Override
                                                public int compare(PartETag o1, PartETag o2) {
                                                    return o1.getPartNumber() - o2.getPartNumber();
                                                }
                                            });
                                            // 完成分片上传
                                            CompleteMultipartUploadRequest complete = new CompleteMultipartUploadRequest(Config.BUCKET_NAME,
                                                    request.getObjectKey(), request.getUploadId(), partETags);
                                            // This blocking completion call runs on the SDK
                                            // callback thread that delivered the last result.
                                            CompleteMultipartUploadResult completeResult = mClient.completeMultipartUpload(complete);
                                            // When an earlier part failed, completion has still
                                            // been attempted, but the caller receives an error
                                            // rather than a URL.
                                            if (isPartFailure) {
                                                if (iCallBack != null)
                                                    handler.post(() -> iCallBack.onError("上传失败"));
                                            } else {
                                                String url;
                                                if (objectACL.equals("private")) {
                                                    url = completeResult.getObjectKey();
                                                } else {
                                                    url = getPublicUrl(completeResult.getObjectKey());
                                                }
                                                String finalUrl = url;
                                                if (iCallBack != null)
                                                    handler.post(() -> iCallBack.onResponse(finalUrl));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            if (iCallBack != null)
                                                handler.post(() -> iCallBack.onError("上传失败"));
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(UploadPartRequest request, ClientException clientExcepion, ServiceException serviceException) {
                                    boolean allReturned;
                                    synchronized (partETags) {
                                        // Failures also count toward indexComplete, so the last
                                        // part to return ends the run. If that last part is a
                                        // failure, the error is posted here and no completion is
                                        // attempted.
                                        indexComplete++;
                                        isPartFailure = true;
                                        allReturned = count == indexComplete;
                                    }
                                    if (allReturned && iCallBack != null)
                                        handler.post(() -> iCallBack.onError("上传失败"));
                                }
                            });

                        } catch (Exception e) {
                            // An exception while scheduling a part is only printed, and the loop
                            // moves on to the next part.
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached when initiation fails or when reading a part from the file throws;
                    // the caller receives the generic failure text.
                    if (iCallBack != null) handler.post(() -> iCallBack.onError("上传失败"));
                }
            }
        }).start();
    }

    /**
     * 获取OSSClient ，用于自定义文件上传、复制、删除、下载等
     * @return
     */
    public OSSClient getClient() {
        // Returns null before either initOss method has run.
        return mClient;
    }
    /**
     * 获取默认配置
     */
    public ClientConfiguration getDeafultConfig(){
        // Created once and cached in conf, so later calls return the same object. The defaults are
        // 15 s connection and socket timeouts, 5 concurrent requests, and 2 retries.
        if(conf==null){
            conf=new ClientConfiguration();
            // 连接超时，默认15秒
            conf.setConnectionTimeout(15 * 1000);
            // socket超时，默认15秒
            conf.setSocketTimeout(15 * 1000);
            // 最大并发请求书，默认5个
            conf.setMaxConcurrentRequest(5);
            // 失败后最大重试次数，默认2次
            conf.setMaxErrorRetry(2);
        }
        return conf;
    }


    /**
     * 获取有时效的访问url，失败时返回objectKey
     * @param leftTime 有效时长
     * @return
     */
    public String getShowTimeUrl(String objectKey, long leftTime) {
        // Signs the key for leftTime; the unit is whatever presignConstrainedObjectURL expects.
        String url = null;
        try {
            // 生成私有文件的签名URL，有效期为leftTime
            url = mClient.presignConstrainedObjectURL(Config.BUCKET_NAME, objectKey, leftTime);
        } catch (ClientException e) {
            e.printStackTrace();
            // When signing throws, the plain key is returned instead, so callers get a String
            // either way and cannot tell the two results apart by type.
            url = objectKey;
        }

        return url;
    }

    /**
     * Holds one part's last recorded progress. Entries are created with zeros and updated only by
     * the throttled multipart progress callback.
     */
    class MultiPartInfo{
        long currentSize;
        long totalSize;

        public MultiPartInfo(long currentSize, long totalSize) {
            this.currentSize = currentSize;
            this.totalSize = totalSize;
        }
    }
}
