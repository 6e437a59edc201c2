/*
 * Turns a composable area into a drop zone for files. The platform drop event goes to
 * toDroppedFiles, importFiles then loads the selection in a coroutine under the current limits,
 * and onFilesDropped receives the result only when it is non-empty. The drag callbacks share one
 * hovered flag, which drives a highlight border.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.draganddrop.dragAndDropTarget
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draganddrop.DragAndDropEvent
import androidx.compose.ui.draganddrop.DragAndDropTarget
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.workspace.FileLimitBand
import kotlinx.coroutines.launch

@Composable
internal fun Modifier.fileDropTarget(
    enabled: Boolean,
    onFilesDropped: (List<PickedFile>) -> Unit,
    limits: () -> FileLimitBand,
): Modifier {
    // When isFileDropSupported reports false, the modifier is returned unchanged and no state or
    // target is created.
    if (!isFileDropSupported()) return this
    var isHovered by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // The target is rebuilt only when enabled or onFilesDropped change. Limits is a lambda read at
    // drop time, so it needs no key.
    val target = remember(enabled, onFilesDropped) {
        object : DragAndDropTarget {
            override fun onEntered(event: DragAndDropEvent) { isHovered = true }
            override fun onExited(event: DragAndDropEvent) { isHovered = false }
            override fun onEnded(event: DragAndDropEvent) { isHovered = false }
            override fun onDrop(event: DragAndDropEvent): Boolean {
                isHovered = false
                // Returning false rejects a drop that carries no files. True is returned before
                // the import runs, so a drop counts as accepted even if every file is later
                // skipped.
                val selection = toDroppedFiles(event) ?: return false
                scope.launch {
                    val files = importFiles(selection, limits())
                    if (files.isNotEmpty()) onFilesDropped(files)
                }
                return true
            }
        }
    }
    val modifier = dragAndDropTarget(
        shouldStartDragAndDrop = { enabled },
        target = target,
    )
    // Highlight the drop area while files are dragged over it.
    return modifier.then(
        if (isHovered) {
            Modifier.border(
                width = 2.dp,
                color = MaterialTheme.colorScheme.primary,
                shape = MaterialTheme.shapes.medium,
            )
        } else {
            Modifier
        },
    )
}
