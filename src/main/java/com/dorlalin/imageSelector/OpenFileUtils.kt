/*
 * Opens a file path or link in another app through an ACTION_VIEW intent. openFile is the entry
 * point: isNetUrl decides whether the string goes to openHttpFile or openLocalFile. Any exception
 * on either path becomes a short failure toast. Local files get a MIME type that
 * getMimeTypeFromFile looks up by extension in MyMimeMap.
 */
package com.dorlalin.imageSelector

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import androidx.core.content.FileProvider

import app.popup.FileTypes

import hence.matrix.library.utils.toast.ToastCompat
import com.dorlalin.imageSelector.ui.getImageUrl

import java.io.File
import java.util.Locale

/**
 * @Description: 打开文件功能类
 */

object OpenFileUtils {

    /**
     * 根据文件的文件名 获取mimeType
     */
    private fun getMimeTypeFromFile(file: File): String {
        val fName = file.getName()
        val typeIndex = fName.lastIndexOf(".")
        var end = ""
        if (typeIndex > 0) {
            end = fName.substring(typeIndex, fName.length).lowercase(Locale.getDefault())
            val maps = MyMimeMap.getMimeMap()
            if (!TextUtils.isEmpty(end) && maps.keys.contains(end)) {
                return maps[end].toString()
            }
        }
        return "*/*"
    }

    /**
     * 是否是网络链接
     */
    fun isNetUrl(url:String):Boolean{
        // Strings that start like local storage or a file scheme, or that name an existing file,
        // count as local. Anything else counts as remote only when it is at least 10 characters
        // long, so "abc.pdf" is treated as local.
        if (url.startsWith("/storage") || url.startsWith("file:") || File(url).exists()){
            return false
        }
        return url.length >= 10
    }

    /**
     * 打开文件
     */
    fun openFile(context: Context, url : String){
        // The catch also covers failures from startActivity and FileProvider, so a caller never
        // sees the exception, only the toast.
        try {
            if (isNetUrl(url)){
                openHttpFile(url,context)
            }else{
                openLocalFile(url,context)
            }
        }
        catch (e:Exception){
            ToastCompat.show(context,"文件预览失败")
        }
    }

    fun openHttpFile(url : String, context: Context){
        val type = url.split(".").last()
        if (type in FileTypes.video_types){
            val intent  =  Intent (Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(getImageUrl(url)),"video/*");
            context.startActivity(intent);
        }else{
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(getImageUrl(url))
            context.startActivity(intent)
        }
    }


    /**
     * 本地的文件
     */
    fun openLocalFile(url : String, context: Context){
        val file = File(url)

        // 创建 Intent
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)

        val uri = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
            val uri = FileProvider.getUriForFile(context, context.packageName + ".provider", file)
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            uri
        } else {
            val uri  =  Uri.fromFile(file)
            uri
        }
        // NEW_TASK lets this start from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setDataAndType(uri, getMimeTypeFromFile(file))
        context.startActivity(intent)
    }


}
