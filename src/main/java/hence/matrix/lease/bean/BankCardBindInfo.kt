package hence.matrix.lease.bean

/** The bank card bound to the loan account (bankcard is masked), if any. */
class BankCardBindInfo(var bind: Boolean = false, var bankcard: String? = null, var bankName: String? = null)
