package hence.matrix.digital.ui.device.activity

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import hence.matrix.digital.R
import hence.matrix.digital.ui.device.fragment.MyDeviceFragment
import hence.matrix.library.base.BaseActivityLight

/**
 * My devices: the list of MyDeviceFragment, searched from the field above it; "添加" adds a device, and the list is
 * loaded again when one was added.
 */
class MyDeviceActivity : BaseActivityLight() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.digital_activity_my_device)
        setBackClickListener(null)
        setTitleBarName("我的设备")
        val fragment = MyDeviceFragment.newInstance("", false)
        supportFragmentManager.beginTransaction().replace(R.id.frame_my_device, fragment).commit()
        setTitleBarRightText(0, "添加") {
            fragment.startActivityForResult(Intent(this, AddMyDeviceActivity::class.java), 10)
        }
        findViewById<EditText>(R.id.et_device_search).setOnEditorActionListener { field, _, _ ->
            fragment.setKeyWord(field.text.toString().trim())
            true
        }
    }
}
