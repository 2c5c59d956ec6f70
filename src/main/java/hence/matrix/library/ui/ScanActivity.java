/*
 * Screen that scans a code with the camera and returns the decoded text to its caller. onCreate
 * sets the title from an optional "title" extra, mounts a CaptureFragment and requests camera
 * permission; scanCallback is attached only once permission is granted, so results arrive only
 * after that. On success the text goes back under the "ewm" extra with result code 200 and the
 * activity finishes.
 */
package hence.matrix.library.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import hence.matrix.library.R;
import hence.matrix.library.base.BaseActivity;
import hence.matrix.library.utils.Permission;
import hence.matrix.library.utils.toast.ToastCompat;

/**
 * @describe 扫码界面
 */
@Route(path = "/library/ScanActivity")
public class ScanActivity extends BaseActivity {

    private CaptureFragment captureFragment;
    /**
     * Failure shows a toast without finishing; success hands the text back and closes the screen.
     */
    CodeUtils.AnalyzeCallback scanCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeFailed() {
            ToastCompat.show("扫描失败");
        }

        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            Intent intent = new Intent();
            intent.putExtra("ewm", result);
            // Result code 200 is used instead of RESULT_OK, so callers must check for 200 in
            // onActivityResult.
            setResult(200, intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual_activity_scan);
        setBackClickListener(null);
        if (getIntent().hasExtra("title")) {
            setTitleBarName(getIntent().getStringExtra("title"));
        } else {
            setTitleBarName("扫一扫");
        }

        ZXingLibrary.initDisplayOpinion(getApplicationContext());
        captureFragment = new CaptureFragment();

        // Arguments must be set before the transaction commits, because a fragment cannot take new
        // arguments once it is added.
        CodeUtils.setFragmentArgs(captureFragment, R.layout.manual_fragment_scan);

        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();

        // 检查请求权限
        new RxPermissions(this).request(Permission.CAMERA)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            captureFragment.setAnalyzeCallback(scanCallback);
                        } else {
                            // On denial only a toast appears; the activity stays open with no
                            // callback attached.
                            ToastCompat.show("摄像头权限被禁止");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Android calls this PersistableBundle overload only for activities declared to persist across
     * reboots; the single-argument onSaveInstanceState is not overridden and still runs.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // 不调用父类实现
    }
}
