/*
 * Hands out handler keys one round at a time and moves the last key that succeeded to the front.
 * All state is guarded by the instance lock.
 */
package com.ixvonex.extractor.dex.cache

/**
 * The order in which AbstractCachedRequest tries its handler keys.
 *
 * Each call of [currentKey] gives the next key of the current round, and null once every key was
 * tried (the next call then starts a new round). [onSuccess] ends the round and pins the key that
 * answered, so the next round starts with it.
 */
open class CacheStrategy(keys: List<String>) {
    /**
     * distinct() keeps first occurrences, so [a, b, a] becomes [a, b].
     */
    private val allKeys: List<String> = keys.distinct()
    private var pinned: String? = null
    private var round: List<String>? = null
    private var index = 0

    @Synchronized
    open fun currentKey(): String? {
        // The order is fixed when a round starts; e.g. with [a, b] and nothing pinned, successive
        // calls give a, b, null, then a again.
        val order = round ?: keys().also {
            round = it
            index = 0
        }
        if (index < order.size) {
            return order[index++]
        }
        round = null
        return null
    }

    /** All keys, in the order the next round tries them. */
    @Synchronized
    open fun keys(): List<String> {
        val first = pinned ?: return allKeys
        return listOf(first) + allKeys.filter { it != first }
    }

    @Synchronized
    open fun onSuccess() {
        // index - 1 is the key last handed out; with no round running (none started, or it just
        // ended with null) nothing is pinned.
        round?.getOrNull(index - 1)?.let { pinned = it }
        round = null
        index = 0
    }
}
