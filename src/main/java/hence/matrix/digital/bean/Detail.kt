/*
 * Maintenance time, type and work time, defaulting to zero and empty.
 */
package hence.matrix.digital.bean

data class Detail(
        val maintainTime: Double = 0.0,
        val type: String = "",
        val workTime: Double = 0.0
)
