package hence.matrix.library.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;

import hence.matrix.library.base.AppConfig;
import hence.matrix.library.base.BaseApplication;
import hence.matrix.library.bean.LocationInfo;
import hence.matrix.library.bean.UserInfo;
import hence.matrix.library.utils.toast.ToastCompat;

/**
 * The session kept on the device: the signed-in user and the last location, stored as JSON in the app's
 * preferences.
 */
public class LocalData {

    private static final String LOGIN_PATH = "/user/LoginActivity";

    private static LocalData instance;

    private final Gson gson = new Gson();
    private UserInfo userInfo;
    private LocationInfo location;

    public static LocalData getInstance() {
        if (instance == null) {
            instance = new LocalData();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        Context context = BaseApplication.getInstance();
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The stored value of the key, or a new empty one. */
    private <T> T read(String key, Class<T> type) {
        String json = preferences().getString(key, null);
        try {
            return json == null ? type.newInstance() : gson.fromJson(json, type);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void write(String key, Object value) {
        preferences().edit().putString(key, gson.toJson(value)).apply();
    }

    public UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = read(AppConfig.loginInfoKey, UserInfo.class);
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        write(AppConfig.loginInfoKey, userInfo);
    }

    public boolean isLogin() {
        String token = getUserInfo().getToken();
        return token != null && token.length() > 0;
    }

    /** True when a user is signed in; otherwise says so and opens the login screen. */
    public boolean checkLogin() {
        if (isLogin()) {
            return true;
        }
        ToastCompat.show("请先登录");
        ARouter.getInstance().build(LOGIN_PATH).navigation();
        return false;
    }

    /** The same login check, under the name that some screens call (the login screen opens in a new task). */
    public boolean forXiaoMiCheckLogin() {
        return checkLogin();
    }

    /** Opens the screen; when it needs a signed-in user and there is none, the login screen opens instead. */
    public static void gotoActivityAndCheckLogin(Context context, Class<?> activity, boolean needLogin) {
        if (needLogin && !getInstance().checkLogin()) {
            return;
        }
        context.startActivity(new Intent(context, activity));
    }

    /** Starts the intent once the login check passes. */
    public void gotoActivityAndCheckLogin(Context context, Intent intent) {
        if (checkLogin()) {
            context.startActivity(intent);
        }
    }

    public LocationInfo getLocation() {
        if (location == null) {
            location = read(AppConfig.locationKey, LocationInfo.class);
        }
        return location;
    }

    public void setLocation(LocationInfo location) {
        this.location = location;
        write(AppConfig.locationKey, location);
    }
}
