package com.bravitro.engine.client.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.Color

import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.AppIcons

import kotlinx.coroutines.delay

/** Number of level samples kept in the rolling waveform buffer. */
private const val sampleCount = 64

/** Maximum number of trailing transcript characters shown in the bar; longer transcripts are
 *  shown as their most recent characters prefixed with an ellipsis. */
private const val maxTranscriptChars = 160

/**
 * Transient recording UI: a live scrolling waveform of the input level, an optional preview of
 * the transcript so far, and discard/accept controls.
 *
 * [level] is sampled every 40 ms into a rolling buffer of [sampleCount] values that the waveform
 * draws. A non-blank [transcript] is shown above the waveform, capped to the most recent
 * [maxTranscriptChars] characters and at most three lines.
 *
 * Accept uses [AppIcons.stop]; discard uses Close.
 */
@Composable
fun VoiceRecordingBar(
    level: Float,
    onCancel: () -> Unit,
    onAccept: () -> Unit,
    modifier: Modifier = Modifier,
    transcript: String = "",
) {
    // Prefilled with zeros so the waveform starts as a full row of floor-height bars rather than
    // growing in from the left.
    val levels = remember { mutableStateListOf<Float>().apply { repeat(sampleCount) { add(0f) } } }
    // The effect below is keyed on Unit and never restarts, so it reads the level through this
    // updated state; capturing level directly would keep sampling the value from the first
    // composition.
    val currentLevel by rememberUpdatedState(level)
    LaunchedEffect(Unit) {
        while (true) {
            // Dropping the oldest sample before appending keeps the buffer at exactly sampleCount
            // entries, so the waveform always has one bar per slot and scrolls left by one bar
            // every tick.
            levels.removeAt(0)
            levels.add(currentLevel)
            // At 40 ms per sample the 64-entry buffer spans about 2.56 seconds of input.
            delay(40)
        }
    }
    val resolver = LocalStringResolver.current
    val barContentColor = MaterialTheme.colorScheme.inverseOnSurface
    val barContainerColor = MaterialTheme.colorScheme.inverseSurface
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .testTag("engine.session_detail.voice_bar"),
        shape = MaterialTheme.shapes.extraLarge,
        color = barContainerColor,
        contentColor = barContentColor,
    ) {
        Column {
            if (transcript.isNotBlank()) {
                // A 500-character transcript becomes an ellipsis followed by its last 160
                // characters, keeping the newest words in view while recording continues.
                val visible = if (transcript.length > maxTranscriptChars) {
                    "…" + transcript.takeLast(maxTranscriptChars)
                } else {
                    transcript
                }
                Text(
                    text = visible,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, end = 16.dp, top = 12.dp)
                        .testTag("engine.session_detail.voice_transcript"),
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Row(
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                IconButton(
                    onClick = onCancel,
                    modifier = Modifier.testTag("engine.session_detail.voice_cancel"),
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = resolver.resolve(UiText.VOICE_DISCARD),
                    )
                }
                Canvas(
                    modifier = Modifier
                        .weight(1f)
                        .height(32.dp),
                    onDraw = { drawWaveform(levels, barContentColor) },
                )
                FilledIconButton(
                    onClick = onAccept,
                    modifier = Modifier
                        .size(48.dp)
                        .testTag("engine.session_detail.voice_accept"),
                    colors = IconButtonDefaults.filledIconButtonColors(
                        containerColor = barContentColor,
                        contentColor = barContainerColor,
                    ),
                ) {
                    Icon(
                        imageVector = AppIcons.stop(Icons.Default),
                        contentDescription = resolver.resolve(UiText.VOICE_STOP_AND_KEEP),
                    )
                }
            }
        }
    }
}

/**
 * Draw the level buffer as a waveform: one rounded vertical bar per sample, centred on the
 * midline, oldest left and newest right. A minimum bar height keeps silent samples visible.
 */
private fun DrawScope.drawWaveform(levels: List<Float>, color: Color) {
    // An empty list would make the slot width infinite from the division by zero, so nothing is
    // drawn.
    if (levels.isEmpty()) return
    val n = levels.size
    // With the 64 samples on a 320 px canvas, each slot is 5 px and each bar 2.5 px wide, centred
    // in its slot.
    val slot = size.width / n
    // Bars never get narrower than 1 px, so on very narrow canvases they can fill or overflow
    // their slot.
    val barWidth = (slot * 0.5f).coerceAtLeast(1f)
    // Silent samples draw as a bar as tall as it is wide, which with the half-width corner radius
    // renders as a dot.
    val floorHeight = barWidth
    val radius = androidx.compose.ui.geometry.CornerRadius(barWidth / 2f, barWidth / 2f)
    for ((i, sample) in levels.withIndex()) {
        // The square root compresses the range so quieter levels still show visible height
        // differences instead of a row of uniformly short bars.
        val height = (size.height * kotlin.math.sqrt(sample.coerceIn(0f, 1f))).coerceAtLeast(floorHeight)
        val x = i * slot + (slot - barWidth) / 2f
        // Centring the bar vertically makes it grow equally above and below the midline.
        val y = (size.height - height) / 2f
        val path = androidx.compose.ui.graphics.Path().apply {
            addRoundRect(
                androidx.compose.ui.geometry.RoundRect(
                    rect = androidx.compose.ui.geometry.Rect(
                        offset = androidx.compose.ui.geometry.Offset(x, y),
                        size = androidx.compose.ui.geometry.Size(barWidth, height),
                    ),
                    cornerRadius = radius,
                ),
            )
        }
        drawPath(path, color)
    }
}

/** The bar a dictating field (DictationField) shows in its place: stop keeps the dictated text, cancel drops it. */
@Composable
fun LevelBar(level: Float, onStop: () -> Unit, onCancel: () -> Unit, transcript: String = "") =
    VoiceRecordingBar(level, onCancel, onStop, transcript = transcript)
