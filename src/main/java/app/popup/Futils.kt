package app.popup

/**
 * File types by extension (the text after a file name's last "."), in lower and upper case.
 */
object Futils {
    private fun both(vararg extensions: String) = extensions.toList() + extensions.map { it.uppercase() }

    val ImageTypes = both("jpg", "jpeg", "png", "gif", "bmp", "webp")
    val VideoTypes = both("mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "webm", "ts")

    /** What the picture views show as pictures: images and videos (a video shows its first frame). */
    val MediaTypes = ImageTypes + VideoTypes
    val WordTypes = both("doc", "docx")
    val EXCELTypes = both("xls", "xlsx")
    val PPTTypes = both("ppt", "pptx")
    val PDFTypes = both("pdf")
    val TXTTYPES = both("txt")
}
