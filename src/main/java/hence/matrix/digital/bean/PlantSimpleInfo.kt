package hence.matrix.digital.bean

data class PlantSimpleInfo(
        var Number: String = "",
        var GroupID: Int = 0)
