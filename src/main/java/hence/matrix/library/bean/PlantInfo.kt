package hence.matrix.library.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PlantInfo(
        var ID: Int = 0,
        var UserID: String = "",
        var Name: String? = "",
        var ModelNum: String? = "",
        var Number: String = "",
        var TypeID: String? = "-1",
        var TypeName: String? = "",
        var Accuracy: String? = "",
        var Picture: String? = "",
        var Photo: String? = "",
        var LightType: String? = "",
        var Power: String? = "",
        var Exchange: String? = "",
        var Lng: Double? = 0.0,
        var Lat: Double? = 0.0,
        var Ability: String? = "",
        var H5Url: String? = "",
        var State: String? = "",
        var Type: String = "",
        var WarningState: String? = "",
        var CompanyName: String? = "",
        var Phone: String? = "",
        var CompanyID: String? = "",
        var FaultPicture: String? = "",
        var CreateTime: String? = "",
        var DeviceName: String? = "",
        var CatagoryId: String? = "",
        var AlarmState: Int = 0,
        var GroupID: Int = 0,
        var GroupName: String? = "我的设备",
        var RepairDevices: ArrayList<RepairInfo> = arrayListOf(),
        var Seat: String? = "",
        var DevicesImage: String? = ""
) : com.chad.library.adapter.base.entity.MultiItemEntity, Parcelable {
    override fun getItemType() = Type.toInt()

    var checked: Boolean = false
}
