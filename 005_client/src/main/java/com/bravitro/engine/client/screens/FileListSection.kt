/*
 * Turns a session's file paths into Material cards. SessionFileList sorts the paths with the
 * supplied FileCategorizer and draws one FileRow per deliverable under a header. FileRow builds
 * the card itself: an extension-based icon from iconForFile, the name, optional supporting text
 * and chip, a primary-state chip, and a trailing slot. FileRowActionsMenu is a kebab button whose
 * dropdown lists only the handlers it is given, and it can fill that trailing slot. The only state
 * kept here is the remembered categorization and each menu's open flag.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.bravitro.engine.api.workspace.WorkspaceFileTypes
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringFallbacks
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.designsystem.atoms.sizedCentered
import com.bravitro.engine.client.files.FileCategorizer
import com.bravitro.engine.client.files.toSessionFiles
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.AppIcons
import com.bravitro.engine.client.theme.GlassDropdownMenu
import com.bravitro.engine.client.theme.LayoutDimens
import com.bravitro.engine.client.theme.isStackedLayout

import kotlinx.collections.immutable.ImmutableList

/**
 * Stateless list of a session's deliverable files under a "Deliverables" header.
 *
 * The first deliverable is marked as primary and carries a state chip.
 *
 * Works for both terminal and non-terminal sessions.  The [isTerminal] flag controls whether
 * the primary deliverable shows as "Deliverable" (terminal) or "In Review" (non-terminal).
 */
@Composable
fun SessionFileList(
    files: ImmutableList<String>,
    fileFilter: FileCategorizer,
    onFileClick: (filePath: String) -> Unit,
    modifier: Modifier = Modifier,
    isTerminal: Boolean = true,
    fillsItsOwnSpace: Boolean = false,
    emptyNotice: Boolean = fillsItsOwnSpace,
) {
    // Shown in place of the list when there is nothing to display.
    val emptyFilesState: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxWidth())
    }
    // With no paths there is nothing to categorize. Because emptyNotice defaults to
    // fillsItsOwnSpace, a list that does not own its space draws nothing at all by default.
    if (files.isEmpty()) {
        if (emptyNotice) emptyFilesState()
        return
    }
    // Keyed on both inputs, compared with equals, so categorization runs again only when the path
    // list or the categorizer changes, not on every recomposition.
    val categorized = remember(files, fileFilter) {
        fileFilter.categorize(files.toSessionFiles())
    }
    // A non-empty path list can still have no deliverables, so this check repeats the empty
    // handling. The header is therefore never shown without at least one row under it.
    if (categorized.deliverables.isEmpty()) {
        if (emptyNotice) emptyFilesState()
        return
    }

    // Read once here so the in-review label below can take an override from this fallback table
    // before falling back to the resolver.
    val extraStrings = LocalStringFallbacks.current
    // When the list fills its own space it takes the full height and scrolls itself. Otherwise it
    // only spans the width, and the parent decides its height and any scrolling.
    val listModifier = if (fillsItsOwnSpace) {
        modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .verticalScroll(rememberScrollState())
    } else {
        modifier.fillMaxWidth()
    }

    Column(
        modifier = listModifier,
    ) {
        // ── Deliverables header (always visible) ───────────────────────────
        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
        // The header is drawn whenever at least one deliverable exists, in both terminal and
        // non-terminal sessions.
        Text(
            text = LocalStringResolver.current.resolve(UiText.DELIVERABLES),
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier
                .padding(horizontal = 4.dp)
                .padding(bottom = 8.dp)
                .testTag("deliverablesHeader"),
        )

        // ── Deliverables ───────────────────────────────────────────────────
        categorized.deliverables.forEach { file ->
            key("deliverable-${file.path}") {
                // Remembering the lambda per callback and file keeps the same onClick instance
                // across recompositions, so FileRow is not handed a new lambda each time. The
                // surrounding key ties this remembered value to the file path, so it stays with
                // the right file if the list is reordered.
                val onFileTapped = remember(onFileClick, file) { { onFileClick(file.path) } }
                // isPrimary compares paths, not positions, against whatever firstDeliverable
                // returns. For example, with deliverables a.pdf and b.txt where firstDeliverable
                // returns a.pdf, only the a.pdf row gets the primary chip.
                FileRow(
                    name = file.fileName,
                    onClick = onFileTapped,
                    // Deterministic handle so UI tests can tap a specific artifact card.
                    testTag = UiTestTags.fileItemDeliverableKey(file.fileName),
                    isPrimary = file.path == categorized.firstDeliverable()?.path,
                    isTerminal = isTerminal,
                    primaryLabel = if (isTerminal) {
                        // Terminal sessions always use the resolver's deliverable label, with no
                        // fallback lookup.
                        LocalStringResolver.current.resolve(UiText.FILE_CHIP_DELIVERABLE)
                    } else {
                        // For non-terminal sessions a value under this key in the fallback table
                        // wins. The resolver's in-review string is used only when that lookup
                        // returns null.
                        extraStrings["session.files.chip.inReview"]
                            ?: LocalStringResolver.current.resolve(UiText.FILE_CHIP_IN_REVIEW)
                    },
                )
            }
        }

    }
}

/**
 * Draws one file as a card. The default icon and primaryLabel are worked out in composition from
 * the name and the string resolver. A row can show two chips: the caller's chip under the name
 * with any status, and the primary chip at the end, which is Complete when terminal and Running
 * otherwise. Passing a null onClick gives a card with no click handling.
 */
@Composable
fun FileRow(
    name: String,
    onClick: (() -> Unit)?,
    /** Caller-supplied deterministic handle for UI tests. */
    testTag: String,
    supporting: String? = null,
    chip: Pair<RunStatus, String>? = null,
    trailing: (@Composable () -> Unit)? = null,
    isPrimary: Boolean = false,
    isTerminal: Boolean = true,
    primaryLabel: String = LocalStringResolver.current.resolve(UiText.FILE_CHIP_DELIVERABLE),
    /** Per-file icon; defaults to the extension-based icon from [iconForFile]. */
    icon: ImageVector = iconForFile(name),
) {
    // Despite its name, this is the spacing set, and it supplies every padding and gap in the row.
    val shapes = LocalSpacing.current
    val content: @Composable () -> Unit = {
        Row(
            modifier = Modifier
                .padding(horizontal = shapes.horizontalPadding, vertical = shapes.gap)
                .heightIn(min = LayoutDimens.spacingLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon sits in a box of fixed width, so names line up across rows whatever icon is
            // chosen.
            Box(modifier = Modifier.width(LayoutDimens.spacingMedium)) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(LayoutDimens.buttonHeight),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            // Filenames can be long; the stacked layout allows a third line
            // before the name is ellipsized.
            Column(modifier = Modifier.weight(1f)) {
                // The name gets three lines in the stacked layout and two otherwise, then ends
                // with an ellipsis.
                Text(
                    text = name,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = if (isStackedLayout()) 3 else 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // Supporting text is optional and capped at three lines, so long descriptions
                // cannot stretch the card without limit.
                if (supporting != null) {
                    Text(
                        text = supporting,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // The spacer is added only with the chip, so rows without a chip keep a tight text
                // column.
                if (chip != null) {
                    Spacer(modifier = Modifier.height(shapes.sectionGap))
                    StateChip(status = chip.first, label = chip.second)
                }
            } // end inner Column

            // The primary chip sits outside the weighted column, so it keeps its width and the
            // name column shrinks around it.
            if (isPrimary) {
                Spacer(modifier = Modifier.width(shapes.gap))
                StateChip(
                    status = if (isTerminal) RunStatus.Complete else RunStatus.Running,
                    label = primaryLabel,
                )
            }
            // The trailing content is centered in a sized box after a fixed gap, which keeps for
            // example a menu button aligned from row to row.
            if (trailing != null) {
                Spacer(modifier = Modifier.width(shapes.trailingGap))
                Box(modifier = Modifier.sizedCentered()) {
                    trailing()
                }
            }
        }
    }
    // Both Card branches share this modifier, so padding and the test tag are the same whether or
    // not the row is clickable.
    val cardModifier = Modifier
        .fillMaxWidth()
        .padding(bottom = shapes.gap)
        .testTag(testTag)
    val cardColors = CardDefaults.cardColors(
        containerColor = MaterialTheme.colorScheme.surfaceVariant,
    )
    // The clickable Card overload is used only when a handler exists. Rows without one get a plain
    // Card with no click behavior.
    if (onClick != null) {
        Card(
            onClick = onClick,
            modifier = cardModifier,
            shape = MaterialTheme.shapes.small,
            colors = cardColors,
        ) {
            content()
        }
    } else {
        Card(
            modifier = cardModifier,
            shape = MaterialTheme.shapes.small,
            colors = cardColors,
        ) {
            content()
        }
    }
}

/** Chooses an icon based on the file extension. */
internal fun iconForFile(name: String): ImageVector =
    when (WorkspaceFileTypes.extensionOf(name)) {
        "pdf" -> AppIcons.pdfIcon(Icons.Outlined)
        in WorkspaceFileTypes.imageExtensions, "heic", "bmp", "svg" -> AppIcons.imageIcon(Icons.Outlined)
        in WorkspaceFileTypes.audioExtensions -> AppIcons.mediaIcon(Icons.Outlined)
        "md", "markdown", "txt", "docx", "rtf", "html", "csv", "json", "xml", "yaml", "yml" -> AppIcons.textIcon(Icons.Outlined)
        else -> AppIcons.unknownIcon(Icons.AutoMirrored.Outlined)
    }

/**
 * Per-row overflow menu. Tapping the kebab opens a dropdown with one item
 * per supplied action (ask, download, open, go to project, delete).
 * Nothing is shown when no action is supplied.
 *
 * Stateless from the perspective of the menu: the click toggles a
 * `remember`-scoped flag and the composable re-renders from there. Pure
 * UI — the caller's lambdas are responsible for the actual work.
 *
 * Test tags let integration tests anchor against the menu without
 * depending on Material3 internals:
 *   - [UiTestTags.fileItemMenuKey] — the IconButton itself.
 *   - `engine.file_row.ask`, `engine.file_row.download`, `engine.file_row.open`,
 *     `engine.file_row.go_to_project`, `engine.file_row.delete` — the dropdown items.
 */
@Composable
fun FileRowActionsMenu(
    fileName: String,
    onOpen: (() -> Unit)? = null,
    onDelete: (() -> Unit)? = null,
    onGoToProject: (() -> Unit)? = null,
    onDownload: (() -> Unit)? = null,
    onAsk: (() -> Unit)? = null,
) {
    // With all five handlers null there is no button and no menu state, so the row shows nothing
    // in its trailing slot.
    if (onOpen == null && onDelete == null && onGoToProject == null && onDownload == null && onAsk == null) {
        return
    }
    // This flag is remembered per menu instance with no keys, so it survives recomposition and is
    // reset only when the menu leaves composition.
    val expanded = remember { mutableStateOf(false) }
    // Despite its name, this is the general string resolver, and it supplies every label in the
    // menu.
    val pluralResolver = LocalStringResolver.current
    Box {
        // A click only opens the menu and never toggles it. Closing happens through dismissal or
        // an item click.
        IconButton(
            onClick = { expanded.value = true },
            modifier = Modifier.testTag(UiTestTags.fileItemMenuKey(fileName)),
        ) {
            Icon(
                imageVector = Icons.Default.MoreVert,
                contentDescription = pluralResolver.resolve(UiText.FILE_ACTIONS),
            )
        }
        // Tapping outside or pressing back sends a dismiss request, which clears the flag.
        GlassDropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
        ) {
            // Items always appear in the order ask, download, open, go to project, delete,
            // whatever order the handlers are passed in. Each item closes the menu before calling
            // its handler, so the menu is already hidden when the handler runs.
            onAsk?.let { handler ->
                DropdownMenuItem(
                    text = { Text(pluralResolver.resolve(UiText.ASK_ABOUT_FILE)) },
                    onClick = {
                        expanded.value = false
                        handler()
                    },
                    modifier = Modifier.testTag("engine.file_row.ask"),
                )
            }
            // Shown only when a download handler is supplied, and it closes the menu the same way
            // as ask.
            onDownload?.let { handler ->
                DropdownMenuItem(
                    text = { Text(pluralResolver.resolve(UiText.DOWNLOAD_FILE)) },
                    onClick = {
                        expanded.value = false
                        handler()
                    },
                    modifier = Modifier.testTag("engine.file_row.download"),
                )
            }
            // Shown only when an open handler is supplied.
            onOpen?.let { handler ->
                DropdownMenuItem(
                    text = { Text(pluralResolver.resolve(UiText.CARD_ACTION_OPEN)) },
                    onClick = {
                        expanded.value = false
                        handler()
                    },
                    modifier = Modifier.testTag("engine.file_row.open"),
                )
            }
            // Shown only when a go-to-project handler is supplied.
            onGoToProject?.let { handler ->
                DropdownMenuItem(
                    text = { Text(pluralResolver.resolve(UiText.GO_TO_PROJECT)) },
                    onClick = {
                        expanded.value = false
                        handler()
                    },
                    modifier = Modifier.testTag("engine.file_row.go_to_project"),
                )
            }
            // Delete is always last in the menu and, like the other items, runs its handler
            // straight away with no confirmation step here.
            onDelete?.let { handler ->
                DropdownMenuItem(
                    text = { Text(pluralResolver.resolve(UiText.DELETE)) },
                    onClick = {
                        expanded.value = false
                        handler()
                    },
                    modifier = Modifier.testTag("engine.file_row.delete"),
                )
            }
        }
    }
}
