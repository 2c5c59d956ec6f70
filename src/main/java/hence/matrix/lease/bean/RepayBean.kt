package hence.matrix.lease.bean

/** A loan's trial calculation: what is repaid in all, the interest, and the plan. */
class RepayBean(var totalMoney: Double = 0.0, var totalInterest: Double = 0.0, var list: ArrayList<RepayInfo>? = null)
