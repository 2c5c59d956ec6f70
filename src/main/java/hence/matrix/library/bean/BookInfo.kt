/*
 * Mutable holder for a book's metadata, selection flag and scan time, plus a required download
 * record that has no default.
 */
package hence.matrix.library.bean

data class BookInfo(
    var ID: String? = null,
    var name: String? = null,
    var cover: String = "",
    var publisher: String? = null,
    var summary: String? = null,
    var collection: String? = null,
    var DownLoadUrl: String? = null,
    var catalog: String = "",
    var isSelect: Boolean = false,
    var ScanTime: String? = null,
    var downloadBookInfo: DownloadBookInfo
)
