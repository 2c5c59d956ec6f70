package hence.matrix.digital.bean

data class ChartInfo(
        val X: Int,
        val Y: String
)
