package com.bravitro.engine.api.git

/** A node of a file tree: either a directory with children or a file. */
sealed interface FileTreeNode {
    val name: String
    /**
     * The path is expected to include the name as its last segment.
     */
    val path: String

    data class Dir(
        override val name: String,
        override val path: String,
        val children: List<FileTreeNode>
    ) : FileTreeNode

    data class File(
        override val name: String,
        override val path: String,
        val dirty: Boolean
    ) : FileTreeNode
}
