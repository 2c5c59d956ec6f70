/*
 * Provides the application singleton, which tracks live activities in creation order so the newest
 * is last, and offers helpers to finish some or all of them. BaseActivity adds each activity in
 * onCreate and removes it in onDestroy. The logout helpers keep only the stored phone number, post
 * "relogin" and "jpush" on RxBus, and close every activity except the one whose class name is
 * hard-coded. It also reports the push id through Retrofit and toggles manifest components.
 */
package hence.matrix.library.base;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.multidex.MultiDex;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import hence.matrix.library.bean.DataResult;
import hence.matrix.library.bean.UserInfo;
import hence.matrix.library.utils.LocalData;
import hence.matrix.library.utils.RxBus;
import hence.matrix.library.utils.retrofit2.RetrofitUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.LinkedList;
import java.util.List;

public class BaseApplication extends Application {

    /**
     * Assigned in onCreate; getInstance returns this object once the application has started.
     */
    private static BaseApplication instance;
    public static String pushToken;
    private List<Activity> activities = new LinkedList<>();

    /**
     * Replaces the stored user with a fresh UserInfo that keeps only the phone number, then tells
     * RxBus subscribers to log in again.
     */
    private void resetUserInfo() {
        UserInfo userInfo = new UserInfo();
        String tel = LocalData.getInstance().getUserInfo().getTel();
        userInfo.setTel(tel);
        LocalData.getInstance().setUserInfo(userInfo);
        RxBus.getIntanceBus().post("relogin");
        AppConfig.tempString = null;
    }

    public static BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    private void onLoginConflictConfirmed(DialogInterface di, int id) {
        finishOtherActivities();
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Compares full class names, so every activity is finished except instances of that one class.
     */
    public void finishOtherActivities() {
        for (Activity acti : activities) {
            if (!acti.getClass().getName().equals("com.lorrinix.matrix.MainActivity"))
                acti.finish();
        }
    }

    /**
     * DONT_KILL_APP keeps the process running when the component state changes.
     */
    public void disableComponent(ComponentName cn) {
        getPackageManager().setComponentEnabledSetting(
                cn,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void enableComponent(ComponentName cn) {
        getPackageManager().setComponentEnabledSetting(
                cn,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Finishes every tracked activity, then ends the process with exit code 0, so nothing after
     * this call runs.
     */
    public void exitApp() {
        for (Activity acti : activities) {
            acti.finish();
        }
        RxBus.getIntanceBus().unSubscribe(this);
        System.exit(0);
    }

    public void finishAllActivities() {
        for (Activity acti : activities) {
            acti.finish();
        }
    }

    /**
     * Finishes the newest number activities, counting back from the end of the list; number must
     * not exceed the list size, or get throws IndexOutOfBoundsException.
     */
    public void finishTopActivities(int number) {
        for (int index = 1; index <= number; index++) {
            activities.get(activities.size() - index).finish();
        }
    }

    public void finishActivityByName(String name) {
        for (Activity acti : activities) {
            if (acti.getClass().getName().equals(name)) acti.finish();
        }
    }

    protected Context getTopActivity() {
        Context topActivity;
        try {
            // On an empty list this is get(-1), which throws; the catch turns that into a null
            // return.
            topActivity = activities.get(activities.size() - 1);
        } catch (Exception err) {
            err.printStackTrace();
            topActivity = null;
        }

        return topActivity;
    }

    public void logoutAndNotify(Context context) {
        resetUserInfo();
        // Resets the user, closes the other activities, then posts "jpush" so subscribers can
        // react.
        finishOtherActivities();
        RxBus.getIntanceBus().post("jpush");
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void uploadPushId(String pushId) {
        // The request runs on the io scheduler and its result arrives on the main thread.
        RetrofitUtil.createApiService().sendPushID(pushId, pushId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult>() {
                    private Disposable disposable;

                    @Override
                    public void onNext(DataResult value) {
                        // Only a matching result code posts "jpush"; other codes and errors post
                        // nothing.
                        if (value.getRescode().equals("00")) {
                            RxBus.getIntanceBus().post("jpush");
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Disposes the stored handle that onSubscribe captured, since this
                        // observer is not added to any CompositeDisposable.
                        disposable.dispose();
                    }

                    @Override
                    public void onError(Throwable err) {
                        disposable.dispose();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }
                });
    }

    protected void showLoginElsewhereDialog(Context context) {
        // With a null context nothing happens, and the user info is not reset either.
        if (context != null) {
            resetUserInfo();
            new AlertDialog.Builder(context)
                    .setMessage("您的账号在另一台机器登录")
                    .setCancelable(false)
                    .setPositiveButton("确定", (di, id) -> onLoginConflictConfirmed(di, id))
                    .show();
        }
    }
}
