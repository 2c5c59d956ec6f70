package com.dorlalin.appupdatemodular

/**
 * An answer of the update service: {success, message, data}.
 */
class UpdateResult<T> {
    var isSuccess = false
    var message: String? = null
    var data: T? = null
}
