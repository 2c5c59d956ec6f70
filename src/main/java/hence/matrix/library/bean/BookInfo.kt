package hence.matrix.library.bean

data class BookInfo(
    var ID: String? = null,
    var Name: String? = null,
    var Cover: String = "",
    var Publisher: String? = null,
    var Summary: String? = null,
    var Collection: String? = null,
    var DownLoadUrl: String? = null,
    var Catalog: String = "",
    var isSelect: Boolean = false,
    var ScanTime: String? = null,
    var downloadBookInfo: DownloadBookInfo
)
