/*
 * Gson-mapped position data, all nullable; Date lacks SerializedName, so Gson matches its field
 * name.
 */
package hence.matrix.digital.bean

import com.google.gson.annotations.SerializedName

data class PosInfo(
        @SerializedName("Position") var position: String? = null,
        var Date: String? = null ,
        @SerializedName("Time") var time: String? = null
)
