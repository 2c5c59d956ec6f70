/*
 * Holds one shared, reassignable array of five colour resource ids, and both accessors return that
 * same array.
 */
package hence.matrix.digital.ui.device.activity

import hence.matrix.digital.R

object DeviceStatusColors {
    var colors = intArrayOf(
        R.color.orange_block,
        R.color.green_block, R.color.yellow_block,
        R.color.red_block, R.color.hint_grey
    )

    fun colors() = colors

    fun colorResIds() = colors
}
