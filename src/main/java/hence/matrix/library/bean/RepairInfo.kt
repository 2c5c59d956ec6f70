package hence.matrix.library.bean

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class RepairInfo constructor(val Comment: String? = null,val CompanyId: String? = null,
                                        var CompanyName: String? = null,val CreateTime: String? = null,
                                        val UpdateTime: Date?=null,val DeviceName: String? = null,
                                        val FaultPicture: String? = null,val FaultDescription: String? = null,
                                        val FaultType: String? =null,val Status: Int,val ID:Int,
                                        val Number: String? = null,val Star: Int,val Type: Int,
                                        val UserID: String? =null):Parcelable {

    companion object CREATOR : Parcelable.Creator<RepairInfo> {
        override fun createFromParcel(parcel: Parcel): RepairInfo {
            return RepairInfo(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readSerializable() as Date?, parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readInt(),
                    parcel.readString(), parcel.readInt(), parcel.readInt(), parcel.readString())
        }

        override fun newArray(size: Int): Array<RepairInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(Comment)
            writeString(CompanyId)
            writeString(CompanyName)
            writeString(CreateTime)
            writeSerializable(UpdateTime)
            writeString(DeviceName)
            writeString(FaultPicture)
            writeString(FaultDescription)
            writeString(FaultType)
            writeInt(Status)
            writeInt(ID)
            writeString(Number)
            writeInt(Star)
            writeInt(Type)
            writeString(UserID)
        }
    }
}
