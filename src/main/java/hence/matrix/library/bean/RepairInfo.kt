/*
 * Holds a repair record that Gson fills from JSON and that Android can pass between components as
 * a Parcelable. writeToParcel writes all fifteen constructor values in declaration order, and
 * CREATOR.createFromParcel reads them back in that same order. Both lists must therefore change
 * together whenever a field is added, removed or reordered.
 */
package hence.matrix.library.bean

import com.google.gson.annotations.SerializedName

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

/**
 * status, id, star and type are non-null Ints with no defaults, and every other field defaults to
 * null; CompanyId and UserID lack SerializedName, so Gson matches them by their exact property
 * names.
 */
data class RepairInfo constructor(@SerializedName("Comment") val comment: String? = null,val CompanyId: String? = null,
                                        @SerializedName("CompanyName") var companyName: String? = null,@SerializedName("CreateTime") val createTime: String? = null,
                                        @SerializedName("UpdateTime") val updateTime: Date?=null,@SerializedName("DeviceName") val deviceName: String? = null,
                                        @SerializedName("FaultPicture") val faultPicture: String? = null,@SerializedName("FaultDescription") val faultDescription: String? = null,
                                        @SerializedName("FaultType") val faultType: String? =null,@SerializedName("Status") val status: Int,@SerializedName("ID") val id: Int,
                                        @SerializedName("Number") val number: String? = null,@SerializedName("Star") val star: Int,@SerializedName("Type") val type: Int,
                                        val UserID: String? =null):Parcelable {

    companion object CREATOR : Parcelable.Creator<RepairInfo> {
        override fun createFromParcel(parcel: Parcel): RepairInfo {
            // Reads are positional, so each call must match the type and slot of the corresponding
            // write in writeToParcel, or values land in the wrong fields.
            return RepairInfo(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readSerializable() as Date?, parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readInt(),
                    parcel.readString(), parcel.readInt(), parcel.readInt(), parcel.readString())
        }

        /**
         * Lets the platform allocate typed arrays when unparcelling lists of RepairInfo.
         */
        override fun newArray(size: Int): Array<RepairInfo?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(comment)
            writeString(CompanyId)
            writeString(companyName)
            writeString(createTime)
            // updateTime is a Date rather than a String, so it goes through Java serialization and
            // is read back with readSerializable and a cast; a null Date comes back as null.
            writeSerializable(updateTime)
            writeString(deviceName)
            writeString(faultPicture)
            writeString(faultDescription)
            writeString(faultType)
            writeInt(status)
            writeInt(id)
            writeString(number)
            writeInt(star)
            writeInt(type)
            writeString(UserID)
        }
    }
}
