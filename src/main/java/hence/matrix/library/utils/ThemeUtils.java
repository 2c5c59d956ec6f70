/*
 * Holds the app's remotely configured image URLs and theme flag in one static ArrayMap, keyed by
 * the string constants declared here. getInstance first fills the map from JSON cached in
 * preferences; getImages then replaces it with the server's copy, reports the welcome-page URL and
 * writes the new map back to the cache; openFeastTheme reads the theme flag from whichever map is
 * current.
 */
package hence.matrix.library.utils;

import android.util.Log;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import hence.matrix.library.base.AppConfig;
import hence.matrix.library.bean.DataResult;
import hence.matrix.library.utils.retrofit2.RetrofitUtil;

import java.util.ArrayList;

public class ThemeUtils {

    /**
     * These constants are the keys looked up in imageMap; their values come from the server
     * response or the cached copy.
     */
    public final static String Theme = "Theme";

    public final static String Index = "Index";

    public final static String IndexS = "IndexS";

    public final static String Credit = "Credit";

    public final static String CreditS = "CreditS";

    public final static String Service = "Service";

    public final static String ServiceS = "ServiceS";

    public final static String PersonalCenter = "PersonalCenter";

    public final static String Mine = "Mine";

    public final static String MineS = "MineS";

    public final static String IndustryMap = "IndustryMap";

    public final static String IndustryService = "IndustryService";

    public final static String IndustryCredit = "IndustryCredit";

    public final static String IndustryFinance = "IndustryFinance";

    public final static String Lyjz = "Lyjz";

    public final static String ColorStyle = "ColorStyle";

    public final static String ColorStyleNoSelect = "ColorStyleNoSelect";

    public final static String ColorStyleSelect = "ColorStyleSelect";

    public final static String Finance = "Finance";

    public final static String FinanceS = "FinanceS";

    public final static String PuHuiFinance = "PuHuiFinance";

    public final static String WelcomePage = "WelcomePage";

    public final static String MiddleBanner = "MiddleBanner";

    /**
     * Shared by all callers and replaced wholesale rather than edited: the cache load in
     * getInstance and a successful getImages each assign a new map.
     */
    public static ArrayMap<String, String> imageMap = new ArrayMap<>();

    private static ThemeUtils instance;

    private Disposable disposable;

    public static ThemeUtils getInstance() {
        if (instance == null) {
            instance = new ThemeUtils();
            String string = PreferencesUtils.getStringPreferences(AppConfig.appContext, "images", "");
            if (string.length() > 0) {
                // Only a non-empty cached string is parsed; with nothing cached the map stays as
                // initialised, empty.
                imageMap = new Gson().fromJson(string, ArrayMap.class);
            }
        }
        return instance;
    }

    public void getImages(IconCallback callback) {
        RetrofitUtil.createApiService().getButtonPic()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResult<ArrayList<ArrayMap<String, String>>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The handle is kept so that onError and onComplete can dispose the
                        // subscription.
                        disposable = d;
                    }

                    @Override
                    public void onNext(DataResult<ArrayList<ArrayMap<String, String>>> dataResult) {
                        // Only response code "00" is accepted, and then only the first map of the
                        // returned list is used; on any other code or on error the callback is
                        // never called and the old map stays.
                        if (dataResult.getRescode().equals("00")) {
                            imageMap = dataResult.getData().get(0);
                            callback.onWelcomeImageGet(imageMap.get(WelcomePage));
                            //将数据存储
                            PreferencesUtils.setStringPreferences(AppConfig.appContext, "images", new Gson().toJson(imageMap));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("getStartImage", String.valueOf(e.getMessage()));
                        disposable.dispose();
                    }

                    @Override
                    public void onComplete() {
                        disposable.dispose();
                    }
                });


    }

    public int openFeastTheme() {
        try {
            // A missing key hands null to parseInt, which throws just as a non-numeric value does,
            // so both cases give 0.
            return Integer.parseInt(imageMap.get(Theme));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Receives the welcome-page URL after a successful response, on the main thread because of
     * observeOn.
     */
    public interface IconCallback {

        void onWelcomeImageGet(String welcomeUrl);

    }


}
