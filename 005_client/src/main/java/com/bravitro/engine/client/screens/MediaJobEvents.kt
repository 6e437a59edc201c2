package com.bravitro.engine.client.screens

import com.bravitro.engine.api.image.ImageGenerationJob
import com.bravitro.engine.api.image.SeriesState
import com.bravitro.engine.api.media.AudioKind
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType

/**
 * The media job an image, sound or picture-series event of the session stream carries, as the chat
 * lists it (artifacts by path; a series under its series id, a series frame naming its series);
 * null when the event carries none. The prompt is kept only when it differs from the shown text.
 */
fun fromSessionEvent(event: SessionEvent): MediaJobEntry? {
    event.imageGeneration?.let { return fromImageJob(it) }
    event.pictureSeries?.let { job ->
        val state = when {
            job.state.active -> MediaGenerationState.GENERATING
            job.state == SeriesState.FAILED -> MediaGenerationState.FAILED
            job.state == SeriesState.STOPPED -> MediaGenerationState.CANCELLED
            else -> MediaGenerationState.COMPLETE
        }
        return MediaJobEntry(
            SessionEventType.PICTURE_SERIES, job.seriesId, job.requestedText ?: job.plan.title, state,
            references = job.references, seriesJob = job,
        )
    }
    return event.audioGeneration?.let { job ->
        val request = job.request
        MediaJobEntry(
            SessionEventType.AUDIO_GENERATION, job.operationId, request.shownText, job.state,
            audioKind = request.kind, artifacts = job.artifacts.map { it.path }, message = job.message,
            prompt = request.text.takeIf { it != request.shownText },
        )
    }
}

/** The chat's entry for an image job, as an image event carries it or as the chat watches it. */
fun fromImageJob(job: ImageGenerationJob): MediaJobEntry {
    val request = job.request
    return MediaJobEntry(
        SessionEventType.IMAGE_GENERATION, job.operationId, request.shownText, job.state,
        artifacts = job.artifacts.map { it.path }, message = job.message,
        prompt = request.prompt.takeIf { it != request.shownText }, references = request.references,
        roles = request.roles, series = request.series?.seriesId,
    )
}

/** The voice a media entry's status line speaks in: null for pictures, else its audio kind (narration when unnamed). */
fun resolveAudioKind(entry: MediaJobEntry): AudioKind? =
    if (entry.kind == SessionEventType.AUDIO_GENERATION) entry.audioKind ?: AudioKind.SPEECH else null

/**
 * Media job events (pictures, sounds, picture series) carry the job's full state and bypass the
 * chat reducer: the job is placed (or updated in place) among the session's media. Null for any
 * other event.
 */
fun SessionDetailUiState.withMediaEvent(event: SessionEvent): SessionDetailUiState? {
    if (event.type != SessionEventType.IMAGE_GENERATION && event.type != SessionEventType.AUDIO_GENERATION &&
        event.type != SessionEventType.PICTURE_SERIES
    ) return null
    val entry = fromSessionEvent(event)
    val chat = if (entry != null && entry.operationId.isNotBlank()) withMediaEntry(entry, event.ts) else this
    return chat.copy(mediaJobKinds = chat.mediaJobKinds + event.type)
}
