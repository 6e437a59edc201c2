package com.bravitro.engine.api.workspace

public object WorkspaceFileTypes {
    public val textExtensions: Set<String> =
        setOf(
            "md",
            "markdown",
            "txt",
            "text",
            "rst",
            "adoc",
            "org",
            "csv",
            "tsv",
            "json",
            "yaml",
            "yml",
            "toml",
            "xml",
            "tex",
            "bib",
            "srt",
            "vtt"
        ) + FileExtensions.codeAndMarkupExtensions

    /**
     * Modern Office formats are readable directly; the older formats in legacyOfficeExtensions are
     * not.
     */
    public val officeOpenXmlExtensions: Set<String> = setOf("docx", "pptx", "xlsx")

    public val pdfExtensions: Set<String> = setOf("pdf")

    public val rtfExtensions: Set<String> = setOf("rtf")

    /**
     * Files with these extensions are classified as EXPORT_NEEDED rather than UNREADABLE, so the
     * user is told to export them.
     */
    public val legacyOfficeExtensions: Set<String> =
        setOf("doc", "ppt", "xls", "pages", "numbers", "odt", "epub")

    public val imageExtensions: Set<String> = setOf("png", "jpg", "jpeg", "webp", "gif")

    /** Compressed archives: never previewed as text. */
    public val archiveExtensions: Set<String> = setOf("zip", "tar", "gz", "tgz", "bz2", "xz", "7z", "rar")

    /**
     * Common audio recording containers. These are not part of [readableExtensions].
     */
    public val audioExtensions: Set<String> = setOf("mp3", "wav", "m4a", "aac", "ogg", "flac")

    /**
     * Audio and legacy office extensions are left out, so classify never returns null for them.
     */
    public val readableExtensions: Set<String> =
        textExtensions +
            officeOpenXmlExtensions +
            pdfExtensions +
            rtfExtensions +
            imageExtensions

    /**
     * Currently identical to readableExtensions, so isSupported and isReadable give the same
     * answer.
     */
    public val supportedExtensions: Set<String> = readableExtensions

    /**
     * Strips both '/' and '\\' separators first, so a dot in a directory name is never taken as
     * the extension. Example: "a.b/Notes.TXT" gives "txt", while "a.b/README" and "notes." give
     * "".
     */
    public fun extensionOf(fileNameOrPath: String): String =
        fileNameOrPath.substringAfterLast('/').substringAfterLast('\\').substringAfterLast('.', "").lowercase()

    public fun isReadable(fileNameOrPath: String): Boolean = extensionOf(fileNameOrPath) in readableExtensions

    /** True when [fileNameOrPath] can currently be read and indexed. */
    public fun isSupported(fileNameOrPath: String): Boolean = extensionOf(fileNameOrPath) in supportedExtensions

    /**
     * The [FileStatus] for [fileNameOrPath], or null when it is readable.
     *
     * Only [FileStatus.EXPORT_NEEDED] is actionable — it names an export path the user can take.
     * [FileStatus.UNREADABLE] and [FileStatus.NO_EXTENSION] are known limitations.
     */
    public fun classify(fileNameOrPath: String): FileStatus? {
        val ext = extensionOf(fileNameOrPath)
        return when {
            // The support check comes first, so a readable file is never reported with a status.
            isSupported(fileNameOrPath) -> null
            // An empty extension is checked before the legacy set, so a name with no dot gets
            // NO_EXTENSION.
            ext.isEmpty() -> FileStatus.NO_EXTENSION
            ext in legacyOfficeExtensions -> FileStatus.EXPORT_NEEDED
            else -> FileStatus.UNREADABLE
        }
    }

    /**
     * Why [fileNameOrPath] cannot be read, as one plain-language clause — null when it is readable.
     */
    public fun getUnreadableReason(fileNameOrPath: String): String? {
        val ext = extensionOf(fileNameOrPath)
        // The when is exhaustive over FileStatus plus null, so adding a status forces a new
        // message here.
        return when (classify(fileNameOrPath)) {
            null -> null
            FileStatus.NO_EXTENSION -> "no file extension, so its type cannot be determined"
            FileStatus.EXPORT_NEEDED ->
                "$ext files cannot be read here — export it as PDF or Word (.docx) and add that"
            FileStatus.UNREADABLE -> "$ext files cannot be read"
        }
    }
}
