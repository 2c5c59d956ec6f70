/*
 * Shows a dialog that either creates a new device group or renames an existing one, choosing the
 * mode by whether the title argument contains "新建". The factory's Bundle is unpacked in onCreate,
 * and the dialog is positioned in onStart. setView fills the fields, and the confirm button sends
 * the trimmed name through the device API on an io thread. The result is handled on the main
 * thread. Rescode "00" closes the dialog and notifies successListener, and "09" logs the user out.
 * While the dialog is open, the floating window named "help" is hidden.
 */
package hence.matrix.digital.ui.device.fragment

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity

import com.yhao.floatwindow.FloatWindow

import io.reactivex.schedulers.Schedulers
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import io.reactivex.android.schedulers.AndroidSchedulers

import hence.matrix.digital.R
import hence.matrix.digital.retrofit.RetrofitUtil
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.base.BaseApplication
import hence.matrix.library.base.BaseDialogFragment
import hence.matrix.library.bean.DataResult
import hence.matrix.library.utils.LocalData
import hence.matrix.library.utils.getTextTrim
import hence.matrix.library.utils.retrofit2.ErrorHandler
import hence.matrix.library.utils.toast.ToastCompat

import kotlinx.android.synthetic.main.fragment_add_team_dialog.*

/**新建组 */
class AddTeamDialogFragment : BaseDialogFragment,View.OnClickListener{
    //标题
    private var title = ""
    //组名字
    private var groupName = ""
    //组id
    private var groupId = 0
    // Set in onStart by casting the context. Until then it is null, so the loading-dialog calls do
    // nothing.
    private var activity:BaseActivity?=null
    constructor(){
    }

    companion object {
        /**
         * Values go into the arguments Bundle rather than fields so they survive fragment
         * re-creation. The keys must match those read in onCreate.
         */
        fun newInstance(title: String,name: String,id:Int): AddTeamDialogFragment {
            val fragment = AddTeamDialogFragment()
            val args = Bundle()
            args.putString("title",title)
            args.putString("name",name)
            args.putInt("groupId",id)
            fragment.arguments = args
            return fragment
        }
    }
    // Assigned by the caller. It is invoked only after a "00" result, once the dialog has been
    // dismissed.
    var successListener: SuccessListener?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing title or name becomes an empty string, and a missing groupId becomes 0. An
        // empty title selects rename mode.
        arguments?.let {
            title = it.getString("title")?:""
            groupName=it.getString("name")?:""
            groupId = it.getInt("groupId")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_team_dialog, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onStart() {
        super.onStart()
        // Throws ClassCastException if the hosting context is not a BaseActivity.
        activity = context as BaseActivity
        dialog?.let {
            it.window?.let {window->
                window.setBackgroundDrawable(ColorDrawable(0))
                val lp = window.attributes
                // With TOP gravity, y is an offset down from the top of the screen, here the
                // dp_180 dimension in pixels.
                lp.y = activity!!.resources.getDimensionPixelSize(R.dimen.dp_180)
                lp.gravity = Gravity.TOP
                window.attributes = lp
                // The dialog is not cancelable, so back and outside touches do not close it. Only
                // the cancel button or a server result dismisses it.
                setCancelable(false)
            }
            // On each ACTION_DOWN, this hides the keyboard if a focused view has a window token.
            // It returns false so the touch still reaches the dialog's views.
            it.window?.decorView?.setOnTouchListener(object : View.OnTouchListener{
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    val inputMethodManager = getActivity()?.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (event!!.action == MotionEvent.ACTION_DOWN) {
                       if (dialog?.currentFocus!=null&&dialog?.currentFocus!!.windowToken != null) {
                           inputMethodManager.hideSoftInputFromWindow(dialog?.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                       }
                    }
                    return false
                }

            })
         }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setView()

    }
    private fun setView(){
        // Hidden while the dialog is up. onClick shows it again.
        FloatWindow.get("help").hide()
        tv_baoyang_title.text = title
        // Uses the same title test that later picks createGroup or renameGroup, so the subtitle
        // always matches the action.
        tv_addteam_sub.text = if (title.contains("新建")){"请为新分组输入名称"}else{"请输入分组的新名称"}
        et_addteam_name.setText(groupName)
        // Posted so the selection runs after the text is set and laid out, and typing then
        // replaces the prefilled name.
        et_addteam_name.post {
            et_addteam_name.selectAll()
        }
        tv_baoyang_cancle.setOnClickListener(this)
        tv_baoyang_sure.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Runs on every click, even when an empty name keeps the dialog open.
        FloatWindow.get("help").show()
        when(v?.id){
            R.id.tv_baoyang_cancle->{
                dismiss()
            }
            R.id.tv_baoyang_sure->{
                // The name is trimmed first, so "   " is rejected here and no request is sent.
                if(et_addteam_name.getTextTrim().isEmpty()){
                    ToastCompat.show("组名不能为空哦")
                    return
                }
                if (title.contains("新建")){
                    createGroup()
                }else{//重命名
                    renameGroup()
                }
            }
        }
    }

    private fun renameGroup() {
        // The loading dialog stays up until onComplete or onError dismisses it.
        activity?.loadingDialog?.show()
        RetrofitUtil.createDeviceApi().updateEquipmentGroupName(LocalData.getInstance().userInfo.token, groupId, et_addteam_name.getTextTrim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<*>> {
                    override fun onComplete() {
                       activity?.loadingDialog?.dismiss()
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Adds the subscription to the base class's compositeDisposable.
                        compositeDisposable.add(d)
                    }

                    override fun onNext(t: DataResult<*>) {
                        // "00" closes the dialog and notifies the listener. "09" closes it, shows
                        // the message and logs out. Any other code only shows the message, leaving
                        // the dialog open for another try.
                        when(t.rescode){
                            "00"->{//重命名成功
                                dismiss()
                                successListener?.onSuccess()
                            }
                            "09"->{
                                dismiss()
                                ToastCompat.show(t.msg)
                                BaseApplication.getInstance().logoutAndNotify(activity)
                            }
                            else ->{
                                ToastCompat.show(t.msg)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        ErrorHandler.toastError(e)
                       activity?.loadingDialog?.dismiss()
                    }

                })
    }

    private fun createGroup(){
        activity?.loadingDialog?.show()
        // The user's tel is passed for both the second and third parameters.
        RetrofitUtil.createDeviceApi().addEquipmentGroup(LocalData.getInstance().userInfo.token, LocalData.getInstance().userInfo.tel, LocalData.getInstance().userInfo.tel, et_addteam_name.getTextTrim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DataResult<*>> {
                    override fun onComplete() {
                       activity?.loadingDialog?.dismiss()
                    }

                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(t: DataResult<*>) {
                        // Same rescode handling as in renameGroup.
                        when(t.rescode){
                            "00"->{//添加成功
                                dismiss()
                                successListener?.onSuccess()
                            }
                            "09"->{
                                dismiss()
                                ToastCompat.show(t.msg)
                                BaseApplication.getInstance().logoutAndNotify(activity)
                            }
                            else ->{
                                ToastCompat.show(t.msg)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        ErrorHandler.toastError(e)
                       activity?.loadingDialog?.dismiss()
                    }

                })
    }
    override fun onResume() {
        super.onResume()

        // Delayed 400 ms so the dialog window is shown first. toggleSoftInput flips the keyboard's
        // state, so a keyboard that is already visible would be hidden instead.
        et_addteam_name.postDelayed({
                    val inputMethodManager = activity?.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        },400)

    }
    override fun onDestroyView() {
        super.onDestroyView()
    }


    // Implemented by the caller to react after a group is created or renamed successfully.
    interface SuccessListener{
        fun onSuccess()
    }
}
