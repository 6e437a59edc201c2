package com.bravitro.engine.client.files

/**
 * A declarative file-visibility rule: which [SessionFile]s it matches and the
 * [FileCategory] they should be assigned.
 *
 * A [SessionFile] matches this rule iff:
 *  - its extension is in [extensions] (lowercase comparison), OR
 *  - its filename matches [namePattern].
 * At least one of [extensions] / [namePattern] should be non-empty for the rule
 * to ever match; an all-empty rule matches nothing.
 *
 * @property extensions extensions (without leading dot) that match.
 * @property namePattern optional regex matched (full [Regex.matches]) against the filename.
 * @property category the [FileCategory] assigned to matching files.
 */
data class FileVisibilityRule(
    val extensions: Set<String> = emptySet(),
    val namePattern: Regex? = null,
    val category: FileCategory,
) {
    // Pre-lowercased for case-insensitive extension matching.
    private val lowercaseExtensions: Set<String> = extensions.map { it.lowercase() }.toSet()

    /**
     * Return `true` when [file] matches this rule by extension OR name pattern.
     */
    fun matches(file: SessionFile): Boolean {
        // file.extension is already lowercase, so comparing against the lowercased set makes "PNG"
        // match "png"; files without an extension never match by extension.
        val byExtension = file.hasExtension && lowercaseExtensions.contains(file.extension)
        // matches requires the whole filename to fit the pattern, not just a substring, and is
        // applied to the name without directories.
        val byPattern = namePattern?.matches(file.fileName) ?: false
        return byExtension || byPattern
    }
}
