package com.bravitro.engine.api.git

/**
 * The ignore decision for repo-relative paths, evaluated the way Git evaluates ignore rules.
 *
 * Rules from a nearer `.gitignore` override rules from an ancestor `.gitignore`, the last
 * matching rule in a file wins, and negation re-includes a path.
 *
 * @property rulesByDirectory the parsed rules keyed by the repo-relative directory of the
 *   `.gitignore` that declared them, the empty string being the root
 */
public class IgnoreRules private constructor(
    private val rulesByDirectory: Map<String, List<IgnoreRule>>,
) {
    /**
     * Reports whether [path] is ignored.
     *
     * @param path a repo-relative path such as `src/main/Foo.kt`
     * @param isDirectory whether [path] names a directory, which a directory-only rule
     *   (one with a trailing slash) requires to match
     * @return whether the path is excluded
     */
    public fun isIgnored(path: String, isDirectory: Boolean = false): Boolean {
        // Backslashes are unified and edge slashes stripped, so "/src/" and "src" are evaluated
        // alike. The root itself is never ignored.
        val normalized = path.replace('\\', '/').trim('/')
        if (normalized.isEmpty()) return false
        var ignored = false
        // Walk root-to-leaf so a nearer .gitignore's rules land later and override.
        for (directory in directoriesOf(normalized)) {
            val rules = rulesByDirectory[directory] ?: continue
            // Rebase to the .gitignore's own directory: with directory "src", "src/main/Foo.kt"
            // becomes "main/Foo.kt".
            val relative = if (directory.isEmpty()) normalized else normalized.removePrefix("$directory/")
            for (rule in rules) {
                // The last matching rule wins. A negated match sets this back to false, so "*.log"
                // then "!keep.log" leaves keep.log not ignored.
                if (rule.matches(relative, isDirectory)) ignored = !rule.negated
            }
        }
        return ignored
    }

    /**
     * Reports whether any ancestor directory of [path] is itself ignored. A file beneath an
     * ignored directory is hidden even if no rule names the file directly.
     */
    public fun isParentIgnored(path: String): Boolean {
        val normalized = path.replace('\\', '/').trim('/')
        val parts = normalized.split('/')
        // A single-segment path has no ancestor.
        if (parts.size <= 1) return false
        var ancestor = ""
        for (i in 0 until parts.size - 1) {
            ancestor = if (ancestor.isEmpty()) parts[i] else "$ancestor/${parts[i]}"
            // Returns at the first ignored ancestor, so a deeper negation cannot bring back a path
            // under an excluded directory.
            if (isIgnored(ancestor, isDirectory = true)) return true
        }
        return false
    }

    /**
     * Returns every ancestor directory, root first and excluding the path itself: "a/b/c.kt" gives
     * "", "a", "a/b".
     */
    private fun directoriesOf(path: String): List<String> {
        val parts = path.split('/')
        if (parts.size <= 1) return listOf("")
        val out = ArrayList<String>(parts.size)
        out.add("")
        var accumulated = ""
        for (i in 0 until parts.size - 1) {
            accumulated = if (accumulated.isEmpty()) parts[i] else "$accumulated/${parts[i]}"
            out.add(accumulated)
        }
        return out
    }

    /**
     * Parses Git ignore-file text into patterns.
     *
     * Supported: blank lines and `#` comments, `!` negation, a trailing `/` for directory-only,
     * a leading `/` or an in-pattern `/` to anchor at the `.gitignore`'s directory, `*` within
     * a segment, `?` for one character, `**` across directories, and character classes with
     * `[...]`. A pattern is the same whether it is matched at the root or nested, because rules
     * from each `.gitignore` are anchored to that file's own directory.
     */
    public companion object {
        /** Rules with nothing declared. */
        public val empty: IgnoreRules = IgnoreRules(mapOf())

        /**
         * Builds rules from a root-to-leaf `.gitignore` text source. Rules from an ancestor file
         * are listed first so a nearer file's rules take precedence when evaluated left to right.
         *
         * @param sources each `.gitignore`'s text keyed by its repo-relative directory,
         *   iterated in the order given, which should be ancestor before descendant
         */
        public fun fromSources(sources: Map<String, String>): IgnoreRules {
            val byDirectory = sources.mapValues { (_, text) -> parse(text) }
            return IgnoreRules(byDirectory)
        }

        /** Parses one ignore-file's text into ordered rules. */
        public fun parse(text: String): List<IgnoreRule> = text
            .lineSequence()
            .map(String::trimEnd)
            .filter { it.isNotBlank() && !it.startsWith("#") }
            .mapNotNull(::parseRule)
            .toList()

        private fun parseRule(raw: String): IgnoreRule? {
            var pattern = raw
            val negated = pattern.startsWith("!")
            if (negated) pattern = pattern.substring(1)
            // After the negation check, a leading backslash is removed, so "\!x" or "\#x" names a
            // literal file rather than a negation or comment.
            if (pattern.startsWith("\\")) pattern = pattern.substring(1)
            // A bare "!" or "/" yields no rule.
            if (pattern.isEmpty()) return null

            val directoryOnly = pattern.endsWith("/")
            if (directoryOnly) pattern = pattern.dropLast(1)
            if (pattern.isEmpty()) return null

            // This is checked before the leading slash is stripped, so "/foo" counts as anchored.
            // It is also checked after the trailing slash is dropped, so "build/" stays
            // unanchored.
            val anchored = pattern.contains('/')
            if (pattern.startsWith("/")) pattern = pattern.substring(1)

            val body = globToRegex(pattern)
            // A pattern with no slash may match at any depth below this file's directory;
            // a pattern containing a slash is anchored to this file's directory.
            val prefix = if (anchored) "" else "(?:.*/)?"
            return IgnoreRule(Regex("^$prefix$body$"), negated, directoryOnly)
        }

        private fun globToRegex(glob: String): String {
            val out = StringBuilder()
            var i = 0
            while (i < glob.length) {
                when (val c = glob[i]) {
                    '*' -> {
                        if (i + 1 < glob.length && glob[i + 1] == '*') {
                            if (i + 2 < glob.length && glob[i + 2] == '/') {
                                out.append("(?:.*/)?")
                                i += 3
                            } else {
                                // A "**" with no slash after it becomes .* and may cross slashes.
                                out.append(".*")
                                i += 2
                            }
                        } else {
                            // A single star stays inside one path segment.
                            out.append("[^/]*")
                            i++
                        }
                    }
                    '?' -> {
                        out.append("[^/]")
                        i++
                    }
                    '[' -> {
                        val close = glob.indexOf(']', i + 1)
                        // An unclosed bracket is matched as a literal "[". A closed class is
                        // copied into the regex.
                        if (close < 0) {
                            out.append("\\[")
                            i++
                        } else {
                            // A "!" opening the class negates it, as "^" does in a regex class.
                            val negatedClass = glob[i + 1] == '!' && close > i + 2
                            out.append('[').append(if (negatedClass) "^" else "")
                            out.append(glob, if (negatedClass) i + 2 else i + 1, close + 1)
                            i = close + 1
                        }
                    }
                    '\\' -> {
                        if (i + 1 < glob.length) {
                            out.append(Regex.escape(glob[i + 1].toString()))
                            i += 2
                        } else {
                            out.append("\\\\")
                            i++
                        }
                    }
                    '.', '+', '(', ')', '{', '}', '^', '$', '|', '@', '%' -> {
                        out.append('\\').append(c)
                        i++
                    }
                    else -> {
                        out.append(c)
                        i++
                    }
                }
            }
            return out.toString()
        }
    }

    /**
     * A single parsed gitignore rule.
     */
    public class IgnoreRule(
        private val regex: Regex,
        public val negated: Boolean,
        private val directoryOnly: Boolean,
    ) {
        /**
         * @param relative the repo-relative path rebased to this rule's `.gitignore` directory
         * @param isDirectory whether the path names a directory
         */
        public fun matches(relative: String, isDirectory: Boolean): Boolean {
            // For a non-directory path, only its immediate parent is tested. A rule "build/" hides
            // "build/out.txt" because the parent "build" matches.
            if (directoryOnly && !isDirectory) {
                // A directory-only rule still applies to anything beneath a matched directory.
                val parent = relative.substringBeforeLast('/', "")
                return parent.isNotEmpty() && regex.matches(parent)
            }
            return regex.matches(relative)
        }
    }
}
