package com.symerex.client.connect.core.media.session.authorization

import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import com.symerex.client.connect.core.media.streammanager.StreamSessionManager

/**
 * Tells the media session of a media class refusal, as a custom action with the refusal's message.
 */
class MediaClassErrorDisplay {
    fun notifyError(
        mediaController: MediaControllerCompat,
        exception: MediaClassException,
        sessionManager: StreamSessionManager?,
    ) {
        val extras = Bundle()
        extras.putString(EXTRA_MESSAGE, exception.message)
        mediaController.transportControls.sendCustomAction(ACTION_MEDIA_CLASS_ERROR, extras)
    }

    companion object {
        const val ACTION_MEDIA_CLASS_ERROR = "media_class_error"
        const val EXTRA_MESSAGE = "message"
    }
}
