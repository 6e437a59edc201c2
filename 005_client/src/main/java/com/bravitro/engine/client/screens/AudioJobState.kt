package com.bravitro.engine.client.screens

import com.bravitro.engine.api.media.AudioGenerationJob
import com.bravitro.engine.api.media.AudioGenerationRequest
import com.bravitro.engine.api.media.AudioKind

/**
 * Audio-job pane state: the current job, a pending request, supported kinds,
 * busy flags, the generated clip, the selected voice, and song-quiz state.
 */
data class AudioJobState(
    val job: AudioGenerationJob? = null,
    val pendingRequest: AudioGenerationRequest? = null,
    val supportedKinds: List<AudioKind> = emptyList(),
    val busy: Boolean = false,
    val jobNote: String? = null,
    val clip: ByteArray? = null,
    val clipPath: String? = null,
    val voice: String = "",
    val syncing: Boolean = false,
    val songInterpreting: Boolean = false,
    val songQuiz: QuizOverlayState? = null,
)
