package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.platform.rememberAudioPlayer
import com.bravitro.engine.client.strings.UiText

// Part of the session project files screen: the media files section. It lists
// the media jobs, with their labels, icons and play and cancel actions.
@Composable
private fun MediaFilesSection(
    media: List<MediaJobEntry>,
    component: ArtifactScreenController,
    onOpenArtifact: (String) -> Unit,
) {
    val strings = LocalStringResolver.current
    // Latest state of the audio sink's current job, if there is a sink.
    val audioSink = component.audioSink
    val latestAudio = audioSink?.state?.collectAsState()?.value
    val player = rememberAudioPlayer()
    val playing by player.playing.collectAsState()
    // Operation id of the item the user pressed play on.
    var pendingPlayLabel by remember { mutableStateOf<String?>(null) }
    // Plays the clip only once the job the user asked for has its bytes, so another
    // job that completes meanwhile does not start playback. The request is cleared once handled.
    LaunchedEffect(pendingPlayLabel, latestAudio?.job?.request?.operationId, latestAudio?.clip) {
        val target = pendingPlayLabel ?: return@LaunchedEffect
        // Ignores state from any other job, so a different clip finishing first never satisfies
        // the pending request; the effect reruns when the sink moves on to the requested job.
        val job = latestAudio?.job?.takeIf { it.request.operationId == target } ?: return@LaunchedEffect
        val bytes = latestAudio?.clip ?: return@LaunchedEffect
        // Cleared before playing so the same request cannot start playback twice when the clip or
        // job key changes again.
        pendingPlayLabel = null
        // Falls back to MPEG audio when the job lists no artifact to take a type from.
        player.play(bytes, job.artifacts.firstOrNull()?.mimeType ?: "audio/mpeg")
    }
    Text(
        text = strings.resolve(UiText.FILES_MEDIA),
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(start = 28.dp, end = 28.dp, top = 12.dp, bottom = 4.dp),
    )
    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .testTag("engine.session.files.media"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Newest at top.
        for (entry in media.asReversed()) {
            val isImage = entry.kind == SessionEventType.IMAGE_GENERATION
            val firstAudioArtifact = entry.artifacts.firstOrNull()
            // Only the job the sink currently holds can show as playing; every other audio row
            // shows the play state even while the player is busy.
            val itemPlaying = !isImage && playing && latestAudio?.job?.request?.operationId == entry.operationId
            val onMediaPlayClick = if (isImage) {
                // For images the action cancels the job rather than playing it, and is null when
                // there is no image component, which also hides the row action.
                component.imageComponent?.let { remember(component, entry) { { component.imageComponent?.cancelJob(entry) } } }
            } else {
                val sink = audioSink
                if (sink == null) {
                    null
                } else {
                    // Keyed on itemPlaying and latestAudio so the click sees the current state; a
                    // stale lambda would pause an item that had already stopped, or the reverse.
                    remember(itemPlaying, player, entry, latestAudio, sink) {
                        {
                            // Pauses this item if it is playing; otherwise asks the effect above
                            // to play its clip as soon as the bytes are there.
                            if (itemPlaying) {
                                player.pause()
                            } else {
                                // Only records the request; playback waits for the effect above,
                                // because the bytes may not have arrived yet.
                                pendingPlayLabel = entry.operationId
                            }
                        }
                    }
                }
            }
            val isComplete = entry.state == MediaGenerationState.COMPLETE
            // Falls back to the artifact's last path segment when the text is blank, and to an
            // empty label when there is no artifact.
            fileRow(
                label = entry.text.ifBlank { firstAudioArtifact?.substringAfterLast('/').orEmpty() },
                onAction = onMediaPlayClick,
                statusKey = UiTestTags.sessionFilesMediaKey(entry.operationId),
                audioArtifactName = firstAudioArtifact?.substringAfterLast('/'),
                activeProgress = if (isComplete) {
                    null
                } else {
                    mapGenerationState(entry.state) to strings.resolve(
                        ChatScreenBuilder.statusMessageKey(entry.state, resolveAudioKind(entry)),
                    )
                },
                icon = iconFor(entry),
                trailingContent = if (!isImage && onMediaPlayClick != null && isComplete) {
                    { PlayPauseButton(onMediaPlayClick, entry, itemPlaying, strings) }
                } else {
                    null
                },
            )
        }
    }
}
