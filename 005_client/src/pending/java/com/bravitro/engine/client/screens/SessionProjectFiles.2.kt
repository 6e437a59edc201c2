package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.naming.DeliverableNames
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.theme.AppIcons
import com.bravitro.engine.client.platform.rememberFolderOpener
import com.bravitro.engine.client.strings.UiText
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.launch

// The session's Files drawer: a header (optional close, title, refresh, open-folder), the
// loading / failed / empty states, and a scrolling body with the user's own files, the earlier
// documents, the session artifacts and the generated files.
@Composable
fun SessionFilesDrawerContent(
    component: WorkflowController,
    state: SessionState,
    onOpenFile: (String, String) -> Unit,
    onOpenArtifact: (String) -> Unit,
    modifier: Modifier = Modifier,
    // Shows a close button in the header when set.
    onClose: (() -> Unit)? = null,
) {
    // Strings are read once per composition and passed down to the helpers that build labels and
    // status text.
    val strings = LocalStringResolver.current
    // Runs the suspending file-open work off the composition.
    val scope = rememberCoroutineScope()
    val folderOpener = rememberFolderOpener()
    // `selectedFile` is the entry whose delete dialog is open; `previewError` is the transient
    // status line shown above the file lists.
    var selectedFile by remember { mutableStateOf<FileEntry?>(null) }
    var previewError by remember { mutableStateOf<String?>(null) }
    // A null inventory means the first load has not finished; its `isFailed` flag marks a failed
    // load or refresh.
    val inventory = state.projectFiles
    // Basenames of the generated files, used to hide their duplicates among the earlier documents.
    val generatedNames = state.generatedFiles.map { it.substringAfterLast('/') }.toSet()
    // Split the server inventory into deliverables and the user's own files.
    val (deliverableFiles, ownedFiles) = (inventory?.files ?: emptyList())
        .partition { DeliverableNames.isDeliverable(it.path) }
    // Attached files that match no inventory entry, by full path or by basename.
    val unmatchedAttachments = state.attachedFiles.filter { path ->
        ownedFiles.none { it.path == path || it.fileName == path.substringAfterLast('/') }
    }
    // Wrapping the folder name in slashes makes the `contains` check below match only a whole path
    // segment. The entry path is normalised the same way: backslashes become '/', leading slashes
    // are trimmed, and a single '/' is added in front. For example, with a folder name of "abc",
    // the path "abc\report.pdf" becomes "/abc/report.pdf" and matches, but "xabc/report.pdf" does
    // not.
    val sessionFolder = "/" + DeliverableNames.folderName(state.sessionId) + "/"
    // Deliverables that are neither listed as generated files nor outputs of this session's folder.
    val earlierFiles = deliverableFiles.filterNot { entry ->
        entry.fileName in generatedNames ||
            (isSessionOutputPath(entry.path) &&
                ("/" + entry.path.replace('\\', '/').trimStart('/')).contains(sessionFolder))
    }
    val artifacts = state.sessionArtifacts()
    val scrollState = rememberScrollState()
    // The file list has not arrived yet.
    val isLoading = inventory == null
    // This stays false while the inventory is null, because `null == true` is false. The loading
    // placeholder therefore never competes with the empty or failed messages.
    val nothingToShow = inventory?.files?.isEmpty() == true &&
        state.generatedFiles.isEmpty() && state.attachedFiles.isEmpty() && artifacts.isEmpty()

    Column(modifier = modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth()
                .padding(
                    start = if (onClose != null) 8.dp else 28.dp,
                    top = 16.dp,
                    end = 12.dp,
                    bottom = 8.dp,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Without a close button, the title gets the wider 28dp start inset instead, keeping
            // it aligned with the section labels below.
            if (onClose != null) {
                DrawerCloseButton(onClose, "engine.session.files.close")
            }
            Text(
                strings[UiText.FILES],
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
            )
            // Refresh is disabled while a load is running, which prevents overlapping refresh
            // requests.
            IconButton(
                onClick = component::refreshProjectFiles,
                modifier = Modifier.testTag("engine.session.files.refresh"),
                enabled = !state.isProjectFilesLoading,
            ) {
                Icon(AppIcons.Refresh, contentDescription = strings[UiText.REFRESH_FILES])
            }
            val folderPath = component.projectFolderPath
            if (folderOpener != null && folderPath != null) {
                IconButton(
                    onClick = {
                        previewError = null
                        component.projectFolderPath?.let(folderOpener)
                    },
                    modifier = Modifier.testTag("engine.session.files.open_folder"),
                ) {
                    Icon(AppIcons.OpenFolder, contentDescription = strings[UiText.OPEN_FOLDER])
                }
            }
        }

        when {
            isLoading -> {
                filesLoadingPlaceholder(modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp))
            }
            // This branch relies on `isLoading` being checked first. That ordering is what lets
            // `inventory` be used here without a null check, so moving the loading branch below
            // would not compile.
            inventory.isFailed && nothingToShow -> {
                filesDrawerMessage(
                    title = strings[UiText.FILES_LOAD_FAILED_TITLE],
                    body = strings[UiText.FILES_LOAD_FAILED_BODY],
                    testTag = "engine.session.files.error",
                    modifier = Modifier.weight(1f),
                    actionLabel = strings[UiText.RETRY],
                    onAction = component::refreshProjectFiles,
                )
            }
            nothingToShow -> {
                filesDrawerMessage(
                    title = strings[UiText.FILES_EMPTY_TITLE],
                    body = strings[UiText.NO_FILES_YET],
                    testTag = "engine.session.files.empty",
                    modifier = Modifier.weight(1f),
                )
            }
        }

        // A failed refresh with content still on screen gets a compact inline retry line.
        if (inventory?.isFailed == true && !nothingToShow) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 28.dp, end = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    strings[UiText.FILES_LOAD_FAILED_TITLE],
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
                TextButton(onClick = component::refreshProjectFiles) {
                    Text(strings[UiText.RETRY])
                }
            }
        }

        // The body takes the remaining height only when it has content. Otherwise the message
        // branch above already holds `weight(1f)`, and a second weighted child would split the
        // space between them.
        Column(
            modifier = Modifier.fillMaxWidth()
                .then(if (!nothingToShow && !isLoading) Modifier.weight(1f) else Modifier)
                .verticalScroll(scrollState),
        ) {
            // The progress block needs both an action in flight and a progress text, so a stale
            // text left behind after the action ends is not shown.
            if (state.actionInFlight && state.uploadProgress != null) {
                Column(
                    modifier = Modifier.padding(horizontal = 28.dp, vertical = 8.dp)
                        .testTag("engine.session.files.progress"),
                ) {
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    state.uploadProgress?.let { progress ->
                        Text(
                            progress,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
            (listOfNotNull(previewError) + (inventory?.notices ?: emptyList())).forEach { notice ->
                Text(
                    notice,
                    modifier = Modifier.padding(start = 28.dp, end = 28.dp, top = 4.dp, bottom = 4.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The "your files" section appears when either the inventory or the pending
            // attachments have something to list.
            if (ownedFiles.isNotEmpty() || unmatchedAttachments.isNotEmpty()) {
                Text(
                    strings[UiText.YOUR_FILES],
                    modifier = Modifier.padding(start = 28.dp, end = 28.dp, top = 12.dp, bottom = 4.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelLarge,
                )
                Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                    // Attachments the inventory does not know yet appear as not uploaded and
                    // cannot be clicked.
                    unmatchedAttachments.forEach { path ->
                        val name = path.substringAfterLast('/')
                        FileListRow(
                            title = name,
                            onClick = null,
                            testTag = UiTestTags.fileItemYours(name),
                            status = statusTint(UploadStatus.NotUploaded) to
                                statusLabel(UploadStatus.NotUploaded, strings),
                        )
                    }
                    // Each owned entry's row and its overflow menu share the same open and
                    // download actions, so both offer the same choices.
                    ownedFiles.forEach { entry ->
                        val sizeText = entry.size?.let { formatFileSize(it, strings) }
                        // Only files with a local or cloud copy can be opened.
                        val openAction: (() -> Unit)? = if (entry.isLocal || entry.cloudAvailable == true) {
                            {
                                scope.launch {
                                    // Whatever `openFile` returns replaces the status line, so a
                                    // null result clears an earlier error.
                                    previewError = component.openFile(entry, strings, onOpenFile)
                                }
                            }
                        } else {
                            null
                        }
                        val isDownloading = entry.path in state.downloadingPaths
                        // A download can be requested only for cloud-only entries, only when no
                        // download for that path is already running, and never in a read-only
                        // session.
                        val requestAction: (() -> Unit)? =
                            if (entry.status == UploadStatus.CloudOnly && !isDownloading && !state.isReadOnly()) {
                                { component.requestDownload(entry) }
                            } else {
                                null
                            }
                        // Missing parts are skipped, and the path is shown only when it differs
                        // from the bare file name. If every part is absent, the joined string is
                        // empty and `ifBlank` turns it into null, so no subtitle line is drawn.
                        val subtitle = listOfNotNull(
                            sizeText,
                            entry.path.takeIf { it != entry.fileName },
                            (entry.status as? UploadStatus.Unavailable)?.reason,
                        ).joinToString(" \u00b7 ").ifBlank { null }
                        // While a download is in progress, the neutral "downloading" label
                        // overrides whatever upload status the entry carries.
                        val status = if (isDownloading) {
                            ErrorSeverity.Neutral to strings[UiText.FILE_STATUS_DOWNLOADING]
                        } else {
                            statusTint(entry.status) to statusLabel(entry.status, strings)
                        }
                        FileListRow(
                            title = entry.fileName,
                            onClick = openAction ?: requestAction,
                            testTag = UiTestTags.fileItemYours(entry.fileName),
                            subtitle = subtitle,
                            status = status,
                            trailing = {
                                FileRowMenu(
                                    entry = entry,
                                    state = state,
                                    component = component,
                                    onOpen = openAction,
                                    onRequestDownload = requestAction,
                                    strings = strings,
                                    onDelete = { selectedFile = entry },
                                )
                            },
                        )
                    }
                }
            }
            if (earlierFiles.isNotEmpty()) {
                Text(
                    strings[UiText.EARLIER_DOCUMENTS],
                    modifier = Modifier.padding(start = 28.dp, end = 28.dp, top = 12.dp, bottom = 4.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelLarge,
                )
                Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                    // At most 25 earlier documents are listed, and the rest are not shown.
                    earlierFiles.take(25).forEach { entry ->
                        FileListRow(
                            title = entry.fileName,
                            onClick = { onOpenArtifact(entry.path) },
                            testTag = UiTestTags.fileItemEarlier(entry.fileName),
                            subtitle = entry.size?.let { formatFileSize(it, strings) },
                        )
                    }
                }
            }
            if (artifacts.isNotEmpty()) {
                SessionArtifactsSection(artifacts, component, onOpenArtifact)
            }
            // Generated files under a session output path are filtered out of this list.
            ArtifactFileList(
                state.generatedFiles.filterNot { isSessionOutputPath(it) }.toPersistentList(),
                component.fileCategorizer,
                onOpenArtifact,
                Modifier.padding(horizontal = 16.dp),
                true,
                false,
                false,
            )
            // This keeps the last row scrollable above the navigation bar.
            Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars))
        }
    }

    // The dialog sits outside the drawer column and shows only while `selectedFile` is set. Both
    // confirm and dismiss clear it; confirm clears it before the delete starts, so the dialog
    // closes even if the delete takes time.
    selectedFile?.let { entry ->
        DeleteFileDialog(
            entry,
            onConfirm = { deleteLocalCopies ->
                selectedFile = null
                component.deleteFile(entry, deleteLocalCopies)
            },
            onDismiss = { selectedFile = null },
        )
    }
}
