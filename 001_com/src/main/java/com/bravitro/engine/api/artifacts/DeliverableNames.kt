package com.bravitro.engine.api.artifacts

/**
 * Naming and location policy for the deliverable areas the engine generates.
 *
 * Two engine-managed areas are recognized: `deliverables/` and `sharpshooter/`.
 */
object DeliverableNames {
    /** Project-level docs subdirectory for engine output deliverables. */
    const val deliverablesDir = "deliverables"

    /** Second engine-managed deliverable area (`sharpshooter/`). */
    const val sharpshooterDir = "sharpshooter"

    /** The main prose document file name. */
    const val documentFileName = "document.md"

    /** The engine's synthesis summary. */
    const val synthesisFileName = "synthesis.md"

    /** Citation report file name. */
    const val citationReportFileName = "citationReport.md"

    /** Verification report file name. */
    const val verificationFileName = "verification.md"

    /** Specification XML file name. */
    const val specFileName = "spec.xml"

    /** Implementation plan XML file name. */
    const val planFileName = "plan.xml"

    /** Length of the per-run key embedded in deliverables/sharpshooter directory names. */
    const val slugLength = 8

    /**
     * Canonical deliverable basenames, used to recognize deliverable copies
     * regardless of their directory.
     */
    private val deliverableFileNames: Set<String> = setOf(
        documentFileName,
        synthesisFileName,
        citationReportFileName,
        verificationFileName,
        specFileName,
        planFileName,
    )

    /**
     * This is a read-only public view of the private set of canonical basenames.
     */
    val deliverableFilenames: Set<String> get() = deliverableFileNames

    /** The run key — the first [slugLength] characters of the topic. */
    fun deliverableKey(topic: String): String = topic.take(slugLength)

    /**
     * The project path for a run's deliverable, relative to the docs root.
     */
    fun deliverableDirFor(topic: String): String =
        "$deliverablesDir/${deliverableKey(topic)}"

    /**
     * Whether a path (absolute, or relative like `/deliverables/<slug>/x.md`)
     * is inside a per-run slot: `deliverables/<8 hex>/…` or
     * `sharpshooter/<8 hex>/…`.
     */
    fun isDeliverablePath(path: String): Boolean {
        // Leading slashes are trimmed, so "/deliverables/ab12cd34/x.md" and
        // "deliverables/ab12cd34/x.md" both give the segments "deliverables", "ab12cd34" and
        // "x.md".
        val segments = path.replace('\\', '/').trimStart('/').split('/')
        // At least three segments are required, so the slot directory "deliverables/ab12cd34"
        // itself is not counted. The key must be exactly slugLength characters, and each must be a
        // hex digit of either case.
        return segments.size > 2 &&
            (segments[0] == deliverablesDir || segments[0] == sharpshooterDir) &&
            segments[1].length == slugLength &&
            segments[1].all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }
    }

    /**
     * Whether [relativePath] is an engine-managed deliverable location:
     * anything inside either deliverables area or carrying a known
     * deliverable filename.
     */
    fun isDeliverableLocation(relativePath: String): Boolean {
        // Unlike isDeliverablePath, any path under either area matches here, with no check on slug
        // length or hex. A known filename matches in any directory, so "notes/plan.xml" counts as
        // a deliverable location.
        val normalized = relativePath.replace('\\', '/').trimStart('/')
        val filename = normalized.substringAfterLast('/')
        return normalized.startsWith("$deliverablesDir/") ||
            normalized.startsWith("$sharpshooterDir/") ||
            filename in deliverableFileNames
    }
}
