package com.bravitro.engine.browser

import com.bravitro.engine.api.executor.CompileError
import java.io.File

/**
 * Summarizes a raw Gradle/compiler build log and renders it as a report of bounded length.
 *
 * The summary holds compile errors, Gradle "What went wrong" blocks, unresolved dependencies and plugins,
 * failing tests and failed tasks. Repeated compile errors are collapsed into a notice.
 *
 * When nothing recognizable is found, the report is the tail of the raw log.
 */
class BuildFailureSummary private constructor(
    val compileErrors: List<CompileError>,
    val gradleFailures: List<String>,
    val missingArtifacts: List<String>,
    val failedTests: List<String>,
    val failedTasks: List<String>,
    val buildScriptErrors: Int,
    private val configFailures: Int,
) {
    /**
     * True when no compile errors, Gradle failures, missing artifacts or failing tests were found.
     * [format] then returns the raw tail instead.
     */
    fun isClean(): Boolean =
        compileErrors.isEmpty() && gradleFailures.isEmpty() &&
            missingArtifacts.isEmpty() && failedTests.isEmpty()

    /**
     * Failure count by category. Compile errors in `.gradle`/`.gradle.kts` files are left out of the
     * compile categories; they count toward `build_script`.
     */
    fun countsByCategory(): Map<String, Int> {
        // Gradle-file errors are already included in buildScriptErrors, so they are excluded here
        // to avoid counting them twice.
        val sourced = compileErrors.filterNot { isGradleFile(it.file) }
        val groups = sourced.groupingBy { classifyError(it.message) }.eachCount()
        return linkedMapOf(
            "unresolved" to (groups["unresolved"] ?: 0),
            "type" to (groups["type"] ?: 0),
            "call" to (groups["call"] ?: 0),
            "other_compile" to (groups["other_compile"] ?: 0),
            "build_script" to buildScriptErrors,
            "gradle_config" to configFailures,
            "missing_dep" to missingArtifacts.size,
            "test" to failedTests.size,
        )
    }

    /** Compact `name=count` pairs for failing categories only, e.g. `unresolved=5 build_script=1`. */
    fun describeCounts(): String =
        countsByCategory().filterValues { it > 0 }
            .entries.joinToString(" ") { (key, value) -> "$key=$value" }
            .ifEmpty { "none" }

    /**
     * Renders the summary as a report bounded to [maxChars]. When the summary is clean the output is the
     * last [maxChars] characters of [rawOutput].
     * [projectRoot], when known, is stripped from paths so only project-relative paths are shown.
     */
    fun format(rawOutput: String, maxChars: Int, projectRoot: String? = null): String {
        // A clean summary renders the raw tail; a summary holding only failed tasks counts as
        // clean here, so those tasks appear only in raw output.
        if (isClean()) return rawOutput.takeLast(maxChars)

        fun shorten(path: String): String = stripRootPrefix(projectRoot, path)
        val out = StringBuilder()
        // Errors with an empty file count as one file in this total.
        val distinctFiles = compileErrors.map { it.file }.distinct().size
        val totals = ArrayList<String>()
        if (configFailures > 0) totals += "$configFailures Gradle failure(s)"
        // `missingArtifacts` covers both unresolved dependencies and unresolved plugins.
        if (missingArtifacts.isNotEmpty()) totals += "${missingArtifacts.size} unresolved dependency or plugin"
        if (buildScriptErrors > 0) totals += "$buildScriptErrors build script error(s)"
        if (compileErrors.isNotEmpty()) totals += "${compileErrors.size} compile error(s) in $distinctFiles file(s)"
        if (failedTests.isNotEmpty()) totals += "${failedTests.size} failing test(s)"
        if (failedTasks.isNotEmpty()) totals += "failed tasks ${failedTasks.joinToString(" ")}"
        appendLine(out, maxChars, "Build failed, first errors first: ${totals.joinToString("; ")}.")

        if (missingArtifacts.isNotEmpty()) {
            appendLine(out, maxChars, "")
            appendLine(out, maxChars, "Unresolved dependencies and plugins:")
            missingArtifacts.forEach { appendLine(out, maxChars, "- $it") }
        }
        if (gradleFailures.isNotEmpty()) {
            appendLine(out, maxChars, "")
            appendLine(out, maxChars, "Gradle:")
            for (block in gradleFailures) {
                // Capped in length so one huge Gradle block cannot crowd out other categories.
                appendLine(out, maxChars, shorten(block).take(MAX_GRADLE_LINE_LENGTH))
            }
        }
        if (compileErrors.isNotEmpty()) {
            appendLine(out, maxChars, "")
            appendLine(out, maxChars, "Compile errors:")
            reportCompileErrors(out, maxChars, ::shorten)
        }
        if (failedTests.isNotEmpty()) {
            appendLine(out, maxChars, "")
            appendLine(out, maxChars, "Failing tests:")
            failedTests.forEach { appendLine(out, maxChars, shorten(it)) }
        }
        // Section headers are written even when no entry below them fits; trimEnd removes only
        // trailing whitespace.
        return out.toString().trimEnd()
    }

    private fun reportCompileErrors(out: StringBuilder, maxChars: Int, shorten: (String) -> String) {
        // Group by file+message in first-seen order (list, not set, so display order is stable).
        val groups = LinkedHashMap<Pair<String, String>, MutableList<CompileError>>()
        compileErrors.forEach { groups.getOrPut(it.file to it.message) { ArrayList() }.add(it) }
        val emittedPerGroup = HashMap<Pair<String, String>, Int>()
        var omittedTotal = 0
        var stopped = false
        for (err in compileErrors) {
            val key = err.file to err.message
            val group = groups.getValue(key)
            val emitted = emittedPerGroup[key] ?: 0
            // After the budget runs out, every remaining error is counted as omitted, including
            // repeats that would have been folded into a notice.
            if (stopped) {
                omittedTotal++
                continue
            }
            // Show up to MAX_REPEATS_PER_ERROR samples of a group, then one notice for the rest of it;
            // later repeats are skipped.
            if (emitted < MAX_REPEATS_PER_ERROR) {
                val location = when {
                    err.file.isEmpty() -> ""
                    err.line > 0 -> "${shorten(err.file)}:${err.line}:${err.col} "
                    else -> "${shorten(err.file)} "
                }
                if (!appendLine(out, maxChars, "$location${shorten(err.message)}")) {
                    stopped = true
                    omittedTotal++
                    continue
                }
            } else if (emitted == MAX_REPEATS_PER_ERROR) {
                val rest = group.drop(MAX_REPEATS_PER_ERROR)
                // The notice is emitted once, when the third member of a group is reached, and
                // covers every later member; e.g. five identical errors at lines 3, 8, 9, 12, 20
                // give two samples and "3 more place(s) ... lines 9-20".
                if (!appendLine(out, maxChars, "  ... the same error at ${rest.size} more place(s) in " +
                        "${shorten(err.file)}, lines ${rest.first().line}-${rest.last().line}")) {
                    stopped = true
                    // A notice that does not fit counts only this member as omitted; the rest of
                    // its group is counted as the loop visits it after stopping.
                    omittedTotal++
                    continue
                }
            }
            // Counted even after the notice, so emitted grows past MAX_REPEATS_PER_ERROR and later
            // repeats of the group match neither branch and are skipped silently.
            emittedPerGroup[key] = emitted + 1
        }
        // This trailer may itself not fit the budget; appendLine then drops it without signalling.
        if (omittedTotal > 0) {
            appendLine(out, maxChars, "... $omittedTotal more not shown; later errors often follow from " +
                "these, so fix these and build again.")
        }
    }

    /**
     * Finds the prefix of an error path or build-file path whose remainder [isRoot] accepts, so that
     * prefix can be stripped from shown paths. Returns null when no such prefix is found.
     */
    internal fun findProjectRoot(rawOutput: String, isRoot: (String) -> Boolean): String? {
        val candidates = compileErrors.map { it.file }.filter { it.isNotEmpty() } +
            settingsFilePattern.findAll(rawOutput).map { it.firstGroup() }
        // Backslashes are normalized so Windows-style paths split on the same separator.
        for (raw in candidates.map { it.replace('\\', '/') }.distinct()) {
            // Tries each `/` from left to right, so the shortest prefix whose remainder lies
            // inside the workspace wins; e.g. `/w/proj/src/A.kt` under workspace `proj` first
            // tests `w/proj/src/A.kt`, then `proj/src/A.kt`.
            var idx = raw.indexOf('/')
            while (idx >= 0) {
                val suffix = raw.substring(idx + 1)
                // An empty remainder, from a trailing slash, would resolve to the workspace itself
                // and is skipped.
                if (suffix.isNotEmpty() && isRoot(suffix)) return raw.substring(0, idx)
                idx = raw.indexOf('/', idx + 1)
            }
        }
        return null
    }

    /** Groups compile errors by the key derived from their message. */
    internal class ErrorGrouping(private val source: Iterable<CompileError>) : Grouping<CompileError, String> {

        /**
         * A fresh iterator comes from source on each call, so source must support repeated
         * iteration.
         */
        override fun sourceIterator(): Iterator<CompileError> = source.iterator()

        /**
         * Errors whose messages yield the same groupKey fall into one group, so grouping follows
         * that key rather than the full message text.
         */
        override fun keyOf(element: CompileError): String =
            classifyError(element.message)
    }

    /** Function reference to the local `emit` helper of `render`. */
    private class EmitReference(
        private val builder: StringBuilder,
        private val limit: Int,
    ) : (String) -> Boolean {

        override operator fun invoke(s: String): Boolean {
            // Every call passes the same builder and limit, so output accumulates in one buffer
            // and emit's result is returned unchanged.
            return appendLine(builder, limit, s)
        }
    }

    companion object {
        private const val MAX_GRADLE_LINE_LENGTH = 1500

        /** Most distinct compile errors kept from one log; further ones are dropped. */
        private const val MAX_DISTINCT_ERRORS = 200
        private const val MAX_REPEATS_PER_ERROR = 2

        // Compiler error line forms. [parseCompileError] tries them in a fixed order and takes the first match.
        private val kotlinLineColPattern =
            Regex("^e:\\s+(?:file://)?(.+?):(\\d+):(\\d+):?\\s+(.*)$")
        private val kotlinParenPattern =
            Regex("^e:\\s+(?:file://)?(.+?):\\s*\\((\\d+),\\s*(\\d+)\\):\\s*(.*)$")
        private val kotlinScriptPattern =
            Regex("^e:\\s+(?:file://)?(\\S+\\.kts?)\\s+(.*)$")
        private val kotlinPlainPattern = Regex("^e:\\s+(.*)$")
        private val javacPattern = Regex("^(.+\\.java):(\\d+): error: (.*)$")

        // TypeScript/JavaScript diagnostics in the `file(line,col): error ...` and
        // `file:line:col - error ...` forms.
        private const val typeScriptFilePattern = """.+\.(?:ts|tsx|mts|cts|js|jsx|mjs|cjs|astro|vue|svelte)"""
        private val tsParenPattern =
            Regex("^(${typeScriptFilePattern})\\((\\d+),(\\d+)\\):\\s+error\\s+(.*)$")
        private val tsColonPattern =
            Regex("^(${typeScriptFilePattern}):(\\d+):(\\d+)\\s+-\\s+error\\s+(.*)$")
        private val gradleTaskPattern = Regex("^> Task (\\S+) FAILED$")
        private val gradleTestPattern = Regex("^(\\S.*) > (.+) FAILED$")
        private val gradleLinePattern = Regex("^\\s*Line \\d+:")

        /** Line starts that end a Gradle "What went wrong" block. */
        private val gradleNoiseLines = listOf(
            "* Try:", "* Exception is:", "* Get more help", "BUILD FAILED", "=====",
        )
        private val ansiPattern = Regex("\u001B\\[[0-9;?]*[A-Za-z]")
        private val settingsFilePattern = Regex("""(?:Build|Settings) file '([^']+)'""")
        private val dependencyFailurePatterns = listOf(
            Regex("""Could not find ([\w.\-]+:[\w.\-]+(?::[\w.\-+]+)?)"""),
            Regex("""(Plugin \[id: '[^']+'(?:, version: '[^']+')?] was not found)"""),
            Regex("""(Could not resolve [\w.\-]+:[\w.\-]+(?::[\w.\-+]+)?)"""),
        )

        /**
         * Gradle/compiler wrapper messages that are not failures in their own right: the compile errors
         * they point at carry the real detail.
         */
        private val compilerFailureMessages = listOf(
            "Compilation error. See log for more details",
            "Compilation finished with errors",
            "Compilation failed; see the compiler error output for details",
            "Kotlin compiler error",
        )
        private const val FAILING_TESTS_MESSAGE = "There were failing tests"

        // Error-category classification.
        private val unresolvedMessages = listOf(
            "Cannot find name", "Cannot find module", "has no exported member",
        )
        private val callMismatchMessages = listOf(
            "No value passed for parameter", "Too many arguments", "None of the following",
            "Cannot find a parameter", "No parameter with name", "Overload resolution ambiguity",
        )

        /** Appends [line] when it still fits the budget; reports whether it was written. */
        private fun appendLine(out: StringBuilder, maxChars: Int, line: String): Boolean {
            // The +1 accounts for the trailing newline, so the builder never exceeds maxChars
            // before the final trimEnd.
            if (out.length + line.length + 1 > maxChars) return false
            out.append(line).append('\n')
            return true
        }

        /**
         * Strips a project-root prefix from a shown path so the agent sees only project-relative paths.
         * The `file://`-prefixed form is removed before the bare one.
         */
        private fun stripRootPrefix(projectRoot: String?, path: String): String =
            if (projectRoot.isNullOrEmpty()) path
            else path.replace("file://$projectRoot/", "").replace("$projectRoot/", "")

        /** The first capture group of a regex match. */
        private fun MatchResult.firstGroup(): String = groupValues[1]

        /**
         * One "What went wrong" block: its rendered text plus how many of its lines are a script
         * `Line N:` snippet (zero for blocks that are not script errors).
         */
        private data class Block(val text: String, val scriptLines: Int)

        /** Parses a raw Gradle/compiler log into a summary. Unrecognized input yields a clean summary. */
        fun parse(rawOutput: String): BuildFailureSummary {
            val clean = rawOutput.replace(ansiPattern, "")
            val lines = clean.lines()

            // Keyed by location + message: two errors in the same file on the same line but different
            // columns are distinct findings, not duplicates.
            val compileErrors = LinkedHashMap<String, CompileError>()
            val gradleTasks = LinkedHashSet<String>()
            val failedTests = LinkedHashSet<String>()
            val missingArtifacts = LinkedHashSet<String>()

            for ((idx, raw) in lines.withIndex()) {
                // Matching uses the fully trimmed line, so indented compiler output is still
                // recognized.
                val line = raw.trimEnd().trim()
                parseCompileError(line)?.let { err ->
                    // Past the cap further errors are dropped.
                    if (compileErrors.size < MAX_DISTINCT_ERRORS) {
                        compileErrors.putIfAbsent("${err.file}|${err.line}|${err.col}|${err.message}", err)
                    }
                }
                gradleTaskPattern.matchEntire(line)?.let { gradleTasks += it.groupValues[1] }
                // Lines starting with `> ` are not read as test results.
                val trimmedRaw = raw.trimEnd()
                // Gradle task lines such as `> Task :app:test FAILED` also fit the test pattern;
                // the `> ` check keeps them out of failedTests.
                if (!line.startsWith("> ")) {
                    // Matched on the untrimmed-left line so that an indented line does not count
                    // as a test header, since the pattern requires a non-space first character.
                    gradleTestPattern.matchEntire(trimmedRaw)?.let { match ->
                        // An indented line right after the test line is its failure detail; append it.
                        val exception = lines.getOrNull(idx + 1)
                            ?.takeIf { it.startsWith(" ") || it.startsWith("\t") }?.trim()
                            ?.takeIf { it.isNotEmpty() }
                        failedTests += listOfNotNull("${match.groupValues[1]} > ${match.groupValues[2]}", exception)
                            .joinToString(": ")
                    }
                }
                for (pattern in dependencyFailurePatterns) {
                    // A message ending a sentence leaves a trailing dot on the captured
                    // coordinate; it is removed so the same artifact dedups in the set.
                    pattern.find(line)?.let { missingArtifacts += it.groupValues[1].trimEnd('.') }
                }
            }

            // "What went wrong" blocks. A preceding `* Where:` line names the location of the failure.
            val blocks = ArrayList<Block>()
            var pendingWhere: String? = null
            var i = 0
            while (i < lines.size) {
                when (lines[i].trim()) {
                    "* Where:" -> pendingWhere = lines.getOrNull(i + 1)?.trim()
                    "* What went wrong:" -> {
                        var next = i + 1
                        // The block runs to the next noise line or to the end of the log when none
                        // follows.
                        while (next < lines.size &&
                            gradleNoiseLines.none { lines[next].trim().startsWith(it) }
                        ) next++
                        val bodyLines = lines.subList(i + 1, next).map { it.trimEnd() }
                        val body = bodyLines.joinToString("\n").trim()
                        if (body.isNotEmpty()) {
                            val text = listOfNotNull(pendingWhere?.let { "Where: $it" }, body)
                                .joinToString("\n")
                            blocks += Block(text, scriptLines = bodyLines.count { gradleLinePattern.containsMatchIn(it) })
                        }
                        // A `* Where:` line applies only to the next "What went wrong" block, even
                        // when that block turns out empty.
                        pendingWhere = null
                        // The loop's i++ then lands on the noise line that ended the block, so the
                        // scan resumes there and can see a following `* Where:`.
                        i = next - 1
                    }
                }
                i++
            }

            /**
             * Deduplication is on the rendered text, which includes the `Where:` prefix, so the
             * same message at two locations stays as two blocks.
             */
            val uniqueBlocks = blocks.distinctBy { it.text }.filterNot { block ->
                // A wrapper whose real detail is a captured compile error above is not a separate finding.
                compileErrors.isNotEmpty() && compilerFailureMessages.any { block.text.contains(it) }
            }.filterNot { block ->
                // The per-test details are already in `failedTests`; this block is only the run verdict.
                failedTests.isNotEmpty() && block.text.contains(FAILING_TESTS_MESSAGE)
            }

            val inGradleFiles = compileErrors.values.count { isGradleFile(it.file) }
            /**
             * A script error may show up both as a compile error in a Gradle file and as a `Line
             * N:` snippet, so the larger count is taken instead of the sum to avoid double
             * counting.
             */
            val scriptErrors = maxOf(inGradleFiles, uniqueBlocks.sumOf { it.scriptLines })

            return BuildFailureSummary(
                compileErrors = compileErrors.values.toList(),
                gradleFailures = uniqueBlocks.map { it.text },
                missingArtifacts = missingArtifacts.toList(),
                failedTests = failedTests.toList(),
                failedTasks = gradleTasks.toList(),
                buildScriptErrors = scriptErrors,
                configFailures = uniqueBlocks.count { block ->
                    // Blocks already counted as script errors or missing dependencies are not counted again.
                    block.scriptLines == 0 && dependencyFailurePatterns.none { it.containsMatchIn(block.text) }
                },
            )
        }

        /**
         * Parses [rawOutput] and formats it in one step, recovering the project root from [workspaceDir]
         * (paths are then shown project-relative). Returns the summary so callers can also log its counts.
         */
        fun parseAndFormat(
            rawOutput: String,
            maxChars: Int,
            workspaceDir: File?,
        ): Pair<BuildFailureSummary, String> {
            val summary = parse(rawOutput)
            // Canonicalized so the startsWith check compares against the same resolved form as the
            // candidate paths.
            val projectRoot = workspaceDir?.canonicalFile?.let { root ->
                summary.findProjectRoot(rawOutput) { relativePath -> isInsideDirectory(root, relativePath) }
            }
            return summary to summary.format(rawOutput, maxChars, projectRoot)
        }

        private fun isInsideDirectory(root: File, relativePath: String): Boolean {
            val canonicalPath = File(root, relativePath).canonicalFile
            // The path must stay under the workspace after canonicalization and exist, so `..`
            // segments and unrelated absolute paths do not yield a root.
            return canonicalPath.toPath().startsWith(root.toPath()) && canonicalPath.exists()
        }

        private fun isGradleFile(path: String): Boolean =
            path.endsWith(".gradle.kts") || path.endsWith(".gradle")

        private fun parseCompileError(line: String): CompileError? {
            kotlinLineColPattern.matchEntire(line)?.let { return it.toCompileError() }
            kotlinParenPattern.matchEntire(line)?.let { return it.toCompileError() }
            kotlinScriptPattern.matchEntire(line)?.let {
                return CompileError(it.groupValues[1], 0, 0, it.groupValues[2].trim())
            }
            javacPattern.matchEntire(line)?.let {
                return CompileError(it.groupValues[1], it.groupValues[2].toInt(), 0, it.groupValues[3].trim())
            }
            // Tried before the plain `e:` form, which would otherwise match nothing useful here;
            // order matters only among the Kotlin forms, where the line:col form must win over the
            // script form that would also match.
            tsParenPattern.matchEntire(line)?.let { return it.toCompileError() }
            tsColonPattern.matchEntire(line)?.let { return it.toCompileError() }
            // Last resort for `e:` lines without a recognized location; these errors have an empty
            // file and render without a location.
            kotlinPlainPattern.matchEntire(line)?.let {
                return CompileError("", 0, 0, it.groupValues[1].trim())
            }
            return null
        }

        /**
         * Groups 2 and 3 are digit-only in every pattern using this, so the fallback to 0 applies
         * only on integer overflow.
         */
        private fun MatchResult.toCompileError() = CompileError(
            file = groupValues[1],
            line = groupValues[2].toIntOrNull() ?: 0,
            col = groupValues[3].toIntOrNull() ?: 0,
            message = groupValues[4].trim(),
        )

        private fun classifyError(message: String): String = when {
            // Rules are checked in order, so a message matching several categories takes the
            // first; e.g. a call error mentioning a type mismatch is counted as "type".
            message.startsWith("Unresolved reference") -> "unresolved"
            unresolvedMessages.any { message.contains(it) } -> "unresolved"
            message.contains("mismatch", ignoreCase = true) || message.contains("is not assignable") -> "type"
            callMismatchMessages.any { message.startsWith(it) } -> "call"
            else -> "other_compile"
        }
    }
}
