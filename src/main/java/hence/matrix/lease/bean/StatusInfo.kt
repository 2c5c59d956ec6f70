package hence.matrix.lease.bean

/** The bank depository account's state: none yet (null), "doing", "true" or "false". */
class StatusInfo(var status: String? = null)
