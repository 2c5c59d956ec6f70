/*
 * Logs each error it receives at error level under a fixed tag, without rethrowing it.
 */
package hence.matrix.digital.ui.device.fragment

import android.util.Log
import io.reactivex.functions.Consumer

internal object ErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        public override fun accept(e: Throwable?) {
            Log.e("NewsMainPresenter", e.toString())
        }
    }
