/*
 * Shows one news item from the launching intent: its title, its createTime formatted to the
 * minute, and its HTML body rendered through RichText.
 */
package hence.matrix.manual.ui.activity

import android.os.Bundle
import com.zzhoujay.richtext.RichText
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.bean.NewsInfo
import hence.matrix.library.utils.toast.ToastCompat
import hence.matrix.manual.R
import kotlinx.android.synthetic.main.discovery_activity_news_detail.*
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * FileName: NewsDetailActivity
 */
class NewsDetailActivity : BaseActivityLight(){
    private lateinit var info: NewsInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.discovery_activity_news_detail)
        setBackClickListener(null)
        setTitleBarName("新闻详情")
        // If no NewsInfo is stored under "info", the whole block is skipped and the views are left
        // unset.
        intent.getParcelableExtra<NewsInfo>("info")?.let {
            info = it
            tv_new_title.text = info.title
            val date = info.createTime
            val format = SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.getDefault())
            tv_news_time.text = format.format(date)
            // A body that RichText rejects with IllegalArgumentException is reported as a toast
            // instead of crashing the activity.
            try {
                RichText.fromHtml(info.mainContent).into(tv_new_content)
            }catch (e: IllegalArgumentException){
                e.printStackTrace()
                ToastCompat.show(e.message)
            }
        }
    }
}
