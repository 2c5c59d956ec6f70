/*
 * Reads optional JSON fields with fallback defaults and parses dates without throwing.
 */
package com.dorlalin.appupdatemodular

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject

val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

fun JSONObject.hasGetInt(name: String) = if (this.has(name)) {
    this.getInt(name)
} else 0

/**
 * A value whose text is "null" is treated as missing and gives null.
 */
fun JSONObject.hasGetString(name: String) = if (this.has(name) && this.getString(name) != "null") this.getString(name) else null

fun JSONObject.hasGetBoolean(name: String) = if (this.has(name) && this.getString(name) != "null") this.getBoolean(name) else false

/**
 * Any parse exception yields null.
 */
fun DateFormat.parse1(source: String): Date? = try {
    this.parse(source)
} catch (throwable: Exception) {
    null
}
