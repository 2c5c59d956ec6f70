/*
 * Shows a share screen with four buttons: three send a web link through the Umeng share SDK
 * (WeChat, Moments, QQ), and one opens the device SMS app with prefilled text. setView reads the
 * title, url and text from the launching intent and looks up the thumbnail path. Each share method
 * falls back to built-in Chinese defaults when its value is null or empty. onActivityResult passes
 * results on to UMShareAPI so the SDK can finish the platform round trip. The QQ share runs only
 * after storage permission is granted.
 */
package hence.matrix.manual.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import com.tbruyelle.rxpermissions2.RxPermissions

import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.utils.ImageUtils
import hence.matrix.library.utils.Permission
import hence.matrix.library.utils.toast.ToastCompat
import hence.matrix.manual.R

import kotlinx.android.synthetic.main.manual_activity_share.*

class ShareActivity: BaseActivityLight(), View.OnClickListener{
    private var shareTitle: String? = ""
    private var shareUrl: String? = ""
    private var shareIconPath: String? = null
    private var shareText: String? = ""

    // Only errors reach the user, as a toast; start, success and cancel pass silently.
    private class ShareCallback: UMShareListener{
        override fun onStart(p0: SHARE_MEDIA?) {
        }

        override fun onResult(p0: SHARE_MEDIA?) {
        }

        override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
            ToastCompat.show("分享失败")
        }

        override fun onCancel(p0: SHARE_MEDIA?) {
        }

    }

    private fun shareWeb( name: SHARE_MEDIA){
        // An empty or missing url falls back to the default download page, and the title and
        // description fall back the same way.
        val web = UMWeb(if (shareUrl.isNullOrEmpty()) "http://www.share.example/?code=IndustryMatrix#/download" else shareUrl)
        web.title = if (shareTitle.isNullOrEmpty()) "工业矩阵" else shareTitle
        // shareIconPath is set in setView, so the thumbnail depends on setView having run first.
        web.setThumb(UMImage(this, shareIconPath))
        web.description = if (shareText.isNullOrEmpty()) "立足工业数据，挖掘数字价值。工业矩阵，基于示例科技算法大脑，面向中小微工业企业提供设备物联、企业征信、金融产品等服务，为中小微企业的转型升级提供助力！下载地址:http://www.share.example/?code=IndustryMatrix#/download" else shareText

        ShareAction(this)
                .setPlatform(name)
                .withMedia(web)
                .setCallback(ShareCallback())
                .share()
    }

    private fun sendSms(){
        val smsBody = if (shareText.isNullOrEmpty()) "立足工业数据，挖掘数字价值。工业矩阵，基于示例科技算法大脑，面向中小微工业企业提供设备物联、企业征信、金融产品等服务，为中小微企业的转型升级提供助力！" else shareText
        // "smsto:" with no number opens the composer with no recipient, and "sms_body" fills in
        // the message.
        val uri = Uri.parse("smsto:")
        val intent =  Intent(android.content.Intent.ACTION_VIEW, uri)
        intent.putExtra("sms_body", smsBody)
        startActivity(intent)
    }

    private fun setView(){
        setBackClickListener(null)
        setTitleBarName("分享")
        // getStringExtra returns null when an extra is absent, which is why these fields are
        // nullable and the share methods test isNullOrEmpty.
        shareTitle = intent.getStringExtra("title")
        shareUrl = intent.getStringExtra("url")
        shareText = intent.getStringExtra("text")
        shareIconPath = ImageUtils.getShareIconPath(this)
        share_wx.setOnClickListener(this)
        share_sms.setOnClickListener(this)
        share_moments.setOnClickListener(this)
        share_qq.setOnClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.manual_activity_share)
        setView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding, platform results sent back to this activity would not reach the
        // share callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        // Clicks that antiShake.check flags are ignored before any share starts.
        if(antiShake.check(v?.id))return
        // A null view or an id not listed here matches no branch, so nothing happens.
        when(v?.id){
            R.id.share_wx -> shareWeb(SHARE_MEDIA.WEIXIN)
            R.id.share_sms -> sendSms()
            R.id.share_moments -> shareWeb(SHARE_MEDIA.WEIXIN_CIRCLE)
            // QQ sharing needs storage access for the thumbnail
            R.id.share_qq -> RxPermissions(this).request(*Permission.STORAGE).subscribe { if(it) shareWeb(SHARE_MEDIA.QQ) }
        }
    }

}
