package com.symerex.client.connect.core.flow

import android.net.Uri

/**
 * A deeplink such as app://navigate/guide: the host is the action, the path segments the targets.
 */
class FlowAction(uri: Uri) {
    val action: String? = uri.host
    val targets: List<String> = uri.pathSegments

    /** The first target. */
    fun firstTarget(): String? = targets.firstOrNull()

    enum class ACTION(val action: String?) {
        NAVIGATE("navigate"),
    }

    enum class TARGET(val target: String?) {
        HOME("home"),
        GUIDE("guide"),
        RECORDINGS("recordings"),
        RESTART_TV("restart_tv"),
        MULTIVIEW("multiview"),
        SHOWS("shows"),
        MOVIES("movies"),
        PCD("pcd"),
        UNKNOWN(null);

        companion object {
            /** The target of that value, or UNKNOWN. */
            fun from(value: String?) = entries.firstOrNull { it.target.equals(value, ignoreCase = true) } ?: UNKNOWN
        }
    }
}
