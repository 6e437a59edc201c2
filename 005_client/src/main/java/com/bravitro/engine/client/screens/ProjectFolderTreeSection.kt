/*
 * Adds the project-folder section to a lazy list: a header item always comes first, and the
 * remaining items appear only while the section is expanded. Which items follow depends on the
 * LoadState case: a reading label, an error or empty message with a picker button, or the folder
 * listing. For the listing, the tree is flattened against the caller's expandedDirs set into
 * VisibleRow entries, and each entry becomes one FolderRow item. The section keeps no state of its
 * own. Expansion, selection and the chosen folder all stay with the caller, who gets them back
 * through the toggle, open and pick callbacks.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.git.FileTreeNode
import com.bravitro.engine.api.git.ProjectFileTree
import com.bravitro.engine.api.git.VisibleRow
import com.bravitro.engine.api.git.flatten
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.screens.state.LoadState
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.FileIcon
import com.bravitro.engine.client.theme.FolderIcon
import kotlinx.collections.immutable.PersistentSet

/**
 * Stateless. After any callback fires, the caller must pass in the updated expandedDirs,
 * sectionExpanded or selectedFilePath before the list changes.
 */
internal fun LazyListScope.projectFolderTreeSection(
    state: LoadState<ProjectFileTree>,
    expandedDirs: PersistentSet<String>,
    sectionExpanded: Boolean,
    canChangeFolder: Boolean,
    onToggleSection: () -> Unit,
    onToggleDir: (String) -> Unit,
    onPickFolder: (String) -> Unit,
    onRequestPickFolder: () -> Unit = {},
    onBindPickFolder: ((suspend () -> Unit) -> Unit)? = null,
    itemLabel: (FileTreeNode) -> String = { it.name },
    onOpenFile: (FileTreeNode.File) -> Unit,
    selectedFilePath: String?,
    otherDeviceFiles: OtherDeviceFiles? = null,
    onConnectCloudProvider: (CloudProvider) -> Unit = {},
) {
    // The header is emitted before the expansion check, so a collapsed section still shows its
    // toggle.
    item(key = "folder_header") {
        folderHeader(state, sectionExpanded, onToggleSection)
    }
    // When the section is collapsed, it adds only the header item.
    if (!sectionExpanded) return
    // Only the presence of otherDeviceFiles is checked here; none of its contents are read.
    if (otherDeviceFiles != null) {
        item(key = "folder_other_device", content = ProjectFolderTreeSectionLambdas.otherDeviceFilesLabel)
    }
    // The change-folder button appears only with a listing. The Error and Empty branches below
    // each add their own picker button, and Loading adds none.
    if (canChangeFolder && state is LoadState.Content) {
        item(key = "folder_change") {
            changeFolderButton(onPickFolder, onBindPickFolder, onRequestPickFolder)
        }
    }
    when (state) {
        is LoadState.Loading -> item(key = "folder_loading", content = ProjectFolderTreeSectionLambdas.folderReadingLabel)

        is LoadState.Error -> item(key = "folder_error") {
            Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
                // This uses the same test tag as the Empty branch, so a test cannot tell the two
                // states apart by tag alone.
                EmptyState(
                    title = state.message,
                    testTag = "engine.project_detail.folder.empty",
                )
                FolderPickerTextButton(
                    label = LocalStringResolver.current.text(UiText.CHANGE_FOLDER),
                    onFolderSelected = onPickFolder,
                    launchPick = onBindPickFolder,
                )
            }
        }

        is LoadState.Empty -> item(key = "folder_empty") {
            Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
                EmptyState(
                    title = LocalStringResolver.current.text(UiText.NO_FOLDER_PICKED),
                    description = LocalStringResolver.current.text(UiText.FOLDER_PICK_HINT),
                    testTag = "engine.project_detail.folder.empty",
                )
                FolderPickerTextButton(
                    label = LocalStringResolver.current.text(UiText.PICK_FOLDER),
                    onFolderSelected = onPickFolder,
                    launchPick = onBindPickFolder,
                )
            }
        }

        is LoadState.Content -> {
            val listing = state.data
            // The banner needs both a non-null degradedReason and a PLAIN_WALK source. A degraded
            // listing from any other source shows no banner.
            listing.degradedReason?.let { degraded ->
                listing.takeIf { it.source == ProjectFileTree.SourceKind.PLAIN_WALK }?.let {
                    item(key = "folder_degraded") {
                        Surface(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 8.dp, vertical = 4.dp)
                                .testTag("engine.project_detail.folder.degraded"),
                            shape = MaterialTheme.shapes.small,
                            color = MaterialTheme.colorScheme.tertiaryContainer,
                        ) {
                            Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                                Text(
                                    text = LocalStringResolver.current.format(UiText.FOLDER_FILTERED_LISTING, degraded),
                                    color = MaterialTheme.colorScheme.onTertiaryContainer,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                    }
                }
            }
            // Flattening takes the expanded set, so each VisibleRow carries its node and the depth
            // used for indentation.
            val nodes = listing.flatten(expandedDirs)
            if (nodes.isEmpty()) {
                // A folder with no visible rows gets a placeholder item in place of an empty list.
                item(key = "folder_no_files", content = ProjectFolderTreeSectionLambdas.folderEmptyView)
            } else {
                // Keys come from node paths, so rows keep their identity when directories above
                // them expand or collapse. Compose rejects duplicate keys, so paths must be
                // unique. The dir and file content types keep item reuse within matching row
                // kinds.
                items(
                    count = nodes.size,
                    key = { "tree_${nodes[it].node.path}" },
                    contentType = { if (nodes[it].node is FileTreeNode.Dir) "dir" else "file" },
                ) { index ->
                    val node = nodes[index]
                    // Both flags come from caller state. A row is expanded when its path is in
                    // expandedDirs and selected when its path equals selectedFilePath.
                    FolderRow(
                        row = node,
                        expanded = node.node.path in expandedDirs,
                        selected = node.node.path == selectedFilePath,
                        onToggleDir = onToggleDir,
                        onOpenFile = onOpenFile,
                        modifier = Modifier.testTag(UiTestTags.projectDetailFolderRowKey(index)),
                        displayName = itemLabel(node.node),
                    )
                }
            }
        }
    }
}

/**
 * Worked example: depth 3 gives 16 + 3 × 16 = 64 dp. Depth 10 is capped at 8, giving 16 + 8 × 16 =
 * 144 dp.
 */
private const val treeIndentStep = 8

@Composable
private fun FolderRow(
    row: VisibleRow,
    expanded: Boolean,
    selected: Boolean,
    onToggleDir: (String) -> Unit,
    onOpenFile: (FileTreeNode.File) -> Unit,
    modifier: Modifier = Modifier,
    displayName: String = row.node.name,
) {
    // Indentation grows with depth but stops growing after treeIndentStep levels.
    val indent = (16 + minOf(row.depth, treeIndentStep) * 16).dp
    val entry = row.node
    val isDir = entry is FileTreeNode.Dir
    // The trailing bullet is shown only for a File whose dirty flag is true. Directories never get
    // one.
    val isChecked = (entry as? FileTreeNode.File)?.dirty == true
    val bullet: (@Composable () -> Unit)? = if (isChecked) {
        ProjectFolderTreeSectionLambdas.bulletIcon
    } else {
        null
    }
    // The selected row is highlighted with the secondary container colour, and every other row
    // uses the default ListItem colours.
    val colors = if (selected) {
        ListItemDefaults.colors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
    } else {
        ListItemDefaults.colors()
    }
    ListItem(
        headlineContent = {
            Text(text = displayName, style = MaterialTheme.typography.bodyMedium)
        },
        modifier = modifier
            .padding(start = indent)
            .clickable {
                // A click on a directory passes only its path to onToggleDir, while a click on a
                // file passes the whole node to onOpenFile.
                when (entry) {
                    is FileTreeNode.Dir -> onToggleDir(entry.path)
                    is FileTreeNode.File -> onOpenFile(entry)
                }
            },
        leadingContent = {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                if (isDir) {
                    // The arrow is the only labelled icon. The folder and file icons have a null
                    // contentDescription, so accessibility services announce only expand or
                    // collapse for a directory.
                    Icon(
                        if (expanded) Icons.Default.KeyboardArrowDown else Icons.AutoMirrored.Filled.KeyboardArrowRight,
                        if (expanded) {
                            LocalStringResolver.current.text(UiText.COLLAPSE)
                        } else {
                            LocalStringResolver.current.text(UiText.EXPAND)
                        },
                    )
                    Icon(Icons.Default.FolderIcon, contentDescription = null)
                } else {
                    Icon(Icons.AutoMirrored.Filled.FileIcon, contentDescription = null)
                }
            }
        },
        trailingContent = bullet,
        colors = colors,
    )
}

@Composable
private fun folderHeader(
    state: LoadState<ProjectFileTree>,
    expanded: Boolean,
    onToggle: () -> Unit,
) {
    // fileCount stays null unless the state is Content, so the subtitle is hidden while loading,
    // on error or when empty. It reads totalFiles, not the number of visible rows, so collapsing
    // directories does not change the count.
    val fileCount = (state as? LoadState.Content<ProjectFileTree>)?.data?.totalFiles
    SectionHeader(
        title = LocalStringResolver.current.text(UiText.PROJECT_FOLDER),
        subtitle = fileCount?.let { LocalStringResolver.current.plural(UiText.FILE_COUNT, it) },
        expanded = expanded,
        onToggle = onToggle,
        testTag = "engine.project_detail.section.folder",
    )
}

@Composable
private fun changeFolderButton(
    onPickFolder: (String) -> Unit,
    onBindPickFolder: ((suspend () -> Unit) -> Unit)?,
    onRequestPickFolder: () -> Unit,
) {
    // Unlike the pickers in the Error and Empty branches, this button sits directly in the list
    // with an 8 dp start inset.
    FolderPickerTextButton(
        modifier = Modifier.padding(start = 8.dp),
        label = LocalStringResolver.current.text(UiText.CHANGE_FOLDER),
        onFolderSelected = onPickFolder,
        launchPick = onBindPickFolder,
    )
}
