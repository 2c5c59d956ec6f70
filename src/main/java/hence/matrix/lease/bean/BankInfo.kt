package hence.matrix.lease.bean

/** A bank that the depository works with. */
class BankInfo(var bankCode: String? = null, var bankName: String? = null) {
    override fun toString() = bankName.orEmpty()
}
