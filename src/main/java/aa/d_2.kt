package aa

/**
 * This device's platform state.
 */
class d_2 {
    /** Whether the device is operator-managed. */
    var d = false

    /** Whether the device has a channel guide. */
    var f = true

    companion object {
        val q = d_2()
    }
}
