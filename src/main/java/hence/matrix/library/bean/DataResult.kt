/*
 * Generic response wrapper holding a message, a result code, a count as text and a payload, with
 * two named result codes.
 */
package hence.matrix.library.bean

/**
 * 常用的统一接口
 */
data class DataResult<T>(
    var msg: String = "",
    var rescode: String? = null,
    var totlecount: String = "0",
    var data: T? = null
) {

    companion object {

        const val RESULT_OK = "00"

        const val RESULT_TokenWrong = "09"
    }
}
