package com.symerex.client.connect.core.login

/**
 * The current profile.
 */
class ProfileManager {
    /** The UX mode of the current profile. */
    var uxMode = "default"
}
