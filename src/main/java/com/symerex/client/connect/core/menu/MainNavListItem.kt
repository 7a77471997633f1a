package com.symerex.client.connect.core.menu

import com.google.gson.annotations.SerializedName

/**
 * One entry of the TV supported list. alwaysInclude reads "true" when the item is appended even
 * if the display order omits it.
 */
data class MainNavListItem(
    val id: String = "",
    @SerializedName("display_element")
    val displayElement: String? = null,
    @SerializedName("always_include")
    val alwaysInclude: String = ""
)
