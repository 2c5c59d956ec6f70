/*
 * Holds one equipment's alarm value, number, standby time and work time, mapped to capitalized
 * JSON keys through Gson.
 */
package hence.matrix.digital.bean

import com.google.gson.annotations.SerializedName

data class EquipmentWorkInfo(
    @SerializedName("Alarm") val alarm: Int, @SerializedName("EquipmentNumber") val equipmentNumber: Int,@SerializedName("StandByTime") var standByTime: Float = 0f, @SerializedName("WorkTime") var workTime: Float = 0f)
