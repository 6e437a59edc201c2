package com.bravitro.engine.client.mirror

import kotlinx.serialization.Serializable

@Serializable
data class FolderHashCache(
    val entries: Map<String, CachedHash>,
    val version: Int = 1,
) {
    // A cached hash is only reused when size and a known (positive) mtime both match.
    fun hashFor(path: String, stat: FileStat): String? {
        // Paths with no entry return null, so the caller has no cached hash to reuse.
        val entry = entries[path] ?: return null
        return if (entry.sizeBytes == stat.sizeBytes && entry.mtimeSeconds == stat.mtimeSeconds && stat.mtimeSeconds > 0L) {
            entry.sha256
        } else {
            null
        }
    }

    companion object {
        const val RACY_SECONDS: Long = 2L

        // True when the mtime is known and lies at least RACY_SECONDS before now.
        fun isSettled(stat: FileStat, now: Long): Boolean {
            // With now = 100, an mtime of 98 gives true and 99 gives false; a zero or negative
            // mtime always gives false.
            return stat.mtimeSeconds > 0L && now - stat.mtimeSeconds >= RACY_SECONDS
        }
    }
}
