/*
 * Pre-playback conditions, each giving a failure message or null when playback may start: the
 * activity must not be finishing, a connected active network must exist, and content must be
 * present.
 */
package rb

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import com.symerex.client.rest.data.ContentData

fun interface PlaybackCheck {
    /** Why playback cannot start, or null when it can. */
    fun failure(): String?
}

class ActivityPlaybackCheck(private val activity: Activity) : PlaybackCheck {
    override fun failure() = if (activity.isFinishing) "The screen is closing" else null
}

class ContextPlaybackCheck(private val context: Context) : PlaybackCheck {
    override fun failure(): String? {
        // With no active network the info is null, which also counts as offline.
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return if (connectivity.activeNetworkInfo?.isConnected == true) null else "No network connection"
    }
}

class ContentPlaybackCheck(private val contentData: ContentData?) : PlaybackCheck {
    override fun failure() = if (contentData == null) "No content to play" else null
}
