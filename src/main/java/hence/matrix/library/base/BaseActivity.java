/*
 * Provides a shared base for the app's activities: status bar styling, title bar helpers, a
 * loading dialog, and hiding the keyboard on a touch outside the focused field. onCreate styles
 * the status bar, registers the activity with BaseApplication, creates the loading dialog and
 * inflates the empty and footer views, then plays a slide-in transition. onDestroy clears the
 * RxJava disposables, unsubscribes from RxBus and deregisters from BaseApplication. Subclasses
 * must set lightStatusBar and darkIcons before calling super.onCreate, because the status bar is
 * styled there. The title bar helpers need a layout that contains the matching title bar ids.
 */
package hence.matrix.library.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.CompositeDisposable;

import hence.matrix.library.R;
import hence.matrix.library.ui.view.LoadingDialog;
import hence.matrix.library.utils.AntiShake;
import hence.matrix.library.utils.FlymeStatusbarColorUtils;
import hence.matrix.library.utils.RxBus;
import hence.matrix.library.utils.ScreenUtils;
import hence.matrix.library.utils.SystemBarTintManager;

public class BaseActivity extends AppCompatActivity {

    /**
     * Paging state for list screens: page numbers start at 1 with 25 items per page.
     */
    protected int pageIndex = 1;
    protected int pageSize = 25;

    public AntiShake antiShake = new AntiShake();
    public boolean antiShakeEnabled = true;

    /**
     * Both views are inflated once in onCreate, with no parent, so subclasses can attach them to
     * list adapters later.
     */
    protected View emptyView, footerView;
    protected LoadingDialog loadingDialog;
    protected boolean lightStatusBar = false;
    /**
     * Subclasses add subscriptions here; onDestroy clears them all at once.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    protected boolean darkIcons = false;

    protected TextView rightTextView;

    /**
     * Called on each ACTION_UP with the view that had focus at that moment; a null focus skips the
     * check.
     */
    private void hideKeyboardOnTouch(View view, MotionEvent motionEvent) {
        int left, right, top, bottom;
        int[] coordinates = {0, 0};
        if (view == null) return;
        // The bounds are captured now, before the delay, so a later layout change does not move
        // the hit area.
        view.getLocationInWindow(coordinates);
        left = coordinates[0];
        top = coordinates[1];
        bottom = top + view.getHeight();
        right = left + view.getWidth();
        // The event is copied because the framework recycles the original after dispatch; the
        // runnable recycles the copy when it is done.
        MotionEvent event = MotionEvent.obtain(motionEvent);
        // The 100 ms delay lets a focus change caused by the same tap take effect first, so
        // getCurrentFocus shows where focus ended up.
        new Handler().postDelayed(() -> {
            hideKeyboardIfOutside(view, event, left, right, top, bottom);
            event.recycle();
        }, 100);
    }

    /**
     * The edges are exclusive: a touch exactly on an edge counts as outside. For a field at left
     * 0, top 200, width 500 and height 100, the bounds are 0 to 500 by 200 to 300, so a touch at
     * rawY 400 hides the keyboard.
     */
    private void hideKeyboardIfOutside(View view, MotionEvent motionEvent, int left, int right, int tp, int btm) {
        View focus = getCurrentFocus();
        if (focus == null) return;
        // Hide the keyboard only when the touch ends outside the focused EditText
        if (view == focus &&
                (view instanceof EditText) &&
                !((motionEvent.getRawX() > left) &&
                (motionEvent.getRawX() < right) &&
                (motionEvent.getRawY() > tp) &&
                (motionEvent.getRawY() < btm))) {
            hideSoftInput(view.getWindowToken());
        }
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    private void onCloseClick(View view) {
        finish();
    }

    /**
     * Throws if the layout has no titlebar_end view; a null listener keeps whatever listener the
     * view already has.
     */
    public ImageView setTitleBarEndImage(int resId, View.OnClickListener listener) {
        ImageView button = this.findViewById(R.id.titlebar_end);
        button.setImageResource(resId);
        button.setVisibility(View.VISIBLE);
        if (listener != null) button.setOnClickListener(listener);
        return button;
    }

    /**
     * Does nothing below KitKat. On KitKat up to M it acts only when lightStatusBar is set, trying
     * the Flyme helper, then the MIUI one (a true result ends the chain), then OPPO, and otherwise
     * a tint of statusbar_color. On M and later it always lays content under a transparent status
     * bar.
     */
    protected void setStatusBarTransparent() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.KITKAT && sdkVersion < Build.VERSION_CODES.M) {
            Log.e("setStatusBarTrans", "" + sdkVersion);
            if (lightStatusBar) {
                if (ScreenUtils.isFlyme()) {
                    ScreenUtils.processFlyMe(lightStatusBar, this);
                } else if (ScreenUtils.MIUISetStatusBarLightMode(getWindow(), lightStatusBar)) {

                } else {
                    if (Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
                        ScreenUtils.setOPPOStatusTextColor(lightStatusBar, this);
                    } else {
                        SystemBarTintManager tintManager = new SystemBarTintManager(this);
                        tintManager.setStatusBarTintEnabled(true);
                        tintManager.setTintColor(getResources().getColor(R.color.statusbar_color));
                        Log.e("setStatusBarTrans", "setTintColor");
                    }
                }
            }
        } else if (sdkVersion >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            //取消状态栏透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if (lightStatusBar) {
                if (darkIcons) {
                    // LIGHT_STATUS_BAR draws dark status icons; setting darkIcons also adds
                    // HIDE_NAVIGATION.
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                } else {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
                //设置头部图标颜色
                FlymeStatusbarColorUtils.setStatusBarDarkIcon(this, true);
                ScreenUtils.MIUISetStatusBarLightMode(getWindow(), lightStatusBar);
            } else {
                if (darkIcons) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                } else {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            }
            //添加Flag把状态栏设为可绘制模式
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    protected void setTitleBarName(String title) {
        TextView nameView = this.findViewById(R.id.titlebar_name);
        nameView.setText(title);
        nameView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the end of a gesture is checked, so drags and long presses inside a field leave the
        // keyboard alone.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            hideKeyboardOnTouch(getCurrentFocus(), ev);
        }
        // The event is always passed on, so hiding the keyboard never consumes a touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // The reverse of the slide that onCreate plays, so a closing page slides out to the right.
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the subclass's setContentView, reading lightStatusBar and darkIcons as they
        // stand at this point.
        setStatusBarTransparent();
        // Paired with removeActivity in onDestroy, so the application's activity list holds only
        // activities that are still alive.
        BaseApplication.getInstance().addActivity(this);
        // subclasses read the loadingDialog field itself, not only getLoadingDialog()
        loadingDialog = new LoadingDialog(this);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        LayoutInflater inflater = LayoutInflater.from(this);
        emptyView = inflater.inflate(R.layout.digital_empty_view, null);
        footerView = inflater.inflate(R.layout.base_footer_view, null);
    }

    @Override
    protected void onDestroy() {
        // clear() disposes every subscription but keeps the container usable.
        compositeDisposable.clear();
        RxBus.getIntanceBus().unSubscribe(this);
        Log.d("compositeDisposable", "compositeDisposable");
        BaseApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics session calls; onPause and onResume must stay paired.
        MobclickAgent.onPause(this);
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Creates a dialog only if the field is null, for example on a call before onCreate.
     */
    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(BaseActivity.this);
        return loadingDialog;
    }

    /**
     * A null token is ignored; HIDE_NOT_ALWAYS leaves a keyboard that the user opened explicitly.
     */
    public void hideSoftInput(IBinder iBinder) {
        if (iBinder != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * With a null listener the back image calls finish(), while setBackClickListener falls back to
     * onBackPressed().
     */
    public void setTitleBarBackImage(int resId, View.OnClickListener listener) {
        ImageView button = this.findViewById(R.id.titlebar_back);
        button.setVisibility(View.VISIBLE);
        button.setImageResource(resId);
        if (listener != null) button.setOnClickListener(listener);
        else button.setOnClickListener(this::onCloseClick);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        View button = findViewById(R.id.titlebar_back);
        button.setVisibility(View.VISIBLE);
        if (listener != null) button.setOnClickListener(listener);
        else button.setOnClickListener(this::onBackButtonClick);
    }

    /**
     * 设置TitleBar的右边文字，可以设置图片，文字和点击事件
     *
     * @param resId    右边图片的资源id
     * @param text     右边的文字
     * @param listener 点击监听
     */
    public void setTitleBarRightText(int resId, String text, View.OnClickListener listener) {
        // Kept in a field so subclasses can change the right-hand text after setup.
        rightTextView = findViewById(R.id.titlebar_right);
        rightTextView.setText(text);
        rightTextView.setVisibility(View.VISIBLE);
        // A null listener leaves any earlier listener attached.
        if (listener != null) {
            rightTextView.setOnClickListener(listener);
        }
        // Any resId of zero or below removes the left drawable that an earlier call set.
        if (resId > 0) {
            rightTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(resId), null, null, null);
        } else {
            rightTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
}
