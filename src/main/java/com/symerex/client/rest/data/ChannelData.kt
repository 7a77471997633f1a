package com.symerex.client.rest.data

data class ChannelData(val media_class: String?)

data class EpgData(val channel: ChannelData?)

/** The content to play; live content has its channel in the EPG data. */
data class ContentData(val epg: EpgData?)
