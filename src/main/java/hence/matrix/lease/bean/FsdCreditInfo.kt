package hence.matrix.lease.bean

/** The fields of a credit application: each form key with its text, or with its file {field_file_url, field_file_name}. */
class FsdCreditInfo(var fields: List<FieldsBean>? = null) {
    class FieldsBean(var key: String? = null, var value: Any? = null)
}
