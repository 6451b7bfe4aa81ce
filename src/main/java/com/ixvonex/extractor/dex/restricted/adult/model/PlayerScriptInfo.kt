package com.ixvonex.extractor.dex.restricted.adult.model

/**
 * The player script of an embed page and its signature timestamp (`sts`), which get_video_info
 * needs to hand out deciphered streams.
 */
data class PlayerScriptInfo(val scriptUrl: String, val sts: String)
