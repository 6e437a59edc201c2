package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.platform.rememberAudioPlayer
import com.bravitro.engine.client.strings.UiText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * The songs the session stream delivered to [viewModel]'s chat (its finished sound jobs), a row
 * each: play fetches the song's file from the session mirror and plays it on the desktop player,
 * stop (or its end) stops it. A song that can't be fetched or played shows the audio failure.
 */
@Composable
fun SessionSongs(viewModel: ChatViewModel, modifier: Modifier = Modifier) {
    val state by viewModel.uiState().collectAsState()
    val songs = state.allMedia().filter {
        it.kind == SessionEventType.AUDIO_GENERATION && it.state == MediaGenerationState.COMPLETE && it.artifacts.isNotEmpty()
    }
    if (songs.isEmpty()) return
    val strings = LocalStringResolver.current
    val player = rememberAudioPlayer()
    val playing by player.playing.collectAsState()
    var current by remember { mutableStateOf<String?>(null) }
    var failed by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    Column(modifier) {
        for (song in songs) {
            val path = song.artifacts.first()
            val itemPlaying = playing && current == song.operationId
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(
                    onClick = {
                        failed = false
                        if (itemPlaying) {
                            player.stop()
                        } else {
                            current = song.operationId
                            scope.launch {
                                failed = try {
                                    !player.play(viewModel.client().mirrorFile(viewModel.sessionId(), path), audioType(path))
                                } catch (e: Exception) {
                                    if (e is CancellationException) throw e
                                    true
                                }
                            }
                        }
                    },
                    modifier = Modifier.testTag(UiTestTags.sessionFilesMediaPlayKey(song.operationId)),
                ) {
                    Icon(
                        if (itemPlaying) Icons.Outlined.Stop else Icons.Outlined.PlayArrow,
                        contentDescription = strings(if (itemPlaying) UiText.AUDIO_STOP else UiText.AUDIO_PLAY),
                    )
                }
                Text(song.text.ifBlank { path.substringAfterLast('/') })
            }
        }
        if (failed) Text(strings(UiText.AUDIO_FAILED), color = MaterialTheme.colorScheme.error)
    }
}

/** The song's type by its file's extension, as the mirror's audio files are named (mp3, else wav). */
private fun audioType(path: String): String = if (path.substringAfterLast('.').lowercase() == "mp3") "audio/mpeg" else "audio/wav"
