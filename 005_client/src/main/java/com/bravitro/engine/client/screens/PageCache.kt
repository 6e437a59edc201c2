/*
 * Keeps an in-memory map of pages keyed by string, filled by background coroutines that first try
 * a local read from the dependency keys, then await a lookup and fall back to the loader.
 * cachePage moves or adds an entry at the newest position and trims the oldest entries to the
 * count and byte limits. The map and the keys marked loading are exposed as state flows, while
 * inFlight blocks duplicate launches for a key until its coroutine ends.
 */
package com.bravitro.engine.client.screens

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Loads pages in the background, keeping a bounded page cache. */
class PageCache(
    private val scope: CoroutineScope,
    private val limit: Int = 24,
    private val maxBytes: Long = DEFAULT_MAX_BYTES,
    private val readLocal: suspend (List<String>) -> MediaFile? = { null },
    private val awaitLookup: suspend (String) -> Unit = {},
    private val load: suspend (String) -> MediaFile?,
) {
    private val pageMap = MutableStateFlow<Map<String, MediaFile>>(emptyMap())
    val pages: StateFlow<Map<String, MediaFile>> = pageMap.asStateFlow()
    private val loadingKeysState = MutableStateFlow<Set<String>>(emptySet())
    val loadingKeys: StateFlow<Set<String>> = loadingKeysState.asStateFlow()
    // Removed in finally, so a failed or cancelled load can be requested again.
    private val inFlight = mutableSetOf<String>()
    private val versionState = MutableStateFlow(0)
    val version: StateFlow<Int> = versionState.asStateFlow()

    fun request(key: String, deps: List<String> = emptyList()) {
        // add returns false when a coroutine for this key is still running.
        if (key in pageMap.value || key in loadingKeysState.value || !inFlight.add(key)) return
        scope.launch {
            try {
                val local = readLocal(deps)
                if (local != null) cachePage(key, local)
                else {
                    awaitLookup(key)
                    // Rechecked because the page may have been cached or marked loading while
                    // awaitLookup suspended.
                    if (key in pageMap.value || key in loadingKeysState.value) return@launch
                    load(key)?.let { cachePage(key, it) }
                }
            } catch (error: Exception) {
                // Cancellation is rethrown so the coroutine still cancels; any other error is
                // swallowed here.
                if (error is CancellationException) throw error
                if (isMirrorMissing(error)) markLoading(key)
            } finally {
                inFlight -= key
            }
        }
    }

    fun cachePage(key: String, page: MediaFile) {
        loadingKeysState.update { it - key }
        pageMap.update { current ->
            val ordered = ((current - key) + (key to page)).entries.toList()
            trimEntries(ordered)
        }
    }

    // Drops the oldest entries until both the count and byte limits hold, always keeping the newest one.
    private fun trimEntries(
        entries: List<Map.Entry<String, MediaFile>>,
    ): Map<String, MediaFile> {
        var retainedBytes = entries.sumOf { it.value.bytes.size.toLong() }
        var firstKept = 0
        // With 40, 30 and 10 MiB entries (80 MiB) and the default limit, only the 40 MiB entry is
        // dropped, leaving 40 MiB.
        while (
            entries.size - firstKept > 1 &&
            (
                entries.size - firstKept > limit ||
                    retainedBytes > maxBytes
                )
        ) {
            retainedBytes -= entries[firstKept].value.bytes.size.toLong()
            firstKept++
        }
        return entries.subList(firstKept, entries.size)
            .associate { it.key to it.value }
    }

    fun clear() {
        if (pageMap.value.isEmpty()) return
        pageMap.value = emptyMap()
        // version only increases when pages were actually removed.
        versionState.update { it + 1 }
    }

    fun markLoading(key: String) {
        loadingKeysState.update { it + key }
    }

    private companion object {
        const val DEFAULT_MAX_BYTES = 64L * 1024 * 1024

        @Suppress("unused")
        @JvmField
        var instances: Int = 0
    }
}
