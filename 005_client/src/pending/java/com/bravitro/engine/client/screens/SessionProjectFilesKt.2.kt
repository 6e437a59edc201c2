package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.platform.AudioPlayer
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.AccentControls
import com.bravitro.engine.client.theme.Pause

/**
 * Confirmation for deleting a file from the session's project, with a toggle for also deleting
 * it on the server.
 */
@Composable
private fun deleteFileDialog(file: FileEntry, onDelete: (FileEntry) -> Unit, onCancel: () -> Unit) {
    val strings = LocalStringResolver.current
    // When the file carries no preference, the toggle starts on, so a plain confirm removes the
    // server copy too. rememberSaveable keeps the choice across configuration changes while the
    // dialog is open.
    var alsoServer by rememberSaveable { mutableStateOf(file.alsoServerDefault ?: true) }
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text(strings(UiText.DELETE_FILE_TITLE)) },
        dismissButton = {
            TextButton(onClick = onCancel) { Text(strings(UiText.DIALOG_CANCEL)) }
        },
        confirmButton = {
            TextButton(
                modifier = Modifier.testTag(UiTestTags.SESSION_FILES_DELETE_CONFIRM),
                onClick = { onDelete(file.copy(alsoServer = alsoServer)) },
            ) {
                // The error color marks this as the destructive action, set apart from cancel.
                Text(strings(UiText.COMMON_DELETE), color = MaterialTheme.colorScheme.error)
            }
        },
        text = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                androidx.compose.material3.Switch(
                    checked = alsoServer,
                    onCheckedChange = { alsoServer = it },
                    modifier = Modifier.testTag("engine.delete_file.also_server"),
                    colors = AccentControls.switchColors(),
                )
                Text(
                    strings(UiText.DELETE_FILE_ALSO_SERVER),
                    modifier = Modifier.weight(1f),
                )
            }
            // Without the server delete the file stays on the server; say so.
            if (!alsoServer) {
                Text(
                    strings(UiText.DELETE_FILE_SERVER_KEPT_NOTE),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
    )
}

@Composable
private fun filesLoadingPlaceholder(modifier: Modifier = Modifier) {
    // The text is resolved once here because the semantics block below is not a composable scope
    // and cannot read LocalStringResolver.
    val description = LocalStringResolver.current(UiText.FILES_LOADING)
    Box(modifier = modifier) {
        // The spinner alone has no text, so this description is the only loading cue accessibility
        // services can announce.
        LoadingCentered(modifier = Modifier.semantics { contentDescription = description })
    }
}

@Composable
private fun filesDrawerMessage(
    testTag: String,
    icon: String,
    text: String,
    modifier: Modifier = Modifier,
    actionLabel: String,
    onRefresh: () -> Unit,
) {
    Box(modifier = modifier) {
        ListPlaceholder(
            testTag = testTag,
            icon = icon,
            message = text,
        ) {
            // The action label comes from the caller, so every drawer state offers a retry with
            // its own wording.
            TextButton(onClick = onRefresh) { Text(actionLabel) }
        }
    }
}

/**
 * Play/pause action for a media row: stops playback, or marks the row as playing and hands it to
 * the audio sink unless the active audio job already belongs to it.
 */
private fun handlePlayPause(
    nowPlaying: Boolean,
    audio: AudioPlayer,
    entry: MediaJobEntry,
    audioState: AudioJobState?,
    audioSink: AudioGenerationSink,
    nowPlayingId: MutableState<String?>,
) {
    // When this row is already playing the action only stops the player; the now-playing id is
    // left as it is.
    if (nowPlaying) {
        audio.stop()
    } else {
        // The row is marked as playing before the sink is touched, so the icon flips to pause at
        // once even while audio is still being prepared.
        nowPlayingId.value = entry.operationId
        // Skips the restart when the active audio job already has this row's operation id, so
        // resuming the current item doesn't regenerate or restart its audio; a null audio state or
        // job always triggers a restart.
        if (audioState?.job?.request?.operationId != entry.operationId) {
            audioSink.restartWith(entry.operationId)
        }
    }
}

/** Forwards a media row's job to the workflow. */
private fun selectMediaJob(workflow: WorkflowController, entry: MediaJobEntry) {
    workflow.selectMediaJob(entry.operationId)
}

@Composable
private fun PlayPauseButton(
    job: MediaJobEntry,
    nowPlaying: Boolean,
    strings: StringResolver,
    onClick: () -> Unit,
) {
    IconButton(
        modifier = Modifier.testTag(UiTestTags.sessionFilesMediaPlayKey(job.operationId)),
        onClick = onClick,
    ) {
        Icon(
            imageVector = if (nowPlaying) {
                Icons.Outlined.Pause
            } else {
                Icons.Outlined.PlayArrow
            },
            contentDescription = strings(if (nowPlaying) UiText.AUDIO_PAUSE else UiText.AUDIO_PLAY),
        )
    }
}
