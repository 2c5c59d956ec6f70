package hence.matrix.lease.bean

/** An answer of the loan server: status "success" or not, with a message or error, the result and the loan sid. */
class FsdDataResult<T>(
    var status: String? = null,
    var message: String? = null,
    var errorMsg: String? = null,
    var result: T? = null,
    var sid: String? = null
)
