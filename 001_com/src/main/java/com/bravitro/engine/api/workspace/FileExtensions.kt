package com.bravitro.engine.api.workspace

/** Codification of code, markup, and document extensions by category. */
object FileExtensions {
    private val CODE_EXTENSIONS = setOf(
        // Systems and application languages
        "kt", "kts", "java", "swift", "m", "mm",
        "ts", "tsx", "mts", "cts", "js", "jsx", "mjs", "cjs",
        "py", "rb", "go", "rs", "c", "h", "cpp", "hpp", "cs", "php",
        // Query, scripting, and build files
        "sql", "sh", "proto", "gradle",
    )

    private val MARKUP_EXTENSIONS = setOf("astro", "svelte", "vue", "mdx", "html", "htm", "css", "scss", "sass", "less")

    // Code plus markup.
    private val CODE_AND_MARKUP_EXTENSIONS = CODE_EXTENSIONS + MARKUP_EXTENSIONS

    private val DOCUMENT_EXTENSIONS = setOf("md", "txt", "json", "jsonc", "yaml", "yml", "toml", "xml", "svg")

    val codeExtensions: Set<String>
        get() = CODE_EXTENSIONS

    val markupExtensions: Set<String>
        get() = MARKUP_EXTENSIONS

    val codeAndMarkupExtensions: Set<String>
        get() = CODE_AND_MARKUP_EXTENSIONS

    val documentExtensions: Set<String>
        get() = DOCUMENT_EXTENSIONS

    /** A path whose extension is a recognized code or markup language. */
    fun isCodeOrMarkup(path: String): Boolean = WorkspaceFileTypes.extensionOf(path) in CODE_AND_MARKUP_EXTENSIONS
}
