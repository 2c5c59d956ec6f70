/*
 * RxJava error consumer that writes each throwable's text to the Android error log.
 */
package hence.matrix.map.ui

import android.util.Log

import io.reactivex.functions.Consumer

internal object ErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("NewsMainPresenter", t.toString())
    }
}
