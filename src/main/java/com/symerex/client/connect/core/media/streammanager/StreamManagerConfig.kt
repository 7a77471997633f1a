/*
 * Reads stream manager settings from ClientConfig on every call: a missing flag means disabled, a
 * missing URL throws.
 */
package com.symerex.client.connect.core.media.streammanager

import com.symerex.client.connect.core.util.clientconfig.ClientConfig

class StreamManagerConfig(private val clientConfig: ClientConfig) {
    fun shouldUseStreamManager() = clientConfig.optBoolean("stream_manager_enabled")

    fun url(): String = clientConfig.getString("stream_manager_url")
}
