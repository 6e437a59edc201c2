/*
 * Turns an audio generation job into one localized status line. The job's state picks a UiText
 * key, and for queued, generating and complete jobs the request kind chooses song or read-aloud
 * wording.
 */
package com.bravitro.engine.client.strings

import com.bravitro.engine.api.media.AudioGenerationJob
import com.bravitro.engine.api.media.AudioKind
import com.bravitro.engine.api.media.MediaGenerationState

/** The status line an audio job shows: its stage, worded for a song or for a read-aloud. */
object JobStatusText {
    fun describe(job: AudioGenerationJob, strings: StringResolver): String {
        // Only MUSIC counts as a song; every other kind takes the read-aloud wording.
        val song = job.request.kind == AudioKind.MUSIC
        return strings.resolve(
            when (job.state) {
                MediaGenerationState.QUEUED -> if (song) UiText.AUDIO_PREPARING_SONG else UiText.AUDIO_PREPARING_NARRATION
                MediaGenerationState.GENERATING -> if (song) UiText.AUDIO_COMPOSING else UiText.AUDIO_READING
                // Apart from COMPLETE, the states from SAVING on read the same whatever the kind.
                MediaGenerationState.SAVING -> UiText.AUDIO_SAVING
                MediaGenerationState.COMPLETE -> if (song) UiText.AUDIO_SONG_READY else UiText.AUDIO_NARRATION_READY
                MediaGenerationState.CANCELLED -> UiText.AUDIO_STOPPED
                MediaGenerationState.UNCERTAIN -> UiText.AUDIO_INTERRUPTED
                MediaGenerationState.FAILED -> UiText.AUDIO_NEEDS_ATTENTION
            },
        )
    }
}
