/*
 * Dialog fragment that turns a caller-supplied ScrollView into a compressed image saved to a file,
 * previews it, and shares it to WeChat, WeChat Moments, QQ or SMS through Umeng's ShareAction.
 * Callers build it with create() and must call setScrollView() before it is shown, because
 * setView() reads scrollView once the view exists. The saved file's path is kept in imagePath,
 * which links the capture, the share and the handler that deletes the file.
 */
package hence.matrix.credit.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ScrollView

import androidx.fragment.app.DialogFragment

import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

import hence.matrix.credit.R
import hence.matrix.library.utils.ImageUtils
import hence.matrix.library.utils.showImage
import hence.matrix.library.utils.toast.ToastCompat

import kotlinx.android.synthetic.main.dialogfragment_picshare.*

import java.io.File

class PictureShareFragment : DialogFragment(), View.OnClickListener {

    private var scrollView: ScrollView? = null
    private var imagePath: String? = null

    companion object Factory {
        fun create(): PictureShareFragment {
            val fragment = PictureShareFragment()
            fragment.arguments = Bundle()
            fragment.isCancelable = true
            return fragment
        }
    }

    private fun shareToPlatform(name: SHARE_MEDIA) {
        // Reads the path written by the delayed capture in setView(), so a share only has an image
        // once that task has run.
        val umImage = UMImage(activity, File(imagePath))
        // The full image also serves as its own thumbnail.
        umImage.setThumb(umImage)
        umImage.compressStyle = UMImage.CompressStyle.QUALITY
        ShareAction(activity)
                .setPlatform(name)
                .withMedia(umImage)
                .setCallback(ShareResultListener())
                .share()
        // Closes at once without waiting for the share; the result goes to ShareResultListener.
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Android requires requestFeature before the dialog's content is added, so this runs
        // before inflating.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialogfragment_picshare, container)
    }

    override fun onStart() {
        super.onStart()
        // Makes the dialog span the screen width; the attributes are assigned back so the window
        // applies them.
        val windowParams = dialog?.window?.attributes
        windowParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes?.windowAnimations = android.R.style.Animation_Dialog
        dialog?.window?.attributes = windowParams
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setView() {
        iv_share_pic.postDelayed({
            imagePath = ImageUtils.savePic(activity, ImageUtils.compressImage(ImageUtils.getBitmapByView(scrollView)), "shareImg")
            iv_share_pic.showImage(context, "file://" + imagePath)
        }, 50)
        share_wx.setOnClickListener(this)
        share_moments.setOnClickListener(this)
        share_qq.setOnClickListener(this)
        share_sms.setOnClickListener(this)
        iv_share_pic.setOnClickListener(this)
    }

    /**
     * Returns this so it chains, e.g. create().setScrollView(sv) before showing.
     */
    fun setScrollView(scrollView: ScrollView): PictureShareFragment {
        this.scrollView = scrollView
        return this
    }

    override fun onClick(view: View) {
        when (view) {
            share_wx -> shareToPlatform(SHARE_MEDIA.WEIXIN)
            share_moments -> shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
            share_qq -> shareToPlatform(SHARE_MEDIA.QQ)
            share_sms -> shareToPlatform(SHARE_MEDIA.SMS)
        }
    }

    /**
     * Codes 1, 2 and 3 show success, failure (no client or no permission) and cancelled toasts;
     * every message, whatever its code, then deletes the temporary image.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    ToastCompat.show("分享成功")
                }
                2 -> {
                    ToastCompat.show("分享失败:未安装客户端或缺少权限")
                }
                3 -> {
                    ToastCompat.show("分享取消")
                }
            }
            //删除分享用的临时图片
            File(imagePath).delete()
        }
    }
}
