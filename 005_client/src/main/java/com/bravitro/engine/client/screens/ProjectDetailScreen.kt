package com.bravitro.engine.client.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import com.bravitro.engine.api.git.flatten
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.screens.state.LoadState
import com.bravitro.engine.client.strings.UiText
import java.io.File

/**
 * One project: its title, the folder it is bound to (or a folder picker when it has none), and
 * that folder's file tree. A folder row opens or closes; a file row opens its preview.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProjectDetailScreen(component: ProjectDetailViewModel) {
    val strings = LocalStringResolver.current
    val project by component.projectStateFlow.collectAsState()
    val files by component.fetchState.collectAsState()
    var expanded by remember { mutableStateOf(emptySet<String>()) }
    var opened by remember { mutableStateOf<FileTreeNode.File?>(null) }
    val folder = (project as? LoadState.Content)?.data?.folderPath
    val file = opened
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
            LoadState.Loading, LoadState.Empty -> CircularProgressIndicator(body)
            is LoadState.Error -> {
                Text(state.message, body.testTag("engine.project_detail.error"))
                TextButton(onClick = component::refresh) { Text(strings.resolve(UiText.RETRY)) }
            }
            is LoadState.Content -> {
                val ui = state.data
                ui.refreshError?.let { Text(it, body, color = MaterialTheme.colorScheme.error) }
                Text(ui.folderPath ?: strings.resolve(UiText.NO_FOLDER_PICKED), body)
                FolderPickerTextButton(
                    label = strings.resolve(if (ui.needsFolder) UiText.CHOOSE_FOLDER else UiText.CHANGE_FOLDER),
                    onFolderSelected = component::onBindFolder,
                    onBindingFailed = component::onFolderBindingFailed,
                )
                when (val listing = files) {
                    LoadState.Loading -> CircularProgressIndicator(body)
                    LoadState.Empty -> Text(strings.resolve(UiText.PROJECT_FILES_EMPTY), body)
                    is LoadState.Error -> Text(listing.message, body)
                    is LoadState.Content -> LazyColumn(Modifier.fillMaxWidth().testTag("engine.project_detail.files")) {
                        items(listing.data.flatten(expanded), key = { it.node.path }) { row ->
                            val node = row.node
                            Text(
                                text = if (node is FileTreeNode.Dir) node.name + "/" else node.name,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        when (node) {
                                            is FileTreeNode.Dir -> expanded = if (node.path in expanded) expanded - node.path else expanded + node.path
                                            is FileTreeNode.File -> opened = node
                                        }
                                    }
                                    .padding(start = 16.dp + 20.dp * row.depth, top = 6.dp, bottom = 6.dp),
                            )
                        }
                    }
                }
            }
        }
    }
}
