/*
 * Shows the current user's finished real-name verification: avatar, real name and a masked ID
 * number. All of it is read once from the user info cached in LocalData when the screen is
 * created.
 */
package hence.matrix.user.ui

import android.os.Bundle

import com.bumptech.glide.Glide

import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.bean.UserInfo
import hence.matrix.library.utils.LocalData
import hence.matrix.user.R

import kotlinx.android.synthetic.main.user_activity_identity_authentication_ok.*

/**
 * 认证身份已完成页面
 */
class IdentityAuthenticationOKActivity : BaseActivityLight() {

    private lateinit var userInfo: UserInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_identity_authentication_ok)
        setView()
    }

    /**
     * 控件绑定
     */
    private fun setView() {
        setBackClickListener(null)
        setTitleBarName("身份认证")

        userInfo = LocalData.getInstance().userInfo

        // 绑定头像
        Glide.with(this)
                .load(userInfo.headImg)
                .placeholder(R.drawable.default_head)
                .dontAnimate()
                .into(riv_authen_ok)

        // 真实姓名
        tv_authen_ok_name.text = userInfo.realName

        // The number is masked down to its first and last characters. An 18-character number such
        // as "123456789012345678" becomes "1XXXXXXXXXXXXXXXX8", and the last character may be X.
        // Any other length uses the 16-digit pattern, so a 15-digit number becomes the first
        // digit, 14 X's and the last digit. Text that fails to match is shown unchanged.
        val idCardNo = userInfo.idCardNo
        // 对身份证号码进行隐藏
        if (idCardNo.length == 18) {
            tv_authen_ok_id.text = idCardNo.replace((Regex("(\\d{1})\\d{16}([\\dX])")), "\$1XXXXXXXXXXXXXXXX\$2")
        } else {
            tv_authen_ok_id.text = idCardNo.replace((Regex("(\\d{1})\\d{14}(\\d{1})")), "\$1XXXXXXXXXXXXXX\$2")
        }
    }
}
