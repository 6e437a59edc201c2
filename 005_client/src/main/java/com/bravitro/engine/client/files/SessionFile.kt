package com.bravitro.engine.client.files

/**
 * A single workspace file associated with an agent session.
 *
 * Pure domain model — carries only the file [path] string; no file contents.
 *
 * **Path convention:** [path] is a plain filename or workspace-relative path
 * string. No path normalization (`..` traversal, URL-encoding, etc.) is
 * performed at this layer.
 */
data class SessionFile(
    val path: String,
) {
    /** The filename portion of [path] (after the last `/`, or the whole path if no `/`). */
    val fileName: String get() = path.substringAfterLast('/')

    /** The lowercase extension of [fileName] without the leading dot; empty if none. */
    val extension: String get() = fileName.substringAfterLast('.', "").lowercase()

    /** True when the filename has an extension. */
    val hasExtension: Boolean get() = extension.isNotEmpty()
}
