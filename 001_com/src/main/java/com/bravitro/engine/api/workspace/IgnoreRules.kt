package com.bravitro.engine.api.workspace

import com.bravitro.engine.api.artifacts.DeliverableNames

/** Path exclusion rules for building the workspace. */
object IgnoreRules {
    /** Directory exclusions always applied (`.git`, build output, toolchains, …). */
    private val IGNORED_DIRECTORIES =
        listOf(
            ".git/",
            "build/",
            ".gradle/",
            ".kotlin/",
            "node_modules/",
            ".idea/",
            ".astro/",
            ".wrangler/",
            ".svelte-kit/",
        )

    /** Deliverable output directories. */
    private val DELIVERABLE_DIRECTORIES =
        listOf(
            "deliverables/",
            "sharpshooter/",
        )

    /** Full ignored-directory list (build-system + deliverable outputs). */
    val allIgnoredDirectories: List<String> = IGNORED_DIRECTORIES + DELIVERABLE_DIRECTORIES

    /** Every ignored directory prefixed with `/`. */
    val rootedIgnoredDirectories: List<String> = allIgnoredDirectories.map { "/$it" }

    /** Ignored directories that a user override can keep; the others stay protected. */
    private val KEPT_DIRECTORIES = setOf("build/")

    fun isIgnored(path: String): Boolean = matchesRules(path, directoriesOnly = false)

    /** Checks against the build-system directories only, without the deliverable rules. */
    fun isIgnoredDirectory(path: String): Boolean = matchesRules(path, directoriesOnly = true)

    /** Like [isIgnored], but a path in [overrides] is ignored only if it is protected. */
    fun isIgnoredWithOverrides(
        path: String,
        overrides: Set<String>,
    ): Boolean = if (path in overrides) isProtectedPath(path) else isIgnored(path)

    /** Directory variant of [isIgnoredWithOverrides]. */
    fun isIgnoredDirectoryWithOverrides(
        path: String,
        overrides: Set<String>,
    ): Boolean = if (path in overrides) isProtectedPath(path) else isIgnoredDirectory(path)

    /** True when any path segment is `.git` (case-insensitive). */
    fun isInsideGitDir(path: String): Boolean {
        val normalized = path.replace('\\', '/')
        // Matching is on whole segments, so `.github` or `my.git` do not count.
        return normalized.split('/').any { it.equals(".git", ignoreCase = true) }
    }

    /**
     * A path that an override cannot keep: anything inside `.git`, under an ignored
     * directory other than [KEPT_DIRECTORIES], or a deliverable path.
     */
    private fun isProtectedPath(path: String): Boolean {
        val normalized = path.replace('\\', '/')
        if (isInsideGitDir(normalized)) return true
        // `build/` is left out here, so an override can keep a build directory but never `.git`,
        // `node_modules/` or the other toolchain directories.
        val inIgnoredBuild = (IGNORED_DIRECTORIES - KEPT_DIRECTORIES).any { "/$it" in normalized || normalized.startsWith(it) }
        // Protection uses the deliverable-path check, while plain ignoring uses the
        // deliverable-location check.
        return inIgnoredBuild || DeliverableNames.isDeliverablePath(normalized)
    }

    private fun matchesRules(
        path: String,
        directoriesOnly: Boolean,
    ): Boolean {
        val normalized = path.replace('\\', '/')
        val rules = if (directoriesOnly) IGNORED_DIRECTORIES else allIgnoredDirectories
        // A rule matches at the path start or after any slash, so `src/build/x` is ignored too;
        // the check is on substrings, so `rebuild/` does not match but `a/build/` anywhere does.
        return rules.any { "/$it" in normalized || normalized.startsWith(it) }
            || (!directoriesOnly && DeliverableNames.isDeliverableLocation(normalized))
    }
}
