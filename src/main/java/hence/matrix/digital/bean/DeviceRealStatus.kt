package hence.matrix.digital.bean

//设备实时状态
data class DeviceRealStatus(
    var devCode: String?,//设备编码
    var devTime: String?,//设备时间
    var nextTime: String?,//下一次更新时间
    var packageNo: Int,//包ID
    var row: Int,//框序号
    var status: Int//状态
)
