package com.bravitro.engine.client.mirror

import com.bravitro.engine.api.workspace.MirrorManifestEntry

/**
 * The result of building a mirror manifest: the entries that can be written, the paths that were
 * withheld, and the byte totals gathered along the way.
 */
data class ManifestBuild(
    /** Entries that go into the manifest. */
    val manifest: List<MirrorManifestEntry>,
    /** Paths that were withheld from the manifest. */
    val withheld: List<String>,
    /** How many candidates were considered; defaults to the manifest entries plus the withheld paths. */
    val candidateCount: Int = manifest.size + withheld.size,
    /** How many candidates were dropped as unsupported. */
    val filteredUnsupportedCount: Int = 0,
    val totalBytes: Long = 0,
    /** Whether the build went over the byte budget. */
    val overBudget: Boolean = false,
    /** Byte size of each manifest entry, by path. */
    val entryBytes: Map<String, Long> = emptyMap(),
)
