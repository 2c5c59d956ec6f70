/*
 * Holds one part's record, with its timestamps, hour counts and flags, and lets Android pass it
 * between components as a Parcelable. writeToParcel and Creator.createFromParcel handle the fields
 * by position. Each value is written and read back in the constructor's order, so the two
 * sequences must stay aligned. The companion CREATOR is how the framework finds the reader.
 */
package hence.matrix.digital.bean

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 * Description : 部件数据
 */
@androidx.annotation.Keep
data class PartInfo(val attachmentName: String, val categoryName: String, val companyName: String, val createTime: String, val createUser: Int,
                    val deviceAttachmentId: Int, val deviceName: String, val id: Int, val installTime: String, val installedDeviceId: Int, val isDel: Int, var maintainContent: String, var maintainFlag: Int,
                    val maintainPerHours: Double, var maintainTime: Date = Date(), val pushFlag: Int,
                    val remainHours: Double, val spec: String, val startTime: String, val trueName: String, var updateTime: String, val updateUser: Int,
                    val warnningFlag: Int, val workHours: Double, var flag: Boolean = false) : Parcelable {


    /**
     * Writes the properties in constructor order. The reader matches them by position, so adding,
     * removing or reordering a write needs the same change in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(attachmentName)

            writeString(categoryName)

            writeString(companyName)

            writeString(createTime)

            writeInt(createUser)

            writeInt(deviceAttachmentId)

            writeString(deviceName)

            writeInt(id)

            writeString(installTime)

            writeInt(installedDeviceId)

            writeInt(isDel)

            writeString(maintainContent)

            writeInt(maintainFlag)

            writeDouble(maintainPerHours)

            // Parcel has no Date method, so the value goes in as a Serializable and is cast back
            // to Date when read.
            writeSerializable(maintainTime)

            writeInt(pushFlag)

            writeDouble(remainHours)

            writeString(spec)

            writeString(startTime)

            writeString(trueName)

            writeString(updateTime)

            writeInt(updateUser)

            writeInt(warnningFlag)

            writeDouble(workHours)

            // The Boolean is stored as an int, 1 for true and 0 for false. The reader treats any
            // nonzero value as true.
            writeInt(if (flag) 1 else 0)

        }
    }

    /**
     * Returns 0: no special contents such as file descriptors.
     */
    override fun describeContents() = 0

    class Creator : Parcelable.Creator<PartInfo> {
        override fun createFromParcel(parcel: Parcel): PartInfo {
            return parcel.run {
                // Each read feeds the constructor parameter at the same position. That includes
                // maintainTime and flag, so their defaults are never used here.
                PartInfo(readString(), readString(), readString(), readString(),
                        readInt(), readInt(), readString(), readInt(), readString(),
                        readInt(), readInt(), readString(), readInt(), readDouble(),
                        readSerializable() as Date, readInt(), readDouble(),
                        readString(), readString(), readString(), readString(),
                        readInt(), readInt(), readDouble(), readInt() != 0)
            }
        }

        /**
         * Allocates a nulls-filled array of the requested size for the framework.
         */
        override fun newArray(size: Int): Array<PartInfo?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PartInfo> = Creator()
    }

}
