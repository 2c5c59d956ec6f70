/*
 * Response wrapper whose outcome is a boolean success flag rather than a code; isSuccess simply
 * returns that flag.
 */
package hence.matrix.library.bean

/**
 * 新的接口数据返回
 */
data class DataResultNew<T>(
    var success: Boolean = false,
    var message: String? = null,
    var data: T? = null,
    var datas: Result<T>? = null
) {
    fun isSuccess(): Boolean {
        return success
    }
}
