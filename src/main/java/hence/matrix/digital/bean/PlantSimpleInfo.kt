/*
 * Gson-mapped pair of JSON "Number" and "GroupID", defaulting to empty and zero.
 */
package hence.matrix.digital.bean

import com.google.gson.annotations.SerializedName

data class PlantSimpleInfo(
        @SerializedName("Number") var number: String = "",
        @SerializedName("GroupID") var groupID: Int = 0)
