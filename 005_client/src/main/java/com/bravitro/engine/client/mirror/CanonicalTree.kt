package com.bravitro.engine.client.mirror

import com.bravitro.engine.client.signing.CanonicalNode

/** A project's file tree as a Merkle tree, compared by [MirrorClient.syncWorkspace]. */
class CanonicalTree(
    /** Root directory node, or null when the tree is missing. */
    val verifiedTree: CanonicalNode?,
) {
    /**
     * Hash of a node: a file's content hash; for a directory, the SHA-256 of one
     * `"name:type:hash\n"` line per child, sorted by name. Equal hashes mean equal subtrees.
     */
    fun nodeHash(node: CanonicalNode): String =
        if (node.type == "file") {
            node.sha256
        } else {
            sha256Hex(
                node.emptyDir.toSortedMap().entries
                    .joinToString("") { (name, child) -> "$name:${child.type}:${nodeHash(child)}\n" }
                    .encodeToByteArray(),
            )
        }
}
