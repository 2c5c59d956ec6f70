/*
 * Shows the discovery page: it inflates the layout, sets the title and registers itself as click
 * listener on ten text entries, then onClick sends each entry to its own activity. Credit, shouxin
 * and plant go through LocalData.gotoActivityAndCheckLogin with true. The news, book, people and
 * knowledge entries start through the shared intent field. The three map entries each build a
 * fresh Intent. The context captured in initViews gates every click.
 */
package com.lorrinix.matrix

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.TextView
import hence.matrix.credit.ui.activity.CreditCompanyDetailActivity
import hence.matrix.credit.ui.activity.MyCreditActivity
import hence.matrix.digital.ui.PeopleListActivity
import hence.matrix.digital.ui.device.activity.MyDeviceActivity
import hence.matrix.library.base.BaseFragment
import hence.matrix.library.ui.WebViewActivity
import hence.matrix.library.utils.LocalData
import hence.matrix.manual.ui.activity.MainActivityMaual
import hence.matrix.map.ui.HeatMapActivity
import hence.matrix.map.ui.MapActivity
import hence.matrix.map.ui.MapSelectPointActivity

/**
 *发现主页
 * A simple [Fragment] subclass.
 * Use the [DiscoveryFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class DiscoveryFragment : BaseFragment(), OnClickListener {

    /**
     * Set in initViews; while it is null onClick ignores every tap.
     */
    private var context: Context? = null
    /**
     * One Intent reused by several branches: setClass retargets it, but the "url" extra stays once
     * the knowledge entry has put it, so later news, book or people launches carry it too.
     */
    private var intent = Intent()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read but nothing is taken from them; newInstance supplies an empty bundle.
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_discovery, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment's view is already set when onViewCreated runs, so requireView in initViews
        // returns this same view instead of throwing.
        initViews(view)

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    private fun initViews(view: View) {

        view.findViewById<TextView>(R.id.titlebar_name).setText("发现")
        context = getContext()

        requireView().findViewById<TextView>(R.id.tv_dis_credit).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_dis_shouxin).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_dis_plant).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_dis_knowledge).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_dis_people).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_dis_book).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_dis_news).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_dis_map).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_dis_heatmap).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_dis_point).setOnClickListener(this)


    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch below.
        val id = v?.id
        // When antiShake.check reports true for this id, the tap is dropped before any navigation.
        if (antiShake.check(id)) {
            return
        }
        context?.let { context ->

            when (id) {


                R.id.tv_dis_credit -> {//征信
                    // Passes true to the helper for each of these three entries; what the flag and
                    // the login check do is left to LocalData.
                    LocalData.gotoActivityAndCheckLogin(
                        context,
                        CreditCompanyDetailActivity::class.java,
                        true
                    )
                }

                R.id.tv_dis_shouxin -> {//授信
                    LocalData.gotoActivityAndCheckLogin(context, MyCreditActivity::class.java, true)
                }

                R.id.tv_dis_news -> {//新闻
                    // Only the target class changes, so any extras already on the shared intent go
                    // along.
                    intent.setClass(context, NewsActivity::class.java)
                    startActivity(intent)
                }

                R.id.tv_dis_book -> {//书库
                    intent.setClass(context,  MainActivityMaual::class.java)
                    startActivity(intent)
                }

                R.id.tv_dis_people -> {//育人
                    intent.setClass(context,  PeopleListActivity::class.java)
                    startActivity(intent)
                }

                R.id.tv_dis_plant -> {//白名单
                    LocalData.gotoActivityAndCheckLogin(context, MyDeviceActivity::class.java, true)
                }

                // the maps: nearby companies, the fire-warning heat map, picking a point
                R.id.tv_dis_map -> startActivity(Intent(context, MapActivity::class.java))
                // A new Intent per tap, so these launches never carry the shared intent's "url"
                // extra.
                R.id.tv_dis_heatmap -> startActivity(Intent(context, HeatMapActivity::class.java))
                R.id.tv_dis_point -> startActivity(Intent(context, MapSelectPointActivity::class.java))

                R.id.tv_dis_knowledge -> {//知识库
                    intent.setClass(context,  WebViewActivity::class.java)
                    // WebViewActivity receives the page address under the "url" key.
                    intent.putExtra("url", "http://wx.portal.example/knowledge.html")
                    startActivity(intent)
                }
            }
        }


    }

    companion object {


        /**
         * Gives the fragment a non-null but empty arguments bundle.
         */
        fun newInstance() =
            DiscoveryFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }
}
