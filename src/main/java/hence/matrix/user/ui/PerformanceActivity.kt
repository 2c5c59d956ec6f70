/*
 * Lists two entries, real-name and contract authentication, in a vertical RecyclerView with
 * dividers, using MenuInfoAdapter. Tapping position 0 routes by real-name status, either to the
 * confirmation screen or to authentication with request 10. Tapping any other row, or the
 * tv_performence_all view, runs LocalData's login-check routine.
 */
package hence.matrix.user.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

import hence.matrix.library.base.BaseActivity
import hence.matrix.library.bean.MenuInfo
import hence.matrix.library.ui.view.RecycleViewDivider
import hence.matrix.library.utils.LocalData
import hence.matrix.user.R

class PerformanceActivity : BaseActivity() {

    private fun setView() {
        setBackClickListener(null)
        setTitleBarName("履约见证")

        // Order matters: the click handler works by position, so the real-name entry must stay at
        // index 0.
        val list = arrayListOf(MenuInfo("实名认证","保障电子签名的法律效力",R.drawable.performence_name,null),
            MenuInfo("合同认证","为你保驾护航",R.drawable.performence_agreement,null))
        findViewById<RecyclerView>(R.id.rcv_performance).apply {
            layoutManager = LinearLayoutManager(this@PerformanceActivity)
            addItemDecoration(RecycleViewDivider(this@PerformanceActivity, LinearLayoutManager.VERTICAL ))
            adapter = MenuInfoAdapter(
                list,
                R.layout.user_item_performance, list
            )
            // The listener is attached to the RecyclerView's touch events and reports the tapped
            // row's position.
            addOnItemTouchListener(object : OnItemClickListener() {
                override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // A true result from antiShake.check ignores the tap.
                    if (antiShake.check())
                        return
                    when(position) {
                        // Verified users, marked by "1", see the confirmation screen; everyone
                        // else opens authentication.
                        0 ->
                            if (LocalData.getInstance().userInfo.isRAuthenticated == "1") {
                                intent = Intent(
                                    this@PerformanceActivity,
                                    IdentityAuthenticationOKActivity::class.java
                                )
                                startActivity(intent)
                            } else {
                                intent = Intent(
                                    this@PerformanceActivity,
                                    IdAuthenticationActivity::class.java
                                )
                                startActivityForResult(intent, 10)
                            }
                        else ->LocalData.getInstance().forXiaoMiCheckLogin()
                    }
                }

            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_performance)
        setView()
        // CheckLoginClickListener is a single shared object, so this view and any other view using
        // it get the same instance.
        findViewById<TextView>(R.id.tv_performence_all).setOnClickListener(CheckLoginClickListener)
    }


}
