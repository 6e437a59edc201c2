package com.bravitro.engine.client.signing

/**
 * One node of a canonical (Merkle) file tree: a `"file"` with the SHA-256 of its content, or a
 * `"dir"` whose children are keyed by name.
 */
class CanonicalNode(
    val type: String,
    /** Lowercase hex SHA-256 of the file's content; unused for a directory. */
    val sha256: String = "",
    /** Children of a directory by name; empty for a file. */
    val emptyDir: Map<String, CanonicalNode> = emptyMap(),
)
