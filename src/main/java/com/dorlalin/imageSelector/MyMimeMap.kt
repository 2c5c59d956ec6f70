package com.dorlalin.imageSelector

/**
 * The MIME type of a file by its extension (with its dot, in lower case), for the viewer that opens it.
 */
object MyMimeMap {
    private val mimeMap = mapOf(
        ".apk" to "application/vnd.android.package-archive",
        ".bmp" to "image/bmp",
        ".gif" to "image/gif",
        ".jpeg" to "image/jpeg",
        ".jpg" to "image/jpeg",
        ".png" to "image/png",
        ".webp" to "image/webp",
        ".3gp" to "video/3gpp",
        ".avi" to "video/x-msvideo",
        ".mkv" to "video/x-matroska",
        ".mov" to "video/quicktime",
        ".mp4" to "video/mp4",
        ".mpeg" to "video/mpeg",
        ".wmv" to "video/x-ms-wmv",
        ".mp3" to "audio/mpeg",
        ".wav" to "audio/x-wav",
        ".doc" to "application/msword",
        ".docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        ".xls" to "application/vnd.ms-excel",
        ".xlsx" to "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        ".ppt" to "application/vnd.ms-powerpoint",
        ".pptx" to "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        ".pdf" to "application/pdf",
        ".txt" to "text/plain",
        ".htm" to "text/html",
        ".html" to "text/html",
        ".xml" to "text/xml",
        ".zip" to "application/zip",
        ".rar" to "application/x-rar-compressed"
    )

    fun getMimeMap(): Map<String, String> = mimeMap
}
