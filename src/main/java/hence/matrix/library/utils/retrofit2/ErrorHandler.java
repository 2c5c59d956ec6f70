/*
 * Turns a failed request's Throwable into one toast: unknown hosts and socket timeouts get fixed
 * Chinese messages for a network error and for not reaching the server in time, while HTTP errors
 * and everything else show the exception's own message.
 */
package hence.matrix.library.utils.retrofit2;

import hence.matrix.library.utils.toast.ToastCompat;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public class ErrorHandler {
    public static void toastError(Throwable e) {
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            try {
                ToastCompat.show(e.getMessage());
            } catch (Exception e1) {
                e1.printStackTrace();
                ToastCompat.show(e1.getMessage());
            }
        } else if (e instanceof UnknownHostException) {
            ToastCompat.show("网络错误");
        } else if (e instanceof SocketTimeoutException) {
            ToastCompat.show("规定时间内未连接上服务器");
        } else {
            ToastCompat.show(e.getMessage());
        }
    }
}
