package hence.matrix.lease.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A loan or credit application on the loan server; frontStatus is e.g. auditing, waitingsign, repaymenting. */
@Parcelize
class FsdLoanInfo(
    var orderNo: String? = null,
    var applyId: String? = null,
    var contractId: String? = null,
    var frontStatus: String? = null,
    var frontStatusName: String? = null,
    var loanApplyMoney: Int = 0,
    var actualLoanAmount: Double = 0.0,
    var latestRepayDate: String? = null,
    @get:JvmName("isCreditFlag") var creditFlag: Boolean = false
) : Parcelable
