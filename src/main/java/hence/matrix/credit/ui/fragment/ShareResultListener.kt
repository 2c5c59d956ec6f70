/*
 * Umeng share callback that only reacts to errors, showing a short failure toast; start, result
 * and cancel events are ignored.
 */
package hence.matrix.credit.ui.fragment

import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

import hence.matrix.library.utils.toast.ToastCompat

class ShareResultListener : UMShareListener {
    override fun onResult(p0: SHARE_MEDIA?) {

    }

    override fun onCancel(p0: SHARE_MEDIA?) {

    }

    override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
        ToastCompat.show("分享失败")
    }

    override fun onStart(p0: SHARE_MEDIA?) {

    }
}
