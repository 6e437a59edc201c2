/*
 * Renders an attach button that toggles a popover listing up to four workspace files alongside
 * attach, draw and all-files actions, plus chips for files queued for the next message.
 * AttachButton owns three pieces of state: whether the popover is open, when it was last
 * dismissed, and which file awaits deletion. Dismissing the popover records a time mark that the
 * button checks before toggling. Every popover callback closes the popover before running its
 * action, and a delete request also stores the file so deleteFileDialog is composed outside the
 * popover. FileName keeps a short extension visible while the rest of the name ellipsizes.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.InputChipDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset

import com.bravitro.engine.api.artifacts.DeliverableNames
import com.bravitro.engine.api.workspace.FileTypes
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.UiTestTags as TestIds
import com.bravitro.engine.client.design.ChatFiles
import com.bravitro.engine.client.design.DrawImage
import com.bravitro.engine.client.design.GlassControlPopover
import com.bravitro.engine.client.design.ImageFile
import com.bravitro.engine.client.theme.LayoutDimens
import com.bravitro.engine.client.design.LoadError
import com.bravitro.engine.client.design.PlainFile
import com.bravitro.engine.client.design.pullStart
import com.bravitro.engine.client.strings.UiText

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeSource

/**
 * Caps the file rows after deliverables are filtered out and refused files are sorted first, so
 * later files get no row here.
 */
private const val MaxFileRows = 4

/** Taps on the attach button this soon after the popover was dismissed do not toggle it again. */
val PopoverReopenGuard: Duration = 300.milliseconds

/**
 * Only extensions of one to five characters are kept outside the ellipsis; with "archive.backup"
 * the six-letter extension fails the check and the whole name ellipsizes as one text.
 */
private const val MaxExtensionLength = 5

@Composable
fun AttachButton(
    component: WorkflowController,
    state: SessionDetailUiState,
    onOpenAllFiles: (() -> Unit)?,
    modifier: Modifier = Modifier,
    onDrawImage: (() -> Unit)? = null,
    popoverWidth: Dp = LayoutDimens.popoverWidth,
    popoverOffset: DpOffset = DpOffset.Zero,
) {
    val strings = LocalStringResolver.current
    val spacing = LocalSpacing.current
    // open drives the popover, last is the mark taken at the latest dismissal, and selected is a
    // file awaiting delete confirmation.
    var open by remember { mutableStateOf(false) }
    var last by remember { mutableStateOf<TimeSource.Monotonic.ValueTimeMark?>(null) }
    var selected by remember { mutableStateOf<ProjectFileAvailability?>(null) }
    // While a file is selected, deleteFileDialog is composed on every recomposition; the confirm
    // callback passes the chosen option to deleteProjectFile and both callbacks clear selected,
    // which removes the dialog.
    selected?.let { file ->
        deleteFileDialog(
            file,
            { option ->
                component.deleteProjectFile(file.path, option)
                selected = null
            },
            { selected = null },
        )
    }
    // Keyed on open, so the list is refreshed each time the popover opens; the restart on closing
    // does nothing because open is false.
    LaunchedEffect(open) { if (open) component.refreshProjectFiles() }
    Box(modifier, Alignment.TopStart) {
        // With last null or at least 300 ms old the tap toggles; a tap landing 120 ms after a
        // dismissal is ignored, so the popover stays closed.
        IconButton(
            {
                // The tap that dismissed the popover must not reopen it right away.
                if (last?.let { it.elapsedNow() < PopoverReopenGuard } != true) open = !open
            },
            Modifier.size(LayoutDimens.attachButtonSize).testTag("engine.session.attach"),
        ) {
            Icon(Icons.Filled.Add, strings.text(UiText.ATTACH))
        }
        val popoverShape = MaterialTheme.shapes.extraLarge
        GlassControlPopover(
            open,
            {
                open = false
                // Records the dismissal time that the button's guard compares against.
                last = TimeSource.Monotonic.markNow()
            },
            Modifier.popoverFrame().testTag("engine.session.attach.popover"),
            popoverShape,
            MaterialTheme.colorScheme.surfaceContainerHigh,
            popoverOffset,
        ) {
            // Optional callbacks are wrapped only when present, so a null onOpenAllFiles or
            // onDrawImage stays null and its row is not shown.
            AttachPopoverContent(
                component,
                state,
                onOpenAllFiles?.let { { open = false; it() } },
                onDrawImage?.let { { open = false; it() } },
                { open = false },
                {
                    // The popover closes first and the file is stored in selected, so the delete
                    // dialog appears on its own instead of inside the popover.
                    open = false
                    selected = it
                },
                Modifier
                    .width(popoverWidth.coerceAtLeast(LayoutDimens.popoverMinWidth))
                    .padding(horizontal = spacing.popoverPaddingH, vertical = spacing.popoverPaddingV),
            )
        }
    }
}

@Composable
private fun AttachPopoverContent(
    component: WorkflowController,
    state: SessionDetailUiState,
    onOpenAllFiles: (() -> Unit)?,
    onDrawImage: (() -> Unit)?,
    onDone: () -> Unit,
    onDelete: (ProjectFileAvailability) -> Unit,
    modifier: Modifier = Modifier,
) {
    val strings = LocalStringResolver.current
    val spacing = LocalSpacing.current
    // While the workspace is seeding, the attach actions are disabled and a hint to attach after
    // the run is shown.
    val busy = state.isSeedingWorkspace
    // Deliverable paths are excluded. sortedBy on a Boolean puts false before true, so refused
    // files lead, and because the sort is stable each group keeps its incoming order. take runs
    // after the sort: with six files, two of them refused, both refused files plus the first two
    // others are shown.
    val list = state.projectFiles
    // Refused files are listed first.
    val workFiles = list?.files.orEmpty().filter { !DeliverableNames.isDeliverableLocation(it.path) }
        .sortedBy { it.status !is UploadStatus.Refused }.take(MaxFileRows)
    Column(modifier, verticalArrangement = Arrangement.spacedBy(spacing.itemGap)) {
        // fileLimitBand is handed over as a lambda, so it is read when called, not when the
        // popover composes.
        AttachActions(component::onFilesPicked, component::launchDurable, { component.fileLimitBand() }, !busy)
        onDrawImage?.let {
            PopoverActionRow(
                strings.text(UiText.MODE_DRAW_IMAGE),
                null,
                Icons.Outlined.DrawImage,
                it,
                Modifier.testTag("engine.session.attach.draw_image"),
            )
        }
        if (busy) {
            Text(
                strings.text(UiText.ATTACH_AFTER_RUN),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        // Shown only when a list exists and reports a failure; retry is disabled while a load is
        // in progress.
        if (list?.failed == true) Row(
            Modifier.fillMaxWidth().testTag("engine.session.attach.status"),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LeadingGlyph(Icons.Outlined.LoadError, MaterialTheme.colorScheme.error)
            Text(
                strings.text(UiText.FILES_LOAD_FAILED_TITLE),
                Modifier.weight(1f),
                style = MaterialTheme.typography.labelMedium,
            )
            IconButton(component::refreshProjectFiles, enabled = !state.projectFilesLoading) {
                Icon(Icons.Outlined.Refresh, strings.text(UiText.RETRY))
            }
        }
        // The divider appears only when a file row or the all-files row follows it.
        if (workFiles.isNotEmpty() || onOpenAllFiles != null) {
            HorizontalDivider()
        }
        if (workFiles.isNotEmpty()) {
            Column(Modifier.fillMaxWidth()) { workFiles.forEach { file ->
                    val queued = file.path in state.attachedFiles
                    // A file counts as uploading only when it is queued and the workspace is
                    // seeding; queued alone shows it as going with the next message.
                    AttachFileRow(
                        file,
                        queued,
                        state.isSeedingWorkspace && file.path in state.attachedFiles,
                        {
                            // Sends the path and then closes the popover through onDone.
                            component.dismissAndSend(file.path)
                            onDone()
                        },
                        if (state.readOnly) null else { { onDelete(file) } },
                    )
            } }
        }
        onOpenAllFiles?.let {
            // The whole row is the click target, with a minimum height for touch.
            Row(Modifier.fillMaxWidth().defaultMinSize(minHeight = spacing.rowMinHeight).clickable(
                    role = Role.Button,
                    onClick = it,
            ).testTag("engine.session.files.open"), verticalAlignment = Alignment.CenterVertically) {
                LeadingGlyph(Icons.Outlined.ChatFiles)
                Text(
                    strings.text(UiText.FILES_IN_THIS_CHAT),
                    Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyLarge,
                )
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null)
            }
        }
    }
}

@Composable
private fun LeadingGlyph(icon: ImageVector, tint: Color = LocalContentColor.current) {
    // The fixed-width slot lines up row text whatever icon sits in it.
    Box(Modifier.width(LayoutDimens.glyphSlotWidth)) {
        Icon(icon, null, Modifier.size(LayoutDimens.glyphIconSize), tint)
    }
}

@Composable
private fun AttachFileRow(
    file: ProjectFileAvailability,
    goesWithNext: Boolean,
    uploading: Boolean,
    onAsk: () -> Unit,
    onDelete: (() -> Unit)?,
) {
    val strings = LocalStringResolver.current
    val spacing = LocalSpacing.current
    val status = file.status
    val failure = status as? UploadStatus.Refused
    val isImage = FileTypes.fileType(file.fileName) in FileTypes.Image
    val idle = strings.text(UiText.ASK_ABOUT_FILE)
    // Precedence is refused, then uploading, then queued, then the idle prompt; a refused file
    // that is also queued still shows its refusal label.
    val statusText = when {
        failure != null -> failure.label(strings)
        uploading -> strings.text(UiText.FILE_STATUS_UPLOADING)
        goesWithNext -> strings.text(UiText.FILE_WITH_NEXT_MESSAGE)
        else -> idle
    }
    // Only the idle state can be tapped; a queued file when nothing is seeding shows the
    // next-message text in onSurfaceVariant and ignores taps.
    val tappable = failure == null && !goesWithNext && !uploading
    Row(Modifier.fillMaxWidth().defaultMinSize(minHeight = spacing.rowMinHeight).clickable(
            enabled = tappable,
            role = Role.Button,
            onClick = onAsk,
        ).padding(vertical = spacing.rowPadding).testTag(TestIds.sessionAttachRowKey(file.path)),
        verticalAlignment = Alignment.CenterVertically) {
        LeadingGlyph(
            if (isImage) Icons.Outlined.ImageFile else Icons.AutoMirrored.Outlined.PlainFile,
        )
        Column(Modifier.weight(1f)) {
            FileName(file.fileName, MaterialTheme.typography.bodyLarge)
            Text(
                statusText,
                color = when {
                    failure != null -> MaterialTheme.colorScheme.error
                    tappable -> MaterialTheme.colorScheme.primary
                    else -> MaterialTheme.colorScheme.onSurfaceVariant
                },
                style = MaterialTheme.typography.bodyMedium,
            )
            // The delete button appears only for refused files when a delete callback exists.
            if (failure != null && onDelete != null) {
                // Passes a text button's start content padding, resolved for the current layout
                // direction, to pullStart.
                TextButton(
                    onDelete,
                    Modifier
                        .pullStart(ButtonDefaults.TextButtonContentPadding.calculateStartPadding(LocalLayoutDirection.current))
                        .testTag(TestIds.sessionAttachRowFixKey(file.path)),
                ) {
                    Text(strings.text(UiText.DELETE), color = MaterialTheme.colorScheme.error)
                }
            }
        }
    }
}

@Composable
fun NextMessageFiles(paths: List<String>, reads: MaterialReads, onRemove: (String) -> Unit, modifier: Modifier = Modifier) {
    // With no paths nothing is composed, not even an empty scroll row.
    if (paths.isEmpty()) return
    val strings = LocalStringResolver.current
    val spacing = LocalSpacing.current
    Row(modifier.horizontalScroll(rememberScrollState()).testTag("engine.session.files.attached"), horizontalArrangement = Arrangement.spacedBy(spacing.chipGap)) {
        paths.forEach { path ->
            val name = path.substringAfterLast('/')
            val isImage = FileTypes.fileType(name) in FileTypes.Image
            Column {
                // The chip is never selected and a click anywhere on it removes the path; the
                // close icon has no description, so the semantics text naming the file is what
                // screen readers announce.
                InputChip(
                    false,
                    { onRemove(path) },
                    { FileName(name, LocalTextStyle.current) },
                    Modifier
                        .widthIn(max = LayoutDimens.chipMaxWidth)
                        .semantics { contentDescription = strings.text(UiText.DETACH_FILE, name) }
                        .testTag(TestIds.sessionNextFileKey(path)),
                    leadingIcon = {
                        Icon(
                            if (isImage) Icons.Outlined.ImageFile else Icons.AutoMirrored.Outlined.PlainFile,
                            null,
                            Modifier.size(InputChipDefaults.IconSize),
                        )
                    },
                    trailingIcon = {
                        Icon(Icons.Filled.Close, null, Modifier.size(InputChipDefaults.IconSize))
                    },
                )
                MaterialReadLabel(path, reads, false)
            }
        }
    }
}

/** Shows the name ellipsized while a short extension stays visible after it. */
@Composable
fun FileName(name: String, style: TextStyle, modifier: Modifier = Modifier) {
    // ext is kept only if it has one to five characters and at least one character precedes the
    // dot. "notes.txt" splits into "notes" and ".txt"; ".env" keeps its whole name because nothing
    // precedes the dot; "README" yields an empty extension and shows as is.
    val ext = name.substringAfterLast('.', "").takeIf { it.length in 1..MaxExtensionLength && name.length > it.length + 1 }
    Row(modifier) {
        Text(
            ext?.let { name.dropLast(it.length + 1) } ?: name,
            Modifier.weight(1f, fill = false),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = style,
        )
        // softWrap false keeps the extension on one line beside the base.
        ext?.let { Text(".$it", softWrap = false, maxLines = 1, style = style) }
    }
}
