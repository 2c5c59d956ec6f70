/*
 * Introduces real-name authentication, and its button opens IdAuthenticationActivity with request
 * 10.
 */
package hence.matrix.user.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import hence.matrix.library.base.BaseActivity
import hence.matrix.user.R

class RealNameActivity : BaseActivity() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code of 200, whatever the request code, closes this screen, so a successful
        // authentication does not land back here.
        if(resultCode==200) finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_real_name)
        setBackClickListener(null)
        setTitleBarName("实名认证")

        findViewById<Button>(R.id.btn_realname).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Replaces this activity's intent property with the new Intent before launching
                // it.
                intent = Intent(this@RealNameActivity,IdAuthenticationActivity::class.java)
                startActivityForResult(intent,10)
            }

        })

    }
}
