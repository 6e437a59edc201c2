package com.bravitro.engine.api.workflow

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class SourceFileSelection(
    val paths: List<String> = emptyList(),
    val carried: List<String> = emptyList(),
    val hashes: Map<String, String> = emptyMap(),
    val withinReach: List<String> = emptyList(),
    val answeredFiles: List<String> = emptyList(),
    val answeredRead: List<String> = emptyList(),
    val answeredAgain: List<String> = emptyList(),
    val reachUse: Map<String, Int> = emptyMap(),
    val broughtAt: Map<String, Int> = emptyMap(),
    val runOrdinal: Int = 0,
) {
    // Keeps the run numbers known from the previous selection and stamps newly brought paths with the next run.
    fun withBrought(previous: SourceFileSelection): SourceFileSelection {
        val kept = paths.filterNot { it in carried }
        val nextRun = previous.runOrdinal + 1
        // Only paths still selected or reachable keep their old run number; a path dropped from
        // both loses it, so if it comes back it counts as newly brought.
        val carriedAt = (paths + withinReach).distinct().mapNotNull { p -> previous.broughtAt[p]?.let { p to it } }.toMap()
        // On a key clash the right-hand map wins, so a path not carried over is stamped nextRun
        // even if previous had a number for it. Example: previous.runOrdinal 3 gives nextRun 4.
        return copy(broughtAt = carriedAt + kept.associateWith { nextRun }, runOrdinal = nextRun)
    }

    // Only when every path was carried over: the paths that were brought in the run before this one.
    fun broughtByPreviousRun(): List<String> =
        if (runOrdinal < 2 || !paths.all { it in carried }) emptyList()
        else paths.filter { broughtAt[it] == runOrdinal - 1 }

    /**
     * Resets the since-last-use count to 0 for reachable paths that were read; paths outside
     * withinReach are ignored.
     */
    fun withUsed(read: Collection<String>): SourceFileSelection =
        copy(reachUse = reachUse + withinReach.filter { it in read }.associateWith { 0 })

    // Counts one more run since last use for every reachable path the previous selection tracked.
    fun agedFrom(previous: SourceFileSelection): SourceFileSelection =
        copy(reachUse = withinReach.mapNotNull { p -> previous.reachUse[p]?.let { p to it + 1 } }.toMap())

    fun encode(): String = Json.encodeToString(serializer(), this)

    companion object {
        // A null text gives an empty selection with runOrdinal 0; unknown keys are skipped, but
        // malformed JSON still throws.
        fun decode(text: String?): SourceFileSelection =
            text?.let { LENIENT.decodeFromString(serializer(), it) } ?: SourceFileSelection()

        private val LENIENT = Json { ignoreUnknownKeys = true }
    }
}
