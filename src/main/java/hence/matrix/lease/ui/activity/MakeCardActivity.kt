/*
 * Shows a credit card page made of three lists, each filled by its own request. onCreate fires
 * loadCards for types 1, 2 and 3. When a response succeeds, the matching show method gives its
 * RecyclerView an adapter and a click listener, and the section's layout is then made visible.
 * Every list click goes through openWebOrDeclaration, which opens the card's web address in
 * WebViewActivity or, when the address is empty, falls back to DeclarationCardActivity.
 */
package hence.matrix.lease.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import hence.matrix.lease.R
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.bean.CreditCardInfo
import hence.matrix.library.bean.DataResult
import hence.matrix.library.ui.WebViewActivity
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.ScreenUtils
import hence.matrix.library.utils.StringUtils
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat

import kotlinx.android.synthetic.main.lease_activity_make_card.*

class MakeCardActivity : BaseActivityLight() {

    // type 1: today's cards, 2: hot banks, 3: platinum cards
    private fun loadCards(type: Int) {
        // Each type gets its own subscription, so the sections can arrive in any order. A
        // section's layout is made visible only when its own response reports "00".
        RetrofitUtil.createApiService().getCreditCard("anyKey", type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
            Observer<DataResult<ArrayList<CreditCardInfo>>> {
            override fun onSubscribe(d: Disposable) {
                compositeDisposable.add(d)
            }

            override fun onNext(data: DataResult<ArrayList<CreditCardInfo>>) {
                // For "09" only the type-1 request toasts and logs out, so there is one logout
                // even if all three requests get that code; types 2 and 3 do nothing for it.
                when(data.rescode) {
                    "00" -> {
                        // A type other than 1, 2 or 3 matches no branch and its data is dropped.
                        when(type) {
                            1 -> {
                                showTodayCards(data.data)
                                layout_today.visibility = View.VISIBLE
                            }
                            2 -> {
                                showHotBanks(data.data)
                                layout_hot.visibility = View.VISIBLE
                            }
                            3 -> {
                                showPlatinumCards(data.data)
                                layout_platinum.visibility = View.VISIBLE
                            }
                        }
                    }
                    "09" -> if (type == 1) {
                        ToastCompat.show(data.msg)
                        BaseApplication.getInstance().logoutAndNotify(this@MakeCardActivity)
                    }
                    else -> ToastCompat.show(data.msg)
                }
            }

            override fun onError(e: Throwable) {
                // On error the message is only toasted and no section is made visible.
                ErrorHandler.toastError(e)
            }

            override fun onComplete() {

            }
        })
    }

    // When StringUtils.isEmpty reports the url empty, for example because netAddress was missing,
    // the application form opens; any other value opens WebViewActivity with it under the "url"
    // extra.
    private fun openWebOrDeclaration(url: String) {
        if (!StringUtils.isEmpty(url)) {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", url)
            startActivity(intent)
        } else {
            // Retargets the activity's own intent instead of building a new one, so the form
            // receives the extras this activity was started with.
            intent.setClass(this, DeclarationCardActivity::class.java)
            startActivity(intent)
        }
    }

    private fun showHotBanks(banks: ArrayList<CreditCardInfo>?) {
        // Four columns, so eight banks fill two rows.
        rcv_hotbank.layoutManager = GridLayoutManager(this, 4)
        rcv_hotbank.adapter = object: BaseQuickAdapter<CreditCardInfo, BaseViewHolder>(R.layout.lease_item_hotbank, banks) {
            override fun convert(helper: BaseViewHolder, item: CreditCardInfo) {
                helper.getView<TextView>(R.id.tv_bank).text = item.bank
                Glide.with(this@MakeCardActivity).load(item.hotImage).into(helper.getView<ImageView>(R.id.iv_hotbank))
                helper.setText(R.id.tv_bank_hot, item.hotWords)
            }

        }
        rcv_hotbank.addOnItemTouchListener(object: OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // A null list or a null netAddress yields "" and so opens the application form.
                openWebOrDeclaration(banks?.get(position)?.netAddress ?: "" )
            }
        })
    }

    private fun showPlatinumCards(cards: ArrayList<CreditCardInfo>?) {
        rcv_platinum.layoutManager = LinearLayoutManager(this)
        rcv_platinum.adapter = object: BaseQuickAdapter<CreditCardInfo, BaseViewHolder>(R.layout.lease_item_platinum, cards) {
            override fun convert(helper: BaseViewHolder, item: CreditCardInfo) {
                helper.getView<TextView>(R.id.tv_card_rank).apply {
                    // Only positions 0, 1 and 2 show a rank, displayed as 1, 2 and 3; from
                    // position 3 onward the rank view is hidden.
                    visibility = if (helper.adapterPosition > 2) View.GONE else View.VISIBLE
                    text = (helper.adapterPosition+1).toString()
                }
                Glide.with(this@MakeCardActivity).load(item.cardImage).placeholder(R.drawable.bank_platinum1).into(helper.getView<View>(R.id.iv_bank) as ImageView)
                helper.setText(R.id.tv_card_rank_title, item.title)
                helper.setText(R.id.tv_card_rank_sub, item.content)
            }

        }
        rcv_platinum.addOnItemTouchListener(object: OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Platinum clicks act only when checkLogin returns true; the other two lists open
                // without this check.
                if (LocalData.getInstance().checkLogin())
                    openWebOrDeclaration(cards?.get(position)?.netAddress ?: "" )
            }
        })
    }

    private fun showTodayCards(cards: ArrayList<CreditCardInfo>?) {
        rcv_today.setIndicator(indicator)
        rcv_today.setPageSize(1, 3)
        rcv_today.adapter = object: BaseQuickAdapter<CreditCardInfo, BaseViewHolder>(R.layout.lease_item_today, cards) {
            override fun convert(helper: BaseViewHolder, item: CreditCardInfo) {
                // Each item gets a third of ScreenUtils.getWidth(): a width of 1080 gives 360 per
                // item, so three items span the row.
                helper.itemView.layoutParams = RecyclerView.LayoutParams(ScreenUtils.getWidth() / 3, ViewGroup.LayoutParams.WRAP_CONTENT)
                helper.setText(R.id.tv_today_title, item.title)
                helper.setText(R.id.tv_today_sub, item.content)
                Glide.with(this@MakeCardActivity).load(item.cardImage).placeholder(R.drawable.card_pic01).into(helper.getView<View>(R.id.iv_today) as ImageView)
            }

        }
        rcv_today.addOnItemTouchListener(object: OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                openWebOrDeclaration(cards?.get(position)?.netAddress ?: "" )
            }
        })
    }

    // Sets up only the title bar; the lists are built later from the responses.
    private fun setView() {
        setBackClickListener(null)
        setTitleBarName("办卡")

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lease_activity_make_card)
        setView()
        // The three requests are issued one after another without waiting for each other's
        // results.
        loadCards(1)
        loadCards(2)
        loadCards(3)
    }
}
