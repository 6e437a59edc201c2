package com.bravitro.engine.client.mirror

import com.bravitro.engine.api.workspace.MirrorManifestEntry

/**
 * Reports a transfer's progress label for one manifest entry: its position in
 * `entries`, its path, and the transferred and total sizes in whole MiB.
 */
internal class ProgressReportLambda(
    private val report: suspend (String) -> Unit,
    private val index: Int,
    private val entries: List<MirrorManifestEntry>,
    private val entry: MirrorManifestEntry,
) : suspend (Long, Long) -> Unit {
    override suspend fun invoke(downloaded: Long, total: Long) {
        // Sizes use integer division by 1,048,576, so 1,572,864 bytes shows as 1 MB; the position
        // is one-based, e.g. index 0 of 3 prints "1/3".
        report(
            "${index + 1}/${entries.size} ${entry.path} \u00b7 ${downloaded / 1_048_576} / ${total / 1_048_576} MB",
        )
    }
}
