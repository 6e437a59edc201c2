package com.bravitro.engine.client.mirror

import com.bravitro.engine.api.workspace.PlanLimits
import com.bravitro.engine.client.screens.PickedFile
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText

/**
 * The outcome of an import: the files that were added, plus the ones that were skipped and why.
 * [summarize] renders it as one line of plain prose with the reasons folded in.
 */
data class ImportResult(
    /** Accepted paths. */
    val imported: List<String>,
    /** Rejected paths. */
    val skipped: List<String>,
    /** Paths that were skipped for being over the per-file size limit. */
    val tooLarge: List<String> = emptyList(),
    /** Human label for the per-file limit behind [tooLarge]. */
    val perFileLabel: String = PlanLimits.freeBand.perFileLabel,
    /** Paths that were skipped for being packages. */
    val packages: List<String> = emptyList(),
    /** Paths that were skipped because the session budget was used up. */
    val overBudget: List<String> = emptyList(),
    /** Human label for the session budget behind [overBudget]. */
    val sessionLabel: String = PlanLimits.freeBand.sessionLabel,
    /** Each accepted pick and the path it was written as. */
    val writtenAs: List<Pair<PickedFile, String>> = emptyList(),
) {
    /** True when nothing was imported. */
    val isImportEmpty: Boolean get() = imported.isEmpty()

    /** One line of plain prose describing what was added and what was not, resolved through [resolver]. */
    fun summarize(resolver: StringResolver = DefaultStrings): String = when {
        // Both lists empty means nothing was picked at all, which is told apart from picks that
        // were all rejected in the next branch.
        imported.isEmpty() && skipped.isEmpty() -> resolver.get(UiText.IMPORT_NOTHING_TO_ADD)
        // Nothing was added, but something was attempted.
        imported.isEmpty() -> resolver.plural(UiText.IMPORT_COULD_NOT_ADD_COUNT, skipped.size) + describeAllSkipped(resolver)
        // Reached only when imported is non-empty; a single import is named by its last path
        // segment, e.g. "docs/a.txt" shows as "a.txt", while two or more imports show only a
        // count.
        skipped.isEmpty() ->
            if (imported.size == 1) resolver.format(UiText.IMPORT_ADDED_ONE, imported.single().substringAfterLast('/'))
            else resolver.plural(UiText.IMPORT_ADDED_COUNT, imported.size)
        else ->
            resolver.plural(UiText.IMPORT_ADDED_PARTIAL_COUNT, imported.size) + " " +
                resolver.plural(UiText.IMPORT_NOT_ADDED_PARTIAL_COUNT, skipped.size) + describeAllSkipped(resolver)
    }

    // Each distinct skipped name with its reason. Precedence: packages, then the per-file size limit,
    // then the session budget, and finally the rejection reason from [describeRejection].
    private fun describeAllSkipped(resolver: StringResolver): String =
        skipped.distinct().joinToString("") { path ->
            val name = path.substringAfterLast('/')
            // A path listed in several reason lists gets only the first matching reason, so the
            // order of these branches decides the wording; duplicates in skipped are collapsed by
            // distinct() above.
            val text = when (path) {
                in packages -> resolver.format(UiText.IMPORT_SKIPPED_PACKAGE, name)
                in tooLarge -> resolver.format(UiText.IMPORT_SKIPPED_TOO_LARGE, name, perFileLabel)
                in overBudget -> resolver.format(UiText.IMPORT_SKIPPED_OVER_BUDGET, name, sessionLabel)
                else -> resolver.format(
                    UiText.IMPORT_SKIPPED_REASON,
                    name,
                    describeRejection(resolver, path) ?: resolver.get(UiText.IMPORT_SKIPPED_NOT_READ),
                )
            }
            " $text"
        }
}
