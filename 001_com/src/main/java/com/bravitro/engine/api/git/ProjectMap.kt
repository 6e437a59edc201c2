package com.bravitro.engine.api.git

import kotlinx.serialization.Serializable

/**
 * A compact summary of a project's layout: source subtrees with their directories,
 * declared symbols and recently touched paths.
 */
@Serializable
data class ProjectMap(
    val subtrees: List<Subtree> = emptyList(),
    val symbols: Map<String, List<String>> = emptyMap(),
    val recentPaths: List<String> = emptyList(),
    val fileCount: Int = 0,
    /** False when the workspace could not be scanned; the prompt then says so
     * rather than imply the project is empty. */
    val available: Boolean = true,
    val unavailableReason: String? = null,
) {
    /** Renders the map as a prompt section; each directory lists its four most
     * frequent extensions. */
    fun promptBlock(): String {
        val out = StringBuilder()
        out.append("## PROJECT STRUCTURE (complete — every directory holding files)").appendLine()
        // The unavailable case is tested before the empty case, so a failed scan never renders as
        // "No files found."
        when {
            !available -> {
                // A null reason renders as "unknown" so the line never ends up blank.
                out.append("- Unavailable: ${unavailableReason ?: "unknown"} — do not assume the project is empty.").appendLine()
            }
            subtrees.isEmpty() -> out.append("- No files found.").appendLine()
            else -> {
                out.append("$fileCount files. Paths are relative to the project root.").appendLine()
                subtrees.forEach { st ->
                    out.appendLine()
                    // The header shows the subtree's own file count, while the line above shows
                    // the project-wide total.
                    out.append("### ${st.root}/ — ${st.fileCount} files").appendLine()
                    st.directories.forEach { d ->
                        val types = d.extensionCounts.entries
                            .sortedWith(compareByDescending<Map.Entry<String, Int>> { it.value })
                            .take(4)
                            .joinToString(", ") { "${it.key}:${it.value}" }
                        out.append("${d.path}/  [${d.fileCount} files: $types]").appendLine()
                    }
                }
            }
        }
        return out.toString()
    }

    companion object {
        const val LINES_PER_SUBTREE = 20
        const val MAX_DEPTH = 12

        /**
         * All other fields keep their empty defaults.
         */
        fun unavailable(reason: String) = ProjectMap(available = false, unavailableReason = reason)
    }
}
