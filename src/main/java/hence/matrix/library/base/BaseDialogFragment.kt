/*
 * Gives subclass dialogs a shared CompositeDisposable whose subscriptions are disposed in
 * onDestroy.
 */
package hence.matrix.library.base

import androidx.fragment.app.DialogFragment
import io.reactivex.disposables.CompositeDisposable

open class BaseDialogFragment : DialogFragment() {

    var compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun onDestroy() {
        super.onDestroy()
        // Unlike dispose(), clear() leaves the container usable.
        compositeDisposable.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
