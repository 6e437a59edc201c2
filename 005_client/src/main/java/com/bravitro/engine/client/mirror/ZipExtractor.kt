package com.bravitro.engine.client.mirror

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

/*
 * ZIP extractor via `java.util.zip.ZipInputStream`.
 *
 * Bounded extraction: caps each entry @ [MAX_ENTRY_BYTES] (50 MB),
 * caps total @ [MAX_TOTAL_BYTES] (200 MB). Defends against
 * decompression bombs.
 */

internal val isEnabled: Boolean = true

private const val MAX_ENTRY_BYTES: Int = 50 * 1024 * 1024 // 50 MB
private const val MAX_TOTAL_BYTES: Long = 200L * 1024 * 1024 // 200 MB

/**
 * Extract a ZIP body into a list of (path, bytes) pairs.
 *
 * Skips directories. Bounded — throws [IllegalArgumentException]
 * on bomb detection.
 */
internal fun unzip(bytes: ByteArray): List<Pair<String, ByteArray>> = buildList {
    var totalBytes = 0L
    ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
        var entry: ZipEntry? = zip.getNextEntry()
        while (entry != null) {
            if (!entry.isDirectory) {
                val per = ByteArrayOutputStream()
                val buf = ByteArray(65536)
                while (true) {
                    val n = zip.read(buf)
                    if (n < 0) break
                    per.write(buf, 0, n)
                    // Checked after each write, so an entry can overshoot the cap by up to one 64
                    // KiB buffer before throwing; the declared entry size is never trusted.
                    if (per.size() > MAX_ENTRY_BYTES) {
                        throw IllegalArgumentException(
                            "unzip entry exceeds ${MAX_ENTRY_BYTES}B cap: ${entry.name}",
                        )
                    }
                }
                val entryBytes = per.toByteArray()
                // The total counts only decompressed file bytes; directories add nothing. Four
                // full 50 MB entries reach exactly 200 MB and still pass.
                totalBytes += entryBytes.size
                // Throwing here discards every entry collected so far; callers get all entries or
                // none.
                if (totalBytes > MAX_TOTAL_BYTES) {
                    throw IllegalArgumentException(
                        "unzip total exceeds ${MAX_TOTAL_BYTES}B cap",
                    )
                }
                add(entry.name to entryBytes)
            }
            // Skips any unread remainder so the next entry starts at its own header.
            zip.closeEntry()
            entry = zip.getNextEntry()
        }
    }
}
