package com.bravitro.engine.client.mirror

/**
 * Result of a sync run. A changed file that does not upload is counted
 * or listed: it can land in [withheld], [rejected], [heldByRun], or in the
 * filtered-unsupported count. [isEmpty] means no file was left behind.
 */
data class SeedReport(
    /** Changed files pushed to the server in this run. */
    val uploaded: Int,
    /** Changed files withheld from upload. */
    val withheld: List<String>,
    /** Paths the server refused. */
    val rejected: List<String>,
    /** Changed files considered in this run; defaults to [uploaded]. */
    val totalCandidates: Int = uploaded,
    /** The run found nothing to upload. */
    val unchanged: Boolean = false,
    /** Candidate files in total; defaults to [totalCandidates] plus the withheld and rejected files. */
    val candidateCount: Int = totalCandidates + withheld.size + rejected.size,
    /** Files filtered out as unsupported, so they were not uploaded. */
    val filteredUnsupportedCount: Int = 0,
    /** Files held back by this run. */
    val heldByRun: List<String> = emptyList(),
    /** How many edits were pulled back into the local tree. */
    val syncedBack: Int = 0,
    /** Paths changed on the server whose edits were not pulled into the local tree. */
    val serverEditsNotPulled: List<String> = emptyList(),
    /** Paths deleted on the server. */
    val deletedOnServer: List<String> = emptyList()
) {
    /** True when nothing was withheld, rejected, filtered out or held back. */
    val isEmpty: Boolean
        get() = withheld.isEmpty() && rejected.isEmpty() && filteredUnsupportedCount == 0 && heldByRun.isEmpty()
}
