/*
 * Runs under Robolectric so that AppManager has built the component, then points the client config
 * at a local stub stream manager that allows one open session per account and media class. It
 * prints the item ids of the mobile and TV menus, then blocks on one live playback authorization
 * and prints the result.
 */
package com.symerex.client.connect.core

import android.support.v4.media.session.MediaSessionCompat
import bc.SourceConfig
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.media.session.authorization.authorizePlaybackSingle
import com.symerex.client.connect.core.menu.MobileMenuModel
import com.symerex.client.connect.core.menu.TVMenuModel
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.rest.data.ContentData
import com.symerex.client.rest.data.EpgData
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StreamManagerServer
import ub.PlayRequest

/** README's example: Robolectric starts the app, this prints both menus and one authorization. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val server = StreamManagerServer(limit = 1).start()
        // The delta is merged into the component's ClientConfig, which the stream manager reads
        // again for each request.
        AppManager.getAppComponent().clientConfig().update(JSONObject().put("stream_manager_url", server.url))
        println("Mobile menu: " + MobileMenuModel().mainNavItems.map { it.id })
        println("TV menu: " + TVMenuModel().mainNavItems.map { it.id })
        val context = RuntimeEnvironment.getApplication()
        // Live content whose channel has media class hd; the source also names hd, and the
        // source's value is what goes to the stream manager.
        val request = PlayRequest(ContentData(EpgData(ChannelData("hd"))), MEDIA_TYPE.LIVE)
        val authorization = authorizePlaybackSingle(
            context, null, AuthController("example-account"), request, SourceConfig("exo", "hd"), "live/hd.mpd",
            MediaSessionCompat(context, "example").controller,
        ).toBlocking().value()
        println("Authorization: $authorization")
        server.stop()
    }
}
