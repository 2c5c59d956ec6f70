/*
 * Groups a team's ID, company and name with its list of PlantInfo equipment.
 */
package hence.matrix.digital.bean

import com.google.gson.annotations.SerializedName

import hence.matrix.library.bean.PlantInfo

/**
 * Gson reads JSON keys Equipments and Name into the lowercase properties, while the other keys
 * match their property names.
 */
data class DeviceTeamInfo(
    val CompanyID: String,
    @SerializedName("Equipments") val equipments: List<PlantInfo>,
    val ID: Int,
    @SerializedName("Name") val name: String
)
