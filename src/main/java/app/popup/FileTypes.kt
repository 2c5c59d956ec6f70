package app.popup

/**
 * The file types of [Futils] under the names the picture views use.
 */
object FileTypes {
    val imageTypes = Futils.ImageTypes
    val videoTypes = Futils.VideoTypes
    val video_types = Futils.VideoTypes
    val mediaTypes = Futils.MediaTypes
    val wordTypes = Futils.WordTypes
    val excelTypes = Futils.EXCELTypes
    val pptTypes = Futils.PPTTypes
    val pdfTypes = Futils.PDFTypes
    val txtTypes = Futils.TXTTYPES
}
