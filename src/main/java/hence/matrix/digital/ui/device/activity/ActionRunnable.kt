/*
 * Wraps a Kotlin lambda as a Runnable that just calls it.
 */
package hence.matrix.digital.ui.device.activity

internal class ActionRunnable(private val action: () -> Unit) : Runnable {
    override fun run() = action()
}
