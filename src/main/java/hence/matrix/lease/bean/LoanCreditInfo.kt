package hence.matrix.lease.bean

/** The granted credit: its amount, what is left to borrow, and the terms that a loan uses. */
class LoanCreditInfo(
    var creditAmount: Double = 0.0,
    var availableAmount: Double = 0.0,
    var strategyNumber: String? = null,
    var subProductCode: String? = null,
    var periods: ArrayList<Int>? = null
)
