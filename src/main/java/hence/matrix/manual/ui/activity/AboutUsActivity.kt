/*
 * Inflates one layout in onCreate, sets the title bar's back action and title, and writes the
 * version label once; nothing on this screen changes it afterwards.
 */
package hence.matrix.manual.ui.activity

import android.os.Bundle
import android.widget.TextView
import hence.matrix.library.base.BaseActivityLight
import hence.matrix.manual.R

/** Settings' "关于我们": the app's name and the installed version. */
class AboutUsActivity : BaseActivityLight() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.manual_activity_about_us)
        setBackClickListener(null)
        setTitleBarName("关于我们")
        // The version name is read from the installed package's own info, with flags 0, and shown
        // after the prefix 版本.
        findViewById<TextView>(R.id.tv_about_version).text =
            "版本 " + packageManager.getPackageInfo(packageName, 0).versionName
    }
}
