/*
 * Holds one process-wide integer, starting at zero, readable and writable from anywhere.
 */
package com.lorrinix.matrix

/**
 * 全局共享的整型状态值
 */
object AppState {
    var value = 0
}
