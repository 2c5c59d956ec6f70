package hence.matrix.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import hence.matrix.library.base.AppConfig;
import hence.matrix.library.base.BaseApplication;
import hence.matrix.library.bean.LocationInfo;
import hence.matrix.library.bean.UserInfo;

/**
 * The session kept on the device: the signed-in user and the last location, stored as JSON in the app's
 * preferences.
 */
public class LocalData {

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

    public UserInfo getUserInfo() {
        if (userInfo == null) {
            String json = preferences().getString(AppConfig.loginInfoKey, null);
            userInfo = json == null ? new UserInfo() : gson.fromJson(json, UserInfo.class);
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        preferences().edit().putString(AppConfig.loginInfoKey, gson.toJson(userInfo)).apply();
    }

    public boolean isLogin() {
        String token = getUserInfo().getToken();
        return token != null && token.length() > 0;
    }

    public LocationInfo getLocation() {
        if (location == null) {
            String json = preferences().getString(AppConfig.locationKey, null);
            location = json == null ? new LocationInfo() : gson.fromJson(json, LocationInfo.class);
        }
        return location;
    }

    public void setLocation(LocationInfo location) {
        this.location = location;
        preferences().edit().putString(AppConfig.locationKey, gson.toJson(location)).apply();
    }
}
