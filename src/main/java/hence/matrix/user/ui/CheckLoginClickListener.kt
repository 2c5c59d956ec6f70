/*
 * Makes any view it is attached to run LocalData's shared login-check routine when clicked.
 */
package hence.matrix.user.ui

import android.view.View

import hence.matrix.library.utils.LocalData

internal object CheckLoginClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        LocalData.getInstance().forXiaoMiCheckLogin()
    }

}
