package com.bravitro.engine.api.artifacts

import com.bravitro.engine.api.image.ImageSizing
import com.bravitro.engine.api.media.AudioRequestPolicy
import com.bravitro.engine.api.workspace.FileExtensions

/**
 * Central registry of artifact locations used by the engine.
 *
 * These values are pure helpers and constants so callers do not need to reinvent
 * file-location policy or runtime path detection.
 */
object ArtifactPaths {
    /** State file names tracked during workflow execution. */
    val stateFileNames: Set<String> = setOf(
        "workflow.topic",
        "workflow.phase",
        "workflow.spec",
        "workflow.synthesis",
        "workflow.plan",
        "plan.json",
        "state.json",
        "events.jsonl",
        "runtime.json",
        "daemon.sock",
        "session.json",
        "workflow-state.json",
        "daemon.pid",
        "phase_attempts.json",
        "history.jsonl",
        "checkpoint.json",
        "executor-capability.json",
        "state.jsonl",
        "executor-lock.db",
    )

    /** File extensions for documents and code files tracked as deliverables. */
    val documentExtensions: Set<String> = FileExtensions.codeAndMarkupExtensions + setOf(
        "md",
        "txt",
        "yaml",
        "yml",
        "xml",
        "json",
        "toml",
    )

    /** The `phases` directory name used in runtime contexts. */
    const val phasesDirName = "phases"

    /** Subdirectory names inside runtime environments that carry artifacts. */
    val runtimeDirSegments: List<String> = listOf(
        "/handoffs/", "/koog-checkpoints/", "/logs/",
        "/shared/",
        "/skills/", "/afk/", "/config/",
        "/nightwatch/", "/scope-quarantine/", "/checkpoints/", "/jobs/", "/patterns/", "/phases/",
    )

    /** Prefix applied to implementer worktrees (and salvage dirs under it). */
    const val sharpshooterPrefix = ".sharpshooter-"

    /** Second recognized prefix for engine-owned worktrees and residue. */
    const val alternatePrefix = ".bravitro-"

    /**
     * Single source of truth for "this artifact path is engine-owned". A path
     * is engine-owned if either prefix appears at the start, or directly after
     * a `/` separator (covering salvage paths).
     */
    private val ownedPathPrefixes = listOf(sharpshooterPrefix, alternatePrefix)

    /** Path-level test for "should be ignored as an engine-owned artifact". */
    fun isEngineOwned(path: String): Boolean =
        ownedPathPrefixes.any { path.startsWith(it) || "/$it" in path }

    /** Starts-with test for engine-owned metadata files and run state. */
    fun startsWithOwnedPrefix(name: String): Boolean =
        ownedPathPrefixes.any { name.startsWith(it) }

    /**
     * Directory names that must never be scanned for project artifacts.
     * Every component that walks a project tree should skip these names (or use
     * [isSkippedPath]) so build output, dependency trees, VCS metadata, and
     * Claude tooling never pollute artifact listings.
     */
    val skippedDirNames: Set<String> = setOf(
        // Build tooling
        ".git", ".gradle", ".idea", ".kotlin", ".claude",
        // Java / Android
        "build",
        // Convention plugin
        "build-logic",
        // JavaScript / Node
        "node_modules",
        // General build output
        "out", "dist", "target",
        // Worktree and salvage areas; these names are not covered by the
        // .-prefix test, so they are listed explicitly.
        "_work", "_sharpshooter-work-salvage",
    )

    /**
     * Whether a directory name should be skipped during file-tree scanning.
     *
     * True for:
     *  - names in [skippedDirNames]
     *  - hidden directories (starting with `.`)
     *  - any path starting with [sharpshooterPrefix] or [alternatePrefix]
     *    (covers implementer worktrees and salvage clones)
     */
    fun isSkippedPath(path: String): Boolean =
        path.startsWith(".") ||
            path in skippedDirNames ||
            startsWithOwnedPrefix(path)

    /**
     * Whether a filename (not including directories) should be tracked.
     * Excludes state files, dot-files (hidden), quarantined parse failures
     * (`*.malformed.txt`), and files in runtime directories.
     */
    fun isTrackedFile(name: String): Boolean {
        // State-file and dot-file checks use only the last segment, so "a/b/plan.json" is rejected
        // just like "plan.json".
        val baseName = name.substringAfterLast('/')
        if (baseName in stateFileNames) return false
        if (baseName.startsWith('.')) return false
        // This must run before the extension test, because "x.malformed.txt" would otherwise pass
        // as a "txt" document.
        if (baseName.endsWith(".malformed.txt")) return false
        // Runtime directories are not document sources
        val normalized = "/$name"
        // Each segment is written with slashes on both sides, so prefixing a `/` lets a leading
        // directory match too. For example, "logs/a.md" becomes "/logs/a.md" and is rejected. A
        // bare "logs" with no trailing slash is not matched.
        if (runtimeDirSegments.any { it in normalized }) return false
        // Inside engine-owned paths only document-like files are tracked.
        if (isEngineOwned(name)) {
            // A name without a dot yields "", which is never in the set. For "README.MD" the
            // result is "md", because the extension is lowercased first.
            val ext = baseName.substringAfterLast('.', "").lowercase()
            return ext in documentExtensions
        }
        return true
    }

    /** Whether a path is an artifact worth tracking on the board. */
    fun isTrackedArtifact(name: String): Boolean = isTrackedFile(name)

    /**
     * Extension-and-location heuristic for public prose document files.
     *
     * Rejects untracked files and mirror copies outside the deliverables area,
     * then decides by extension.
     */
    fun isDocumentFile(path: String): Boolean {
        // Every file rejected by isTrackedFile is also rejected here, whatever its extension.
        if (!isTrackedFile(path)) return false
        // Backslashes are normalized here only for the mirror test. The tracked check above and
        // the basename below still split on `/` alone, so a Windows-style path keeps its whole
        // string as the basename.
        val normalized = path.replace('\\', '/')
        // A mirror copy is kept only when a `deliverables` directory segment appears anywhere in
        // the same path.
        if ("/mirror/" in normalized && "/${DeliverableNames.deliverablesDir}/" !in normalized) {
            return false
        }
        val baseName = path.substringAfterLast('/')
        val ext = baseName.substringAfterLast('.', "").lowercase()
        return ext in deliverableExtensions
    }

    /**
     * Deliverable document extensions shown on the board.
     * Images and audio are recognized separately via [ImageSizing] and
     * [AudioRequestPolicy].
     */
    private val deliverableExtensions = setOf("md", "txt", "pdf", "epub", "html", "docx", "rtf")

    /**
     * Whether [path] is a final deliverable the engine surfaces automatically:
     * a generated image/audio file, the synthesis summary, or a `document.*`
     * prose file.
     */
    fun isDeliverableFile(path: String): Boolean {
        // Every file rejected by isTrackedFile is also rejected here, before the image, audio or
        // name checks.
        if (!isTrackedFile(path)) return false
        val baseName = path.substringAfterLast('/')
        // Image and audio files count regardless of their basename. Prose files count only as
        // `document.<ext>` with a deliverable extension, so "document.docx" passes and
        // "document.json" does not.
        return ImageSizing.isGeneratedImageFile(path) ||
            AudioRequestPolicy.isAudioFilePath(path) ||
            baseName == DeliverableNames.synthesisFileName ||
            (baseName.startsWith("document.") &&
                baseName.substringAfterLast('.', "").lowercase() in deliverableExtensions)
    }

    /**
     * Whether a relative path contains no hidden `.` components.
     */
    fun hasNoHiddenSegments(path: String): Boolean =
        path.replace('\\', '/').split('/').none { it.startsWith('.') }

    /**
     * Whether a workspace-relative path is valid as a public artifact/deliverable.
     *
     * Public artifacts exclude hidden path components and engine-managed
     * deliverable locations ([DeliverableNames.isDeliverableLocation]).
     */
    fun isPublicPath(path: String): Boolean =
        hasNoHiddenSegments(path) && !DeliverableNames.isDeliverableLocation(path)

}
