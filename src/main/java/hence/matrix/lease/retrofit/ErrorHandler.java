/*
 * Turns a failed network call into a toast message for the user. HTTP errors are handled by status
 * code. A 401 logs the user out through the application singleton and shows a login-expired
 * message. Other codes read the error body as JSON shaped like ErrorMsg and show its description.
 * If reading or parsing fails, the throwable's own message is shown instead. Unknown-host failures
 * and some timeouts get fixed texts, and every other throwable shows its getMessage().
 */
package hence.matrix.lease.retrofit;

import com.google.gson.Gson;

import hence.matrix.library.base.BaseApplication;
import hence.matrix.library.utils.toast.ToastCompat;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.adapter.rxjava2.HttpException;

public class ErrorHandler {

    /**
     * A 500 body is shown as raw text, and socket timeouts get their own message. Each HTTP branch
     * returns after reading the error body, because an OkHttp ResponseBody can be consumed only
     * once.
     */
    public static void toastError(Throwable e) {
        if (e instanceof HttpException) {
            HttpException httpException = ((HttpException) e);
            if (httpException.code() == 401) {
                // The logout runs before the toast, and the return skips body parsing, so an
                // expired session never shows a server error text.
                BaseApplication.getInstance().logoutAndNotify(BaseApplication.getInstance().getApplicationContext());
                ToastCompat.show("登录过期");
                return;
            }
            if (httpException.code() == 500) {
                try {
                    // If string() throws an IOException, the trace is printed and no toast is
                    // shown for this error.
                    ToastCompat.show(httpException.response().errorBody().string());
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return;
            }

            try {
                // Expects a body like {"error":{"code":..,"description":..}}. Malformed JSON, a
                // null error object or a failed read all fall into the catch below.
                ErrorMsg errorMsg = new Gson().fromJson(httpException.response().errorBody().string(), ErrorMsg.class);
                ToastCompat.show(errorMsg.getError().getDescription());
            } catch (Exception ex) {
                ex.printStackTrace();
                ToastCompat.show(e.getMessage());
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
     * Same as toastError except that a 500 is parsed as JSON like any other code, and a timeout
     * reaches the final branch and shows getMessage().
     */
    public static void toastError2(Throwable e) {
        if (e instanceof HttpException) {
            HttpException httpException = ((HttpException) e);
            if (httpException.code() == 401) {
                BaseApplication.getInstance().logoutAndNotify(BaseApplication.getInstance().getApplicationContext());
                ToastCompat.show("登录过期");
                return;
            }
            try {
                ErrorMsg errorMsg = new Gson().fromJson(httpException.response().errorBody().string(), ErrorMsg.class);
                ToastCompat.show(errorMsg.getError().getDescription());
            } catch (Exception ex) {
                ex.printStackTrace();
                ToastCompat.show(e.getMessage());
            }
        } else if (e instanceof UnknownHostException) {
            ToastCompat.show("网络错误");
        } else {
            ToastCompat.show(e.getMessage());
        }
    }

    /**
     * Gson model of a JSON error body; the nested ErrorBean carries the code and description
     * strings.
     */
    public class ErrorMsg {

        private ErrorBean error;

        public ErrorBean getError() {
            return error;
        }

        public void setError(ErrorBean error) {
            this.error = error;
        }

        public class ErrorBean {
            private String code;
            private String description;

            public String getCode() {
                return code;
            }

            public String getDescription() {
                return description;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public void setDescription(String description) {
                this.description = description;
            }
        }
    }
}
