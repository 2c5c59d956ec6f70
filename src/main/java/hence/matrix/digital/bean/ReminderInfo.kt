/*
 * Holds one reminder record decoded by Gson, where the annotated fields map capitalized JSON keys
 * and DeviceId and UserId match by their own names, and lets Android pass it between components as
 * a Parcelable.
 */
package hence.matrix.digital.bean

import com.google.gson.annotations.SerializedName

import android.os.Parcel
import android.os.Parcelable

data class ReminderInfo(
    val DeviceId: String?,
    @SerializedName("EndTime") val endTime: String?,
    @SerializedName("Hours") val hours: Int,
    @SerializedName("StartTime") val startTime: String?,
    @SerializedName("Type") val type: Int,
    @SerializedName("UpdateTime") val updateTime: String?,
    val UserId: String?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(DeviceId)
        parcel.writeString(endTime)
        parcel.writeInt(hours)
        parcel.writeString(startTime)
        parcel.writeInt(type)
        parcel.writeString(updateTime)
        parcel.writeString(UserId)
    }

    override fun describeContents() = 0

    class Creator : Parcelable.Creator<ReminderInfo> {
        override fun createFromParcel(`in`: Parcel): ReminderInfo {
            return `in`.run {
                // Reads values by position in the exact order writeToParcel writes them, so adding
                // or reordering a field in one place but not the other shifts every later value.
                ReminderInfo(readString(), readString(), readInt(), readString(),readInt(),readString(), readString())
            }
        }

        override fun newArray(size: Int): Array<ReminderInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReminderInfo> = Creator()
    }
}
