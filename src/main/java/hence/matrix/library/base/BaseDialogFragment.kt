package hence.matrix.library.base

import androidx.fragment.app.DialogFragment
import e.a.t0.b

open class BaseDialogFragment : DialogFragment() {

    var compositeDisposable: b = b()

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.e()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
