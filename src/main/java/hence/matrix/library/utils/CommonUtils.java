package hence.matrix.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import hence.matrix.library.utils.toast.ToastCompat;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * Helpers that the screens share: checking what was typed, formatting amounts, phoning, and opening system pages.
 */
public class CommonUtils {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern IDENTITY_NO = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");

    /** Opens the dialer with the number filled in. */
    public static void call(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Phones the number; the third argument ("139" at every call) is not read. */
    public static void contactUs2(Activity activity, String phone, String code) {
        call(activity, phone);
    }

    /** The trimmed text of the field. */
    public static String getText(TextView view) {
        return view.getText().toString().trim();
    }

    /** False when the field is empty; showHint: then the field's hint is shown as the reason. */
    public static boolean checkEmpty(TextView view, boolean showHint) {
        if (getText(view).length() > 0) {
            return true;
        }
        if (showHint && view.getHint() != null) {
            ToastCompat.show(view.getHint().toString());
        }
        return false;
    }

    /** False when the field is empty, saying what is missing: "请输入" + name, or the name when it is a request. */
    public static boolean checkEmpty(TextView view, String name) {
        if (getText(view).length() > 0) {
            return true;
        }
        ToastCompat.show(name.startsWith("请") ? name : "请输入" + name);
        return false;
    }

    /** True for an 11-digit mobile number starting with 1. */
    public static boolean checkPhone(TextView view) {
        String phone = getText(view);
        if (phone.isEmpty()) {
            ToastCompat.show("请输入手机号");
            return false;
        }
        if (!PHONE.matcher(phone).matches()) {
            ToastCompat.show("请输入正确的手机号");
            return false;
        }
        return true;
    }

    /** True for a 15-digit or 18-character identity card number. */
    public static boolean checkIdentityNo(TextView view) {
        if (!IDENTITY_NO.matcher(getText(view)).matches()) {
            ToastCompat.show("请输入正确的身份证号");
            return false;
        }
        return true;
    }

    /** 1234567 -> "1,234,567". */
    public static String commaFormat(int number) {
        return new DecimalFormat("#,##0").format(number);
    }

    /** 1234567 -> "1,234,567.00". */
    public static String commaFormat2(long number) {
        return new DecimalFormat("#,##0.00").format(number);
    }

    /** 1234.5 -> "¥1,234.50". */
    public static String rmbFormat(double money) {
        return "¥" + new DecimalFormat("#,##0.00").format(money);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Opens the url in the system's browser. */
    public static void openSystemWebAPP(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the system's page of this app (its notification and permission settings). */
    public static void getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
