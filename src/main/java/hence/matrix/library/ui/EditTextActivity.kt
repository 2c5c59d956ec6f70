/*
 * Lets the caller obtain a text value by typing or scanning, returned with result code 200 under
 * the "text" extra. The "scan" int extra picks the mode in onCreate. Modes 0 and 1 prefill the
 * editor and add a confirm button, and mode 1 also shows a scan icon. Mode 2 opens the scanner at
 * once. Scanner results come back through onActivityResult, which branches on scanMode rather than
 * on the request code.
 */
package hence.matrix.library.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import hence.matrix.library.R
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.library.utils.CommonUtils

class EditTextActivity : BaseActivityLight() {
    // 0: plain edit, 1: edit with scan button, 2: scan directly
    private var scanMode: Int = 0

    /**
     * Starts the scanner route with request code 666 and the "ewm" flag set; the reply's "ewm"
     * extra carries the scanned text.
     */
    private fun launchScanner() {
        ARouter.getInstance()
                .build("/library/ScanActivity")
                .withBoolean("ewm", true)
                .navigation(this@EditTextActivity, 666)
    }

    /**
     * The request code is not checked, so every returning activity result is treated as a scan
     * result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (scanMode) {
            2 -> {
                if (resultCode == 200) {
                    // putExtra returns the launching intent itself, so the caller gets back its
                    // own extras plus "text".
                    setResult(200, intent.putExtra("text", data?.getStringExtra("ewm")))
                }
                // Mode 2 closes even when the scan did not return 200; no result is set then, so
                // the caller receives RESULT_CANCELED.
                finish()
            }
            else -> {
                if (resultCode == 200)
                    // In the editing modes a successful scan overwrites the field, and any other
                    // result leaves the field as it is.
                    findViewById<EditText>(R.id.et_edit_text).setText(data?.getStringExtra("ewm"))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_text)
        setBackClickListener(null)
        val title = intent.getStringExtra("title")
        setTitleBarName(title)
        // This listener is attached in every mode, but only mode 1 makes the icon visible here.
        findViewById<ImageView>(R.id.iv_edit_scan).setOnClickListener { launchScanner() }
        scanMode = intent.getIntExtra("scan", 0)
        // A value other than 0, 1 or 2 matches no branch, leaving no confirm button and no
        // prefilled text.
        when (scanMode) {
            1 -> {
                findViewById<ImageView>(R.id.iv_edit_scan).visibility = View.VISIBLE
                setTitleBarRightText(0, "确定") {
                    // Nothing is returned unless CommonUtils.checkEmpty accepts the field.
                    if (CommonUtils.checkEmpty(findViewById(R.id.et_edit_text), false)) {
                        setResult(200, intent.putExtra("text", findViewById<EditText>(R.id.et_edit_text).text.toString()))
                        finish()
                    }
                }
                findViewById<EditText>(R.id.et_edit_text).setText(intent.getStringExtra("text"))
                // Selection is posted to run after the current frame so that the prefilled text
                // ends up selected and typing replaces it.
                findViewById<EditText>(R.id.et_edit_text).post { findViewById<EditText>(R.id.et_edit_text).selectAll() }
                findViewById<EditText>(R.id.et_edit_text).hint = "请输入$title"
                findViewById<EditText>(R.id.et_edit_text).inputType = intent.getIntExtra("inputType", -1)
            }
            2 -> launchScanner()
            0 -> {
                setTitleBarRightText(0, "确定") {
                    if (CommonUtils.checkEmpty(findViewById(R.id.et_edit_text), false)) {
                        setResult(200, intent.putExtra("text", findViewById<EditText>(R.id.et_edit_text).text.toString()))
                        finish()
                    }
                }
                findViewById<EditText>(R.id.et_edit_text).setText(intent.getStringExtra("text"))
                findViewById<EditText>(R.id.et_edit_text).post { findViewById<EditText>(R.id.et_edit_text).selectAll() }
                findViewById<EditText>(R.id.et_edit_text).hint = "请输入$title"
                findViewById<EditText>(R.id.et_edit_text).inputType = intent.getIntExtra("inputType", -1)
            }
        }
    }
}
