package com.bravitro.engine.client.screens

import com.bravitro.engine.api.media.AudioGenerationJob
import com.bravitro.engine.api.media.AudioGenerationRequest
import com.bravitro.engine.api.media.AudioKind

/**
 * The audio screen's state as one value.
 *
 * [voice] is the voice resolved by the server and is shown read-only. [syncing] marks a
 * sync in flight. [songInterpreting] and [songQuiz] hold the state of the song quiz.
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
