package com.bravitro.engine.api.codeblock

/**
 * The language a code block is *rendered* in. Resolution precedence: file extension
 * wins, then the fence tag, then [OTHER] (rendered as plain text).
 * [extensions] and [fenceTag] drive resolution; [displayName] is the box's label.
 */
enum class Language(val fenceTag: String, val extensions: Set<String>, val displayName: String) {
    HTML("html", setOf("html", "htm"), "HTML"),
    CSS("css", setOf("css"), "CSS"),
    JAVASCRIPT("javascript", setOf("js", "mjs", "cjs", "jsx"), "JavaScript"),
    TYPESCRIPT("typescript", setOf("ts", "tsx", "mts", "cts"), "TypeScript"),
    JSON("json", setOf("json", "webmanifest"), "JSON"),
    XML("xml", setOf("xml", "svg", "plist", "xsd", "xsl"), "XML"),
    PYTHON("python", setOf("py", "pyw"), "Python"),
    SHELL("bash", setOf("sh", "bash", "zsh"), "Shell"),
    KOTLIN("kotlin", setOf("kt", "kts"), "Kotlin"),
    JAVA("java", setOf("java"), "Java"),
    SWIFT("swift", setOf("swift"), "Swift"),
    C_FAMILY("c", setOf("c", "h", "cc", "cpp", "cxx", "hpp", "hh", "m", "mm"), "C/C++"),
    CSHARP("csharp", setOf("cs"), "C#"),
    GO("go", setOf("go"), "Go"),
    RUST("rust", setOf("rs"), "Rust"),
    PHP("php", setOf("php"), "PHP"),
    RUBY("ruby", setOf("rb"), "Ruby"),
    SQL("sql", setOf("sql"), "SQL"),
    YAML("yaml", setOf("yml", "yaml"), "YAML"),
    MARKDOWN("markdown", setOf("md", "markdown"), "Markdown"),

    /** Unknown fence tag and no recognized filename extension — rendered as plain text. */
    OTHER("", emptySet(), "text");

    companion object {
        /**
         * Resolves the rendering language from a filename's extension first, then a fence
         * tag, then [OTHER]. The filename is lower-cased and trimmed to its extension so
         * `app.PY` and `APP.Py` resolve the same as `app.py`.
         */
        fun resolve(filename: String, fenceTag: String = ""): Language {
            // Taking the basename first keeps "v1.2/Makefile" from yielding extension
            // "2/makefile". It yields "" instead.
            val ext = filename.substringAfterLast('/') // keep only the basename
                .substringAfterLast('.', "")
                .lowercase()
            val tag = fenceTag.trim().lowercase()

            // An empty extension matches no set, so extensionless names fall through to the fence
            // tag.
            entries.firstOrNull { ext in it.extensions }
                ?.let { return it }

            return entries.firstOrNull {
                // OTHER is excluded because its empty fenceTag would otherwise match an empty tag.
                // Tags may also be extensions, so "py" resolves to PYTHON.
                it != OTHER && (tag == it.fenceTag || tag in it.extensions)
            } ?: OTHER
        }
    }
}
