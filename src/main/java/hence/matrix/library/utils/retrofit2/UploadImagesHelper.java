/*
 * Uploads one local image for a user through a lazily created singleton: the file is
 * Base64-encoded into an UploadData request, sent on an IO thread and answered on the main thread.
 * The Context passed in must be a BaseActivity, whose loading dialog shows progress and whose
 * CompositeDisposable holds the subscription.
 */
package hence.matrix.library.utils.retrofit2;

import android.content.Context;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import hence.matrix.library.base.BaseActivity;
import hence.matrix.library.bean.UploadData;
import hence.matrix.library.bean.UploadResultInfo;
import hence.matrix.library.utils.FileUtils;

public class UploadImagesHelper {
    private static UploadImagesHelper uploadImagesHelper;

    public static UploadImagesHelper getInstance() {
        if (uploadImagesHelper == null) {
            uploadImagesHelper = new UploadImagesHelper();
        }
        return uploadImagesHelper;
    }


    public void uploadImages(final Context context, String userId, String imgPath, String imgName, final OnUploadFinishListener onUploadFinishListener) {
        ((BaseActivity) context).getLoadingDialog().show();
        UploadData uploadData = new UploadData();

        try {
            // If reading or encoding fails, the dialog is closed, the error is toasted and nothing
            // is sent.
            uploadData.setInput(FileUtils.encodeBase64File(imgPath));
        } catch (Exception e) {
            e.printStackTrace();
            ((BaseActivity) context).getLoadingDialog().dismiss();
            ErrorHandler.toastError(e);
            return;
        }
        uploadData.setACL(false);
        // The name gets ".jpg" appended and the path is "img/" plus userId, e.g. name a1 and user
        // 42 give "a1.jpg" under "img/42".
        uploadData.setName(imgName + ".jpg");

        uploadData.setPath("img/" + userId);

        RetrofitUtil.createApiService().uploadFile(uploadData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UploadResultInfo>() {
                    // Adding the handle to the activity's CompositeDisposable ties the request to
                    // that activity's cleanup.
                    @Override
                    public void onSubscribe(Disposable d) {
                        ((BaseActivity) context).getCompositeDisposable().add(d);
                    }

                    @Override
                    public void onNext(UploadResultInfo uploadResultInfo) {
                        // On success the dialog is not dismissed here, so closing it falls to the
                        // listener; an unsuccessful result only closes the dialog, with no message
                        // shown.
                        if (uploadResultInfo.isSuccess()) {
                            onUploadFinishListener.onSuccess(uploadResultInfo);
                        } else {
                            ((BaseActivity) context).getLoadingDialog().dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ((BaseActivity) context).getLoadingDialog().dismiss();
                        ErrorHandler.toastError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }


    public interface OnUploadFinishListener {
        void onSuccess(UploadResultInfo uploadResultInfo);
    }

}
