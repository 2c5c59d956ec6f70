/*
 * Hosts a QR scanner fragment and turns the decoded text into an id for the book detail screen.
 * onCreate sets up the library display, gives the fragment its layout and callback, and places it
 * in the container. A successful scan opens the detail screen and closes this one.
 */
package hence.matrix.manual.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import hence.matrix.library.base.BaseActivity;
import hence.matrix.library.utils.toast.ToastCompat;
import hence.matrix.manual.R;

public class ScanActivity extends BaseActivity
{
    private CaptureFragment captureFragment = new CaptureFragment();
    CodeUtils.AnalyzeCallback captureCallback = new CodeUtils.AnalyzeCallback()
    {
        @Override
        public void onAnalyzeFailed()
        {
            ToastCompat.show("扫描失败");
        }

        @Override
        public void onAnalyzeSuccess(Bitmap b, String r)
        {
            openBookDetail(r);
        }
    };

    private void openBookDetail(String r)
    {
        Intent intent = new Intent(ScanActivity.this, BookDetailActivity.class);
        // Takes the text between the first and second '?': "x?12" gives "12", "x?12?y" gives "12",
        // and "x?" gives an empty id. Text with no '?' sends "0".
        if(r.contains("?"))
            intent.putExtra("id", r.split("[?]", -1)[1]);
        else
            intent.putExtra("id", "0");
        startActivity(intent);
        // Finishing removes the scanner from the back stack, so pressing back from the detail
        // screen skips it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual_activity_scan);
        setBackClickListener(null);
        setTitleBarName("扫一扫");

        ZXingLibrary.initDisplayOpinion(getApplicationContext());
        CodeUtils.setFragmentArgs(captureFragment, R.layout.manual_fragment_scan);
        captureFragment.setAnalyzeCallback(captureCallback);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_my_container, captureFragment)
                .commit();
    }
}
