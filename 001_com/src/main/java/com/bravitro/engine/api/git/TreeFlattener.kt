package com.bravitro.engine.api.git

/**
 * Flattens a [ProjectFileTree] into visible rows with their depth. A directory's
 * children are included only when [expanded] contains its path.
 */
fun ProjectFileTree.flatten(expanded: Set<String>): List<VisibleRow> = buildList {
    // Top-level nodes start at depth 0.
    collect(this, root, 0, expanded)
}

private fun collect(out: MutableList<VisibleRow>, nodes: List<FileTreeNode>, depth: Int, expanded: Set<String>) {
    for (node in nodes) {
        out.add(VisibleRow(node, depth))
        // A collapsed directory still appears as a row; only its children are hidden, even when
        // descendants' paths are in the set.
        if (node is FileTreeNode.Dir && node.path in expanded) {
            collect(out, node.children, depth + 1, expanded)
        }
    }
}
