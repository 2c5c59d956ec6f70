/*
 * Turns a stored image reference into something Glide can load. References that are not yet
 * addresses are resolved through OssUploadImagesHelper, and http addresses are wrapped in
 * SelfGlideUrl.
 */
@file:JvmName("SelfGlideUrlKt")

package com.dorlalin.imageSelector.ui

import android.graphics.drawable.Drawable

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.dorlalin.imageSelector.upload.OssUploadImagesHelper
import java.io.File

/**
 * 开头是http时包装成SelfGlideUrl（缓存key不带?后面的参数），否则直接返回原地址
 */
fun geObject(url: String): Any {
    return if (url.startsWith("http")) SelfGlideUrl(url) else url
}

/**
 * oss的key拼接成地址
 */
fun getImageUrl(url: String?): String {
    if (url.isNullOrEmpty()) return ""
    // These are returned unchanged: http or /storage paths, file: URIs, existing files and any
    // value under 10 characters. A null or empty input gives an empty string, and so does a null
    // OSS result.
    if (url.startsWith("http") || url.startsWith("/storage") || url.startsWith(
            "file:"
        ) || url.length < 10 || File(url).exists()
    ) return url
    return OssUploadImagesHelper.getInstance().getImageUrl(url) ?: ""
}

fun RequestManager.loadUrl(url: String?): RequestBuilder<Drawable> {
    return this.load(geObject(getImageUrl(url)))
}
