package aa

/**
 * This device's platform state.
 */
class PlatformState {
    /** Whether the device is operator-managed. */
    var isManaged = false

    /** Whether the device has a channel guide. */
    var hasGuide = true

    companion object {
        val instance = PlatformState()
    }
}
