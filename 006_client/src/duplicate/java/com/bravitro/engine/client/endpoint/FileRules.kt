package com.bravitro.engine.client.endpoint

import com.bravitro.engine.api.workspace.WorkspaceFiles

/**
 * Default file classification rules.
 */
fun defaultRules(): List<FileRule> = listOf(
    FileRule(extensions = setOf("json", "xml", "lock", "jsonl", "db", "sock", "pid", "bin"), category = FileCategory.SYSTEM),
    FileRule(
        pathRegex = Regex(
            """^document\.(md|txt|pdf|epub|html|docx|rtf)$""",
            RegexOption.IGNORE_CASE,
        ),
        category = FileCategory.DELIVERABLE,
    ),
    FileRule(
        pathRegex = Regex("""^synthesis\.md$""", RegexOption.IGNORE_CASE),
        category = FileCategory.DELIVERABLE,
    ),
    FileRule(
        extensions = WorkspaceFiles.deliverableExtensions() + "svg" + WorkspaceFiles.additionalDeliverableExtensions(),
        category = FileCategory.DELIVERABLE,
    ),
)

/**
 * Wraps each pattern in a [PathRule].
 */
fun toPathRules(patterns: List<String>): List<PathRule> =
    patterns.map { PathRule(it) }
