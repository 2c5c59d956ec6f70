/*
 * Receives a list of credit results for CreditCompanyDetailActivity and shows the first entry on
 * its arc bar and time label. Rescode "00" shows the entry, "09" toasts the message and logs out,
 * and any other code only toasts it. Errors are passed to ErrorHandler.
 */
package hence.matrix.credit.ui.activity

import android.widget.TextView
import hence.matrix.credit.R
import hence.matrix.credit.bean.CreditCompany
import hence.matrix.credit.retrofit.ErrorHandler
import hence.matrix.credit.ui.view.ColorArcProgressBar
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.bean.DataResult
import hence.matrix.library.utils.toast.ToastCompat
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class CreditDataObserver(private val activity: CreditCompanyDetailActivity) : Observer<DataResult<ArrayList<CreditCompany>>> {

    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {
        // Kept in the activity's compositeDisposable alongside its other subscriptions.
        activity.compositeDisposable.add(d)
    }

    override fun onNext(data: DataResult<ArrayList<CreditCompany>>) {
        when (data.rescode) {
            "00" -> {
                val list = data.data
                // A null or empty list leaves the bar and time label unchanged.
                if (list != null && list.size > 0) {
                    // Show the latest assessment after a short delay
                    activity.findViewById<ColorArcProgressBar>(R.id.bar1).postDelayed(Runnable {
                        // Only list[0] is used: its score sets the bar value and its front sets
                        // the unit.
                        activity.findViewById<ColorArcProgressBar>(R.id.bar1).setCurrentValues(list[0].score)
                        activity.findViewById<ColorArcProgressBar>(R.id.bar1).setUnit(list[0].front)
                        activity.findViewById<TextView>(R.id.tv_time).text = "评估时间：" + list[0].createTime
                    }, 400)
                }
            }

            "09" -> {
                ToastCompat.show(data.msg)
                BaseApplication.getInstance().logoutAndNotify(activity)
            }

            else -> {
                ToastCompat.show(data.msg)
            }
        }
    }

    override fun onError(throwable: Throwable) {
        ErrorHandler.toastError(throwable)
    }

}
