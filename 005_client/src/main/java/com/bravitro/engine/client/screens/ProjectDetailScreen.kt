/*
 * Renders a project from the view model's flows: the project load state, the folder's file-tree
 * load state and the result file it has opened. An opened result file, then an opened tree file,
 * replaces the whole screen with a file preview whose back action clears that choice. Otherwise a
 * top bar sits over a loading ring, an error with retry, or a lazy list of the folder tree, recent
 * results and chats. Fold and expansion flags are remembered locally and start open.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.git.FileTreeNode
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.screens.state.LoadState
import com.bravitro.engine.client.strings.UiText
import java.io.File
import kotlinx.collections.immutable.persistentSetOf

/**
 * One project: its title, the folder it is bound to (or a folder picker when it has none), that
 * folder's file tree and the project's chats. A folder row opens or closes; a file row opens its
 * preview; a chat row opens the chat.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProjectDetailScreen(component: ProjectDetailViewModel) {
    val strings = LocalStringResolver.current
    val project by component.projectStateFlow.collectAsState()
    val files by component.fetchState.collectAsState()
    // Paths of tree folders shown open; a persistent set, so each toggle makes a new value and the
    // state change recomposes.
    var expanded by remember { mutableStateOf(persistentSetOf<String>()) }
    var sectionExpanded by remember { mutableStateOf(true) }
    var chatsExpanded by remember { mutableStateOf(true) }
    var resultsExpanded by remember { mutableStateOf(true) }
    // The opened result file is held by the component, while the opened tree file below is only
    // remembered here.
    val result by component.openedFile.collectAsState()
    var opened by remember { mutableStateOf<FileTreeNode.File?>(null) }
    // Null until the project content has loaded, or while no folder is bound.
    val folder = (project as? LoadState.Content)?.data?.folderPath
    // A result file opens from the bound folder when it is there, else from its chat's files.
    result?.let { item ->
        return FilePreview(
            name = item.name,
            workspaceId = folder ?: item.sessionId.orEmpty(),
            remotePath = folder?.takeIf { item.onDevice }?.let { File(it, item.path).path },
            loadText = { component.readResultFile(item) },
            pathSplitter = { folder.orEmpty() to item.path },
            onBack = component::onCloseFile,
        )
    }
    // Copied to a local val so the null check can smart cast it; a delegated state property can't
    // be smart cast.
    val file = opened
    // A tree file previews only with a bound folder; without one the choice stays set and the
    // screen falls through to the list.
    if (file != null && folder != null) {
        return FilePreview(
            name = file.name,
            workspaceId = folder,
            remotePath = File(folder, file.path).path,
            loadText = { null },
            pathSplitter = { folder to file.path },
            onBack = { opened = null },
        )
    }
    Column(Modifier.fillMaxSize().testTag("engine.project_detail")) {
        TopAppBar(
            title = { Text((project as? LoadState.Content)?.data?.title ?: strings.resolve(UiText.PROJECT)) },
            navigationIcon = { TextButton(onClick = component::dismiss) { Text(strings.resolve(UiText.GO_BACK)) } },
        )
        val body = Modifier.padding(16.dp)
        when (val state = project) {
            // Empty shows the ring too: the project state has no empty screen of its own.
            LoadState.Loading, LoadState.Empty -> CircularProgressIndicator(body)
            is LoadState.Error -> {
                Text(state.message, body.testTag("engine.project_detail.error"))
                TextButton(onClick = component::refresh) { Text(strings.resolve(UiText.RETRY)) }
            }
            is LoadState.Content -> {
                val ui = state.data
                // A failure after the project loaded, such as a refused folder binding, shows
                // above the content instead of replacing it.
                ui.refreshError?.let { Text(it, body, color = MaterialTheme.colorScheme.error) }
                ui.folderPath?.let { Text(it, body) }
                // The folder section: its header, the folder picker and the bound folder's tree.
                LazyColumn(Modifier.fillMaxWidth().testTag("engine.project_detail.files")) {
                    // The tree section reads the separate file-tree state, so the folder can still
                    // be loading or failed while the project shows; picking a folder goes to
                    // onBindFolder.
                    projectFolderTreeSection(
                        state = files,
                        expandedDirs = expanded,
                        sectionExpanded = sectionExpanded,
                        canChangeFolder = true,
                        onToggleSection = { sectionExpanded = !sectionExpanded },
                        onToggleDir = { path -> expanded = if (path in expanded) expanded.remove(path) else expanded.add(path) },
                        onPickFolder = component::onBindFolder,
                        onOpenFile = { opened = it },
                        selectedFilePath = opened?.path,
                        otherDeviceFiles = ui.filesOnOtherDevice,
                    )
                    // What the project's chats made: a row opens the file, its chat title opens the chat.
                    item {
                        SectionHeader(strings.resolve(UiText.PROJECT_RECENT_RESULTS), null, resultsExpanded, { resultsExpanded = !resultsExpanded }, UiTestTags.projectDetailSectionFiles)
                        // The empty note shows only while the section is unfolded, so a folded
                        // section shows just its header.
                        if (resultsExpanded && ui.resultFiles.isEmpty()) Text(strings.resolve(UiText.PROJECT_FILES_EMPTY), body.testTag(UiTestTags.projectDetailFilesEmpty))
                    }
                    // System.currentTimeMillis() is read as each row composes and passed to the
                    // renderer as the current time.
                    if (resultsExpanded) items(ui.resultFiles.size) { i -> FileItemRenderer(ui.resultFiles, System.currentTimeMillis(), component).invoke(this, i) }
                    // The project's chats: a row opens its chat; a new one starts in the project.
                    item {
                        SectionHeader(strings.resolve(UiText.PROJECT_CHATS), null, chatsExpanded, { chatsExpanded = !chatsExpanded }, UiTestTags.projectDetailSectionSessions)
                        // The new-chat button sits in the header item, so it stays visible while
                        // the chats are folded.
                        TextButton(OnFreshSessionReference(component), Modifier.testTag(UiTestTags.projectDetailFreshSession)) { Text(strings.resolve(UiText.NEW_CHAT)) }
                    }
                    if (chatsExpanded) items(ui.sessions.size) { i -> SessionItemRenderer(ui.sessions, ui, System.currentTimeMillis(), component).invoke(this, i) }
                }
            }
        }
    }
}
