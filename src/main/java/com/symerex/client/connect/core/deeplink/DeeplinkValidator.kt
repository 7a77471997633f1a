package com.symerex.client.connect.core.deeplink

import android.net.Uri
import com.symerex.client.connect.core.flow.FlowAction

/**
 * Validates PCD deeplinks such as app://navigate/pcd/sports.
 */
class DeeplinkValidator {
    /** True when the action is known and a page id follows the pcd target. */
    fun isValid(deeplink: String?): Boolean {
        val action = FlowAction(Uri.parse(deeplink))
        return FlowAction.ACTION.entries.any { it.action.equals(action.action, ignoreCase = true) } &&
            FlowAction.TARGET.from(action.firstTarget()) == FlowAction.TARGET.PCD &&
            action.targets.getOrNull(1)?.isNotEmpty() == true
    }
}
