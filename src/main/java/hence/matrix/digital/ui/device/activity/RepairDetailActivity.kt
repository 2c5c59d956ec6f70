/*
 * Shows one repair record: onCreate reads the record id from the launching intent and calls
 * loadRepairInfo, which fetches the record off the main thread and hands the first returned item
 * to bindRepairInfo on the main thread. bindRepairInfo fills the text fields, an optional
 * three-column picture grid, and the evaluation area. The evaluation button opens
 * EvaluationActivity for a result. A result code of 200 reloads the record and passes 200 back to
 * this activity's own caller.
 */
package hence.matrix.digital.ui.device.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.dorlalin.imageSelector.ui.PhotoActivity
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import hence.matrix.digital.R
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.bean.DataResult
import hence.matrix.library.bean.RepairInfo
import hence.matrix.library.ui.view.SimpleRatingBar
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.retrofit2.RetrofitUtil
import hence.matrix.library.utils.toast.ToastCompat
import java.text.SimpleDateFormat

class RepairDetailActivity:BaseActivityLight(), View.OnClickListener {


    /**
     * Record id taken from the "id" intent extra; stays 0 when the extra is absent, and 0 is then
     * sent to the server as is.
     */
    private var repairId:Int=0
    private var repairInfo:RepairInfo?=null
    /**
     * Kept so the grid's previous click listener can be removed before a new one is added when the
     * record is bound again.
     */
    private var pictureTouchListener: OnItemClickListener? = null


    /**
     * Shows the loading dialog; onError or onComplete dismisses it, so the dialog closes on both
     * success and failure.
     */
    private fun loadRepairInfo()
    {
        getLoadingDialog().show()
        // The stored user token is sent with each request, and the subscription is added to
        // compositeDisposable in onSubscribe.
        RetrofitUtil.createApiService().getRepairDeviceByID(LocalData.getInstance().userInfo.token,repairId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<ArrayList<RepairInfo>>> {
                    override fun onNext(listDataResult: DataResult<ArrayList<RepairInfo>>) {
                        // The response code picks the branch: "00" binds data, "09" shows the
                        // message and logs the user out, and any other code only shows the
                        // message.
                        when {
                            "00" == listDataResult.rescode -> {
                                // An empty or null list leaves the screen unchanged; only the
                                // first element is ever shown.
                                if ((listDataResult.data?.size ?: 0) > 0) {
                                    val info = listDataResult.data?.get(0) ?: return
                                    bindRepairInfo(info)
                                }
                            }
                            "09" == listDataResult.rescode -> {
                                ToastCompat.show(listDataResult.msg)
                                BaseApplication.getInstance().logoutAndNotify(this@RepairDetailActivity)
                            }
                            else -> ToastCompat.show(listDataResult.msg)
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onError(e: Throwable) {
                        ErrorHandler.toastError(e)
                        loadingDialog.dismiss()
                    }

                    override fun onComplete() {
                        loadingDialog.dismiss()
                    }


                })
    }


    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    private fun bindRepairInfo(info: RepairInfo) {
        findViewById<TextView>(R.id.tv_repair_title).text = info.number
        // Formats updateTime as year-month-day and 24-hour time with seconds, using the device's
        // default time zone.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val updateTime = format.format(info.updateTime)
        // Records with type 1 omit the fault-type line entirely, and the route line below uses the
        // first label for type 1 and the second for any other value.
        val faultType = if (info.type == 1) {
            ""
        } else {
            "故障类型：" + info.faultType + "\n"
        }
        val sub = StringBuilder()
        sub.append("设备名称：").append(info.deviceName).append("\n")
                .append("商家信息：").append(info.companyName).append("\n")
                .append(faultType)
                .append("报修途径：").append(if (info.type == 1) "电话报修" else "在线报修").append("\n")
                .append("报修时间").append(" ：").append(updateTime)
        findViewById<TextView>(R.id.tv_repair_sub).text = sub.toString()
        findViewById<TextView>(R.id.tv_repair_des).text = info.faultDescription
        //展示图片
        if (info.faultPicture?.isNotEmpty() == true) {
            // Picture URLs are separated by semicolons, e.g. "a.jpg;b.jpg" gives two grid cells; a
            // trailing semicolon adds an empty last entry.
            val pictures: List<String>? = info.faultPicture?.split(";")?.toList()
            findViewById<LinearLayout>(R.id.layout_repair_pics).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rcv_repair_dt).layoutManager = GridLayoutManager(this, 3)
            findViewById<RecyclerView>(R.id.rcv_repair_dt).adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pictures, pictures) {
                override fun convert(helper: BaseViewHolder, item: String?) {
                    Glide.with(this@RepairDetailActivity)
                            .load(item)
                            .into(helper.getView<ImageView>(R.id.iv_picture))
                }
            }

            // Without this removal, each rebind would stack another listener, and one tap would
            // open the photo viewer several times.
            pictureTouchListener?.let { findViewById<RecyclerView>(R.id.rcv_repair_dt).removeOnItemTouchListener(it) }
            pictureTouchListener = object : OnItemClickListener() {
                override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                    // position indexes the same list given to the adapter, so the tapped cell's
                    // URL is the one opened.
                    PhotoActivity.showPhoto(this@RepairDetailActivity, pictures?.get(position), view, "")
                }

            }
            findViewById<RecyclerView>(R.id.rcv_repair_dt).addOnItemTouchListener(pictureTouchListener!!)
        } else {
            findViewById<LinearLayout>(R.id.layout_repair_pics).visibility = View.GONE
        }


        //报修处理进度
        if(info.status == 0){
            if(info.star == 0){
                findViewById<Button>(R.id.btn_evaluation).visibility = View.VISIBLE
                findViewById<ViewGroup>(R.id.layout_eva).visibility = View.GONE
            }else{
                findViewById<Button>(R.id.btn_evaluation).visibility = View.GONE
                findViewById<ViewGroup>(R.id.layout_eva).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_evaluation).text = info.comment
                findViewById<SimpleRatingBar>(R.id.rbar_evalution).rating = info.star.toFloat()
            }
        }else{
            findViewById<Button>(R.id.btn_evaluation).visibility = View.GONE
            findViewById<ViewGroup>(R.id.layout_eva).visibility = View.GONE
        }

        // Applies the same status-0 outcomes a second time and leaves views untouched for other
        // statuses, so the final state matches the block above.
        if(info.star == 0&&info.status == 0){
            findViewById<Button>(R.id.btn_evaluation).visibility = View.VISIBLE
            findViewById<ViewGroup>(R.id.layout_eva).visibility = View.GONE
        }else if(info.status == 0){
            findViewById<Button>(R.id.btn_evaluation).visibility = View.GONE
            findViewById<ViewGroup>(R.id.layout_eva).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_evaluation).text = info.comment
            findViewById<SimpleRatingBar>(R.id.rbar_evalution).rating = info.star.toFloat()
        }

    }





    private fun setEvaluationClickListener() {
        findViewById<Button>(R.id.btn_evaluation).setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so any child returning 200 triggers a reload and sets this
        // activity's result to 200.
        if (200 == resultCode) {
            loadRepairInfo()
            setResult(200)
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_evaluation ->{
                // Reuses this activity's own intent, so its extras, including "id", travel to
                // EvaluationActivity; the intent's target class is changed in place.
                this.intent.setClass(this,EvaluationActivity::class.java)
                startActivityForResult(intent,10)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.digital_activity_repair_detail)
        setTitleBarName("报修详情")
        setBackClickListener(null)
        // Must run before loadRepairInfo, which reads repairId.
        repairId = intent.getIntExtra("id",0)
        // The click listener is attached once here, not in bindRepairInfo, so reloads do not
        // re-register it.
        setEvaluationClickListener()
        loadRepairInfo()
    }
}
