/*
 * Turns a chat session's state and the live image and audio job state into one ordered list of
 * progress rows for the feed. buildItems appends rows in a fixed order: interpretation chips,
 * upload, the workflow run, media jobs, then transcription. It calls buildPhaseSummary,
 * stageLabel, parseFraction and statusMessageKey to fill in titles, details and fractions.
 * filterEndOfFeed then keeps only the rows meant for the bottom of the feed. All user-facing text
 * comes through the passed StringResolver.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.media.AudioKind
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.RunStage
import com.bravitro.engine.client.screens.state.SessionStatusState
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText

/**
 * Builds the chat screen's ordered operation feed: interpretation chips, upload progress,
 * the workflow run, media jobs, then the transcription line.
 */
fun buildItems(
    session: SessionDetailUiState,
    statusState: SessionStatusState,
    imageState: ImageJobState?,
    audioState: AudioJobState?,
    showWorkflow: Boolean,
    transcription: String?,
    level: EffortLevel?,
    strings: StringResolver,
): List<OperationProgress> {
    // Rows are appended in display order. The two workflow branches exclude each other, so at most
    // one row has the id "workflow".
    val items = ArrayList<OperationProgress>()

    // Image interpretation chip.
    if (imageState?.interpreting == true) {
        items.add(OperationProgress(
            id = "image-interpret",
            kind = OperationKind.IMAGE,
            title = strings.resolve(UiText.IMAGE_INTERPRETING),
            placement = FeedPlacement.IN_CARD,
        ))
    }

    // Song interpretation chip.
    if (audioState?.songInterpreting == true) {
        items.add(OperationProgress(
            id = "song-interpret",
            kind = OperationKind.AUDIO,
            title = strings.resolve(UiText.SONG_INTERPRETING),
        ))
    }

    // Upload progress while the workspace is being seeded.
    if (session.isSeedingWorkspace && session.uploadProgress != null) {
        items.add(OperationProgress(
            id = "upload",
            kind = OperationKind.UPLOAD,
            title = strings.resolve(UiText.UPLOAD_ADDING_FILES),
            detail = session.uploadProgress,
            fraction = parseFraction(session.uploadProgress),
            paused = false,
            canStop = true,
        ))
    }

    // Workflow row: a starting line before the run is in progress, otherwise its live progress.
    if (showWorkflow && (!session.isInProgress() || session.isIdleReady())) {
        // A pending start line is used only when the workspace is not being seeded. While seeding,
        // the preparing text replaces it even if a start line exists.
        val line = session.pendingStartLine
            ?.takeIf { !session.isSeedingWorkspace }
            ?: strings.resolve(
                if (session.isSeedingWorkspace) UiText.DAEMON_LINE_PREPARING_REQUEST_NEEDS
                else UiText.RUN_STARTING
            )
        items.add(OperationProgress(
            id = "workflow",
            kind = OperationKind.WORKFLOW,
            title = line,
        ))
    } else if (!needsAttention(session) && !session.isIdleReady() &&
        (session.isInProgress() || session.submittingQuiz != null || session.queuePosition != null)) {
        // A non-null quiz marks the run as waiting for answers. That changes the title, hides the
        // ETA and the sources, and pauses the row.
        val awaitingAnswers = session.quiz != null
        // A queue position counts only before the run is in progress. A leftover position during a
        // run is ignored.
        val queued = if (session.queuePosition != null && !session.isInProgress()) {
            session.queuePosition
        } else null

        // While queued, the step summary is dropped, so the row shows only the queued text with no
        // step detail.
        val steps = buildPhaseSummary(session, awaitingAnswers, strings)?.takeIf { queued == null }
        // The title picks the first that applies: queued, waiting for answers, the current step
        // label, the stage label, then the generic working text.
        val line = when {
            queued != null -> strings.resolve(UiText.RUN_QUEUED, queued)
            awaitingAnswers -> strings.resolve(UiText.CHAT_WAITING_FOR_ANSWERS)
            else -> steps?.word ?: stageLabel(session.runStage, strings)
                ?: strings.resolve(UiText.WORKING)
        }
        val eta = if (awaitingAnswers || queued != null) null else session.runEtaSeconds
        // Step detail wins whenever a summary exists, even if that summary's detail is null. The
        // ETA rounds up to whole minutes: 61 or 120 seconds give 2, 60 gives 1, and anything under
        // 60 gives the under-a-minute text.
        val detail = when {
            steps != null -> steps.detail
            eta != null -> if (eta < 60) {
                strings.resolve(UiText.RUN_UNDER_A_MINUTE_LEFT)
            } else strings.resolve(UiText.RUN_MINUTES_LEFT, (eta + 59) / 60)
            else -> null
        }

        // Progress is held at PROGRESS_CAP so the bar does not look finished early. A reported 1.0
        // shows as 0.99 while writing but as 1 once the stage is CHECKING.
        val checking = session.runStage == RunStage.CHECKING
        val progress = session.runProgress?.let {
            if (checking && it >= 1f) 1f else it.coerceAtMost(PROGRESS_CAP)
        }
        // The row sits in the card while isAwaitingInput holds and at the end of the feed
        // otherwise. Stopping is offered unless the session is read-only.
        items.add(OperationProgress(
            id = "workflow",
            kind = OperationKind.WORKFLOW,
            title = line,
            detail = detail,
            fraction = progress,
            paused = awaitingAnswers || session.isHeld || !session.isConnected,
            canStop = !session.readOnly,
            sources = session.webSources?.takeIf {
                // Sources appear only when there are some, and only when the run is not waiting,
                // not queued, has no live document and is not streaming any answer or text.
                it.count > 0 && !awaitingAnswers && queued == null &&
                    session.liveDocument == null &&
                    session.streamingAnswer.isEmpty() && session.streamingText.isEmpty()
            },
            placement = if (isAwaitingInput(session)) FeedPlacement.IN_CARD else FeedPlacement.END_OF_FEED,
            steps = steps,
        ))
    }

    // Media jobs keyed by operation id; live jobs and pending requests replace the session's entries.
    val media = session.allMedia().associateBy { it.operationId }.toMutableMap()
    // For a repeated operation id the later write wins. The order is: session media, the current
    // image job, the watched image job, the current audio job, then the pending requests.
    imageState?.job?.let { media[it.request.operationId] = MediaJobEntry(
        SessionEventType.IMAGE_GENERATION,
        it.request.operationId,
        it.request.shownText,
        it.state,
    ) }
    imageState?.watchedJob?.let { media[it.operationId] = fromImageJob(it) }
    audioState?.job?.let { media[it.request.operationId] = MediaJobEntry(
        SessionEventType.AUDIO_GENERATION,
        it.request.operationId,
        it.request.shownText,
        it.state,
        audioKind = it.request.kind,
    ) }

    // Pending requests always appear as QUEUED, whatever state any earlier entry with the same id
    // had.
    imageState?.pendingRequest?.let {
        media[it.operationId] = MediaJobEntry(
            SessionEventType.IMAGE_GENERATION,
            it.operationId,
            it.shownText,
            MediaGenerationState.QUEUED,
        )
    }
    audioState?.pendingRequest?.let {
        media[it.operationId] = MediaJobEntry(
            SessionEventType.AUDIO_GENERATION,
            it.operationId,
            it.shownText,
            MediaGenerationState.QUEUED,
            audioKind = it.kind,
        )
    }

    // toMutableMap keeps insertion order. Media rows therefore follow the session's media order,
    // and ids first seen from live state come after.
    for (entry in media.values) {
        val isImage = entry.kind == SessionEventType.IMAGE_GENERATION
        val activeJob = if (isImage) imageState?.job?.request?.operationId
            else audioState?.job?.request?.operationId
        // The writing state only applies to the entry that is the current job of its medium, and
        // only while that medium is syncing.
        val isActiveJob = activeJob == entry.operationId
        val writing = isActiveJob && if (isImage) imageState?.syncing == true else audioState?.syncing == true
        val pending = if (isImage) imageState?.pendingRequest?.operationId
            else audioState?.pendingRequest?.operationId

        // Inactive entries are skipped unless they are being written or are the pending request,
        // so finished or failed jobs leave the feed.
        if (!entry.state.active && !writing && pending != entry.operationId) continue

        val audioKind = resolveAudioKind(entry)
        // While the file is being written, the downloading text replaces the state-based status.
        val title = when {
            writing -> strings.resolve(UiText.FILE_STATUS_DOWNLOADING)
            else -> strings.resolve(statusMessageKey(entry.state, audioKind))
        }
        // The stop action is offered only for active jobs that are not still just a pending
        // request.
        items.add(OperationProgress(
            id = entry.operationId,
            kind = if (isImage) OperationKind.IMAGE else OperationKind.AUDIO,
            title = title,
            detail = entry.text,
            fraction = null,
            paused = false,
            canStop = entry.state.active && pending != entry.operationId,
            placement = when {
                // Images always stay in the card. Audio stays in the card while active and
                // otherwise goes to the end of the feed, for example while a finished song is
                // downloading.
                isImage -> FeedPlacement.IN_CARD
                entry.state.active -> FeedPlacement.IN_CARD
                else -> FeedPlacement.END_OF_FEED
            },
        ))
    }

    // Transcription line, when there is one.
    if (!transcription.isNullOrBlank()) {
        // A null or blank transcription adds no row.
        items.add(OperationProgress(
            id = "transcription",
            kind = OperationKind.TRANSCRIPTION,
            title = transcription,
        ))
    }

    return items
}

/** Keeps the end-of-feed operations, dropping paused ones unless they carry step progress. */
fun filterEndOfFeed(operations: List<OperationProgress>): List<OperationProgress> =
    operations.filter {
        // A paused row with steps is kept, such as a run waiting for answers. A paused row without
        // steps is dropped.
        it.placement == FeedPlacement.END_OF_FEED && (!it.paused || it.steps != null)
    }

/** True when a live document is open and the run has neither failed nor been stopped. */
fun isAwaitingInput(session: SessionDetailUiState): Boolean =
    session.liveDocument != null && !session.isFailed && !isStopped(session)

/** True when the run has a stopped phase or was cut because the user asked it to stop. */
fun isStopped(session: SessionDetailUiState): Boolean =
    session.stoppedPhase != null || session.runCut == "user_stop"

/**
 * Summarises the run's steps: their labels, the current step, its section progress and the
 * lines to show. Null when the run has no steps.
 */
private fun buildPhaseSummary(
    session: SessionDetailUiState,
    awaitingAnswers: Boolean,
    strings: StringResolver,
): RunStepsProgress? {
    // An empty or missing step list yields null, so the caller falls back to stage labels.
    val steps = session.runSteps?.takeIf { it.isNotEmpty() } ?: return null
    // The step index is clamped into range. With three steps, a runStep of 7 becomes 2 and a
    // runStep of -1 becomes 0.
    val index = session.runStep.coerceIn(0, steps.lastIndex)
    val document = session.liveDocument
    val delivered = document?.delivered == true
    val writing = steps[index] == "writing"
    // Section counts apply only while the current step is "writing", the document is undelivered
    // and its total is positive.
    val total = document?.sectionsTotal?.takeIf { writing && !delivered && it > 0 }
    // With no total, done is coerced to 0. Otherwise it is kept between 0 and total.
    val done = (document?.sectionsDone ?: 0).coerceIn(0, total ?: 0)
    // Steps without a known label fall back to their raw text.
    val labels = steps.map { lookupStageLabel(it, strings) ?: it }
    // For example, 2 of 5 sections done while writing gives 0.4. A delivered document gives 1
    // while on the writing step and null otherwise.
    val fraction = when {
        !writing -> null
        delivered -> 1f
        total != null -> done.toFloat() / total
        else -> null
    }
    val current = when {
        awaitingAnswers -> strings.resolve(UiText.CHAT_WAITING_FOR_ANSWERS)
        delivered -> strings.resolve(UiText.RUN_STEP_READY_TO_READ)
        else -> labels[index]
    }
    // The section line appears only for more than one section and shows the section in progress.
    // done 2 of 5 gives "3" and "5", and done 5 of 5 stays "5" and "5".
    val detail = when {
        awaitingAnswers -> null
        delivered -> strings.resolve(UiText.PHASE_LABEL_EVALUATE)
        total != null && total > 1 -> strings.resolve(
            UiText.RUN_STEP_SECTION,
            minOf(done + 1, total).toString(),
            total.toString(),
        )
        else -> null
    }
    // The final flag is true only when the document is delivered and no answers are awaited.
    return RunStepsProgress(labels, index, fraction, current, detail, delivered && !awaitingAnswers)
}

/**
 * Each stage maps to its own text. A null stage gives null so the caller can fall back to the
 * generic working text.
 */
fun stageLabel(stage: RunStage?, strings: StringResolver): String? = when (stage) {
    RunStage.UNDERSTANDING -> strings.resolve(UiText.RUN_STAGE_UNDERSTANDING)
    RunStage.RESEARCHING -> strings.resolve(UiText.RUN_STAGE_RESEARCHING)
    RunStage.WRITING -> strings.resolve(UiText.RUN_STAGE_WRITING)
    RunStage.CHECKING -> strings.resolve(UiText.RUN_STAGE_CHECKING)
    RunStage.FINISHING -> strings.resolve(UiText.RUN_STAGE_FINISHING)
    null -> null
}

/**
 * Parses text like "2/5 sections" into a 0..1 progress value. Returns null when the text
 * doesn't start with a `done/total` pair.
 */
fun parseFraction(detail: String?): Float? {
    // Only the text before the first space is read. "2/5 sections" gives 0.4 and "7/5" is clamped
    // to 1. "3/0", "2/5/7" and "abc" all give null.
    if (detail == null) return null
    val parts = detail.substringBefore(' ').split('/')
    if (parts.size != 2) return null
    val done = parts[0].toIntOrNull() ?: return null
    val total = parts[1].toIntOrNull() ?: return null
    if (total <= 0) return null
    return (done.toFloat() / total).coerceIn(0f, 1f)
}

/** Upper bound for run progress until the run is done checking. */
private const val PROGRESS_CAP = 0.99f

/** The user-facing status line a media job shows at [state], in the right medium and voice. */
fun statusMessageKey(state: MediaGenerationState, audioKind: AudioKind?): UiText =
    when (state) {
        // A null audio kind selects image texts. Any audio kind other than MUSIC uses the
        // narration texts.
        MediaGenerationState.QUEUED -> when (audioKind) {
            null -> UiText.IMAGE_PREPARING
            AudioKind.MUSIC -> UiText.AUDIO_PREPARING_SONG
            else -> UiText.AUDIO_PREPARING_NARRATION
        }
        MediaGenerationState.GENERATING -> when (audioKind) {
            null -> UiText.IMAGE_CREATING
            AudioKind.MUSIC -> UiText.AUDIO_COMPOSING
            else -> UiText.AUDIO_READING
        }
        MediaGenerationState.SAVING -> if (audioKind == null) UiText.IMAGE_SAVING else UiText.AUDIO_SAVING
        MediaGenerationState.COMPLETE -> when (audioKind) {
            null -> UiText.IMAGE_READY
            AudioKind.MUSIC -> UiText.AUDIO_SONG_READY
            else -> UiText.AUDIO_NARRATION_READY
        }
        MediaGenerationState.CANCELLED -> if (audioKind == null) UiText.IMAGE_STOPPED else UiText.AUDIO_STOPPED
        MediaGenerationState.UNCERTAIN -> if (audioKind == null) UiText.IMAGE_INTERRUPTED else UiText.AUDIO_INTERRUPTED
        MediaGenerationState.FAILED -> if (audioKind == null) UiText.IMAGE_NEEDS_ATTENTION else UiText.AUDIO_NEEDS_ATTENTION
    }
