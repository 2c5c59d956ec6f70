package hence.matrix.digital.bean

data class PosInfo(
        var Position: String? = null,
        var Date: String? = null ,
        var Time: String? = null
)
