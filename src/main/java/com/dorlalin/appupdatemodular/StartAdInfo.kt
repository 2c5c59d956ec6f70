/*
 * Holds one splash image's id, url, preload and display times.
 */
package com.dorlalin.appupdatemodular

import java.util.Date

data class StartAdInfo(
    val id: Int? = 0,
    val preloadTime: Date?,
    val url: String?,
    val viewEndTime: Date?,
    val viewStartTime: Date?
)
