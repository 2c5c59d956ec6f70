/*
 * Holds app-wide constants and mutable settings in one singleton. The init block runs once, on
 * first access to AppConfig. It reads the context, package name and storage directories from
 * BaseApplication.getInstance(), so that instance must exist before any member here is read. Each
 * directory prefers external app storage and falls back to internal storage when the external call
 * returns null.
 */
package hence.matrix.library.base

import android.content.Context
import android.os.Environment
import hence.matrix.library.bean.TypeInfo
import java.io.File
import kotlin.jvm.JvmField

object AppConfig {
    const val debugEnabled: Boolean = true
    const val qrCodeFolder = "ewm"

    const val downloadUrl = "http://www.downloadtest.company.example/?code=IndustryMatrix#/download"
    const val typeFirst = 1
    const val typeSecond = 2

    const val downloadTag = "Download"

    const val maxCount = 2

    /*--  URL  --*/
    const val wechatBaseUrl = "http://wx.portal.example/"
    @JvmField
    var tempString: String? = null

    const val manualName = "hence.manual"

    /*-- KEY  --*/
    const val presetKey = "YOUR_PRESET_KEY"

    /*-- DIR  --*/
    @JvmField
    var appContext: Context
    @JvmField
    var packageName: String
    const val imageDirName = "img/"
    const val fileDirName = "file/"
    var cacheDir: File
    var pictureDir: File
    var documentDir: File

    /**
     * Starts as an empty mutable list shared by every caller of AppConfig.
     */
    var typeInfoList: ArrayList<TypeInfo>

    /*-- SESSION  --*/
    var sessionToken: String
    var sessionId: String


    /*-- TIME --*/
    const val sessionTimeoutSeconds = 1800L

    const val loginInfoKey = "LoginInfo"
    const val chartKey = "chart"
    const val imagesKey = "images"
    const val locationKey = "location"
    const val timeKey = "Time"

    /**
     * Math.random() is evaluated once, during object initialization, so the query value in [0, 1)
     * before "&kid=1103" stays the same for the life of the process.
     */
    var knowledgeListUrl = "http://news.company.example/knowledge-list.html?" + Math.random() + "&kid=1103"

    init {
        appContext = BaseApplication.getInstance()
        packageName = BaseApplication.getInstance().packageName
        // Fall back to internal storage when external storage is unavailable
        cacheDir = BaseApplication.getInstance().externalCacheDir
                ?: BaseApplication.getInstance().cacheDir
        // On fallback, pictureDir and documentDir both resolve to the same filesDir, so images and
        // documents share one folder.
        pictureDir = BaseApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                ?: BaseApplication.getInstance().filesDir
        documentDir = BaseApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                ?: BaseApplication.getInstance().filesDir
        typeInfoList = arrayListOf()
        sessionToken = ""
        sessionId = ""
    }
}
