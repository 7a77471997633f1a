/*
 * Drives authorizePlaybackSingle against a local stub stream manager that allows one session per
 * account and media class, covering session grants, which pre-playback check fails first, when a
 * failure is toasted, when no session is requested, and how a media class refusal reaches the
 * media session. JUnit builds a new test instance per test, so each test gets its own server and
 * its own config update from init, and the After hook stops that server.
 */
package com.symerex.client.connect.core.media.session.authorization

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import bc.SourceConfig
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.media.params.PlaybackConfiguration
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.rest.data.ContentData
import com.symerex.client.rest.data.EpgData
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentMatchers.argThat
import org.mockito.ArgumentMatchers.eq
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.StreamManagerServer
import ub.PlayRequest

@RunWith(RobolectricTestRunner::class)
class SessionPlaybackAuthorizerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = StreamManagerServer(limit = 1).start()
    private val controls = mock(MediaControllerCompat.TransportControls::class.java)
    /**
     * Transport controls are mocked too, so the custom action sent on a refusal can be verified.
     */
    private val controller = mock(MediaControllerCompat::class.java).also { `when`(it.transportControls).thenReturn(controls) }
    private val live = PlayRequest(ContentData(EpgData(ChannelData("radio"))), MEDIA_TYPE.LIVE)

    init {
        config("""{"stream_manager_url": "${server.url}"}""")
    }

    @After
    fun stopServer() = server.stop()

    private fun config(delta: String) = AppManager.getAppComponent().clientConfig().update(JSONObject(delta))

    /**
     * Defaults: an on-demand request with no content and skipChecks on, so the checks are skipped
     * and only the stream manager decides; every call uses the same account and class hd, so
     * granted sessions add up against the limit of one.
     */
    private fun authorize(
        request: PlayRequest? = PlayRequest(null, MEDIA_TYPE.VOD),
        configuration: PlaybackConfiguration = PlaybackConfiguration(skipChecks = true),
        activity: Activity? = null,
    ) = authorizePlaybackSingle(
        context, activity, AuthController("account"), request, SourceConfig("exo", "hd", configuration), "vod.mpd", controller,
    ).toBlocking().value()

    @Test
    fun grantsStreamManagerSession() {
        val request = PlayRequest(ContentData(null), MEDIA_TYPE.VOD)
        // Checks run and pass here because content is present; the fresh server grants this first
        // hd session.
        assertNotNull(authorize(request, PlaybackConfiguration()).playbackSession)
    }

    @Test
    fun firstFailingCheckIsThrownAndToastedOnlyWhenVisible() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        // The activity is started and not finishing, so the missing content is the check that
        // fails.
        val noContent = assertThrows(IllegalStateException::class.java) {
            authorize(configuration = PlaybackConfiguration(), activity = screen.get())
        }
        assertEquals("No content to play", noContent.message)
        // Now both the activity check and the content check fail, and the activity's message is
        // the one thrown.
        screen.get().finish()
        val finishing = assertThrows(IllegalStateException::class.java) {
            authorize(PlayRequest(null, MEDIA_TYPE.VOD), PlaybackConfiguration(), screen.get())
        }
        assertEquals("The screen is closing", finishing.message)
        shadowOf(Looper.getMainLooper()).idle()
        // Both failures happened while an activity was started, so each showed a toast.
        assertEquals(2, ShadowToast.shownToastCount())
        // Once stopped, no activity is started and the app no longer counts as visible.
        screen.pause().stop()
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        // Content is present but the network is gone; the toast count staying at 2 shows that this
        // failure, raised while invisible, was not toasted.
        val offline = assertThrows(IllegalStateException::class.java) { authorize(live, PlaybackConfiguration()) }
        assertEquals("No network connection", offline.message)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, ShadowToast.shownToastCount())
        // skipChecks passes the same failures, and the failed runs asked for no session
        assertNotNull(authorize(activity = screen.get()).playbackSession)
    }

    @Test
    fun noSessionWithoutStreamCheck() {
        val none = PlaybackAuthorization(null, null)
        // Live content gets no session, and neither does on-demand with streamCheckEnabled off.
        assertEquals(none, authorize(live))
        assertEquals(none, authorize(configuration = PlaybackConfiguration(true, streamCheckEnabled = false)))
        // The same content marked on-demand does get a session, so the media type alone decided
        // the first case.
        assertNotNull(authorize(live.copy(mediaType = MEDIA_TYPE.VOD)).playbackSession)
        config("""{"stream_manager_enabled": false}""")
        // With the config flag off, even the default on-demand request gets no session.
        assertEquals(none, authorize())
    }

    @Test
    fun mediaClassRefusalIsSentToMediaSessionAndThrown() {
        // This first request fills the limit of one; the next one for hd is refused with a media
        // class error.
        assertNotNull(authorize().playbackSession)
        // The refusal arrives wrapped: the thrown RuntimeException's cause is the
        // MediaClassException.
        val refusal = assertThrows(RuntimeException::class.java) { authorize() }.cause as MediaClassException
        // The refusal's message is also sent to the media session as the custom action's extra.
        verify(controls).sendCustomAction(
            eq(MediaClassErrorDisplay.ACTION_MEDIA_CLASS_ERROR),
            argThat { it.getString(MediaClassErrorDisplay.EXTRA_MESSAGE) == refusal.message },
        )
    }
}
