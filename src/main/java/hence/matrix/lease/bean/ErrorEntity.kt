package hence.matrix.lease.bean

import hence.matrix.lease.retrofit.ErrorHandler

/** The loan server's error body, {error: {code, description}}. */
class ErrorEntity(var error: ErrorHandler.ErrorMsg.ErrorBean? = null)
