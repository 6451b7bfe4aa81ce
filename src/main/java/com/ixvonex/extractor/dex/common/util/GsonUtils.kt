/*
 * Wraps one shared Gson so every bean goes through the same default settings; fromJson turns a
 * null result into an exception.
 */
package com.ixvonex.extractor.dex.common.util

import com.google.gson.Gson
import com.google.gson.JsonParseException

/** One shared [Gson] instance for storing beans as JSON text (see [PrefStore]). */
object GsonUtils {
    private val gson = Gson()

    /**
     * Parses [json] into a [clazz] instance. Never returns null: empty or `null` JSON throws [JsonParseException],
     * like malformed JSON does.
     */
    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T {
        return gson.fromJson(json, clazz) ?: throw JsonParseException("no JSON value to read as ${clazz.simpleName}")
    }

    /**
     * A null argument gives the text "null".
     */
    @JvmStatic
    fun toJson(o: Any?): String = gson.toJson(o)
}
