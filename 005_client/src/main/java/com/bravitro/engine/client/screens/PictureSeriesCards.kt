package com.bravitro.engine.client.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.checkResponse
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import kotlin.coroutines.cancellation.CancellationException
import org.jetbrains.skia.Image as SkiaImage

/**
 * The pictures and picture series the session stream delivered ([media], e.g.
 * [SessionDetailUiState.allMedia]): a picture shows its first artifact under its text, a series its
 * title and each scene with its frame's picture. A frame of a series shown here stands only in
 * that series' card. [picture] reads an artifact's bytes.
 */
@Composable
fun PictureSeriesCards(media: List<MediaJobEntry>, picture: suspend (String) -> ByteArray, modifier: Modifier = Modifier) {
    val series = media.filter { it.kind == SessionEventType.PICTURE_SERIES }
    val shown = series.mapTo(HashSet()) { it.operationId }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        for (entry in media) {
            if (entry.kind == SessionEventType.IMAGE_GENERATION && entry.series !in shown) {
                MediaCard(entry) { Picture(entry, picture) }
            } else if (entry.kind == SessionEventType.PICTURE_SERIES) {
                MediaCard(entry) {
                    val job = entry.seriesJob ?: return@MediaCard
                    for (scene in job.plan.scenes) {
                        Text(scene.summary, style = MaterialTheme.typography.bodyMedium)
                        val frame = job.frames.lastOrNull { it.scene == scene.id } ?: continue
                        media.firstOrNull { it.operationId == frame.operationId }?.let { Picture(it, picture) }
                    }
                }
            }
        }
    }
}

/** A picture's or a series' card: its text, its state while it is not complete, then [content]. */
@Composable
private fun MediaCard(entry: MediaJobEntry, content: @Composable () -> Unit) {
    OutlinedCard(Modifier.fillMaxWidth().testTag(UiTestTags.mediaHistoryKey(entry.operationId))) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(entry.text, style = MaterialTheme.typography.titleSmall)
            if (entry.state.active) LinearProgressIndicator(Modifier.fillMaxWidth())
            entry.message?.let {
                val failed = entry.state == MediaGenerationState.FAILED
                Text(it, color = if (failed) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant)
            }
            content()
        }
    }
}

/** The first artifact of a picture entry, once its bytes are read (nothing while they can't be). */
@Composable
private fun Picture(entry: MediaJobEntry, picture: suspend (String) -> ByteArray) {
    val path = entry.artifacts.firstOrNull() ?: return
    val bitmap by produceState<ImageBitmap?>(null, path) {
        value = try {
            SkiaImage.makeFromEncoded(picture(path)).toComposeImageBitmap()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            null
        }
    }
    bitmap?.let {
        Image(it, entry.prompt ?: entry.text, Modifier.widthIn(max = 512.dp).testTag(UiTestTags.imagePictureKey(entry.operationId)))
    }
}

/** An artifact of [sessionId] as the daemon serves the session's files. */
suspend fun sessionArtifactBytes(client: AccountStateStore, sessionId: String, path: String): ByteArray =
    checkResponse(
        client.httpClient.get("/v1/sessions/$sessionId/mirror/download") { parameter("relPath", path) },
        client,
        "mirror download",
    ).body()
