package com.bravitro.engine.api.workspace

/**
 * The attachment pickers' view of [WorkspaceFileTypes]: which picked names are read, and which
 * picked folders are packages (bundles) that are attached as one entry rather than expanded.
 */
object FileTypes {
    /** Folder extensions the desktop treats as one document (macOS bundles). */
    private val packageExtensions = setOf("app", "bundle", "framework", "key", "numbers", "pages", "photoslibrary", "plugin", "rtfd", "xcodeproj")

    val imageExtensions: Set<String> get() = WorkspaceFileTypes.imageExtensions

    /** The lower-case extension of [name] ("" for none). */
    fun normalizeExtension(name: String): String = WorkspaceFileTypes.extensionOf(name)

    /** Every extension the picker offers. */
    fun supportedExtensions(): Set<String> = WorkspaceFileTypes.supportedExtensions

    /** A readable file that is not a picture: text, office, PDF or RTF. */
    fun isSupportedDocument(name: String): Boolean =
        WorkspaceFileTypes.isSupported(name) && normalizeExtension(name) !in imageExtensions

    /** The extensions of pictures, the type [fileType] gives a picture. */
    val Image: Set<String> get() = imageExtensions

    /** The type of [name]: its lower-case extension. */
    fun fileType(name: String): String = normalizeExtension(name)

    /** A file kept when it is found inside a picked folder. */
    fun isSupportedFile(name: String): Boolean = WorkspaceFileTypes.isSupported(name)

    /** The package extension of a folder named [name], or "" when it is a plain folder. */
    fun packageExtension(name: String): String = normalizeExtension(name).takeIf { it in packageExtensions }.orEmpty()
}
