package hence.matrix.lease.bean

/** The address of a contract page (to read or to sign), with the contract's seal ids. */
class PreviewAgreementUrlInfo(var url: String? = null, var list: ArrayList<String>? = null)
