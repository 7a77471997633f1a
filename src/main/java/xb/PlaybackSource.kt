package xb

import com.symerex.client.connect.core.media.params.PlaybackConfiguration

/**
 * What is played, and how.
 */
interface PlaybackSource {
    val playerType: String

    /** The media class that the stream manager counts sessions by. */
    val mediaClass: String?

    fun playbackConfiguration(): PlaybackConfiguration
}
