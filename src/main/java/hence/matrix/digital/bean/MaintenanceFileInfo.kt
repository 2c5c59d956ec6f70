/*
 * Lets a main PartInfo and a list of child PartInfo records travel through Android Parcels.
 * writeToParcel writes the main part, then the child count, then each child, and Creator reads
 * them back in that same order, so the two methods must change together.
 */
package hence.matrix.digital.bean

import android.os.Parcel
import android.os.Parcelable

data class MaintenanceFileInfo(
    val attachment: PartInfo, // 主文件
    val datas: ArrayList<PartInfo>, // 子文件
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        attachment.writeToParcel(parcel, 0)
        // The count goes first so the reader knows how many records follow; for example, two
        // children write 2 and then two PartInfo records.
        parcel.writeInt(datas.size)
        if (datas.isNotEmpty()) {
            datas.forEach {
                it.writeToParcel(parcel, 0)
            }
        }
    }

    class Creator : Parcelable.Creator<MaintenanceFileInfo> {
        override fun createFromParcel(parcel: Parcel): MaintenanceFileInfo {
            val attachment = PartInfo.CREATOR.createFromParcel(parcel)
            val size = parcel.readInt()
            val datas = ArrayList<PartInfo>(size)
            var temp = size
            while (temp != 0) {
                val part = PartInfo.CREATOR.createFromParcel(parcel)
                datas += part
                temp--
            }
            return MaintenanceFileInfo(attachment, datas)
        }

        override fun newArray(size: Int): Array<MaintenanceFileInfo?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MaintenanceFileInfo> = Creator()
    }
}
