package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.OpenFolder
import com.bravitro.engine.client.theme.UploadNow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Part of the session project files screen: file rows and the drawer's
// refresh, upload, open and delete actions.

/**
 * Maps a media generation lifecycle state to the severity shown in the UI.
 */
private fun MediaGenerationState.toSeverity(): ErrorSeverity =
    when (this) {
        MediaGenerationState.COMPLETE -> ErrorSeverity.Complete
        // UNCERTAIN counts as a failure, not as still running.
        MediaGenerationState.FAILED,
        MediaGenerationState.UNCERTAIN -> ErrorSeverity.Failed
        MediaGenerationState.CANCELLED -> ErrorSeverity.Neutral
        else -> ErrorSeverity.Running
    }

@Composable
private fun refreshIcon(
    strings: StringResolver,
) {
    Icon(
        imageVector = Icons.Outlined.Refresh,
        contentDescription = strings.text(UiText.REFRESH_FILES),
    )
}

/** Refreshes the workspace files, keeping the failure message (or null on success). */
private fun ArtifactScreenController.refreshAndReportError(
    include: (String) -> Result<Unit>,
    refreshError: MutableState<String?>,
) {
    // Without a workspace path nothing is refreshed and the previous error message stays as it
    // was.
    val handle = workspacePath() ?: return
    // A successful result clears the message to null; a failure stores its message, which may
    // itself be null.
    refreshError.value = include(handle).exceptionOrNull()?.message
}

@Composable
private fun openFolderIcon(
    strings: StringResolver,
) {
    Icon(
        imageVector = Icons.Outlined.OpenFolder,
        contentDescription = strings.text(UiText.OPEN_FOLDER),
    )
}

@Composable
private fun RowScope.retryText(strings: StringResolver) {
    Text(strings.text(UiText.RETRY))
}

private fun launchFileAction(
    scope: CoroutineScope,
    controller: ArtifactScreenController,
    file: FileEntry,
    strings: StringResolver,
    action: suspend (String) -> Unit,
    errorMsg: MutableState<String?>,
) {
    // The coroutine runs in the caller's scope, so it is cancelled when that scope ends.
    scope.launch(block = FileOpenCoroutine(controller, file, strings, action, errorMsg))
}

private fun openFileAction(controller: ArtifactScreenController, file: FileEntry) {
    controller.openFile(file.path)
}

private fun uploadNowAction(controller: ArtifactScreenController, file: FileEntry) {
    controller.uploadNow(file.path)
}

@Composable
private fun uploadIcon(
    strings: StringResolver,
) {
    Icon(
        imageVector = Icons.Outlined.UploadNow,
        contentDescription = strings.text(UiText.UPLOAD_NOW),
    )
}

private fun selectFileAction(file: FileEntry, selectedFile: MutableState<FileEntry?>) {
    selectedFile.value = file
}

private fun attachFileAction(controller: ArtifactScreenController, file: FileEntry) {
    controller.attachFile(file.path)
}

/**
 * Row for one project file. Local files that are still pending or failed get an
 * upload button in front of the row.
 */
@Composable
private fun SessionFileRowItem(
    file: FileEntry,
    drawerState: FilesDrawerState,
    controller: ArtifactScreenController,
    onOpen: () -> Unit,
    onMenu: () -> Unit,
    strings: StringResolver,
    selectedFile: MutableState<FileEntry?>,
) {
    // Only local files still Pending or Failed get the upload button; files already uploaded or
    // not local show none.
    if (file.local && (file.uploadStatus == UploadStatus.Pending || file.uploadStatus == UploadStatus.Failed)) {
        FilledTonalIconButton(
            onClick = { uploadNowAction(controller, file) },
            shapes = IconButtonDefaults.shapes(),
            modifier = Modifier.testTag(UiTestTags.uploadNowButton(file.path)),
            enabled = !drawerState.isBusy() && !drawerState.uploading,
        ) {
            uploadIcon(strings)
        }
    }
    // A null handler here lets SessionFileRow treat details as unavailable while the drawer is
    // busy.
    val onShowDetails: (() -> Unit)? =
        if (drawerState.isBusy()) {
            null
        } else {
            { selectFileAction(file, selectedFile) }
        }
    // Null once the path is in attachedPaths, so a file cannot be attached twice.
    val onAttach: (() -> Unit)? =
        if (file.path in drawerState.attachedPaths) {
            null
        } else {
            { attachFileAction(controller, file) }
        }
    SessionFileRow(
        file.fileName,
        onOpen,
        onShowDetails,
        onMenu = onMenu,
        onAttach = onAttach,
    )
}

private fun deleteFile(request: (String) -> Unit, file: FileEntry) {
    request(file.path)
}

private fun confirmRemoveFile(
    controller: ArtifactScreenController,
    file: FileEntry,
    selectedFile: MutableState<FileEntry?>,
    deleteLocalCopy: Boolean,
) {
    controller.removeFile(file.path, deleteLocalCopy)
    // Clearing the selection after the remove call closes the details dialog.
    selectedFile.value = null
}

private fun dismissFileDialog(selectedFile: MutableState<FileEntry?>) {
    selectedFile.value = null
}

/** Local files pass the checkbox choice; other files always pass true. */
private fun confirmDeleteOption(
    onConfirm: (Boolean) -> Unit,
    file: FileEntry,
    deleteLocalCopy: MutableState<Boolean>,
) {
    // Non-local files always pass true, so the checkbox value only matters for local files.
    onConfirm(if (file.local) deleteLocalCopy.value else true)
}

private fun setDeleteLocalCopy(deleteLocalCopy: MutableState<Boolean>, value: Boolean) {
    deleteLocalCopy.value = value
}
