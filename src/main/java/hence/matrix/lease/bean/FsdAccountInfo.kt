package hence.matrix.lease.bean

/** The bank's page where a depository account is opened. */
class FsdAccountInfo(var url: String? = null)
