/*
 * Manages WebView caching through a lazily created singleton: one method configures a WebView with
 * app cache, JavaScript, DOM storage and zoom settings, and another deletes WebView cache
 * databases and the app cache directory and destroys the given WebViews. Both use AppConfig's
 * cache directory, so clearing removes what initWebSettings points the app cache at.
 */
package hence.matrix.library.utils;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hence.matrix.library.base.AppConfig;

import java.io.File;

public class WebViewHelper {
    private static WebViewHelper webViewHelper;

    public static WebViewHelper newInstance() {
        if (webViewHelper == null) {
            webViewHelper = new WebViewHelper();
        }
        return webViewHelper;
    }

    /**
     * 清除WebView缓存
     */
    public void clearWebViewCache(Context context, WebView... webViews) {

        //清理Webview缓存数据库
        try {
            // A failure here is printed, and the directory wipe and WebView teardown still run.
            context.getApplicationContext().deleteDatabase("webview.db");
            context.getApplicationContext().deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //WebView 缓存文件
        File appCacheDir = AppConfig.INSTANCE.getCacheDir();

        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }

        // Each passed WebView is destroyed, so callers must not use it afterwards.
        for (int i = 0; i < webViews.length; i++) {
            webViews[i].destroy();
        }
    }

    private void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                // Children are deleted first, depth-first, because a directory can only be deleted
                // once empty; the delete after this branch then removes the file or the emptied
                // directory itself.
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }

    public void initWebSettings(final WebView WebView) {
        // The cache, disk files included since the argument is true, is cleared before the
        // settings are applied, so a reused WebView starts without stale content.
        WebView.clearCache(true);
        final WebSettings settings = WebView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 1) 支持 app cache
        settings.setAppCachePath(AppConfig.INSTANCE.getCacheDir().getAbsolutePath());
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        //支持自动加载图片
        settings.setBlockNetworkImage(false);
        settings.setBuiltInZoomControls(false);
        //设置布局算法
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //设置 Webview 推荐使用的窗口
        settings.setUseWideViewPort(false);
        //设置 Webview 加载的页面的模式
        settings.setLoadWithOverviewMode(true);
        //支持保存密码
        settings.setSavePassword(true);
        //支持保存表单数据
        settings.setSaveFormData(true);
        //支持自动打开一个新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        //设置支持缩放
        settings.setSupportZoom(true);

        // On API 19 and above images load automatically; below that they are held back.
        if (Build.VERSION.SDK_INT >= 19) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        WebView.setFocusable(true);
        WebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Only the default handling runs; SSL errors are not overridden here.
                super.onReceivedSslError(view, handler, error);
            }
        });
    }

}
