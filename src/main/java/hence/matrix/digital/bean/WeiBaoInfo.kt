/*
 * Plain data holder pairing a box and company with a mutable detail list and two Double times.
 */
package hence.matrix.digital.bean

import java.util.ArrayList

data class WeiBaoInfo(
    val boxNumber: String,
    val companyName: String,
    var installPosition: String?,
    var details: ArrayList<Detail>,
    val maintainTime: Double,
    val type: String,
    val workTime: Double
)
