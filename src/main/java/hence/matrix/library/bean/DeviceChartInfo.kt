/*
 * Parcelable chart point whose first three fields are read from JSON keys through SerializedName;
 * shutdownTime and date have no such mapping.
 */
package hence.matrix.library.bean

import com.google.gson.annotations.SerializedName

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DeviceChartInfo(
    @SerializedName("Dtime") val dtime: String,
    @SerializedName("StandbyTime") val standbyTime: String,
    @SerializedName("WorkTime") val workTime: String,
    var shutdownTime: String
) : Parcelable {
    /**
     * Declared outside the primary constructor, so Parcelize leaves it out of the parcel and it
     * comes back empty after unparcelling.
     */
    var date = ""
}
