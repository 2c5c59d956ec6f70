/*
 * Shows one message: reads a MsgInfo from the launching intent and copies its title, time and
 * content into three text views.
 */
package hence.matrix.manual.ui.activity

import android.os.Bundle
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.bean.MsgInfo
import hence.matrix.manual.R
import kotlinx.android.synthetic.main.manual_activity_message_detail.*

/**
 * FileName: MessageDetailActivity
 */
class MessageDetailActivity : BaseActivityLight(){
    private lateinit var info: MsgInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.manual_activity_message_detail)
        setBackClickListener(null)
        setTitleBarName("消息详情")
        val bundle = intent.extras
        // Requires a Parcelable MsgInfo under the key "info", as MyMessageActivity puts it;
        // without one the non-null assertion throws.
        info = bundle?.getParcelable<MsgInfo>("info")!!
        tv_msgdt_title.text = info.title
        tv_msgdt_time.text = info.addTime
        tv_msgdt_content.text= info.content
    }


}
