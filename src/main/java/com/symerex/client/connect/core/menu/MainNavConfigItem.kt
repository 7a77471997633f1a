/*
 * Gson model for one main navigation entry, mapping JSON keys to fields that default to empty
 * strings.
 */
package com.symerex.client.connect.core.menu

import com.google.gson.annotations.SerializedName

data class MainNavConfigItem(
    @SerializedName("display_text_key")
    val displayTextKey: String = "",
    @SerializedName("accessibility_text_key")
    val accessibilityTextKey: String = "",
    @SerializedName("automation_menu_id")
    val automationId: String = "",
    val deeplink: String = ""
)
