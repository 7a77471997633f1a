/*
 * The inputs for one stream manager request: context, account token, player type, content URI and
 * media controller.
 */
package ec

import android.content.Context
import android.support.v4.media.session.MediaControllerCompat
import com.symerex.client.auth.AuthController

data class SessionRequest(
    val context: Context,
    val authController: AuthController,
    val playerType: String,
    val uri: String,
    val mediaController: MediaControllerCompat,
)
