/*
 * False for null or empty strings, true for everything else.
 */
package com.symerex.client.util

object StringUtils {
    fun isNotEmpty(value: String?) = !value.isNullOrEmpty()
}
