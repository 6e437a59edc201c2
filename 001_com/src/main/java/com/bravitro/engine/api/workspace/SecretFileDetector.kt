package com.bravitro.engine.api.workspace

import java.util.Locale

/**
 * Detects probable secret/credential files by filename. Matching is
 * case-insensitive and only on the final path segment; extension lists are
 * stored without the dot.
 */
object SecretFileDetector {
    /** Matched against every extension segment, so multi-dot names like `.env.local` match too. */
    private val SECRET_EXTENSIONS = setOf("env", "pem", "key", "p12", "pfx", "cer", "crt", "jks", "keystore")

    /** Exact names, also matched with any further dotted suffix (`credentials.json`). */
    private val SECRET_FILE_NAMES =
        setOf(
            "id_rsa",
            "id_ed25519",
            "id_dsa",
            ".netrc",
            ".npmrc",
            ".htpasswd",
            ".pgpass",
            ".dev.vars",
            ".bash_history",
            ".zsh_history",
            "credentials",
        )

    /** Substrings that mark a file name as probably secret. */
    private val SECRET_KEYWORDS =
        setOf("env", "secret", "credential", "token", "apikey", "api_key", "passwd", "password", "privatekey")

    /**
     * Known code/markup/document extensions: substring matching skips files whose
     * final extension is one of these (`tokenizer.ts`, `Env.kt`, `key-handler.js`).
     */
    private val SAFE_EXTENSIONS = FileExtensions.codeAndMarkupExtensions + FileExtensions.documentExtensions

    val secretExtensions: Set<String>
        get() = SECRET_EXTENSIONS

    val secretFileNames: Set<String>
        get() = SECRET_FILE_NAMES

    val secretKeywords: Set<String>
        get() = SECRET_KEYWORDS

    val safeExtensions: Set<String>
        get() = SAFE_EXTENSIONS

    /** Checks [path] with the substring pass enabled ([FileSensitivity.SECRETS_GUARDED]). */
    fun isSensitive(path: String): Boolean = isSensitive(path, FileSensitivity.SECRETS_GUARDED)

    /**
     * The *probable-content* gate. Content is not read; [sensitivity] controls
     * the keyword substring pass. Extension and secret-file-name checks always apply.
     */
    fun isSensitive(
        path: String,
        sensitivity: FileSensitivity,
    ): Boolean {
        // Backslashes are turned into slashes first so Windows-style paths also reduce to their
        // final segment.
        val name = path.replace('\\', '/').substringAfterLast('/').lowercase()
        val extensionSegments = name.split('.').drop(1)
        // Every dotted segment is checked, so `server.key.bak` matches on `key` even though its
        // final extension is `bak`.
        if (extensionSegments.any { it in SECRET_EXTENSIONS }) return true
        // A name equal to an entry, or starting with the entry plus a dot, matches, so
        // `credentials.json` counts but `credentialsx` does not.
        if (SECRET_FILE_NAMES.any { name == it || name.startsWith("$it.") }) return true
        if (!sensitivity.substringPass) return false
        val lastExtension = extensionSegments.lastOrNull()
        // A name with no dot has a null last extension, which is never in the set, so
        // extensionless names always reach the keyword check.
        if (lastExtension in SAFE_EXTENSIONS) return false
        // Keywords match anywhere in the name, so `environment` or `tokens.csv` count as sensitive
        // when the extension is not a safe one.
        return SECRET_KEYWORDS.any { it in name }
    }
}
