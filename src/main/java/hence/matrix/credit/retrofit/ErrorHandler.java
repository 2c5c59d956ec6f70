/*
 * Turns a failed request's Throwable into a toast, choosing the message by the exception's type
 * and otherwise showing the exception's own message.
 */
package hence.matrix.credit.retrofit;

import hence.matrix.library.utils.toast.ToastCompat;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public class ErrorHandler {

    public static void toastError(Throwable t) {

        if (t instanceof HttpException) {
            HttpException error = (HttpException) t;
            try {
                ToastCompat.show(t.getMessage());

            } catch (Exception e) {
                e.printStackTrace();

                // If showing the HTTP error's message throws, the toast falls back to the message
                // of that second exception.
                ToastCompat.show(e.getMessage());
            }

        } else if (t instanceof UnknownHostException) {
            // An unresolved host gets a fixed network-error text instead of the raw exception
            // message.
            ToastCompat.show("网络错误");
        } else if (t instanceof SocketTimeoutException) {
            ToastCompat.show("规定时间内未连接上服务器");
        } else {
            ToastCompat.show(t.getMessage());
        }
    }

}
