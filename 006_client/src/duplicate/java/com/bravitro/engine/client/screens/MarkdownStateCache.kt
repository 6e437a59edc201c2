package com.bravitro.engine.client.screens

import com.mikepenz.markdown.model.State

/**
 * Cross-recomposition cache of [State.Success] for large
 * markdown bodies.
 */
private object MarkdownStateCache {

    private const val MAX_ENTRIES = 8
    private const val LARGE_CONTENT_LENGTH = 4000
    private val cache: LinkedHashMap<String, State.Success> = LinkedHashMap()

    /**
     * Returns a cached [State.Success] for [content], or `null` for short content or a miss.
     * A hit becomes the most recent entry.
     */
    fun get(content: String): State.Success? {
        if (content.length < LARGE_CONTENT_LENGTH) return null
        // Removing and reinserting moves a hit to the end, so insertion order runs from oldest to
        // most recent.
        return cache.remove(content)
            ?.also { cache[content] = it }
    }

    /** Stores [success] if its content is large, evicting the oldest entries beyond [MAX_ENTRIES]. */
    fun put(success: State.Success) {
        if (success.content.length < LARGE_CONTENT_LENGTH) return
        cache.remove(success.content)
        cache[success.content] = success
        while (cache.size > MAX_ENTRIES) {
            // The first key is the least recently used. A ninth distinct large entry evicts one.
            cache.remove(cache.keys.first())
        }
    }
}
