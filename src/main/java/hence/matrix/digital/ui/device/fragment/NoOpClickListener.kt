/*
 * Click listener whose onClick does nothing, so clicks have no effect.
 */
package hence.matrix.digital.ui.device.fragment

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
        public override fun onClick(v: View?) {
            // 无操作
        }
    }
