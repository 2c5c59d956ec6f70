/*
 * Shows an app update in a dialog that can download the new package and then launch its install.
 * getInstance stores an UpdateInfo in the arguments, and onCreate reads it back. onViewCreated
 * calls setView, which fills the texts and wires the two buttons. The update button's current text
 * picks its action. download starts DownloadManagerUtil with downloadListener, whose callbacks
 * keep the progress bar, the size text and the button labels current.
 */
package com.dorlalin.appupdatemodular

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import java.io.File

@SuppressLint("ShowToast")
class UpdateDialogFragment : DialogFragment() {


    /**
     * Read from the "info" argument in onCreate, so this is null when the fragment is not built
     * through getInstance.
     */
    private var info: UpdateInfo? = null
    /**
     * Built on first use, which is in download, so the fragment is attached and context is set by
     * then.
     */
    private val downloadManagerUtil by lazy { DownloadManagerUtil(context) }
    /**
     * Formatted total size, set in onStart and shown after the slash in every progress update.
     */
    var totalStr: String? = null
    /**
     * The finished download, set by downloadEnd and installed when the button reads the install
     * label.
     */
    var file: File? = null
    /**
     * Cleared after the first warning off wifi, so later download clicks in this instance never
     * warn again.
     */
    private var first: Boolean = true
    private var callback: DismissCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            info = it.getParcelable("info")
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        //去掉标题栏
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        return inflater.inflate(R.layout.update_fragment_update, container)
    }

    /**
     * Forwards every dismissal to the callback, including the one the cancel button triggers.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        callback?.onDismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setView()
    }

    private val downloadListener: DownloadManagerUtil.DownloadListener = object : DownloadManagerUtil.DownloadListener{
        override fun onDownload(currentOffset: Long, progress: Int) {
            view?.findViewById<AppCompatSeekBar>(R.id.seekbar_update)?.let {
                it.progress = progress
            }
        view?.findViewById<TextView>(R.id.tv_update_size)?.let{
            it.text = UpdateUtils.humanReadableBytes(
                currentOffset,
                true
            ) + "/" + totalStr
        }

    }

    override fun downloadFailed() {
        view?.findViewById<TextView>(R.id.tv_update)?.apply {
            text = "重新下载"
            isEnabled = true
        }
        view?.findViewById<TextView>(R.id.tv_update_cancle)?.apply {
            isEnabled = true
        }
    }

    // Re-enables both buttons and sets the install label, which setView's click handler then
    // matches to call installApk with this file.
    override fun downloadEnd(absolutePath: String) {
        view?.findViewById<TextView>(R.id.tv_update)?.apply {
            text = "安装"
            isEnabled = true
        }
        view?.findViewById<TextView>(R.id.tv_update_cancle)?.apply {
            isEnabled = true
        }
        file = File(absolutePath)
    }

    override fun onStart(total: Long) {
        totalStr= UpdateUtils.humanReadableBytes(
            total,
            true
        )
    }

}

/**
 * The back key and outside taps cannot close the dialog, and the seek bar swallows touches, so it
 * only shows progress.
 */
@SuppressLint("CheckResult", "SetTextI18n", "ShowToast")
private fun setView() {
    requireView().findViewById<TextView>(R.id.tv_update_ver).text = "v " + info?.version

    requireView().findViewById<TextView>(R.id.tv_update_info).text = info?.updateRemark ?: ""


    requireView().findViewById<AppCompatSeekBar>(R.id.seekbar_update)
        .setOnTouchListener { _, _ -> true }
    isCancelable = false
    // Only installState 2 makes the update forced, so the cancel button asks the callback to close
    // the app and does not dismiss.
    val force=info?.installState==2

    requireView().findViewById<TextView>(R.id.tv_update_cancle).let {
        it.text=if(force) "退出程序" else "取消"
        it.setOnClickListener {
            if (force){
                callback?.forceClose()
            }else{
                dismiss()
                callback?.onCancle()
            }
        }
    }

    requireView().findViewById<TextView>(R.id.tv_update).apply {
        this.setOnClickListener {
            when {
                // The match is on the exact label, so these strings must match the ones set in
                // downloadFailed and downloadEnd. Off wifi the first click only shows a toast; a
                // second click downloads.
                this.text == "下载更新" || this.text == "重新下载" -> {
                        //非wifi环境时首次点击只提示，再次点击才下载
                        if (!isWifi(this.context) && first) {
                            Toast.makeText(this@UpdateDialogFragment.context, "您不在wifi环境，再次点击将使用流量下载", Toast.LENGTH_SHORT).show()
                            first = false
                            return@setOnClickListener
                        }
                        download()

                }
                this.text == "安装" -> file?.let { installApk(it) }
                else -> {
                }
            }
        }
    }
}

private fun download() {

    downloadManagerUtil.downloadFile(
        info?.fileURL,
        activity?.packageName, activity?.packageName,
        downloadListener,
        false
    )
    // Both buttons stay disabled until downloadFailed or downloadEnd enables them again, so a
    // second download cannot start while one runs.
    requireView().findViewById<TextView>(R.id.tv_update).isEnabled = false
    requireView().findViewById<TextView>(R.id.tv_update_cancle).isEnabled = false

}

private fun installApk(file: File) {
    val intent = Intent(Intent.ACTION_VIEW)
    //判断是否是AndroidN以及更高的版本

    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // From Android N on, the file is shared through a FileProvider whose authority is the package
    // name plus ".provider", with read permission granted. Older versions pass a plain file URI.
    val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {


            context?.let {
                FileProvider.getUriForFile(
                    it,
                    context?.packageName + ".provider",
                    file
                )
            }

    } else {




            Uri.fromFile(file)

    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    intent.setDataAndType(uri, "application/vnd.android.package-archive")
    // If no activity can handle the intent, the exception is only printed, and the dialog stays
    // showing with the install label.
    try {
        context?.startActivity(intent)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}


/**

 * 检查当前网络环境是否为wifi

 *

 * @return true为wifi，false非wifi

 */

private fun isWifi(mContext: Context): Boolean {

    val connectivityManager = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    val activeNetInfo = connectivityManager.activeNetworkInfo

    // Returns false when there is no active network, so a device that is offline gets the same
    // warning as one on mobile data.
    return activeNetInfo != null && activeNetInfo.type == ConnectivityManager.TYPE_WIFI
}

    /**
     * Returns the same fragment, so this can be chained after getInstance.
     */
    fun setDismissCallback(callback: DismissCallback): UpdateDialogFragment{
        this.callback=callback
        return this
    }
companion object {

    fun getInstance(appBean: UpdateInfo): UpdateDialogFragment {
        val fragment = UpdateDialogFragment()
        val args = Bundle()
        args.putParcelable("info", appBean)
        fragment.arguments = args
        return fragment
    }
}
    interface DismissCallback{
        fun onDismiss()
        fun onCancle()
        fun forceClose()
    }
}
