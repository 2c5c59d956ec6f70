package hence.matrix.digital.bean

data class ChartInfo2(
        val AreaAvgCapacity: Double,
        val AvgCapacity: Double,
        val LastMonthCapacity: Double,
        val SelfCapacity: Double,
        val StandByTime: String,
        val WorkTime: String,
        val X: String,
        val Y1: String,
        val Y2: String,
        val Y3: String,
        val Y4: String
)
