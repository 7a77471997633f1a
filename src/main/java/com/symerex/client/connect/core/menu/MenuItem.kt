package com.symerex.client.connect.core.menu

/**
 * One entry of the mobile menu. The default gives Gson a no-arg constructor.
 */
data class MenuItem(
    val id: String = ""
)
