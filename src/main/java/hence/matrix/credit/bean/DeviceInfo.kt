/*
 * Holds six descriptive strings for one device and lets Android pass it between components inside
 * a Parcel. writeToParcel writes the fields in declaration order, and CREATOR reads them back in
 * that same order into the constructor, so adding, removing or reordering a field means changing
 * both sides together.
 */
package hence.matrix.credit.bean

import android.os.Parcel
import android.os.Parcelable

data class DeviceInfo(
        /** 设备型号 **/
        var DevieModel: String = "",
        /** 设备编号 **/
        var Number: String = "",
        /** 设备类型 **/
        var TypeName: String = "",
        /** 设备品牌 **/
        var Brand: String = "",
        var Power: String = "",
        var CreateTime: String = "") :
        Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(DevieModel)
        parcel.writeString(Number)
        parcel.writeString(TypeName)
        parcel.writeString(Brand)
        parcel.writeString(Power)
        parcel.writeString(CreateTime)
    }
    companion object CREATOR : Parcelable.Creator<DeviceInfo> {
        override fun createFromParcel(parcel: Parcel): DeviceInfo {
            // Each read fills the next constructor parameter in the order they were written, and
            // the !! makes a null string in the parcel throw instead of becoming a field value.
            return DeviceInfo(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                    parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<DeviceInfo?> {
            return arrayOfNulls(size)
        }
    }
}
