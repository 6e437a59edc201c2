/*
 * Pairs a file tree node with an integer depth.
 */
package com.bravitro.engine.api.git

data class VisibleRow(
    val node: FileTreeNode,
    val depth: Int,
)
