/*
 * Turns a failed request's Throwable into a toast message. HTTP 401 also logs the user out, 404
 * gets a fixed text, and other HTTP errors try to show the server's JSON message field. Unknown
 * host and timeout errors get fixed texts, and anything else shows the exception's own message.
 */
package hence.matrix.digital.retrofit;

import com.google.gson.Gson;

import hence.matrix.library.base.BaseApplication;
import hence.matrix.library.utils.toast.ToastCompat;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.adapter.rxjava2.HttpException;

public class ErrorHandler {

    public static void toastError(Throwable e) {
        if (e instanceof HttpException) {
            HttpException httpException = ((HttpException) e);
            if (httpException.code() == 401) {
                // An expired session triggers logout before the toast is shown.
                BaseApplication.getInstance().logoutAndNotify(BaseApplication.getInstance().getApplicationContext());
                ToastCompat.show("登录过期");
            } else if (httpException.code() == 404){
                ToastCompat.show("404错误");
            } else {
                try {
                    // string() consumes the error body, so it can be read only once. A missing
                    // body, unparsable JSON or null result throws and lands in the catch.
                    String message = new Gson().fromJson(
                            ((HttpException) e).response().errorBody().string(),
                            MessageInfo.class).getMessage();
                    // Falls back to the exception's message when the JSON has no message field.
                    ToastCompat.show(message != null ? message : e.getMessage());

                } catch (Exception e2) {
                    e2.printStackTrace();
                    ToastCompat.show(e.getMessage());
                }
            }
        } else if (e instanceof UnknownHostException) {
            ToastCompat.show("网络错误");
        } else if (e instanceof SocketTimeoutException) {
            ToastCompat.show("规定时间内未连接上服务器");
        } else {
            ToastCompat.show(e.getMessage());
        }
    }

    /**
     * Mirrors the error body shape {"message": ...}; only this single field is read.
     */
    public class MessageInfo {

        private String message;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

    }
}
