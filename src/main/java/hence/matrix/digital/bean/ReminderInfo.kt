package hence.matrix.digital.bean

import android.os.Parcel
import android.os.Parcelable

import f.a.b.c_2

@c_2
data class ReminderInfo(
    val DeviceId: String?,
    val EndTime: String?,
    val Hours: Int,
    val StartTime: String?,
    val Type: Int,
    val UpdateTime: String?,
    val UserId: String?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(DeviceId)
        parcel.writeString(EndTime)
        parcel.writeInt(Hours)
        parcel.writeString(StartTime)
        parcel.writeInt(Type)
        parcel.writeString(UpdateTime)
        parcel.writeString(UserId)
    }

    override fun describeContents() = 0

    class Creator : Parcelable.Creator<ReminderInfo> {
        override fun createFromParcel(`in`: Parcel): ReminderInfo {
            return `in`.run {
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
