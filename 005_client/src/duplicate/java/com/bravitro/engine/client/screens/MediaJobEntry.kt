package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.media.AudioKind
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.sse.SessionEventType
import kotlinx.serialization.Serializable

/**
 * One media-generation job entry: its state, the artifacts it produced and the request that
 * started it.
 */
@Serializable
@Immutable
data class MediaJobEntry(
    val kind: SessionEventType,
    val operationId: String,
    val text: String,
    val state: MediaGenerationState,
    val audioKind: AudioKind? = null,
    /** The sequence point (runs after) the job occupies. */
    val afterRuns: Int = 0,
    val artifacts: List<String> = emptyList(),
    val message: String? = null,
    /** The generation prompt or script. */
    val prompt: String? = null,
    val references: List<String> = emptyList(),
) {
    /**
     * The empty companion lets other files declare extension functions called as
     * MediaJobEntry.name(...). Removing it would break compilation of any such extension, even
     * though this class body never refers to it.
     */
    companion object
}
