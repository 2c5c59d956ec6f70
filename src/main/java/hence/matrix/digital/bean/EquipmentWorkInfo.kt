package hence.matrix.digital.bean

data class EquipmentWorkInfo(
    val Alarm: Int, val EquipmentNumber: Int,var StandByTime: Float = 0f, var WorkTime: Float = 0f)
