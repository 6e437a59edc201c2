package com.bravitro.engine.client.screens

import androidx.compose.foundation.clickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

/**
 * One row of the All Files list: the file's name, then its project or chat. A click opens the file;
 * a file of a project has a folder button that opens the project ([onOpenProject]).
 */
@Composable
fun FileListRow(
    entry: AllFilesEntry,
    controller: AllFilesController,
    allEntries: Map<String, List<AllFilesEntry>>,
    onOpenProject: (AllFilesEntry) -> Unit,
) {
    val strings = LocalStringResolver.current
    // A chat without a title still shows a placeholder name.
    val chatTitle = entry.chat?.let { it.title ?: strings.resolve(UiText.CHAT_UNTITLED) }
    val places = if (entry.inChats) listOf(chatTitle ?: entry.projectTitle) else listOfNotNull(entry.projectTitle, chatTitle)
    ListItem(
        headlineContent = { Text(entry.name) },
        supportingContent = { Text((places + strings.resolve(UiText.FILE_ON_DEVICE)).joinToString(" · ")) },
        trailingContent = if (entry.inChats) null else {
            { IconButton(onClick = { onOpenProject(entry) }) { Icon(Icons.Outlined.Folder, contentDescription = entry.projectTitle) } }
        },
        modifier = Modifier.clickable { controller.openEntry(entry) }.testTag("engine.all_files.file.${entry.absolutePath}"),
    )
}
