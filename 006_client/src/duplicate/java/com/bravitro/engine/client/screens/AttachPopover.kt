package com.bravitro.engine.client.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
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
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledTonalIconButton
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import coil3.compose.AsyncImage
import com.bravitro.engine.api.contract.ApiContract
import com.bravitro.engine.api.image.PictureRole
import com.bravitro.engine.api.workspace.FileLimitBand
import com.bravitro.engine.api.workspace.WorkspaceFiles
import com.bravitro.engine.client.LocalLocale
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.LocalThemeDimensions
import com.bravitro.engine.client.ProvideQuickDefaults
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.designsystem.atoms.DropdownChip
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AppIcons
import com.bravitro.engine.client.theme.CloudUpload
import com.bravitro.engine.client.theme.Spacing
import com.bravitro.engine.client.theme.Dimens2
import com.bravitro.engine.client.theme.Dimens
import com.bravitro.engine.client.theme.Dimens2
import com.bravitro.engine.client.theme.GlassAnchoredPopover
import com.bravitro.engine.client.theme.InsertDriveFile
import com.bravitro.engine.client.theme.PicturePlaceholder
import com.bravitro.engine.client.theme.folder
import com.bravitro.engine.client.theme.gallery
import com.bravitro.engine.client.theme.GlassDropdownMenu
import com.bravitro.engine.client.theme.warning
import com.bravitro.engine.client.theme.withStartPadding
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.DurationUnit
import kotlin.time.TimeSource
import kotlin.time.toDuration

private const val GRID_COLUMNS = 4

val debounceDuration: Duration = 300.toDuration(DurationUnit.MILLISECONDS)

private const val RECENT_FILE_LIMIT = 5

/**
 * Attach button: an [IconButton] that toggles a popover with the attach options.
 * While a file is selected, a dialog for it is shown.
 */
@Composable
fun AttachButton(
    component: CommandSubmitter,
    state: SessionDetails,
    onOpenAllFiles: (() -> Unit)?,
    modifier: Modifier = Modifier,
    onDrawImage: (() -> Unit)? = null,
    popoverWidth: Dp = Dimens2.defaultPopoverWidth(),
    popoverOffset: DpOffset = DpOffset.Zero,
) {
    val localizer = LocalStringResolver.current
    val dimens = LocalSpacing.current
    // These states survive recomposition but reset to closed and unselected once the button leaves
    // composition.
    val open = remember { mutableStateOf(false) }
    // A monotonic mark is unaffected by wall-clock changes; null means no tap time has been
    // recorded yet.
    val tapTime = remember { mutableStateOf<TimeSource.Monotonic.ValueTimeMark?>(null) }
    val selectedFileState = remember { mutableStateOf<AttachedFile?>(null) }
    val selectedFile = getSelectedFile(selectedFileState)
    if (selectedFile != null) {
        // busy is collected only while a file is selected, so the flow is not observed when no
        // dialog is shown.
        val busy = component.busy.collectAsState().value
        // The dialog is composed outside the Box, so whether it shows does not depend on the
        // popover being open.
        deleteFileDialog(
            file = selectedFile,
            busy = busy,
            onConfirm = { confirmSelection( component, selectedFile, selectedFileState, it) },
            onDismiss = { clearSelection(selectedFileState) }
        )
    }

    val opened = isOpen(open)

    // Reads the current open state when the effect runs.
    LaunchedEffect(opened) {
        // The effect relaunches on every change of opened, closing included; this check limits
        // clearPending to runs that find the popover open.
        if (isOpen(open)) {
            component.clearPending()
        }
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        IconButton(
            onClick = { toggleUnlessRecent(tapTime, open) },
            modifier =
                Modifier.size(Dimens2.iconButtonSize()).testTag("engine.session.attach"),
        ) { AttachIcon(localizer) }
        GlassDropdownMenu(
            expanded = opened,
            onDismiss = { openAndMarkTime(open, tapTime) },
            modifier =
                Modifier.withDefaults().testTag(
                    "engine.session.attach.popover"
                ),
            shape = MaterialTheme.shapes.extraLarge,
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            offset = popoverOffset,
        ) {
            AttachMenuContent(
                submitter = component,
                session = state,
                onDismiss = onOpenAllFiles,
                onClose = onDrawImage,
                width = popoverWidth,
                dimens = dimens,
                open = open,
                selected = selectedFileState,
                scope = this)
        }
    }
}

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
                    retryIcon(localizer)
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
                    AttachFileRow(
                        file = file,
                        goesWithNext = attached,
                        uploading = syncing,
                        onAsk = {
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


// Draws an icon inside a fixed-width box using the theme's dimensions.
@Composable
private fun LeadingGlyph(icon: ImageVector, tint: Color = LocalContentColor.current) {
    // The fixed slot width keeps following content aligned whatever the icon size; TopStart puts
    // spare width after the icon.
    Box(
        Modifier.width(Dimens2.leadingSlotWidth()),
        contentAlignment = Alignment.TopStart
    ) {
        // A null content description leaves the icon out of screen-reader output, so the
        // surrounding row must carry any spoken label.
        Icon(icon, null, Modifier.size(Dimens2.iconSize()), tint = tint)
    }
}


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


/**
 * The files attached to the next message: one chip per file, tap to detach, scrolling when
 * they outgrow the row. Image files render as pictures whose [PictureRole] can be set when
 * [pictures] is given. Nothing renders when [paths] is empty.
 *
 * @param paths the attached file paths.
 * @param reads the file-read state passed on to each attached file.
 * @param onRemove called with the path of the file the user detached.
 * @param pictures the image roles of the attached pictures; when null, image files render as
 *   plain chips too.
 */
@Composable
fun NextMessageFiles(
  paths: List<String>,
  reads: FileListStyle,
  onRemove: (String) -> Unit,
  modifier: Modifier = Modifier,
  pictures: PictureBinding? = null,
) {
  if (paths.isEmpty()) {
    return
  }
  // Read here because the semantics block below is not composable and cannot read composition
  // locals.
  val resolver = LocalStringResolver.current
  val dimens = LocalSpacing.current
  Row(
    modifier =
      modifier
        .horizontalScroll(rememberScrollState())
        .testTag("engine.session.files.attached"),
    horizontalArrangement = Arrangement.spacedBy(dimens.itemSpacing),
    verticalAlignment = Alignment.Top,
  ) {
    // A path listed twice gives two chips with the same test tag, and detaching either reports the
    // same path.
    for (path in paths) {
      // Keeps only the text after the last '/', so "docs/a.png" gives "a.png"; a path with no '/'
      // is used whole.
      val name: String = path.substringAfterLast('/')
      // The extension is taken from the bare name, so dots in directory names never count.
      val isImage = WorkspaceFiles.imageExtensions.contains(WorkspaceFiles.extension(name))
      if (isImage && pictures != null) {
        // Tapping the picture detaches it, just as tapping a chip does.
        AttachedPicture(
          path = path,
          name = name,
          role = pictures.roles[path],
          reads = reads,
          onRemove = { onRemove(path) },
          onRole = { role -> pictures.notifyRole(path, role) },
          load = pictures.load,
        )
      } else {
        // A chip for non-image files, and for images when [pictures] is null.
        Column {
          // Never shown as selected; a tap detaches the file rather than toggling it.
          InputChip(
            selected = false,
            onClick = { onRemove(path) },
            label = { nextMessageText(name) },
            modifier =
              Modifier.widthIn(max = Dimens2.chipMaxWidth).semantics { setDetachFileDescription(resolver, name, this) }
                .testTag(UiKeys.nextFileKey(path)),
            leadingIcon = { nextMessageIcon(isImage) },
            trailingIcon = { Icon(Icons.Filled.Close, contentDescription = null) },
          )
          AttachedFileItem(path, reads, false)
        }
      }
    }
  }
}


/**
 * Set [path] in (or clear it from) a per-path role map. Pictures without a role
 * never enter the map (absent == auto).
 * Choosing the EDIT TARGET strips it from any other picture — it's a one-at-a-time slot —
 * and null clears the entry.
 */
fun updateRoleMap(
    roles: Map<String, PictureRole>,
    path: String,
    role: PictureRole?,
): Map<String, PictureRole> {
    // EDIT_TARGET is a one-at-a-time slot, so every other holder loses it before the new path is
    // added. For example, {a: EDIT_TARGET, b: STYLE} with c set to EDIT_TARGET becomes {b: STYLE,
    // c: EDIT_TARGET}. Other roles can be shared by any number of paths.
    val withoutEditTarget = if (role == PictureRole.EDIT_TARGET) {
        roles.filterValues { it != PictureRole.EDIT_TARGET }
    } else {
        roles
    }
    // A null role drops the entry, and dropping an absent path leaves the map unchanged. A
    // non-null role overwrites any role the path already had. Both branches return a new map and
    // never mutate the input.
    return if (role == null) withoutEditTarget - path else withoutEditTarget + (path to role)
}

/**
 * Map a [PictureRole] to the UI string that labels it. Null is Auto.
 */
fun toPictureRoleType(role: PictureRole?): UiString =
    when (role) {
        // The `when` is exhaustive with no else branch, so a new PictureRole value will not
        // compile until it has a label here.
        null -> UiString.PICTURE_ROLE_AUTO
        PictureRole.STYLE -> UiString.PICTURE_ROLE_STYLE
        PictureRole.SUBJECT_OBJECT -> UiString.PICTURE_ROLE_SUBJECT
        PictureRole.EDIT_TARGET -> UiString.PICTURE_ROLE_EDIT
    }

/** Map a [PictureRole] to its string code. Null (Auto) is the `auto` token. */
fun roleToKey(role: PictureRole?): String =
    when (role) {
        // These codes must stay distinct per role, including the auto token for null. The
        // exhaustive `when` forces a code for any new PictureRole value.
        null -> "auto"
        PictureRole.STYLE -> "style"
        PictureRole.SUBJECT_OBJECT -> "subject_object"
        PictureRole.EDIT_TARGET -> "edit_target"
    }

/** One attached picture: a thumbnail of the real bytes (fed by [load] from the picture's
 *  path), a remove button, and a role chip that opens a menu of the roles. */
@Composable
@Suppress("LongMethod", "LongParameterList") // one cohesive picture card
private fun AttachedPicture(
    path: String,
    name: String,
    role: PictureRole?,
    reads: AttachmentActions,
    onRemove: () -> Unit,
    onRole: (PictureRole?) -> Unit,
    /** Reads the real thumbnail bytes for [path]. */
    load: suspend (String) -> ByteArray?,
) {
    val strings = LocalStringResolver.current
    val locale = LocalLocale.current
    // Load real thumbnail bytes; null until loaded/missing.
    val thumb by produceState<ByteArray?>(initialValue = null, path) { value = load(path) }
    // The menu state is keyed on path, so a card reused for another picture starts with the menu
    // closed.
    var roleMenuOpen by remember(path) { mutableStateOf(false) }

    // This one resolved label feeds both the chip text and its accessibility description, so the
    // two always match.
    val roleChipLabel = strings.resolve(toPictureRoleType(role), locale)

    val spacing = LocalSpacing.current
    Column(
        verticalArrangement = Arrangement.spacedBy(spacing.small),
        horizontalAlignment = Alignment.Start,
    ) {
        // Preview: the real image (Coil), or a neutral glyph placeholder before load / on a missing
        // file. The tonal button is the REMOVE control.
        Box(
            modifier = Modifier
                .size(Dimens2.thumbnailWidth, Dimens.thumbnailHeight)
                .clip(MaterialTheme.shapes.medium)
                .background(MaterialTheme.colorScheme.surfaceContainerHighest)
                .semantics { pictureDescription(name) }
                .testTag(UiKeys.nextPictureKey(path)),
            contentAlignment = Alignment.Center,
        ) {
            // The delegated state is copied to a local so the null check smart-casts it.
            val bytes = thumb
            if (bytes != null) {
                AsyncImage(
                    model = bytes,
                    // Decorative: the remove button carries the description; the image needs none.
                    contentDescription = null,
                    modifier = Modifier.matchParentSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Icon(
                    imageVector = Icons.Outlined.PicturePlaceholder,
                    // Decorative: the remove button carries the description; the placeholder needs none.
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // This button is declared after the image, so the Box draws it on top at the corner.
            FilledTonalIconButton(
                onClick = onRemove,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(spacing.small)
                    .size(Dimens.removeButtonSize)
                    .semantics { detachDescription(strings, name) }
                    .testTag(UiKeys.nextFileKey(path)),
                content = { Icon(imageVector = Icons.Outlined.Close, contentDescription = null) },
            )
        }

        // Role chip + its anchored menu of the roles.
        Box(contentAlignment = Alignment.TopStart) {
            DropdownChip(
                label = roleChipLabel,
                onClick = { roleMenuOpen = true },
                // No leading icon.
                icon = null,
                modifier = Modifier
                    .semantics { pictureRoleDescription(strings, name, roleChipLabel) }
                    .testTag(UiKeys.nextRoleKey(path)),
            )
            GlassAnchoredPopover(
                expanded = roleMenuOpen,
                onDismissRequest = { roleMenuOpen = false },
            ) {
                // The menu gets the current role, a lambda that closes the menu, and the role
                // callback.
                attachedPictureRolesMenu(role, { roleMenuOpen = false }, onRole, strings, locale)
            }
        }

        // The file row under the picture, without its own type caption.
        AttachedFileItem(
            path = path,
            reads = reads,
            showTypeCaption = false,
        )
    }
}


/**
 * Single-line file name label. The base name is ellipsized; an extension of
 * one to five characters is shown as its own text after it, so it stays visible.
 */
@Composable
fun FileNameLabel(
    name: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
) {
    val rawExt = name.substringAfterLast('.', missingDelimiterValue = "")
    // An extension counts only if it has 1 to 5 characters and something comes before its dot.
    // "report.pdf" gives "pdf", while ".env", "notes" and "a.config" give none and are shown
    // whole.
    val extension = rawExt.takeIf { it.length in 1..5 && name.length > rawExt.length + 1 }
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Dropping the extension length plus one also removes the dot, which the second Text adds
        // back.
        val baseName = if (extension == null) name else name.dropLast(extension.length + 1)
        // A weight without fill lets the base name shrink and ellipsize while the extension keeps
        // its full width.
        Text(
            text = baseName,
            modifier = Modifier.weight(1f, fill = false),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = style,
        )
        if (extension != null) {
            // softWrap is off so the extension stays on one line even when the row is tight.
            Text(
                text = ".$extension",
                softWrap = false,
                maxLines = 1,
                style = style,
            )
        }
    }
}

/**
 * Taps within this time of the last recorded mark are ignored by toggleUnlessRecent.
 */
private val RECENT_TAP_WINDOW: Duration = 600.milliseconds

private fun isOpen(state: MutableState<Boolean>): Boolean = state.value

private fun setOpen(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun getTapTime(state: MutableState<TimeSource.Monotonic.ValueTimeMark?>) = state.value

private fun setTapTime(
    state: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    value: TimeSource.Monotonic.ValueTimeMark?,
) {
    state.value = value
}

private fun getSelectedFile(state: MutableState<AttachedFile?>) = state.value

private fun setSelectedFile(
    state: MutableState<AttachedFile?>,
    value: AttachedFile?,
) {
    state.value = value
}

private fun getImageBytes(state: State<ByteArray?>) = state.value

private fun isExpanded(state: MutableState<Boolean>) = state.value

private fun setExpanded(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun confirmSelection(
    submitter: CommandSubmitter,
    file: AttachedFile,
    selected: MutableState<AttachedFile?>,
    flag: Boolean,
) {
    // The file is passed in, so clearing the selected state afterwards doesn't change what was
    // submitted.
    submitter.submit(file.payload(), flag)
    setSelectedFile(selected, null)
}

private fun clearSelection(state: MutableState<AttachedFile?>) = setSelectedFile(state, null)

private fun toggleUnlessRecent(
    tapTime: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
    open: MutableState<Boolean>,
) {
    // A tap that comes right after the popover was dismissed must not reopen it.
    val last = getTapTime(tapTime)
    // A missing mark means no recent dismissal, so the tap toggles. With a mark set 400 ms ago the
    // tap is ignored; at 700 ms it toggles.
    val isRecentTap = last != null && last.elapsedNow() < RECENT_TAP_WINDOW
    if (!isRecentTap) {
        setOpen(open, !isOpen(open))
    }
}

private fun openAndMarkTime(
    open: MutableState<Boolean>,
    tapTime: MutableState<TimeSource.Monotonic.ValueTimeMark?>,
) {
    setOpen(open, false)
    // This mark is what toggleUnlessRecent compares against the window.
    setTapTime(tapTime, TimeSource.Monotonic.markNow())
}

@Composable
private fun AttachIcon(strings: StringResolver) {
    Icon(
        Icons.Filled.Add,
        contentDescription =
            strings.resolve(UiString.ATTACH),
    )
}

private fun closeAndRun(
    function: () -> Unit,
    open: MutableState<Boolean>,
) {
    setOpen(open, false)
    function()
}

private fun dismissAndInvoke(
    function: () -> Unit,
    open: MutableState<Boolean>,
) {
    setOpen(open, false)
    function()
}

private fun collapse(state: MutableState<Boolean>) = setOpen(state, false)

private fun selectAndClose(
    open: MutableState<Boolean>,
    selected: MutableState<AttachedFile?>,
    file: AttachedFile,
) {
    setOpen(open, false)
    setSelectedFile(selected, file)
}

@Composable
private fun AttachMenuContent(
    submitter: CommandSubmitter,
    session: SessionDetails,
    onDismiss: (() -> Unit)?,
    onClose: (() -> Unit)?,
    width: Dp,
    dimens: Spacing,
    open: MutableState<Boolean>,
    selected: MutableState<AttachedFile?>,
    scope: ColumnScope,
) {
    // Every callback also closes the popover; they are remembered so the lambdas stay stable.
    val handleDismiss =
        if (onDismiss == null) null else
            remember(onDismiss) { { dismissAndInvoke(onDismiss, open) } }
    val handleClose =
        if (onClose == null) null else
            remember(onClose) { { closeAndRun(onClose, open) } }
    // Unkeyed remember keeps the first open and selected state objects for as long as this content
    // stays composed.
    val handleExpand = remember { { collapse(open) } }
    val handleSelect =
        remember {
            { file: AttachedFile ->
                selectAndClose(open, selected, file)
            }
        }
    // The width is raised to at least the minimum popover width, so a narrow width never squeezes
    // the content.
    AttachPopoverContent(
        submitter,
        session,
        handleDismiss,
        handleClose,
        handleExpand,
        handleSelect,
        Modifier
            .width(
                width.coerceAtLeast(Dimens2.minPopoverWidth()),
            ).padding(horizontal = dimens.horizontalPadding(), vertical = dimens.verticalPadding()),
    )
}

private fun limitOf(submitter: CommandSubmitter): FileLimitBand =
    submitter.fileLimit()

/** The outlined refresh icon, described as "retry". */
@Composable
private fun retryIcon(resolver: StringResolver) {
    Icon(Icons.Outlined.Refresh, contentDescription = resolver.resolve(UiString.RETRY))
}

/** Detaches the file, then runs the callback. */
private fun detachThenRun(submitter: CommandSubmitter, file: AttachedFile, onDone: () -> Unit) {
    // onDone runs only after detach returns; if detach throws, the callback is skipped.
    submitter.detach(file.id())
    onDone()
}

private fun invokeWithFile(function: (AttachedFile) -> Unit, file: AttachedFile) =
    function(file)

/** The "Delete" label, drawn in the error colour. */
@Composable
private fun deleteLabel(resolver: StringResolver, scope: RowScope) {
    Text(text = resolver.resolve(UiString.DELETE), color = MaterialTheme.colorScheme.error)
}

private fun invokeWithText(function: (String) -> Unit, text: String) {
    function(text)
}

private fun changeRole(actions: AttachedPictureActions, name: String, role: PictureRole?) {
    actions.onRoleChange(name, role)
}

private fun setDetachFileDescription(resolver: StringResolver, name: String, receiver: SemanticsPropertyReceiver) {
    // The file name goes into the description so screen readers can tell apart the detach controls
    // of several files.
    receiver.contentDescription = resolver.resolve(UiString.DETACH_FILE, name)
}

private fun invokeWithName(function: (String) -> Unit, name: String) {
    function(name)
}

@Composable
private fun nextMessageText(text: String) {
    FileNameLabel(name = text, style = LocalTextStyle.current)
}

@Composable
private fun nextMessageIcon(isNext: Boolean) {
        Icon(
            imageVector = if (isNext) AppIcons.outlinedIcon(Icons.Outlined)
            else AppIcons.mirroredOutlinedIcon(Icons.AutoMirrored.Outlined),
            contentDescription = null,
            modifier = Modifier.size(InputChipDefaults.IconSize),
        )
}

private fun setDescription(text: String, receiver: SemanticsPropertyReceiver) {
    receiver.contentDescription = text
}

private fun setDetachDescription(resolver: StringResolver, name: String, receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = resolver.resolve(UiString.DETACH_FILE, name)
}

private fun open(state: MutableState<Boolean>) = setExpanded(state, true)

private fun setPictureRoleDescription(resolver: StringResolver, name: String, name2: String, receiver: SemanticsPropertyReceiver) {
        receiver.contentDescription = resolver.resolve(UiString.PICTURE_ROLE_FOR, name, name2)
}
private fun close(state: MutableState<Boolean>) = setExpanded(state, false)

@Composable
private fun pictureRoleLabel(resolver: StringResolver, role: PictureRole?, name: String) {
        // Called on a nullable role, so the null entry resolves to its own label too.
        Text(resolver.resolve(toPictureRoleType(role), name))
}

private fun selectRole(onSelect: (PictureRole?) -> Unit, role: PictureRole?, state: MutableState<Boolean>) {
    // The menu collapses before the callback runs, so it stays closed even if onSelect throws.
    setExpanded(state, false)
    onSelect(role)
}

@Composable
private fun rolesMenu(role: PictureRole?, state: MutableState<Boolean>, onSelect: (PictureRole?) -> Unit, resolver: StringResolver, name: String, scope: ColumnScope) {
        // Order fixes the menu order; the trailing null entry lets the user clear the role rather
        // than pick one.
        for (option in listOf<PictureRole?>(PictureRole.EDIT_TARGET, PictureRole.STYLE, PictureRole.SUBJECT_OBJECT, null)) {
            // Plain equality, so when the file has no role the null entry is the one marked
            // selected.
            val roleSelected: Boolean = option == role
            DropdownMenuItem(
                text = { pictureRoleLabel(resolver, option, name) },
                onClick = remember(state, onSelect, option) { { selectRole(onSelect, option, state) } },
                trailingIcon = if (roleSelected) SelectionIndicators.selectedIcon else null,
                modifier = Modifier.testTag(UiKeys.roleOptionTag(roleToKey(option))),
            )
        }
}
