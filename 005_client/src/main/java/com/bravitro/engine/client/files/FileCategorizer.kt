package com.bravitro.engine.client.files

/**
 * Partitions a session's file list into [CategorizedFiles] using declarative
 * [FileVisibilityRule]s instead of hardcoded filename heuristics.
 *
 * Each [SessionFile] is matched against [rules] **in order**; the first matching
 * rule determines the file's [FileCategory]. A file that matches no rule defaults
 * to [FileCategory.SYSTEM] so every input file lands in exactly one bucket.
 * Ordering also drives deliverable presentation order: rules listed earlier in
 * [rules] appear first.
 *
 * The default ruleset is [DefaultRules].
 *
 * @param rules ordered visibility rules; earlier rules take precedence.
 */
class FileCategorizer(
    private val rules: List<FileVisibilityRule> = DefaultRules(),
) {

    /**
     * Partition [files] into deliverables and system files per the configured [rules].
     *
     * @param files the raw file list from the session output.
     * @return a [CategorizedFiles] whose deliverable list is ordered by `rules`.
     */
    fun categorize(files: List<SessionFile>): CategorizedFiles {
        val deliverables = mutableListOf<SessionFile>()
        val system = mutableListOf<SessionFile>()

        for (file in files) {
            // Each file lands in exactly one list because categoryOf always returns a category,
            // defaulting to SYSTEM.
            when (categoryOf(file)) {
                FileCategory.DELIVERABLE -> deliverables += file
                FileCategory.SYSTEM -> system += file
            }
        }

        // Stable-sort deliverables by the index of their first matching rule
        // (or after every rule if none match) so that earlier rules precede
        // the extension fallback rule.
        val sortedDeliverables = deliverables.sortedBy { file ->
            rules.indexOfFirst { it.matches(file) }.takeIf { it >= 0 } ?: rules.size
        }

        return CategorizedFiles(
            deliverables = sortedDeliverables,
            systemFiles = system,
        )
    }

    /**
     * Resolve the [FileCategory] for a single [file] by scanning [rules] in order
     * and returning the first matching rule's category; defaults to [FileCategory.SYSTEM].
     */
    private fun categoryOf(file: SessionFile): FileCategory =
        rules.firstOrNull { it.matches(file) }?.category ?: FileCategory.SYSTEM
}
