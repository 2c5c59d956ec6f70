/*
 * Holds one device record parsed from JSON by Gson; @SerializedName maps capitalized keys onto
 * camel-case properties, and unannotated properties use their names as written. Parcelize lets the
 * record pass between Android components, and MultiItemEntity lets a multi-type list adapter
 * choose a row layout from Type.
 */
package hence.matrix.library.bean

import com.google.gson.annotations.SerializedName

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Only primary-constructor properties are written to the Parcel, so the body property checked
 * comes back as false after unparcelling.
 */
@Parcelize
data class PlantInfo(
        var ID: Int = 0,
        @SerializedName("UserID") var userID: String = "",
        @SerializedName("Name") var name: String? = "",
        @SerializedName("ModelNum") var modelNum: String? = "",
        @SerializedName("Number") var number: String = "",
        @SerializedName("TypeID") var typeID: String? = "-1",
        @SerializedName("TypeName") var typeName: String? = "",
        @SerializedName("Accuracy") var accuracy: String? = "",
        @SerializedName("Picture") var picture: String? = "",
        @SerializedName("Photo") var photo: String? = "",
        var LightType: String? = "",
        @SerializedName("Power") var power: String? = "",
        @SerializedName("Exchange") var exchange: String? = "",
        var Lng: Double? = 0.0,
        var Lat: Double? = 0.0,
        var Ability: String? = "",
        @SerializedName("H5Url") var h5Url: String? = "",
        var State: String? = "",
        @SerializedName("Type") var type: String = "",
        var WarningState: String? = "",
        @SerializedName("CompanyName") var companyName: String? = "",
        @SerializedName("Phone") var phone: String? = "",
        @SerializedName("CompanyID") var companyID: String? = "",
        var FaultPicture: String? = "",
        var CreateTime: String? = "",
        @SerializedName("DeviceName") var deviceName: String? = "",
        @SerializedName("CatagoryId") var catagoryId: String? = "",
        var AlarmState: Int = 0,
        @SerializedName("GroupID") var groupID: Int = 0,
        @SerializedName("GroupName") var groupName: String? = "我的设备",
        @SerializedName("RepairDevices") var repairDevices: ArrayList<RepairInfo> = arrayListOf(),
        @SerializedName("Seat") var seat: String? = "",
        @SerializedName("DevicesImage") var devicesImage: String? = ""
) : com.chad.library.adapter.base.entity.MultiItemEntity, Parcelable {
    // Maps the string Type to a view type: "2" gives 2, while an empty or non-numeric value falls
    // back to 0.
    override fun getItemType() = type.toIntOrNull() ?: 0

    // Selection flag declared outside the constructor, so equals, hashCode, copy and toString all
    // ignore it.
    var checked: Boolean = false
}
