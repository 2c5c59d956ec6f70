/*
 * Shows a help list of eleven images, a head, nine numbered pages and a bottom, and reports which
 * numbered page the user picks. A tap on positions 1 to 9 passes the antiShake and sign-in checks,
 * then posts the position on the "Demonstration" LiveDataBus channel. It also stores the position
 * in AppState.value and closes with the float-window animation. On creation the list scrolls to
 * the stored AppState.value, then resets it to 0.
 */
package com.lorrinix.matrix

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.utils.LiveDataBus
import hence.matrix.library.utils.LocalData

class HelpActivity : BaseActivityLight() {
    override fun finish() {
        // Runs the same transition on close as onCreate runs on open.
        super.finish()
       overridePendingTransition(R.anim.floatwindow_in, R.anim.floatwindow_out)
    }
    var helpAdatper: BaseQuickAdapter<Int, BaseViewHolder> = object: BaseQuickAdapter<Int,BaseViewHolder>(R.layout.item_help, arrayListOf(R.drawable.help_head,
            R.drawable.help_01, R.drawable.help_02, R.drawable.help_03, R.drawable.help_04, R.drawable.help_05, R.drawable.help_06,
            R.drawable.help_07, R.drawable.help_08, R.drawable.help_09, R.drawable.help_bottom)) {
        override fun convert(helper: BaseViewHolder, item: Int) {
            helper.itemView.apply {
                // Only positions 1 to 9 are enabled; the head at 0 and the bottom at 10 are not.
                isEnabled = (1 <= helper.adapterPosition && 9 >= helper.adapterPosition)
                helper.getView<ImageView>(R.id.iv_help).setImageResource(item)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.floatwindow_in, R.anim.floatwindow_out)
        setContentView(R.layout.activity_help)
        setTitleBarRightText(0, "关闭", View.OnClickListener { onBackPressed() })
        findViewById<RecyclerView>(R.id.rcv_help).apply {
            layoutManager = LinearLayoutManager(this@HelpActivity)
            helpAdatper.setOnItemClickListener { adapter, view, position ->
                if (antiShake.check(position)) {
                    return@setOnItemClickListener
                }
                // Repeats the enabled range so that taps on the head or bottom do nothing.
                if (1 > position || 9 < position) {
                    return@setOnItemClickListener
                }
                if (!LocalData.getInstance().checkLogin()) {
                    return@setOnItemClickListener
                }
                LiveDataBus.get().with("Demonstration").setValue(position)
                //方便在finish()后能够拿到
                AppState.value = position
                finish()
            }
            adapter = helpAdatper
            // Must run before AppState.value is reset below, or the list would always start at the
            // top.
            scrollToPosition(AppState.value)
        }
        AppState.value = 0
    }
}
