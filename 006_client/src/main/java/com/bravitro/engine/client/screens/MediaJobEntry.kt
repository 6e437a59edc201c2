package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.image.PictureReferenceRole
import com.bravitro.engine.api.image.SeriesJob
import com.bravitro.engine.api.media.AudioKind
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.sse.SessionEventTypeSerializer
import kotlinx.serialization.Serializable

/**
 * One media operation entry.
 *
 * @property message status or error line; null when there is none.
 * @property prompt the prompt of the operation; null when there is none.
 * @property references the operation's references; empty when it had none.
 * @property roles roles of the references; empty by default.
 * @property series the series this entry belongs to; null when there is none.
 * @property seriesJob the series job attached to this entry; null when there
 *   is none.
 */
@Immutable
@Serializable
public data class MediaJobEntry(
    @Serializable(SessionEventTypeSerializer::class)
    val kind: SessionEventType,
    val operationId: String,
    val text: String,
    val state: MediaGenerationState,
    val audioKind: AudioKind? = null,
    val afterRuns: Int = 0,
    val artifacts: List<String> = emptyList(),
    val message: String? = null,
    val prompt: String? = null,
    val references: List<String> = emptyList(),
    val roles: List<PictureReferenceRole> = emptyList(),
    val series: String? = null,
    val seriesJob: SeriesJob? = null,
)
