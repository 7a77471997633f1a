package qb

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.symerex.client.connect.core.AppManager
import io.reactivex.rxjava3.core.Completable
import rb.PlaybackCheck

/**
 * Runs pre-playback checks. A failure is shown in a toast unless silent, and is the error of the
 * check's Completable.
 */
class CheckRunner {
    var silent = false

    fun toCompletable(check: PlaybackCheck): Completable = Completable.fromAction {
        check.failure()?.let { message ->
            if (!silent) {
                val context = AppManager.getAppComponent().context
                Handler(Looper.getMainLooper()).post { Toast.makeText(context, message, Toast.LENGTH_LONG).show() }
            }
            throw IllegalStateException(message)
        }
    }
}
