package hence.matrix.lease.bean

/** A lender that has joined the platform. */
class LoanInfo(var name: String? = null)
