/*
 * Creates the app's shared objects once per component: the client config parsed from the bundled
 * asset, the managers, a stream manager config that reads that same ClientConfig, and the deeplink
 * validator; the accessors hand out these instances.
 */
package com.symerex.client.connect.core

import android.content.Context
import com.symerex.client.connect.core.deeplink.DeeplinkValidator
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.media.streammanager.StreamManagerConfig
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import org.json.JSONObject

/**
 * The app's single instances, the client config read from the bundled client_config.json.
 */
class AppComponent(val context: Context) {
    /**
     * The asset is read whole during construction, so a missing file or invalid JSON throws here
     * and no component is built.
     */
    private val clientConfig =
        ClientConfig(JSONObject(context.assets.open("client_config.json").reader().use { it.readText() }))
    private val recordingManager = RecordingManager()
    private val profileManager = ProfileManager()
    private val streamManagerConfig = StreamManagerConfig(clientConfig)
    private val deeplinkValidator = DeeplinkValidator()

    fun clientConfig() = clientConfig

    fun recordingManager() = recordingManager

    fun profileManager() = profileManager

    fun streamManagerConfig() = streamManagerConfig

    fun deeplinkValidator() = deeplinkValidator
}
