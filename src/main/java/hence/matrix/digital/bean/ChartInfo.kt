/*
 * Gson-mapped chart point with an integer X and a string Y.
 */
package hence.matrix.digital.bean

import com.google.gson.annotations.SerializedName

data class ChartInfo(
        @SerializedName("X") val x: Int,
        @SerializedName("Y") val y: String
)
