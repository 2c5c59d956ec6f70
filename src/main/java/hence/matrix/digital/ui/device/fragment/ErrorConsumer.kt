package hence.matrix.digital.ui.device.fragment

import android.util.Log
import io.reactivex.functions.Consumer as g_2

internal object ErrorConsumer : g_2<Throwable> {
        @Throws(Exception::class)
        public override fun accept(e: Throwable?) {
            Log.e("NewsMainPresenter", e.toString())
        }
    }
