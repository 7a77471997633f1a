package com.symerex.client.connect.core.media.session.authorization

/** The outcome of authorizePlayback: the stream manager's session, when one was asked for. */
data class PlaybackAuthorization(
    val playbackSession: StreamingSession?,
    val vodSystemCheckCallback: VodSystemCheckCallback?,
)

data class StreamingSession(val sessionId: String)

interface VodSystemCheckCallback

interface StreamCheckCallback {
    fun onSessionResolved(session: StreamingSession?, callback: VodSystemCheckCallback?)

    fun onSessionException(exception: Exception?)
}

/** The stream manager refused the source's media class. */
class MediaClassException(message: String) : Exception(message)
