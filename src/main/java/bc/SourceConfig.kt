/*
 * A plain PlaybackSource that holds the player type, media class and playback configuration,
 * defaulting to PlaybackConfiguration's defaults.
 */
package bc

import com.symerex.client.connect.core.media.params.PlaybackConfiguration
import xb.PlaybackSource

class SourceConfig(
    override val playerType: String,
    override val mediaClass: String?,
    private val configuration: PlaybackConfiguration = PlaybackConfiguration(),
) : PlaybackSource {
    override fun playbackConfiguration() = configuration
}
