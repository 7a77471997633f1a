/*
 * Authorizes playback in two stages: optional pre-playback checks, then acquiring a stream session
 * whose result becomes a PlaybackAuthorization. The checks run one after another on the IO
 * scheduler, and the coroutine resumes only when all of them complete or one fails. shouldCheck
 * then decides whether a session is needed; if not, an authorization with both fields null is
 * returned. Otherwise StreamSessionManager.acquire is called, and its callback resumes the
 * coroutine with the session and VOD callback or with an exception. authorizePlaybackSingle
 * exposes the same flow as an rx Single.
 */
@file:JvmName("SessionPlaybackAuthorizer")

package com.symerex.client.connect.core.media.session.authorization

import android.app.Activity
import android.content.Context
import android.support.v4.media.session.MediaControllerCompat

import com.hickory.tv.platform.R
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.LogManager
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.media.params.PlaybackConfiguration
import com.symerex.client.connect.core.media.streammanager.StreamSessionManager
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.util.StringUtils
import com.symerex.client.util.toSingle

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import org.json.JSONArray

import rx.Single

suspend fun authorizePlayback(
    context: Context,
    activity: Activity?,
    authController: AuthController,
    playRequest: ub.PlayRequest,
    playbackCommand: xb.PlaybackSource,
    uri: String,
    mediaController: MediaControllerCompat,
): PlaybackAuthorization {
    // skipChecks bypasses only the pre-playback checks, and the stream session stage below still
    // runs.
    if (!playbackCommand.playbackConfiguration().skipChecks) {
        // The activity is preferred, so the activity check is added only when a non-null Activity
        // was passed or the context itself is one.
        val checkContext = activity ?: context
        // Runs the pre-playback checks and waits until all of them have completed
        suspendCoroutine<Unit> { continuation ->
            val checkRunner = qb.CheckRunner()
            // When the app is not visible, the runner is set silent.
            checkRunner.silent = !AppManager.isAppVisible()
            val checks = ArrayList<Completable>()
            (checkContext as? Activity)?.let {
                checks.add(checkRunner.toCompletable(rb.ActivityPlaybackCheck(it)))
            }
            checks.add(checkRunner.toCompletable(rb.ContextPlaybackCheck(checkContext.applicationContext)))
            checks.add(checkRunner.toCompletable(rb.ContentPlaybackCheck(playRequest.contentData)))
            // concat subscribes to each check only after the previous one completes, in the order
            // activity, context, content; the first error skips the rest and resumes the coroutine
            // with that exception.
            Completable.concat(checks)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { continuation.resume(Unit) },
                    { continuation.resumeWithException(it) },
                )
        }
    }
    val streamCheckConfig = playbackCommand.playbackConfiguration()
    // The channel is only taken for LIVE requests, so other media types never hit the media-class
    // exclusion in shouldCheck.
    val channelData = if (playRequest.mediaType == MEDIA_TYPE.LIVE) {
        playRequest.contentData?.epg?.channel
    } else {
        null
    }
    // When no stream check is needed, both fields of the authorization are null.
    if (!shouldCheck(streamCheckConfig, channelData)) {
        return PlaybackAuthorization(null, null)
    }
    LogManager
        .instance()
        .i("PLAYBACKSEQUENCE", "acquire stream session")
    val sessionRequest = ec.SessionRequest(
        context = context,
        authController = authController,
        playerType = playbackCommand.playerType,
        uri = uri,
        mediaController = mediaController,
    )
    // The manager returned by acquire is kept here so the error callback can hand it to the error
    // display.
    var sessionManager: StreamSessionManager? = null
    // Suspends until acquire reports either a resolved session or an exception through the
    // callback.
    return suspendCoroutine { continuation ->
        sessionManager =
            StreamSessionManager.acquire(playbackCommand, object : StreamCheckCallback {
                override fun onSessionResolved(
                    session: StreamingSession?,
                    callback: VodSystemCheckCallback?,
                ) {
                    continuation.resume(
                        PlaybackAuthorization(
                            playbackSession = session,
                            vodSystemCheckCallback = callback,
                        ),
                    )
                }

                override fun onSessionException(exception: Exception?) {
                    (exception as? MediaClassException)?.let {
                        MediaClassErrorDisplay().notifyError(
                            mediaController,
                            it,
                            sessionManager,
                        )
                    }
                    continuation.resumeWithException(exception!!)
                }
            }, listOf(sessionRequest))
    }
}

// The stream check runs only when the stream manager is in use, the configuration asks for it
// and the channel's media class is not excluded by the client config.
private fun shouldCheck(config: PlaybackConfiguration, channelData: ChannelData?): Boolean {
    nc.PreferenceUtils.get(R.string.pref_stream_manager)
    // When the stream manager is not in use the result is false, whatever the configuration or
    // channel says.
    if (!AppManager.getAppComponent().streamManagerConfig().shouldUseStreamManager()) {
        return false
    }
    val disabledMediaClasses: JSONArray =
        AppManager.getAppComponent().clientConfig().getJSONArray("stream_check_disabled_media_classes")
    var enabledForChannel = true
    // A null channel or an empty media_class skips the loop, leaving only
    // config.streamCheckEnabled to decide.
    if (channelData != null && StringUtils.isNotEmpty(channelData.media_class)) {
        for (index in 0 until disabledMediaClasses.length()) {
            // Example: with disabled classes ["a","b"] and media_class "b", the loop stops at
            // index 1 and the result is false even if streamCheckEnabled is true.
            if (disabledMediaClasses.optString(index) == channelData.media_class) {
                enabledForChannel = false
                break
            }
        }
    }
    return enabledForChannel && config.streamCheckEnabled
}

/**
 * request and source are asserted non-null inside the block, so a null value throws only when the
 * block runs.
 */
fun authorizePlaybackSingle(
    appContext: Context,
    activity: Activity?,
    authController: AuthController,
    request: ub.PlayRequest?,
    source: bc.SourceConfig?,
    manifestUrl: String,
    mediaSessionController: MediaControllerCompat,
): Single<PlaybackAuthorization> {
    return toSingle {
        authorizePlayback(
            appContext,
            activity,
            authController,
            request!!,
            source!!,
            manifestUrl,
            mediaSessionController,
        )
    }
}
