/*
 * Folds flat slash-separated paths, each with a dirty flag, into a nested tree of directory and
 * file nodes. fromGit takes each path and dirty flag from an available index listing, while
 * fromPaths marks every path clean and records why the plain walk was used. Both go through
 * buildTree, which grows mutable DirBuilder maps one path segment at a time and then turns them
 * into nodes that carry their full paths.
 */
package com.bravitro.engine.api.git

/**
 * A folded file tree, built either from a git index listing or from a plain list of
 * project-relative paths.
 */
data class ProjectFileTree(
    val root: List<FileTreeNode>,
    val source: SourceKind,
    /** Non-null when [source] is [SourceKind.PLAIN_WALK]: the reason the plain walk was used. */
    val degradedReason: String?,
    val totalFiles: Int,
    /** True when the condition behind [degradedReason] is one the user can act on. */
    val degradedActionable: Boolean = false,
) {
    enum class SourceKind { GIT, PLAIN_WALK }

    companion object {
        /**
         * Shared empty instance, reported as GIT with no degraded reason.
         */
        private val EMPTY = ProjectFileTree(emptyList(), SourceKind.GIT, null, 0, false)

        fun empty(): ProjectFileTree = EMPTY

        fun fromGit(listing: GitIndexReader2.Listing): ProjectFileTree {
            // Callers must check available first, because an unavailable listing throws
            // IllegalArgumentException carrying its unavailableReason.
            require(listing.available) { "fromGit on an unavailable listing: ${listing.unavailableReason}" }
            return buildTree(
                listing.entries.map { it.path to it.dirty },
                SourceKind.GIT,
                degradedReason = null,
                degradedActionable = false,
            )
        }

        fun fromPaths(
            paths: List<String>,
            degradedReason: String,
            degradedActionable: Boolean = false,
        ): ProjectFileTree =
            buildTree(
                paths.map { it to false },
                SourceKind.PLAIN_WALK,
                degradedReason,
                degradedActionable,
            )

        private fun buildTree(
            entries: List<Pair<String, Boolean>>,
            source: SourceKind,
            degradedReason: String?,
            degradedActionable: Boolean,
        ): ProjectFileTree {
            val root = DirBuilder()
            for ((rawPath, dirty) in entries) {
                // Empty segments are dropped, so "src//a.kt" and "/src/a.kt/" both become [src,
                // a.kt].
                val segments = rawPath.split('/').filter { it.isNotEmpty() }
                // An empty path, or one made only of slashes, adds no node.
                if (segments.isEmpty()) continue
                var node = root
                for (segment in segments.dropLast(1)) {
                    // Every segment but the last is a directory, created on first sight and reused
                    // after that.
                    node = node.children.getOrPut(segment) { DirBuilder() }
                }
                // A repeated file path overwrites the earlier dirty flag and leaves a single node.
                node.files[segments.last()] = dirty
            }
            // totalFiles counts input entries, including skipped empty paths and repeats, not the
            // file nodes built.
            return ProjectFileTree(
                root = root.toNodes(""),
                source = source,
                degradedReason = degradedReason,
                totalFiles = entries.size,
                degradedActionable = degradedActionable,
            )
        }

        private class DirBuilder {
            /**
             * toNodes re-sorts these maps, so insertion order only decides ties such as "Readme"
             * against "README", since the sort is stable.
             */
            val children = linkedMapOf<String, DirBuilder>()
            val files = linkedMapOf<String, Boolean>()

            /** Directories first, then files, each sorted case-insensitively by name. */
            fun toNodes(parentPath: String): List<FileTreeNode> {
                // Root names get no leading slash, so join("src") gives "src" at the root and
                // "src/a.kt" one level down.
                fun join(segment: String): String = if (parentPath.isEmpty()) segment else "$parentPath/$segment"
                val dirNodes = children.entries
                    .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.key })
                    .map { (name, child) -> FileTreeNode.Dir(name, join(name), child.toNodes(join(name))) }
                val fileNodes = files.entries
                    .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.key })
                    .map { (name, isDirty) -> FileTreeNode.File(name, join(name), isDirty) }
                return dirNodes + fileNodes
            }
        }
    }
}
