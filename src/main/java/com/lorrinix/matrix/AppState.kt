@file:JvmName("AppState")

package com.lorrinix.matrix

/**
 * 全局共享的整型状态值
 */
var value = 0
