/*
 * Requests an SMS verification code for the trimmed number in the phone field, then counts down 60
 * seconds on the button. The button is disabled when the request starts. It is enabled again on a
 * refusal from the server, on an error, or when the countdown ends, so one button has at most one
 * request or countdown running. The server's message is shown on each reply.
 */
package hence.matrix.library.utils;

import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

import hence.matrix.library.bean.DataResult;
import hence.matrix.library.utils.retrofit2.ErrorHandler;
import hence.matrix.library.utils.retrofit2.RetrofitUtil;
import hence.matrix.library.utils.toast.ToastCompat;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Asks the server to send an SMS code to the phone number of the field, then counts down on the button until
 * another code may be asked for.
 *
 * type: 0 register, 1 login, 2 forgotten password.
 */
public class GetYzmHelper {

    /**
     * In seconds; the countdown multiplies it by 1000 for milliseconds.
     */
    public static final int COUNT_DOWN_SECONDS = 60;

    private final TextView button;
    private final EditText phone;
    private final int type;

    public GetYzmHelper(TextView button, EditText phone, int type) {
        this.button = button;
        this.phone = phone;
        this.type = type;
    }

    public void sendYzm() {
        sendYzm(null);
    }

    /** onSent runs once the server has sent the code. */
    public void sendYzm(Runnable onSent) {
        // Disabled before the request, so repeated taps can't send it twice.
        button.setEnabled(false);
        // The request runs on an io thread and its result comes back on the main thread, since it
        // touches views.
        RetrofitUtil.createApiService()
                .sendVerificationCode(phone.getText().toString().trim(), type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(DataResult result) {
                        ToastCompat.show(result.getMsg());
                        // Only RESULT_OK starts the countdown and runs onSent; any other code
                        // leaves the button usable at once.
                        if (DataResult.RESULT_OK.equals(result.getRescode())) {
                            countDown();
                            if (onSent != null) onSent.run();
                        } else {
                            button.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        button.setEnabled(true);
                        ErrorHandler.toastError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void countDown() {
        // Saved before the first tick overwrites it, and put back when the countdown ends.
        final CharSequence label = button.getText();
        new CountDownTimer(COUNT_DOWN_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 59400 ms left gives (59400 + 999) / 1000 = 60, so "60s", and 400 ms
                // gives "1s", so the button doesn't read "0s" while time remains.
                button.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                button.setText(label);
                button.setEnabled(true);
            }
        }.start();
    }
}
