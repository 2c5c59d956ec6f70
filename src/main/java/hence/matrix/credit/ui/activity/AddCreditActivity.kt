/*
 * Shows two fixed tasks for raising a credit line, one for household registration and one for
 * local property, then loads the user's certification records from the server and marks which
 * tasks are done. onCreate runs setView before loadCertifiedAuthentication, because the server
 * results are copied into adapter.data at indexes 0 and 1, and those rows must already exist.
 * Tapping a row's button opens AddCreditPicturesActivity with request code 200. A result code of
 * 100 reloads the records, which redraws the progress bar and the counters.
 */
package hence.matrix.credit.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import hence.matrix.credit.R
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.bean.CertifiedAuthenticationInfo
import hence.matrix.library.bean.DataResult
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.ArrayList

class AddCreditActivity : BaseActivityLight() {
    /**
     * Binds one task row. The button reads "去查看" when grade is 1 and "去完成" otherwise, and its
     * clicks go to the item-child listener set in setView.
     */
    private val adapter = object : BaseQuickAdapter<CertifiedAuthenticationInfo, BaseViewHolder>(R.layout.credit_item_add_credit, arrayListOf()) {
        override fun convert(helper: BaseViewHolder, item: CertifiedAuthenticationInfo) {
            Glide.with(this@AddCreditActivity).load(item.imageId).into(helper.getView<ImageView>(R.id.credit_iv_add_credit) as ImageView)
            helper.setText(R.id.credit_tv_add_title, item.title)
            helper.setText(R.id.credit_tv_add_content, item.sub)
            helper.addOnClickListener(R.id.credit_btn_credit_add)
            helper.setText(R.id.credit_btn_credit_add, if (item.grade == 1) "去查看" else "去完成")
        }
    }

    /**
     * Shows the loading dialog, makes the request on the io scheduler and handles the response on
     * the main thread. onComplete or onError closes the dialog again.
     */
    private fun loadCertifiedAuthentication() {
        getLoadingDialog().show()
        val userInfo = LocalData.getInstance().userInfo
        RetrofitUtil.createApiService().getCertifiedAuthentication(userInfo.tel, userInfo.token, userInfo.digitalUserID)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<DataResult<ArrayList<CertifiedAuthenticationInfo>>> {
                    override fun onNext(response: DataResult<ArrayList<CertifiedAuthenticationInfo>>) {
                        // Only rescode "00" updates the rows. Any other code just shows the
                        // server's msg.
                        if (response.rescode == "00") {
                            if (response.data != null) {
                                var n = 0
                                response.data?.forEach {
                                    // Since && binds tighter than ||, a type "1" record counts as
                                    // done only with both photos, and a type "3" record needs only
                                    // mainPhoto. Each matching record raises n and gets grade 1.
                                    if (it.type == "1" && !TextUtils.isEmpty(it.mainPhoto) && !TextUtils.isEmpty(it.personPhoto) || it.type == "3" && !TextUtils.isEmpty(it.mainPhoto)) {
                                        n++
                                        it.grade = 1
                                    }
                                    // type "3" is the second list item, every other type the first
                                    val key = if (it.type == "3") 1 else 0
                                    // Every record, matching or not, overwrites the fixed row for
                                    // its key with its grade, ID, photos and userID. If the server
                                    // sends two records of the same type, the later one wins.
                                    adapter.data[key].grade = it.grade
                                    adapter.data[key].ID = it.ID
                                    adapter.data[key].mainPhoto = it.mainPhoto
                                    adapter.data[key].personPhoto = it.personPhoto
                                    adapter.data[key].userID = it.userID
                                }
                                adapter.notifyDataSetChanged()
                                // Integer percentage: with n = 1 and two rows, 1 * 100 / 2 = 50.
                                findViewById<ProgressBar>(R.id.progressBar_add_credit).progress = n * 100 / adapter.data.size
                                // While n is below the row count the text adds "继续加油哦！"; once
                                // every row is done it adds "太棒了！".
                                findViewById<TextView>(R.id.credit_tv_complete).text = "你已完成$n 项，${if (n < adapter.data.size) "继续加油哦！" else "太棒了！"}"
                                findViewById<TextView>(R.id.credit_tv_scale).text = "$n /${adapter.data.size}"
                            }
                        } else {
                            ToastCompat.show(response.msg)
                        }
                    }

                    override fun onComplete() {
                        getLoadingDialog().dismiss()
                    }

                    override fun onError(throwable: Throwable) {
                        ErrorHandler.toastError(throwable)
                        getLoadingDialog().dismiss()
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Registering the subscription in compositeDisposable ties it to the base
                        // activity's disposal.
                        compositeDisposable.add(d)
                    }
                })
    }

    private fun setView() {
        setTitleBarName("增加授信")
        setBackClickListener(null)
        findViewById<RecyclerView>(R.id.rcv_add_credit).run {
            layoutManager = LinearLayoutManager(this@AddCreditActivity)
            adapter = this@AddCreditActivity.adapter
        }
        // The rows are seeded in the order type "1" then type "3", which matches the key mapping
        // used when server results are copied into them.
        val list = ArrayList<CertifiedAuthenticationInfo>()
        list.add(CertifiedAuthenticationInfo(type = "1").apply {
            title = "补全户口证明文件"
            sub = "本地户口>10年，速度+10%，额度增加5万\n本地户口<10年，速度+ 5%，额度增加2万"
            imageId = R.drawable.credit_hk
        })
        list.add(CertifiedAuthenticationInfo(type = "3").apply {
            title = "补全本地房产信息"
            sub = "房产面积>100平，速度+10%，额度增加10万\n房产面积<100平，速度+ 5%，额度增加5万"
            imageId = R.drawable.credit_fang
        })
        adapter.setNewData(list)
        adapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            startActivityForResult(Intent(this, AddCreditPicturesActivity::class.java).run {
                // Sends the row's current grade and the row object itself, so the next screen can
                // tell whether it is viewing or completing that task.
                putExtra("grade", this@AddCreditActivity.adapter.data[position].grade)
                putExtra("CertifiedAuthenticationInfo", this@AddCreditActivity.adapter.data[position])
            }, 200)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a return from the pictures screen (request 200) with result code 100 triggers a
        // reload. Other results leave the list as it is.
        if (requestCode == 200 && resultCode == 100) {
            loadCertifiedAuthentication()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.credit_activity_addcredit)
        setView()
        loadCertifiedAuthentication()
    }
}
