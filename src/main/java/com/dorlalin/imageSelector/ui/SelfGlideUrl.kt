/*
 * Glide model whose cache key ignores the query string, so one image fetched with different
 * parameters shares a single cache entry.
 */
package com.dorlalin.imageSelector.ui

import android.text.TextUtils

import com.bumptech.glide.load.model.GlideUrl

/**
 * An empty url gives GlideUrl a non-empty placeholder, while mUrl keeps an empty string.
 */
internal class SelfGlideUrl(url: String?) : GlideUrl(if (TextUtils.isEmpty(url)) "url" else url) {
    private val mUrl: String = if (TextUtils.isEmpty(url)) "" else url ?: ""

    /**
     * 缓存key去掉url中?后面的参数
     */
    override fun getCacheKey(): String {
        // For example, a.jpg?x=1 and a.jpg?x=2 both map to the key a.jpg.
        return if (!mUrl.contains("?")) {
            mUrl
        } else {
            val index = mUrl.indexOf("?")
            mUrl.substring(0, index)
        }
    }

}
