package hence.matrix.lease.bean

/** An answer of the loan server's depository endpoints: code "200" when done, the result in body. */
class FsdDepositoryResult<T>(
    var code: String? = null,
    var msg: String? = null,
    var rescode: String? = null,
    var data: T? = null,
    var body: T? = null
)
