package hence.matrix.digital.bean

import hence.matrix.library.bean.PlantInfo

data class DeviceTeamInfo(
    val CompanyID: String,
    val Equipments: List<PlantInfo>,
    val ID: Int,
    val Name: String
)
