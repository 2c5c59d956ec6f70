package hence.matrix.lease.bean

/** One period of a repayment plan; money is the loan's amount. */
class RepayInfo(
    var nowPeriod: Int = 0,
    var interestStartDate: String = "",
    var repayDateStr: String = "",
    var principal: Double = 0.0,
    var interest: Double = 0.0,
    var surplusMoney: Double = 0.0,
    var money: Double = 0.0
)
