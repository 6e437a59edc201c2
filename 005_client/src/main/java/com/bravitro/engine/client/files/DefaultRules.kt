package com.bravitro.engine.client.files

import com.bravitro.engine.api.artifacts.ArtifactPaths
import com.bravitro.engine.api.workspace.WorkspaceFileTypes

/**
 * The default [FileVisibilityRule] set.
 *
 * Ordering:
 *  1. **System rule (first):** known side-effect/internal extensions (.json, .xml,
 *     .lock, .jsonl, .db, .sock, .pid, .bin) → [FileCategory.SYSTEM].
 *  2. **Deliverable rules (after):** specific document names, then
 *     the artifact extension fallback → [FileCategory.DELIVERABLE].
 *
 * Because the SYSTEM rule comes first, side-effect extensions are pinned to
 * SYSTEM and never promoted by a later DELIVERABLE rule.
 */
fun DefaultRules(): List<FileVisibilityRule> = listOf(
    // SYSTEM first: these extensions can never be captured by a DELIVERABLE
    // rule, which is sequenced after this rule.
    FileVisibilityRule(
        extensions = setOf("json", "xml", "lock", "jsonl", "db", "sock", "pid", "bin"),
        category = FileCategory.SYSTEM,
    ),

    // DELIVERABLE: specific document names, then the extension fallback.
    FileVisibilityRule(
        namePattern = Regex("^document\\.(md|txt|pdf|epub|html|docx|rtf)$", RegexOption.IGNORE_CASE),
        category = FileCategory.DELIVERABLE,
    ),
    FileVisibilityRule(
        namePattern = Regex("^synthesis\\.md$", RegexOption.IGNORE_CASE),
        category = FileCategory.DELIVERABLE,
    ),
    FileVisibilityRule(
        extensions = WorkspaceFileTypes.imageExtensions + "svg" + ArtifactPaths.documentExtensions,
        category = FileCategory.DELIVERABLE,
    ),
)

/**
 * Convert a list of raw filename strings into [SessionFile]s.
 *
 * Each entry is wrapped as-is — no path normalization or path-traversal
 * handling is performed.
 */
fun List<String>.toSessionFiles(): List<SessionFile> = map { SessionFile(it) }
