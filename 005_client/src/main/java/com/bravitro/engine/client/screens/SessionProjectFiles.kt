package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.session.SessionArtifactsResponse
import com.bravitro.engine.api.workspace.WorkspaceFileTypes as FileTypes
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.mirror.describeRejection
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText

/**
 * Unknown maps to Stalled rather than Neutral, so a file whose state couldn't be worked out is
 * flagged apart from plain not-uploaded ones.
 */
fun UploadStatus.kind(): RunStatus = when (this) {
    UploadStatus.Uploaded -> RunStatus.Complete
    is UploadStatus.Refused, UploadStatus.Failed -> RunStatus.Failed
    UploadStatus.Unknown -> RunStatus.Stalled
    UploadStatus.NotUploaded, UploadStatus.CloudOnly -> RunStatus.Neutral
}

/**
 * Derives a file's upload status from whether it is on disk, whether it was uploaded,
 * and what the last save refused or withheld.
 */
fun statusFor(onDisk: Boolean, uploaded: Boolean?, path: String, lastSeed: LastSeedOutcome?, strings: StringResolver): UploadStatus {
    // Rejected and withheld paths from the last save win over disk and upload state, so a file the
    // save refused reads as Refused even if an older copy is uploaded; rejected is checked before
    // withheld.
    if (lastSeed != null && lastSeed.rejected.contains(path)) return UploadStatus.Refused(strings.resolve(UiText.FILE_STATUS_REFUSED_SERVER))
    if (lastSeed != null && lastSeed.withheld.contains(path)) return UploadStatus.Refused(strings.resolve(UiText.FILE_STATUS_WITHHELD))
    if (onDisk && uploaded == true) return UploadStatus.Uploaded
    // Uploaded, but not on this device.
    if (!onDisk && uploaded == true) return UploadStatus.CloudOnly
    // A file on disk of a type that isn't supported is refused.
    if (onDisk && !FileTypes.isSupported(path)) {
        return UploadStatus.Refused(describeRejection(strings, path)
            ?: strings.resolve(UiText.FILE_STATUS_REFUSED_SERVER))
    }
    // Reached with onDisk false and uploaded false or null, or onDisk true and uploaded null; all
    // of these are Unknown, so only a known false on disk means NotUploaded.
    return if (onDisk && uploaded == false) UploadStatus.NotUploaded else UploadStatus.Unknown
}

fun formatSize(bytes: Long, strings: StringResolver): String = when {
    bytes < 1024 -> strings.resolve(UiText.FILE_SIZE_BYTES, bytes)
    // Truncates to whole kilobytes, so 2047 bytes shows as 1 KB.
    bytes < 1024 * 1024 -> strings.resolve(UiText.FILE_SIZE_KB, (bytes / 1024.0).toInt())
    // The 1024L keeps the product a Long; the GB boundary is the first one near Int range.
    bytes < 1024L * 1024 * 1024 -> strings.resolve(UiText.FILE_SIZE_MB, formatDecimal(bytes / (1024.0 * 1024.0)))
    else -> strings.resolve(UiText.FILE_SIZE_GB, formatDecimal(bytes / (1024.0 * 1024.0 * 1024.0)))
}

private fun formatDecimal(value: Double): String {
    // One decimal place, truncated.
    val tenths = (value * 10).toInt()
    // Whole values drop the ".0": 1.0 MB prints "1" and 1.57 MB prints "1.5", since the toInt in
    // the caller's tenths truncates rather than rounds.
    return if (tenths % 10 == 0) (tenths / 10).toString() else "${tenths / 10}.${tenths % 10}"
}

@Composable
fun UploadStatus.label(catalog: StringResolver): String = when (this) {
    UploadStatus.Uploaded -> catalog.resolve(UiText.FILE_STATUS_UPLOADED)
    UploadStatus.NotUploaded -> catalog.resolve(UiText.FILE_STATUS_NOT_UPLOADED)
    UploadStatus.CloudOnly -> catalog.resolve(UiText.FILE_STATUS_CLOUD_ONLY)
    // Carries its own reason rather than the generic shared-status string the other arms use.
    is UploadStatus.Refused -> catalog.resolve(UiText.FILE_STATUS_REFUSED, reason)
    UploadStatus.Unknown -> catalog.resolve(UiText.FILE_STATUS_UNKNOWN)
    UploadStatus.Failed -> catalog.resolve(UiText.FILE_STATUS_NOT_UPLOADED)
}

/**
 * The chip gets a *short* label for a refused file rather than the full reason.
 */
@Composable
fun UploadStatus.chipLabel(catalog: StringResolver): String = when (this) {
    is UploadStatus.Refused -> catalog.resolve(UiText.FILE_STATUS_REFUSED_SHORT)
    else -> label(catalog)
}

/**
 * Lists the files a run changed and the files it refused to change; shows nothing when
 * there are neither.
 */
@Composable
fun RunFileImpact(artifacts: SessionArtifactsResponse?) {
    // distinct keeps a path listed twice by the response from showing twice.
    val changed = artifacts?.changedFiles.orEmpty().distinct()
    val refused = artifacts?.refusedFiles.orEmpty().distinct()
    // Returns before reading any locals, so an empty or null response emits no layout at all.
    if (changed.isEmpty() && refused.isEmpty()) return
    val values = LocalStringResolver.current
    Column(
        modifier = Modifier.fillMaxWidth().testTag("engine.session.run_file_impact"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        val catalog = LocalStringResolver.current
        Text(catalog.resolve(UiText.RUN_FILE_CHANGES), style = MaterialTheme.typography.titleSmall)
        changed.forEach { path ->
            Text(catalog.resolve(UiText.RUN_FILE_UPDATED, path), style = MaterialTheme.typography.bodyMedium)
        }
        refused.forEach { path ->
            Text(catalog.resolve(UiText.RUN_FILE_NOT_CHANGED, path), style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** Puts [text] in the composer's draft (a file that could not be opened says why there). */
internal fun setDraftText(draft: androidx.compose.runtime.MutableState<String>, text: String) {
    draft.value = text
}
