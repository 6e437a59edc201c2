package com.bravitro.engine.client.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import com.bravitro.engine.api.workspace.WorkspaceFiles
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.ProvideQuickDefaults
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.CloudUpload
import com.bravitro.engine.client.theme.InsertDriveFile
import com.bravitro.engine.client.theme.withStartPadding

private const val DEFAULT_COUNT: Int = 4

/** One attached-file row: leading icon, file name and status text. A row that is neither refused,
 * uploading nor bound to the next message is tappable (ask about it); a [UploadStatus.RefusedStatus]
 * file gets a "Delete" action when [onDelete] is given. */
@Composable
private fun AttachFileRow(
    file: AttachedFile,
    goesWithNext: Boolean,
    uploading: Boolean,
    onAsk: () -> Unit,
    onDelete: (() -> Unit)?,
) {
    val strings = LocalStringResolver.current
    val tokens = ProvideQuickDefaults.current
    val refusal = file.uploadStatus as? UploadStatus.RefusedStatus
    val isTracked = WorkspaceFiles.trackedExtensions.contains(WorkspaceFiles.extensionOf(file.name))
    val askLabel = strings.resolve(UiString.ASK_ABOUT_FILE)
    // Order sets priority: a refusal label wins over uploading, uploading over "with next
    // message"; the ask label shows only when none apply.
    val status = when {
        refusal != null -> refusal.statusLabel(strings)
        uploading -> strings.resolve(UiString.FILE_STATUS_UPLOADING)
        goesWithNext -> strings.resolve(UiString.FILE_WITH_NEXT_MESSAGE)
        else -> askLabel
    }
    // Same conditions as the ask-label fallback above, so the row is tappable exactly when its
    // status invites asking.
    val askable = refusal == null && !goesWithNext && !uploading
    // Modifier order matters: min height and clickable come before padding, so the touch target
    // and ripple cover the padded area.
    val rowModifier = Modifier
        .fillMaxWidth()
        .defaultMinSize(minHeight = tokens.attachRowMinHeight)
        .clickable(enabled = askable, role = Role.Button, onClick = onAsk)
        .padding(vertical = tokens.attachRowPadding)
        .testTag(UiKeys.attachRowKey(file.id))
    Row(modifier = rowModifier, verticalAlignment = Alignment.CenterVertically) {
        // Files whose extension is in the tracked set get the cloud icon; all others get the
        // generic file icon.
        val glyph = if (isTracked) Icons.Outlined.CloudUpload else Icons.AutoMirrored.Outlined.InsertDriveFile
        LeadingGlyph(glyph)
        Column(modifier = Modifier.weight(1f)) {
            FileNameLabel(file.name, MaterialTheme.typography.bodyLarge)
            // Mirrors the status priority: error for refused files, primary only for the tappable
            // ask label, muted otherwise.
            val statusColor = when {
                refusal != null -> MaterialTheme.colorScheme.error
                askable -> MaterialTheme.colorScheme.primary
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            }
            Text(text = status, color = statusColor, style = MaterialTheme.typography.bodyMedium)
            if (refusal != null && onDelete != null) {
                // Resolved against the current layout direction, so the start side stays correct
                // in right-to-left layouts.
                val fixStart = ButtonDefaults.textButtonContentPadding.calculateStartPadding(LocalLayoutDirection.current)
                TextButton(
                    onClick = onDelete,
                    modifier = Modifier
                        .withStartPadding(fixStart)
                        .testTag(UiKeys.attachRowFixKey(file.id)),
                ) {
                    // No description, since the label text beside it already names the action.
                    AppIcon(Icons.Outlined.Delete, contentDescription = null)
                    IconLabelGap()
                    val delete = strings.resolve(UiString.DELETE_FILE)
                    Text(delete)
                }
            }
        }
    }
}
