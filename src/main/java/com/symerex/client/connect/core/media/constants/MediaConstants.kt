/*
 * The two kinds of content a play request can carry.
 */
package com.symerex.client.connect.core.media.constants

object MediaConstants {
    enum class MEDIA_TYPE {
        LIVE,
        VOD,
    }
}
