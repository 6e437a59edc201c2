/*
 * Bridges desktop AWT drag-and-drop to the import path. toDroppedFiles unwraps the native drop
 * event into a FileSelection, and importFiles walks each selected file through collectFiles on the
 * IO dispatcher with one shared AttachmentLoader, then logs what it skipped.
 */
package com.bravitro.engine.client.screens

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.draganddrop.DragAndDropEvent
import com.bravitro.engine.api.workspace.FileLimitBand
import io.github.vinceglb.filekit.PlatformFile
import java.awt.datatransfer.DataFlavor
import java.awt.dnd.DropTargetDropEvent
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private val fileDropSupported: Boolean = true

internal fun isFileDropSupported(): Boolean = fileDropSupported

// Accepts an AWT file-list drop, completes it and returns the dropped files, or null if there are none.
@OptIn(ExperimentalComposeUiApi::class)
internal fun toDroppedFiles(event: DragAndDropEvent): FileSelection? {
    // A non-AWT event, or one not offering a file list, returns null before acceptDrop, so that
    // drop is never accepted.
    val dropEvent = event.nativeEvent as? DropTargetDropEvent ?: return null
    if (!dropEvent.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) return null

    dropEvent.acceptDrop(dropEvent.dropAction)
    // A failed transfer or a non-list payload becomes an empty list, which reports the drop as
    // unsuccessful and yields null.
    return runCatching {
        (dropEvent.transferable
            .getTransferData(DataFlavor.javaFileListFlavor) as? List<*>)
            .orEmpty()
            .filterIsInstance<File>()
    }.getOrDefault(emptyList())
        .also { files ->
            dropEvent.dropComplete(files.isNotEmpty())
        }
        .takeIf { it.isNotEmpty() }
        ?.let { FileSelection(it) }
}

internal suspend fun importFiles(selection: FileSelection, limits: FileLimitBand): List<PickedFile> =
    withContext(Dispatchers.IO) {
        // One loader serves every dropped file, so the skip summary covers the whole drop.
        val loader = AttachmentLoader(limits, false)
        selection.files.flatMap { file ->
            collectFiles(PlatformFile(file), "", 0, loader)
        }.also { loader.logSkipSummary() }
    }
