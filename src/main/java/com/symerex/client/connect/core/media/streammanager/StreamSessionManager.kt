/*
 * acquire creates a manager for one source and starts a background thread that sends the requests
 * one after another, in list order, to the URL read from the client config at send time. Each
 * request is a JSON POST carrying the account's bearer token, the source's media class, the player
 * type and the URI. The callback runs on that thread once per request: a session on HTTP 200, a
 * MediaClassException when the error body names media_class, otherwise an IOException with the
 * body's message, or whatever exception was thrown along the way.
 */
package com.symerex.client.connect.core.media.streammanager

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.media.session.authorization.MediaClassException
import com.symerex.client.connect.core.media.session.authorization.StreamCheckCallback
import com.symerex.client.connect.core.media.session.authorization.StreamingSession
import ec.SessionRequest
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import org.json.JSONObject
import xb.PlaybackSource

/**
 * Asks the stream manager for a session for each request, off the main thread.
 */
class StreamSessionManager private constructor(private val source: PlaybackSource) {

    private fun request(request: SessionRequest, callback: StreamCheckCallback) {
        try {
            val url = AppManager.getAppComponent().streamManagerConfig().url()
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Authorization", "Bearer " + request.authController.accessToken)
            val body = JSONObject().put("media_class", source.mediaClass).put("player_type", request.playerType)
                .put("uri", request.uri)
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            // Only status 200 counts as granted; any other status has its body read from
            // errorStream, and that body must be JSON or parsing throws into the catch below.
            val granted = connection.responseCode == HttpURLConnection.HTTP_OK
            val stream = if (granted) connection.inputStream else connection.errorStream
            val answer = JSONObject(stream.reader().use { it.readText() })
            when {
                granted -> callback.onSessionResolved(StreamingSession(answer.getString("session_id")), null)
                answer.optString("error") == "media_class" ->
                    callback.onSessionException(MediaClassException(answer.getString("message")))
                else -> callback.onSessionException(IOException(answer.optString("message")))
            }
        } catch (e: Exception) {
            callback.onSessionException(e)
        }
    }

    companion object {
        fun acquire(
            source: PlaybackSource,
            callback: StreamCheckCallback,
            requests: List<SessionRequest>,
        ): StreamSessionManager {
            val manager = StreamSessionManager(source)
            // Returns without waiting, so results reach the caller only through the callback.
            thread { requests.forEach { manager.request(it, callback) } }
            return manager
        }
    }
}
