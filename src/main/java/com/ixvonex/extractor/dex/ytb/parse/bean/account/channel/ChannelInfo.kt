/*
 * Reads the channel state back from preferences: channelInfo loads the JSON text stored under
 * PREF_KEY and turns it into an object, and hasChannel reads that object's flag. Nothing is
 * cached, so every call reads the store again and sees whatever was written last.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean.account.channel

import android.text.TextUtils
import com.ixvonex.extractor.dex.common.util.GsonUtils
import com.ixvonex.extractor.dex.common.util.PrefStore

/**
 * Whether the signed-in account has a channel, and the tokens needed to create one. Stored as
 * JSON (Gson, field names = property names) under [PREF_KEY]; AccountParser and
 * CreateChannelParser write it. Keep plain fields with defaults: Gson uses the no-arg constructor.
 */
class ChannelInfo {
    var hasChannel: Boolean = false
    var creationToken: String = ""
    var creationSource: String = ""
    var creationClickTrackingParams: String = ""
    var createToken: String = ""
    var createClickTrackingParams: String = ""

    companion object {
        const val PREF_KEY = "channel_info_ua_key"

        /** The stored channel info, or a default one when nothing (or nothing readable) is stored. */
        @JvmStatic
        fun channelInfo(): ChannelInfo {
            val json = PrefStore.getString(PREF_KEY)
            // TextUtils.isEmpty is true for both null and an empty string, so a key never written
            // and an empty value both yield a default object.
            if (TextUtils.isEmpty(json)) {
                return ChannelInfo()
            }
            // Unreadable JSON falls back to defaults instead of passing the exception to the
            // caller.
            return try {
                GsonUtils.fromJson(json, ChannelInfo::class.java)
            } catch (e: Exception) {
                ChannelInfo()
            }
        }

        /** False when no channel info is stored. */
        @JvmStatic
        fun hasChannel(): Boolean = channelInfo().hasChannel
    }
}
