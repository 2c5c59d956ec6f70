/*
 * Makes sure a session cookie is held in AppConfig.tempString before running a caller's callback.
 * With no cookie cached, ensureLogin posts the phone number, the first underscore-separated part
 * of the stored SID and the channel to get a token. A successful reply with a non-empty sid leads
 * to storing the first segment of its Set-Cookie header. When the local SID part was empty,
 * bindSid first registers the returned sid and saves it in the stored user info, and only then is
 * the cookie stored. Both requests cast the held activity to BaseActivity for its loading dialog
 * and disposables, so the activity passed in must be one.
 */
package hence.matrix.lease.ui.fengshudai;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import hence.matrix.lease.bean.ErrorEntity;
import hence.matrix.lease.bean.FsdDataResult;
import hence.matrix.lease.retrofit.ErrorHandler;
import hence.matrix.lease.retrofit.RetrofitUtil;
import hence.matrix.library.base.BaseActivity;
import hence.matrix.library.base.AppConfig;
import hence.matrix.library.bean.DataResult;
import hence.matrix.library.bean.UserInfo;
import hence.matrix.library.utils.LocalData;
import hence.matrix.library.utils.toast.ToastCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

import retrofit2.Response;

public class FsdLoginHelper {

    private Activity activity;

    public FsdLoginHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * With a cached cookie the callback runs synchronously. Otherwise it runs later on the main
     * thread. No failure path calls it.
     */
    public void ensureLogin(VoidCallback callback) {
        // A cached session cookie means the login is already done
        if(AppConfig.tempString != null && AppConfig.tempString.length() > 0)
            callback.onSuccess();

        else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("mobilePhone", LocalData.getInstance().getUserInfo().getTel());
            // "abc_9" gives "abc". A SID with no underscore is kept whole, and an empty SID gives
            // an empty string, which sends the flow into the binding branch below.
            String sId = LocalData.getInstance().getUserInfo().getSID().split("_")[0];
            map.put("sId", sId);
            map.put("userSource", RetrofitUtil.CHANNEL);

            ((BaseActivity)activity).getLoadingDialog().show();
            RetrofitUtil.createApiService()
                    .fsdGetToken(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Response<FsdDataResult>>() {
                        // Set once bindSid is started. onComplete then leaves the loading dialog
                        // alone, because bindSid shows the dialog again and dismisses it itself.
                        private boolean binding;

                        @Override
                        public void onSubscribe(Disposable d) {
                            ((BaseActivity)activity).getCompositeDisposable().add(d);
                        }

                        @Override
                        public void onNext(Response<FsdDataResult> response) {
                            if (response.code() == 200
                                    && response.body().getSid() != null
                                    && response.body().getSid().length() > 0) {

                                if (sId != null && sId.length() != 0) {
                                    // Keeps only the cookie pair before the first semicolon: "a=1;
                                    // Path=/" becomes "a=1".
                                    AppConfig.tempString =
                                            response.headers().get("Set-Cookie").split(";")[0];

                                    callback.onSuccess();
                                } else {
                                    binding = true;
                                    // The cookie comes from this token response but is stored only
                                    // after the bind succeeds. If the bind fails, tempString stays
                                    // empty and the next ensureLogin call requests a token again.
                                    bindSid(response.body().getSid(), () -> {
                                        AppConfig.tempString = response.headers().get("Set-Cookie").split(";")[0];

                                        callback.onSuccess();
                                    });
                                }

                            } else {
                                try {
                                    // Handles non-200 replies and 200 replies without a sid. Any
                                    // failure while reading or parsing the error body falls to the
                                    // catch and is toasted there; this includes the null body
                                    // Retrofit gives for a successful response.
                                    ErrorEntity errorEntity = new Gson().fromJson(response.errorBody().string(), ErrorEntity.class);
                                    if(errorEntity.getError() != null)
                                        ToastCompat.show(errorEntity.getError().getDescription());
                                } catch (Exception e) {
                                    Log.e("gotoFsdLogin", String.valueOf(e.getMessage()));
                                    ErrorHandler.toastError(e);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            ((BaseActivity)activity).getLoadingDialog().dismiss();
                            ErrorHandler.toastError(e);
                        }

                        @Override
                        public void onComplete() {
                            if (!binding)
                                ((BaseActivity)activity).getLoadingDialog().dismiss();
                        }
                    });
        }
    }

    /**
     * Sends the sid, together with the stored user token, through the library's API service rather
     * than the lease one.
     */
    public void bindSid(String sid, SidCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("SID", sid);
        map.put("Token", LocalData.getInstance().getUserInfo().getToken());


        ((BaseActivity)activity).getLoadingDialog().show();
        hence.matrix.library.utils.retrofit2.RetrofitUtil.createApiService()
                .sendSID(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        ((BaseActivity)activity).getCompositeDisposable().add(d);
                    }

                    @Override
                    public void onNext(DataResult result) {
                        // Only rescode "00" writes the sid into the stored user info and runs the
                        // callback. Any other code toasts the server message and drops the
                        // callback.
                        if (result.getRescode().equals("00")) {
                            UserInfo info = LocalData.getInstance().getUserInfo();
                            info.setSID(sid);
                            LocalData.getInstance().setUserInfo(info);

                            // The callback may be null, so this method also serves as a plain
                            // bind.
                            if(callback != null)
                                callback.onSuccess();
                        } else {
                            ToastCompat.show(result.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ((BaseActivity)activity).getLoadingDialog().dismiss();
                        ErrorHandler.toastError(e);
                    }

                    @Override
                    public void onComplete() {
                        ((BaseActivity)activity).getLoadingDialog().dismiss();
                    }
                });
    }

    /**
     * Two single-method callback types of the same shape; bindSid accepts null for this one.
     */
    public interface SidCallback {
        public void onSuccess();
    }

    public interface VoidCallback {
        public void onSuccess();
    }
}
