/*
 * Shows one person's profile. Startup lays out the views, then triggers a refresh that fetches the
 * record for the "id" intent extra and fills the page. The request runs on an IO thread and
 * delivers on the main thread, and its subscription is kept in the inherited compositeDisposable.
 * A response with rescode "00" goes to setData, which fills fixed text fields from the first
 * member. For each non-empty list (work, education, training, skill, works) it reveals that
 * section and attaches an inline adapter; pull-to-refresh repeats the same request.
 */
package hence.matrix.digital.ui

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import hence.matrix.digital.R
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.PeopleInfo
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat

import kotlinx.android.synthetic.main.digital_activity_people_detail.*

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Calendar

/**
 * 方    称：人才详情
 **/

class PeopleDetailActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.digital_activity_people_detail)

        // setView must run first so the list layout managers and the refresh listener exist before
        // any data arrives.
        setView()
        // The first load reuses the pull-to-refresh path, so the spinner is shown during the
        // initial fetch as well.
        onRefresh()
    }

    override fun onRefresh() {
        // Posting queues the spinner and the request on the view's message queue, so they run
        // after the current onCreate pass.
        srl_people_detail.post {
            srl_people_detail.isRefreshing = true
            requestPeopleDetail()
        }
    }

    private fun setView() {
        setBackClickListener(null)
        setTitleBarName("人物资料")

        // Alpha 00 makes the title bar fully transparent, so the content behind it shows through.
        findViewById<View>(R.id.titlebar).setBackgroundColor(Color.parseColor("#00FFFFFF"))

        // Each of the five lists needs its own layout manager before setData assigns an adapter to
        // it.
        lv_people_work.layoutManager = LinearLayoutManager(this)
        lv_people_education.layoutManager = LinearLayoutManager(this)
        lv_people_skill.layoutManager = LinearLayoutManager(this)
        lv_people_train.layoutManager = LinearLayoutManager(this)
        lv_people_works.layoutManager = LinearLayoutManager(this)

        srl_people_detail.setOnRefreshListener(this)
    }

    private fun requestPeopleDetail() {
        // Every refresh re-requests the same id taken from the launching intent.
        RetrofitUtil.createApiService().getPeopleDetail(intent.getStringExtra("id"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<PeopleInfo>> {
                    // The spinner is cleared by whichever of onComplete or onError ends the
                    // stream, not in onNext.
                    override fun onComplete() {
                        srl_people_detail.isRefreshing = false
                    }

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(response: DataResult<PeopleInfo>) {
                        // "00" marks success; any other code shows the server's msg, and a "00"
                        // reply with null data changes nothing.
                        if (response.rescode == "00") {
                            response.data?.let { setData(it) }
                        } else {
                            ToastCompat.show(response.msg)
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        srl_people_detail.isRefreshing = false
                        ErrorHandler.toastError(throwable)
                    }
                })
    }

    /**
     * Sections are only made visible here, never hidden, and each call replaces the adapters of
     * the lists it shows.
     */
    private fun setData(info: PeopleInfo) {
        val member = info.member[0]
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // Only the first four characters of birthday are used, so month and day are ignored, and
        // the result is the calendar-year difference.
        val i = year - member.birthday.substring(0, 4).toInt()

        tv_peodt_name.text = member.membername
        tv_peodt_age.text = "（ " + member.sex + " ， " + i.toString() + " 岁 ）"
        tv_peodt_time.text = member.createtime
        tv_people_score.text = member.score + " 分"

        tv_people_education.text = "最高学历：" + member.xueli
        tv_people_marriage.text = "婚姻状况：" + member.maritalstatus
        tv_people_polity.text = "政治面貌：" + member.zzmm

        tv_people_adrs.text = "现居地址：" + member.juzhudi
        tv_people_origin.text = "户籍所在：" + member.hukou

        tv_people_phone.text = "联系手机：" + member.mobilephone
        tv_people_email.text = "联系邮箱：" + member.email

        tv_peodt_seecount.text = member.visitCount + " 人"

        // Each section stays hidden unless its list is non-empty; the adapter binds rows straight
        // from the response lists.
        if (info.work.size > 0) {
            ll_peodt_work.visibility = View.VISIBLE
            lv_people_work.adapter = object : BaseQuickAdapter<PeopleInfo.OtherInfo, BaseViewHolder>(R.layout.digital_item_people_work, info.work) {
                override fun convert(helper: BaseViewHolder, item: PeopleInfo.OtherInfo) {
                    helper.setText(R.id.tv_people_work_company, item.companyName)
                    val endTimes = item.endTime?.split("-")
                    val startTimes = item.startTime?.split("-")
                    // Both times need at least a year and a month part separated by "-"; otherwise
                    // the time and job lines are left unset for this row.
                    if (endTimes != null && startTimes != null && endTimes.size > 1 && startTimes.size > 1) {
                        helper.setText(R.id.tv_people_work_time, item.startTime + "  至  " + item.endTime)
                        // total months between start and end
                        val months = (endTimes[0].toInt() - startTimes[0].toInt()) * 12 + (endTimes[1].toInt() - startTimes[1].toInt())
                        // The month difference splits into years and months. Start "1-3" and end
                        // "3-1" give (3-1)*12+(1-3)=22, shown as "1年10个月 ）". Exactly 24 months
                        // shows "2年 ）", and 0 months shows only "（  ）".
                        helper.setText(R.id.tv_people_work_job, item.jobName + "（ " + (if (months / 12 == 0) "" else (months / 12).toString() + "年") + (if (months % 12 == 0) " ）" else (months % 12).toString() + "个月 ）"))
                    }
                    try {
                        // workContent arrives URL-encoded; if decoding throws, the stack trace is
                        // printed and the content text is not set.
                        helper.setText(R.id.tv_people_work_content, URLDecoder.decode(item.workContent, "UTF-8"))
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                    // The last row hides its bottom divider; INVISIBLE keeps the divider's space
                    // so row heights stay equal.
                    helper.getView<View>(R.id.item_people_bottom).visibility = if (helper.position == info.work.size - 1) View.INVISIBLE else View.VISIBLE
                }
            }
        }
        if (info.edu.size > 0) {
            ll_peodt_edu.visibility = View.VISIBLE
            lv_people_education.adapter = object : BaseQuickAdapter<PeopleInfo.OtherInfo, BaseViewHolder>(R.layout.digital_item_people_education, info.edu) {
                override fun convert(helper: BaseViewHolder, item: PeopleInfo.OtherInfo) {
                    // Education rows show their fields as received, with no URL decoding, and join
                    // the time range with the school name.
                    helper.setText(R.id.tv_people_ed_time, item.startTime + "  至  " + item.endTime + "  ： " + item.schoolName)
                    helper.setText(R.id.tv_people_ed, item.majorName + " | " + item.xueLi)
                    helper.getView<View>(R.id.item_people_bottom).visibility = if (helper.position == info.edu.size - 1) View.INVISIBLE else View.VISIBLE
                }
            }
        }
        if (info.train.size > 0) {
            ll_peodt_train.visibility = View.VISIBLE
            lv_people_train.adapter = object : BaseQuickAdapter<PeopleInfo.OtherInfo, BaseViewHolder>(R.layout.digital_item_people_train, info.train) {
                override fun convert(helper: BaseViewHolder, item: PeopleInfo.OtherInfo) {
                    helper.setText(R.id.tv_people_train_zhuanye, item.trainDw)
                    // Training rows show createTime rather than a start and end range.
                    helper.setText(R.id.tv_people_train_time, item.createTime)
                    try {
                        // trainMemo is URL-decoded the same way as the work content.
                        helper.setText(R.id.tv_people_train_content, URLDecoder.decode(item.trainMemo, "UTF-8"))
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                    helper.getView<View>(R.id.item_people_bottom).visibility = if (helper.position == info.train.size - 1) View.INVISIBLE else View.VISIBLE
                }
            }
        }
        if (info.skill.size > 0) {
            ll_peodt_skill.visibility = View.VISIBLE
            lv_people_skill.adapter = object : BaseQuickAdapter<PeopleInfo.OtherInfo, BaseViewHolder>(R.layout.digital_item_people_skill, info.skill) {
                override fun convert(helper: BaseViewHolder, item: PeopleInfo.OtherInfo) {
                    helper.setText(R.id.tv_people_skill_name, item.skillName)
                    // shuLianDu is labelled as a proficiency measured in hours.
                    helper.setText(R.id.tv_people_skill_du, "熟练度（ 小时 ）：" + item.shuLianDu)
                    helper.getView<View>(R.id.item_people_bottom).visibility = if (helper.position == info.skill.size - 1) View.INVISIBLE else View.VISIBLE
                }
            }
        }
        if (info.memo.size > 0) {
            ll_peodt_works.visibility = View.VISIBLE
            // The memo list feeds the works section, which has no divider toggling.
            lv_people_works.adapter = object : BaseQuickAdapter<PeopleInfo.OtherInfo, BaseViewHolder>(R.layout.digital_item_people_works, info.memo) {
                override fun convert(helper: BaseViewHolder, item: PeopleInfo.OtherInfo) {
                    // The image URL is RetrofitUtil.HEADURL_RENCAI followed by imgurl, and Glide
                    // ties the load to this activity's lifecycle.
                    Glide.with(this@PeopleDetailActivity)
                            .load(RetrofitUtil.HEADURL_RENCAI + item.imgurl)
                            .into(helper.getView<View>(R.id.iv_people_works) as ImageView)
                    try {
                        // The content text is URL-decoded in UTF-8, and a decoding failure leaves
                        // the text unset.
                        helper.setText(R.id.tv_people_works, URLDecoder.decode(item.content, "UTF-8"))
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
