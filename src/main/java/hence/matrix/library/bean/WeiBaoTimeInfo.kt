/*
 * Carries five integer counts as an immutable value with generated equality, hashing and copy.
 */
package hence.matrix.library.bean

data class WeiBaoTimeInfo(
        val lessThan180HoursCount: Int,
        val lessThan60HoursCount: Int,
        val moreThan180HoursCount: Int,
        val needMaintainCount: Int,
        val noMaintainCount: Int
)
