package com.bravitro.engine.client.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import com.bravitro.engine.api.contract.ApiContract
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.LocalThemeDimensions
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.folder
import com.bravitro.engine.client.theme.gallery
import com.bravitro.engine.client.theme.warning

// Maximum number of files listed in the popover.
private const val DEFAULT_COUNT = 4

/// "Attach" popover panel. What it shows:
///
/// 1. **Add files** — the device picker ([FilePicker]), with an "after you run" hint while
///    the workspace is being seeded.
/// 2. An optional "draw image" action.
/// 3. A load-failure banner with a retry button when the file listing failed.
/// 4. **Files in this chat** — the (capped) file list and an optional row that opens all files.
@Composable
private fun AttachPopoverContent(
    component: CommandSubmitter,
    state: SessionDetails,
    onOpenAllFiles: (() -> Unit)?,
    onDrawImage: (() -> Unit)?,
    onDone: () -> Unit,
    onDelete: (AttachedFile) -> Unit,
    modifier: Modifier = Modifier,
) {
    val localizer = LocalStringResolver.current
    val dimens = LocalThemeDimensions.current

    // The picker is enabled only while the workspace is not being seeded.
    val pickerEnabled = !state.isSeedingWorkspace

    val listing = state.projectFilesListing

    // A null listing, meaning not loaded yet, gives an empty list. Then no rows and no divider are
    // shown, and the failure banner stays hidden because hasError is compared with true.
    val files = listing?.items ?: emptyList()

    // Internal entries (hidden ids) are never listed.
    val selectable = files.filter { !ApiContract.isInternalName(it.id) }
    // Errored files sort first so the cap never hides them. The sort is stable, so the
    // order within each group is untouched.
    val shown = selectable
        .sortedWith(compareBy { it.status !is FileStatus.FileError })
        .take(DEFAULT_COUNT)

    // Say six selectable files arrive and only the fifth and sixth are errored. The list then
    // shows those two first, followed by the first two healthy files.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(dimens.itemSpacing),
    ) {
        // The picker stays on screen when it is disabled, and the hint below explains why.
        FilePicker(
            onFilesPicked = component::onFilesPicked,
            launch = component::launchDurable,
            onCancel = { component.cancelFilePick() },
            enabled = pickerEnabled,
        )

        if (onDrawImage != null) {
            labeledIconButton(
                localizer.get(UiString.MODE_DRAW_IMAGE),
                null,
                Icons.Outlined.gallery,
                onDrawImage,
                Modifier.testTag("engine.session.attach.draw_image"),
            )
        }

        // Explain why attaching is not possible yet.
        if (!pickerEnabled) {
            Text(
                text = localizer.get(UiString.ATTACH_AFTER_RUN),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        // The file listing failed: show a warning with a retry button.
        if (listing?.hasError == true) {
            Row(
                modifier = Modifier.fillMaxWidth().testTag("engine.session.attach.status"),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                LeadingGlyph(Icons.Outlined.warning, MaterialTheme.colorScheme.error)
                Text(
                    text = localizer.get(UiString.FILES_LOAD_FAILED_TITLE),
                    style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.weight(1f),
                )
                // Retry is disabled while a refresh is running, so repeated taps cannot start
                // overlapping loads.
                IconButton(
                    onClick = component::refreshProjectFiles,
                    enabled = !state.isProjectFilesLoading,
                ) {
                    retryIcon(contentDescription = localizer.get(UiString.RETRY))
                }
            }
        }

        // Body: the (capped) file list, then the "open all files" row.
        if (shown.isNotEmpty() || onOpenAllFiles != null) {
            // The divider appears only when file rows or the open-all row follow it.
            HorizontalDivider()
        }
        if (shown.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.Top, modifier = Modifier.fillMaxWidth()) {
                val attachedIds = state.attachedIds
                for (file in shown) {
                    val attached = file.id in attachedIds
                    // Every attached file shows as syncing while the workspace is seeded, so this
                    // equals attached && isSeedingWorkspace. Unattached files are never marked as
                    // syncing.
                    val syncing = state.isSeedingWorkspace && file.id in attachedIds
                    // The attach request is issued before onDone, so it has already been sent when
                    // the caller reacts to completion.
                    attachFileRow(
                        file = file,
                        isAttached = attached,
                        syncing = syncing,
                        onTap = {
                            component.attachFile(file)
                            onDone()
                        },
                        // No delete action when deletion is locked for this session.
                        onDelete = if (state.isDeleteLocked()) null else { { onDelete(file) } },
                    )
                }
            }
        }

        // Row that opens the full file list.
        if (onOpenAllFiles != null) {
            // The minimum height keeps the whole row a full touch target even when the text is
            // short.
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = dimens.minTouch)
                        .clickable(role = Role.Button, onClick = onOpenAllFiles)
                        .testTag("engine.session.files.open"),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                LeadingGlyph(Icons.Outlined.folder)
                Text(
                    text = localizer.get(UiString.FILES_IN_THIS_CHAT),
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.weight(1f),
                )
                // The arrow is decorative, and the row's text already names the action for
                // accessibility.
                Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
            }
        }
    }
}
