package com.bravitro.engine.api.git

/**
 * Reads a repository's git index over [RepoFileAccess] to produce a virtual [Listing]
 * describing the repo's full contents (git-tracked + untracked-not-ignored).
 *
 * Behavior:
 * - **Not a repository** — no `<root>/.git` entry: `unavailable(NOT_A_REPOSITORY)`.
 * - **Invalid `.git` pointer file**: `unavailable(UNREADABLE_INDEX)`.
 * - **No index yet** (fresh `git init`, nothing staged): `unavailable(NO_INDEX)`.
 * - **Index present but malformed**: `unavailable(UNREADABLE_INDEX)`.
 * - **Missing `core.excludesFile`**: skipped silently, other sources used.
 * - Extracts `(path, blobSha?, dirty)` per indexed entry.
 * - Stats each entry's file; dirty when size/mtime mismatch, deleted when missing.
 * - Includes untracked-not-ignored files (merging `.gitignore`/`info/exclude`/`core.excludesFile` rules), marked `blobSha = null, dirty = true`.
 */
object GitIndexReader2 {

    /**
     * Listing result; [unavailable] builds the result for a repository that cannot be listed.
     *
     * @property available true if the repository listing was successfully read.
     * @property unavailableReason human-readable explanation when [available] is false.
     * @property reason structured [ListingReason] when [available] is false; supports pattern matching on unavailability kind.
     * @property entries index entries with a dirty flag plus untracked-not-ignored files; excludes git-internal paths.
     * @property deleted paths in the index but missing from disk, sorted ascending.
     * @property tracked indexed paths that appear in [entries].
     */
    data class Listing(
        val available: Boolean,
        val unavailableReason: String? = null,
        val reason: ListingReason? = null,
        val entries: List<Entry> = emptyList(),
        val deleted: List<String> = emptyList(),
        val tracked: Set<String> = emptySet(),
    ) {
        /** Paths of [entries], in order. */
        val entryPaths: List<String> get() = entries.map { it.path }

        /**
         * Every unavailable result carries both the structured reason and a message, with all
         * collections empty.
         */
        companion object {
            /** Creates a Listing with [available]=false and empty data. */
            fun unavailable(reason: ListingReason, message: String): Listing = Listing(
                available = false,
                unavailableReason = message,
                reason = reason,
                entries = emptyList(),
                deleted = emptyList(),
                tracked = emptySet(),
            )
        }
    }

    /**
     * Enumeration of why a listing could not be produced.
     * [isUnreadable] distinguishes corruption failures from normal no-index states.
     */
    enum class ListingReason {
        /** `<root>/.git` not found. */
        NOT_A_REPOSITORY,

        /** `.git` exists but no index file; nothing staged yet. */
        NO_INDEX,

        /** Index file exists but cannot be parsed; or the `.git` gitdir pointer is malformed. */
        UNREADABLE_INDEX,

        ;

        /** True only for [UNREADABLE_INDEX] (corruption); false for normal/state errors. */
        val isUnreadable: Boolean get() = this == UNREADABLE_INDEX
    }

    /**
     * Per index entry.
     *
     * @property path root-relative path from the index entry.
     * @property blobSha blob SHA from the index when not dirty; null when [dirty].
     * @property dirty true when the file's metadata (size or mtime) mismatches the index, or a listed untracked-not-ignored path.
     */
    data class Entry(
        val path: String,
        val blobSha: String?,
        val dirty: Boolean,
    )

    /**
     * @param root absolute filesystem path of the repository worktree.
     */
    suspend fun listRepository(
        root: String,
        repo: RepoFileAccess,
        excludesFile: String? = null,
    ): Listing {
        // Resolve .git. In a linked worktree or module it is a pointer file
        // ("gitdir: <path>"); the index lives in its per-worktree gitdir.
        val dotGit = repo.resolve(root, ".git")
        if (!repo.exists(dotGit)) {
            return Listing.unavailable(
                reason = ListingReason.NOT_A_REPOSITORY,
                message = "not a git repository: no .git at $root",
            )
        }
        var gitDir = dotGit
        /**
         * A normal repository has HEAD directly under `.git`; only when it is absent is `.git`
         * read as a pointer file, so a directory `.git` never reaches the `gitdir:` check.
         */
        if (!repo.exists(repo.resolve(gitDir, "HEAD"))) {
            val pointer = repo.readBytes(dotGit)?.decodeToString()?.trim()
            // The prefix must be followed by a non-blank target; an empty, unreadable or
            // prefix-less file is reported as unreadable rather than as a missing repository.
            if (pointer == null || !pointer.startsWith("gitdir:") || pointer.removePrefix("gitdir:").isBlank()) {
                return Listing.unavailable(
                    reason = ListingReason.UNREADABLE_INDEX,
                    message = "invalid .git pointer at $root",
                )
            }
            gitDir = resolvePath(root, pointer.removePrefix("gitdir:").trim(), repo)
        }

        // info/exclude lives in the common dir named by `<gitDir>/commondir`;
        // the index stays in the gitdir.
        val commonDirBytes = repo.readBytes(repo.resolve(gitDir, "commondir"))
        /**
         * Without a `commondir` file the gitdir is also the common dir, so `info/exclude` is read
         * from the same place as the index.
         */
        val commonDir = if (commonDirBytes != null) {
            resolvePath(gitDir, commonDirBytes.decodeToString().trim(), repo)
        } else {
            gitDir
        }

        val indexBytes = repo.readBytes(repo.resolve(gitDir, "index"))
            ?: return Listing.unavailable(
                reason = ListingReason.NO_INDEX,
                message = "git repository has no index (nothing staged yet)",
            )
        val entries = when (val parsed = GitIndexReader.parse(indexBytes)) {
            is GitIndexReader.IndexParseResult.Unreadable -> return Listing.unavailable(
                reason = ListingReason.UNREADABLE_INDEX,
                message = parsed.reason,
            )
            is GitIndexReader.IndexParseResult.Ok -> parsed.entries
        }

        /**
         * Only raw index paths go into this set, so an untracked file is recognised by path alone,
         * independent of stat results.
         */
        val tracked = entries.mapTo(HashSet(entries.size)) { it.path }
        // Fetched once: both the nested .gitignore scan and the untracked walk use it.
        val onDisk = repo.listFiles(root)
        // Explicit excludesFile resolved by the caller (the boundary), not read from .git/config.
        val ignore = loadIgnoreRules(root, commonDir, repo, excludesFile, onDisk)

        val indexEntries = ArrayList<Entry>(entries.size)
        val deleted = ArrayList<String>()
        for (entry in entries) {
            if (isGitInternal(entry.path)) continue
            val abs = repo.resolve(root, entry.path)
            val md = repo.stat(abs)
            // A missing stat means the file is gone from disk; such paths go only to `deleted` and
            // never into `entries` or `tracked`.
            if (md == null) {
                deleted.add(entry.path)
                continue
            }
            // Only size and whole-second mtime are compared, so an edit that keeps both unchanged
            // is reported as clean with the indexed SHA.
            val mismatch = (
                md.sizeBytes != entry.sizeBytes ||
                    md.mtimeSeconds != entry.mtimeSeconds
                )
            // dirty ⇒ sha null; an index entry is never in a false `dirty=true, sha≠null` state.
            indexEntries.add(Entry(entry.path, if (mismatch) null else entry.blobSha, mismatch))
        }

        // Untracked = on-disk files not in the index; drop internal and ignored ones.
        for (absPath in onDisk) {
            val rel = repo.relativize(root, absPath)
            // An empty relative path is the root itself; indexed paths are skipped here because
            // the loop above already produced their entries.
            if (rel.isEmpty() || rel in tracked || isGitInternal(rel)) continue
            if (ignore.isIgnored(rel) || ignore.isParentIgnored(rel)) continue
            indexEntries.add(Entry(rel, null, dirty = true))
        }
        /**
         * Untracked files were appended after index entries, so one sort is needed to interleave
         * both into a single path order.
         */
        if (indexEntries.size > 1) {
            indexEntries.sortWith(PathComparator())
        }
        deleted.sort()

        return Listing(
            available = true,
            unavailableReason = null,
            reason = null,
            entries = indexEntries,
            deleted = deleted,
            tracked = indexEntries.mapNotNullTo(HashSet()) { entry -> entry.path.takeIf { it in tracked } },
        )
    }

    /** Collect the ignore sources: explicit `core.excludesFile` path (the boundary's
     * resolution; missing file skips silently) + `<commonDir>/info/exclude` (shared
     * across worktrees) + root `.gitignore` + every nested `.gitignore`.
     * Patterns are scoped by their source file's directory, per gitignore semantics.
     * [all] is the worktree file listing, so the nested `.gitignore` lookups fold over
     * it instead of re-walking the worktree.
     */
    suspend fun loadIgnoreRules(
        root: String,
        commonDir: String,
        repo: RepoFileAccess,
        excludesFile: String?,
        all: List<String>,
    ): IgnoreRules {
        // Keyed by directory relative to root; "" holds every root-scoped source, concatenated in
        // order excludesFile, info/exclude, root `.gitignore`, so later lines come last when rules
        // are applied.
        val sources = HashMap<String, String>()
        if (excludesFile != null) {
            // Missing/unreadable path → no rules from it (silent skip).
            repo.readBytes(excludesFile)?.let { sources[""] = it.decodeToString() }
        }
        // Joined with a newline so the last line of the earlier source and the first line of this
        // one stay separate patterns.
        repo.readBytes(repo.resolve(commonDir, "info/exclude"))?.let { bytes ->
            sources[""] = (sources[""]?.let { it + "\n" } ?: "") + bytes.decodeToString()
        }
        repo.readBytes(repo.resolve(root, ".gitignore"))?.let { bytes ->
            sources[""] = (sources[""]?.let { it + "\n" } ?: "") + bytes.decodeToString()
        }
        // `rel` is derived from the absolute path; the file itself is read by its absolute path.
        for (abs in all) {
            val rel = repo.relativize(root, abs)
            // The root `.gitignore` was already merged under ""; requiring a "/" prefix keeps it
            // from also being scoped as a directory here, and `.git` contents are never treated as
            // ignore sources.
            if (rel.endsWith("/.gitignore") && rel != ".gitignore" && !isGitInternal(rel)) {
                // `src/app/.gitignore` yields the scope `src/app`, so its patterns apply only
                // beneath that directory.
                val dir = rel.removeSuffix("/.gitignore")
                repo.readBytes(abs)?.let { sources[dir] = it.decodeToString() }
            }
        }
        // With no readable source at all, an empty rule set is returned instead of parsing an
        // empty map.
        return if (sources.isEmpty()) IgnoreRules.empty else IgnoreRules.fromSources(sources)
    }

    /**
     * Splits on both separators so any `.git` segment, at the root or nested, marks the path
     * internal; a name like `.gitignore` does not match.
     */
    private fun isGitInternal(path: String): Boolean =
        path.split('/', '\\').any { it == ".git" }

    /** Absolute `gitdir:`/`commondir` targets; [RepoFileAccess.resolve] takes only
     * relative segments, so absolute targets stand alone - on any
     * platform, so `C:\...` paths count too. */
    private fun resolvePath(base: String, path: String, repo: RepoFileAccess): String = when {
        path.startsWith('/') || path.startsWith('\\') -> path
        // A drive-letter path such as `C:\repo\.git` has ':' at index 1; requiring length > 2
        // keeps a bare two-character value like `C:` relative.
        path.length > 2 && path[1] == ':' -> path
        else -> repo.resolve(base, path)
    }
}
