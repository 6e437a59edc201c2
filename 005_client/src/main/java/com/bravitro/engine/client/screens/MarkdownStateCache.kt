package com.bravitro.engine.client.screens

import com.mikepenz.markdown.model.State

/**
 * Process-wide cache of parsed markdown states for large contents,
 * evicting the least recently used entry.
 */
internal object MarkdownStateCache {
    /** Contents shorter than this are not cached. */
    private const val MIN_CONTENT_LENGTH = 4000
    private const val MAX_ENTRIES = 8

    // Insertion-ordered; re-inserting an entry on access keeps the first key
    // the least recently used one.
    private val cache = LinkedHashMap<String, State.Success>()

    fun get(content: String): State.Success? {
        // Short contents always miss, and put skips them too, so only contents of at least 4000
        // characters are ever stored.
        if (content.length < MIN_CONTENT_LENGTH) return null
        // Re-insert to mark this entry as most-recently-used.
        return cache.remove(content)?.also { cache[content] = it }
    }

    fun put(states: State.Success) {
        if (states.content.length < MIN_CONTENT_LENGTH) return
        // Removing first moves an existing key to the end, so a repeated put counts as most recent
        // use.
        cache.remove(states.content)
        cache[states.content] = states
        while (cache.size > MAX_ENTRIES) {
            // Removes the least recently used key until at most 8 remain; with 9 entries one put
            // evicts one key.
            cache.remove(cache.keys.first())
        }
    }
}
