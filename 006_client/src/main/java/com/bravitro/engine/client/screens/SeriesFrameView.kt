/*
 * Holds one operation's id, an optional generation state and its artifact strings.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.media.MediaGenerationState

@Immutable
data class SeriesFrameView(
    val operationId: String,
    val state: MediaGenerationState? = null,
    val artifacts: List<String> = emptyList(),
)
