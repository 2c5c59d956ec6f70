/*
 * Gson fills each property from the capitalised JSON key in its @SerializedName, so the Kotlin
 * names can differ from the server's. The four capacity figures come as Double, while the two
 * times, X and Y1 to Y4 come as strings.
 */
package hence.matrix.digital.bean

import com.google.gson.annotations.SerializedName

data class CapacityChartInfo(
        @SerializedName("AreaAvgCapacity") val areaAvgCapacity: Double,
        @SerializedName("AvgCapacity") val avgCapacity: Double,
        @SerializedName("LastMonthCapacity") val lastMonthCapacity: Double,
        @SerializedName("SelfCapacity") val selfCapacity: Double,
        @SerializedName("StandByTime") val standByTime: String,
        @SerializedName("WorkTime") val workTime: String,
        @SerializedName("X") val x: String,
        @SerializedName("Y1") val y1: String,
        @SerializedName("Y2") val y2: String,
        @SerializedName("Y3") val y3: String,
        @SerializedName("Y4") val y4: String
)
