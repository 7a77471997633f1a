package com.symerex.client.connect.core.menu

import com.google.gson.annotations.SerializedName

/**
 * One entry of the TV display order, completed with its config texts and deeplink.
 */
data class MainNavDisplayItem(
    val id: String = "",
    @SerializedName("display_element")
    val displayElement: String? = null,
    @SerializedName("display_text_key")
    var displayTextKey: String = "",
    @SerializedName("accessibility_text_key")
    var accessibilityTextKey: String = "",
    @SerializedName("automation_menu_id")
    var automationId: String = "",
    var deeplink: String = ""
)
