package com.symerex.client.connect.core.media.params

/**
 * How a source is played: skipChecks skips the pre-playback checks, streamCheckEnabled asks for a
 * stream manager session.
 */
data class PlaybackConfiguration(
    val skipChecks: Boolean = false,
    val streamCheckEnabled: Boolean = true,
)
