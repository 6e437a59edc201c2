package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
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
import com.bravitro.engine.client.mirror.MirrorClient
import com.bravitro.engine.client.notice.NoticeController
import com.bravitro.engine.client.notice.noticeController
import com.bravitro.engine.client.platform.rememberAudioPlayer
import com.bravitro.engine.client.platform.rememberImageExport
import com.bravitro.engine.client.storage.ProjectStorage
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText

/**
 * The songs the session stream delivered to [viewModel]'s chat (its finished sound jobs), a row
 * each: play asks the session's [SongAudioManager] for the song (its status, then its file through
 * the session mirror) and plays the clip once the manager holds it; stop (or its end) stops it.
 * Failures show as the manager's notices; a clip the player can't play shows the audio failure.
 */
@Composable
fun SessionSongs(viewModel: ChatViewModel, modifier: Modifier = Modifier) {
    val state by viewModel.uiState().collectAsState()
    val songs = state.allMedia().filter {
        it.kind == SessionEventType.AUDIO_GENERATION && it.state == MediaGenerationState.COMPLETE && it.artifacts.isNotEmpty()
    }
    if (songs.isEmpty()) return
    val strings = LocalStringResolver.current
    val notices = noticeController.current
    val manager = rememberSongAudioManager(viewModel, strings, notices)
    val exporter = rememberImageExport()
    val audio by manager.state.collectAsState()
    val player = rememberAudioPlayer()
    val playing by player.playing.collectAsState()
    var pending by remember { mutableStateOf<String?>(null) }
    var failed by remember { mutableStateOf(false) }
    var sharing by remember { mutableStateOf<String?>(null) }
    var playingId by remember { mutableStateOf<String?>(null) }
    // As the session files' media rows: the clip plays once the manager holds the asked-for job's bytes.
    LaunchedEffect(pending, audio.job?.request?.operationId, audio.clip) {
        val target = pending ?: return@LaunchedEffect
        val job = audio.job?.takeIf { it.request.operationId == target } ?: return@LaunchedEffect
        val bytes = audio.clip ?: return@LaunchedEffect
        pending = null
        playingId = target
        failed = !player.play(bytes, job.artifacts.firstOrNull()?.mimeType ?: "audio/mpeg")
    }
    // A shared song goes to the platform's share once the manager holds its bytes; a failure is the manager's notice.
    LaunchedEffect(sharing, audio.job?.request?.operationId, audio.clip) {
        val target = sharing ?: return@LaunchedEffect
        val job = audio.job?.takeIf { it.request.operationId == target } ?: return@LaunchedEffect
        val bytes = audio.clip ?: return@LaunchedEffect
        sharing = null
        val artifact = job.artifacts.first()
        ShareImageCoroutine(exporter, MediaFile(bytes, artifact.path, artifact.mimeType), strings, manager, notices, target)(this)
    }
    Column(modifier) {
        for (song in songs) {
            val path = song.artifacts.first()
            val itemPlaying = playing && playingId == song.operationId
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(
                    onClick = {
                        failed = false
                        if (itemPlaying) {
                            player.stop()
                        } else {
                            pending = song.operationId
                            manager.restartWith(song.operationId)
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
                if (exporter.isAvailable) {
                    IconButton(onClick = { sharing = song.operationId; manager.restartWith(song.operationId) }) {
                        Icon(Icons.Outlined.Share, contentDescription = strings(UiText.AUDIO_SHARE))
                    }
                }
            }
        }
        if (failed) Text(strings(UiText.AUDIO_FAILED), color = MaterialTheme.colorScheme.error)
    }
}

/**
 * The song manager of [viewModel]'s session, released with the composition. The session's files
 * land in its own folder (made and bound on first use under the account's storage), which the
 * session mirror fills.
 */
@Composable
private fun rememberSongAudioManager(viewModel: ChatViewModel, strings: StringResolver, notices: NoticeController): SongAudioManager {
    val store = viewModel.client()
    val sessionId = viewModel.sessionId()
    val scope = rememberCoroutineScope()
    val manager = remember(viewModel) {
        val binding = store.createDocumentStorage()
        val folder: suspend () -> String = { binding.resolveOrReconnect(ProjectStorage(scope, binding), sessionId) }
        SongAudioManager(store, sessionId, MirrorClient(store, binding, sessionId, strings), folder, folder, {}, strings, notices, "session.songs.$sessionId") { _, _ -> }
    }
    // The chat's files drawer plays its media rows through this manager while it shows.
    DisposableEffect(manager) {
        viewModel.audioSink = manager
        onDispose {
            if (viewModel.audioSink === manager) viewModel.audioSink = null
            manager.onDestroy()
        }
    }
    return manager
}
