/*
 * The content to play, possibly null, and its live or on-demand type.
 */
package ub

import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.rest.data.ContentData

data class PlayRequest(
    val contentData: ContentData?,
    val mediaType: MEDIA_TYPE,
)
