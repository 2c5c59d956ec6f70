/*
 * Holds one device's identity, photos, placement, dates, price and audit fields as immutable
 * values, with data-class equality and copy over all twenty-five properties.
 */
package hence.matrix.digital.bean

/**
 * Every property is non-null, and TotalPrice is stored as given, never computed from Price and
 * Quantity.
 */
data class DeviceInfoNew(
    val AddTime: String,
    val AddUser: Int,
    val BasePos: String,
    val BasePosName: String,
    val BillId: Int,
    val CorpId: Int,
    val DeliveryDate: String,
    val DeviceName: String,
    val DeviceNo: String,
    val DevicePhoto: String,
    val Id: Int,
    val MadeDate: String,
    val Marks: Boolean,
    val ModXNo: String,
    val ModXPhoto: String,
    val Price: Double,
    val Quantity: Int,
    val ScenePhoto1: String,
    val ScenePhoto2: String,
    val ScenePhoto3: String,
    val Spec: String,
    val TotalPrice: Double,
    val Unit: String,
    val UpdateTime: String,
    val UpdateUser: Int
)
