/*
 * Shows a company's contact details and introduction passed in through the launching intent, and
 * makes the phone, email and website fields tappable. onCreate reads the parcelable "info" extra,
 * stores it and only then calls setView, which fills the text views and registers this activity as
 * their click listener. onClick routes taps by view id.
 */
package hence.matrix.digital.ui.company

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import hence.matrix.digital.R
import hence.matrix.library.base.BaseActivity
import hence.matrix.library.bean.CompanyZxInfo
import hence.matrix.library.utils.CommonUtils
import kotlinx.android.synthetic.main.digital_activity_company_info.*

class CompanyInfoActivity : BaseActivity(),View.OnClickListener {

    // Set only when the "info" extra is present; without it setView never runs, so no listener can
    // read this uninitialized.
    private lateinit var info:CompanyZxInfo

    private fun setView() {
        setBackClickListener(null)
        setTitleBarName("联系信息")
        tv_show_tel.setText(info.phone)
        tv_show_email.setText(info.email)
        tv_show_url.setText(info.url)
        tv_show_adrs.setText(info.addr)
        tv_cominfo_info.setText(info.introduction)
        tv_show_tel.setOnClickListener(this)
        tv_show_email.setOnClickListener(this)
        tv_show_url.setOnClickListener(this)
        tv_show_adrs.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        val id = view?.id
        // Taps that antiShake.check flags are dropped before any action starts.
        if (antiShake.check(id)){
            return
        }
        if (id == R.id.tv_show_tel){
            CommonUtils.call(this,info.phone)
        }else if (id == R.id.tv_show_email){
            val data = Uri.parse("mailto:${info.email}")
            // This reassigns the activity's own intent property; ACTION_SENDTO with a mailto URI
            // limits the chooser to apps handling that scheme.
            intent = Intent(Intent.ACTION_SENDTO, data)
            // 可以同时填充多个收件人
            intent.putExtra(Intent.EXTRA_CC, arrayOf(info.email))
            startActivity(Intent.createChooser(intent, "请选择邮件类应用"))
        }else if (id == R.id.tv_show_url){
            val url = info.url
            if (url != null) {
                // Prepend a scheme only when the address has none
                if (url.contains("http://") || url.contains("https://")){
                    CommonUtils.openSystemWebAPP(this,info.url)
                }else{
                    CommonUtils.openSystemWebAPP(this,"http://${info.url}")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.digital_activity_company_info)
        val intent = getIntent()
        if (intent != null) {
            val info_t :CompanyZxInfo?
            info_t = intent.getParcelableExtra<CompanyZxInfo>("info")
            info_t?.let{
                info = it
                setView()
            }
        }
    }
}
