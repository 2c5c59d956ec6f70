/*
 * Shows a page in a WebView, loading the URL from the launching intent's "url" extra. When the
 * intent has a "pdf" extra, a left drawer lists chapters from the "menu" extra; picking one
 * reloads a PDF reader page for that book and index and highlights the chosen row. Without that
 * extra, the drawer stays locked shut and back walks the WebView history first. The progress bar
 * follows loading, and the cache is cleared on destroy.
 */
package hence.matrix.manual.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import hence.matrix.library.base.BaseActivityLight;
import hence.matrix.library.utils.LocalData;
import hence.matrix.library.utils.ScreenUtils;
import hence.matrix.library.utils.WebViewHelper;
import hence.matrix.manual.R;

import java.util.Arrays;
import java.util.List;

public class WebViewPdfOnlineActivity extends BaseActivityLight implements View.OnClickListener
{
    private WebView webView;

    ProgressBar progressBar;

    DrawerLayout drawerLayout;
    RecyclerView menuRecyclerView;
    BaseQuickAdapter<String, BaseViewHolder> menuAdapter;
    /**
     * One-based index of the chapter in the reader URL. It is also compared with adapter
     * positions, where the header row takes position 0, so chapter 1 is the first menu row.
     */
    private int currentPage = 1;

    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.titlebar_back)
        {
            onBackPressed();
        }
    }

    private void openMenuDrawer(View view)
    {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    private void setupMenu()
    {
        setTitleBarEndImage(R.drawable.manual_menu, view -> openMenuDrawer(view));

        // Chapters arrive as one string split on ';': "Intro;Ch1;Ch2" gives three rows.
        List<String> menuItems = Arrays.asList(getIntent().getStringExtra("menu").split(";"));
        menuAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.manual_item_menu, menuItems)
        {
            @Override
            protected void convert(BaseViewHolder helper, String item)
            {
                helper.setText(R.id.tv_book_menu, item);
                // getAdapterPosition counts the header row, so the first chapter sits at 1 and
                // matches the starting currentPage of 1.
                if(helper.getAdapterPosition() == currentPage)
                {
                    helper.getConvertView().setBackgroundColor(getResources().getColor(R.color.bg_default));
                }
                else
                {
                    helper.getConvertView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
            }
        };

        View headView = getLayoutInflater().inflate(R.layout.manual_headview_menu, null);
        menuAdapter.addHeaderView(headView);
        menuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        menuRecyclerView.setAdapter(menuAdapter);
        menuRecyclerView.addOnItemTouchListener(new OnItemClickListener()
        {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position)
            {
                // A true check means this click came too soon after the last one, so it is
                // ignored.
                if(antiShake.check())
                    return;
                String token = LocalData.getInstance().getUserInfo().getToken();
                if(token == null)
                {
                    // With no stored token a fixed placeholder is sent, so the URL never carries
                    // the text "null" as its token.
                    token = "anyKey";
                }
                // The reader index is one more than the position passed to the click handler;
                // position 2 loads index=3.
                currentPage = position + 1;
                webView.stopLoading();
                webView.loadUrl("http://pdf-reader.example/src/index.html?token=" + token + "&bookid=" + getIntent().getStringExtra("bookId") + "&mode=0&index=" + currentPage);
                drawerLayout.closeDrawer(Gravity.LEFT);
                // Rebinding every row moves the highlight to the new currentPage.
                menuAdapter.notifyDataSetChanged();
            }
        });
    }

    private void bindViews()
    {
        setBackClickListener(this);
        // 进度条
        progressBar = findViewById(R.id.progressBar);
        // 目录
        drawerLayout = findViewById(R.id.drawer_layout_book);
        menuRecyclerView = findViewById(R.id.menu_recycleview);
        // 界面查看
        webView = findViewById(R.id.webview);
    }

    @SuppressLint("NewApi")
    private void setupWebView()
    {
        // The "pdf" extra chooses between reader mode, which has a chapter menu, and plain web
        // mode, where the drawer is locked closed.
        if(getIntent().hasExtra("pdf"))
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                // Pushes the menu below the status bar on KitKat and later.
                menuRecyclerView.setPadding(0, ScreenUtils.getStatusHeight(this), 0, 0);
            }
            setupMenu();
        }
        else
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        WebViewHelper.newInstance().initWebSettings(webView);

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Images are switched on once a page finishes, if the settings had them off.
                if(!webView.getSettings().getLoadsImagesAutomatically())
                    webView.getSettings().setLoadsImagesAutomatically(true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        //设置WebChromeClient
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                progressBar.setProgress(newProgress);
                // At 100 percent the title is taken from the "name" extra and the bar is reset to
                // 0.
                if(newProgress == 100)
                {
                    setTitleBarName(getIntent().getStringExtra("name"));
                    progressBar.setProgress(0);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // Only web mode steps back through WebView history; in reader mode, back leaves the screen
        // at once.
        if(!getIntent().hasExtra("pdf"))
        {
            if(webView.canGoBack())
            {
                webView.goBack();
            }
            else
            {
                super.onBackPressed();
            }
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual_activity_webview);
        bindViews();
        setupWebView();

        // Views and both WebView clients are set up before this first load.
        webView.loadUrl(getIntent().getStringExtra("url"));
        System.out.println("url-->" + getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // 清除 WebView 缓存
        WebViewHelper.newInstance().clearWebViewCache(WebViewPdfOnlineActivity.this, webView);
    }
}
