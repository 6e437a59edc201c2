package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.image.SeriesRules
import com.bravitro.engine.api.image.PictureRole
import com.bravitro.engine.api.image.SeriesFormat
import com.bravitro.engine.api.image.SeriesJob
import com.bravitro.engine.api.image.SeriesLookup
import com.bravitro.engine.api.image.SeriesPlan
import com.bravitro.engine.api.image.SeriesPlanRequest
import com.bravitro.engine.api.image.SeriesScene
import com.bravitro.engine.api.image.SeriesStartRequest
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.api.workflow.WorkflowModifiers
import com.bravitro.engine.client.common.errors.ErrorMapper
import com.bravitro.engine.client.privacy.AiPermissionDeclinedException
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * The picture series screen's model for one session [sessionId]: it holds the
 * typed request, the attached reference images, the plan the server returned,
 * the running series job, and the failure when something goes wrong.
 *
 * This class only sequences the planning, start and status calls against
 * [api] and keeps the board fresh with a poll while the job is still active.
 */
public class SeriesSession(
    private val api: SeriesApi,
    private val sessionId: String,
    private val messages: StringResolver,
    private val scope: CoroutineScope,
    private val modifiersProvider: () -> WorkflowModifiers? = { null },
    private val settingsProvider: () -> SeriesPictureOptions = { SeriesPictureOptions() },
    private val ensureReady: suspend () -> Unit = {},
    private val onStarted: (request: String, refs: List<String>) -> Unit = { _, _ -> },
    private val onRollback: (request: String, refs: List<String>) -> Unit = { _, _ -> },
    private val onMessage: (text: String?) -> Unit = {},
    private val onFailure: (cause: Exception) -> Unit = {},
    private val idGenerator: () -> String = { "u" + (1..6).map { ID_CHARS.random() }.joinToString("") },
) : SeriesActions {
    private val _state = MutableStateFlow(SeriesUiState())

    /** The session's live state; read by the screen. */
    public val state: StateFlow<SeriesUiState> = _state.asStateFlow()

    private var pollJob: Job? = null

    /**
     * Whether the project is online for model work. Defaults true; the
     * status poll waits for it before each request.
     */
    private val _ready = MutableStateFlow(true)

    private var pendingAction: (() -> Unit)? = null

    /** Whether [onStarted] already fired for the current request. */
    private var startAnnounced = false

    private var startJob: Job? = null

    /** Gate the status poll on the project being online. */
    public fun setReady(ready: Boolean) {
        _ready.value = ready
    }

    /**
     * Open the session with a typed request and any reference images
     * attached at the command bar. At most three distinct references are
     * kept, and only the roles of kept references.
     */
    public fun start(
        request: String,
        refs: List<String>,
        editsAttached: Boolean,
        roles: Map<String, PictureRole> = emptyMap(),
    ) {
        // Duplicates are removed before the cap, so ["a","a","b","c","d"] keeps ["a","b","c"]
        // rather than ["a","a","b"].
        val trimmedRefs = refs.distinct().take(3)
        startAnnounced = false
        startJob?.cancel()
        val keptRoles = roles.filterKeys { it in trimmedRefs }
        // An active job survives a new start, so the screen keeps tracking it while the new
        // request is planned; a finished job is dropped.
        val retained = _state.value.job?.takeIf { it.state.active }
        _state.value = SeriesUiState(
            request = request,
            references = trimmedRefs,
            editsAttached = editsAttached,
            roles = keptRoles,
            planning = true,
            job = retained,
        )
        // A null answers map marks the first round, the only round in which the server's questions
        // open the quiz.
        requestQuiz(answers = null, questions = emptyList())
    }

    /** Picking a quiz option carries over until the user submits the set. */
    public fun selectQuizOption(questionId: String, optionId: String) {
        _state.update { prior ->
            prior.copy(quiz = prior.quiz?.let { it.copy(selections = it.selections + (questionId to optionId)) })
        }
    }

    /** Submit quiz answers keyed by question id. */
    public fun answer(answers: Map<String, String>) {
        val asked = _state.value.quiz ?: return
        requestQuiz(answers = answers, questions = asked.questions)
    }

    /**
     * Skip the quiz and plan from the prompt alone. Re-sends the same
     * questions with no answers, so nothing is asked again.
     */
    public fun skipQuiz() {
        val asked = _state.value.quiz ?: return
        requestQuiz(answers = emptyMap(), questions = asked.questions)
    }

    private fun requestQuiz(answers: Map<String, String>?, questions: List<QuizQuestionDto>) {
        // The request is built from this snapshot, taken before planning is flagged, so later
        // state changes do not alter what is sent.
        val prior = _state.value
        _state.update { it.copy(planning = true, quiz = null, failure = null) }
        // Stored so runPending can repeat this exact round with the same answers and questions.
        pendingAction = { requestQuiz(answers, questions) }
        startJob = scope.launch {
            val response = try {
                val modifiers = modifiersProvider()
                val editTexts = prior.plan?.scenes
                    ?.mapNotNull { it.userText?.trim()?.takeIf(String::isNotEmpty) } ?: emptyList()
                api.planSeries(
                    SeriesPlanRequest(
                        sessionId = sessionId,
                        prompt = prior.request,
                        references = prior.references,
                        answers = answers,
                        questions = questions,
                        modifiers = modifiers,
                        editsAttached = prior.editsAttached,
                        keptWords = editTexts,
                        roles = prior.roles,
                    ),
                )
            } catch (cause: CancellationException) {
                // Clears the spinner before rethrowing, unless a newer round has taken over, so a
                // cancelled round does not leave the screen stuck in planning.
                if (startJob === coroutineContext[Job]) _state.update { it.copy(planning = false) }
                throw cause
            } catch (cause: Exception) {
                reportFailure(cause)
                return@launch
            }
            val plan = response.plan
            when {
                // Questions only open the quiz when nothing was answered yet; after an answer or a
                // skip, any new questions are ignored and the plan is used.
                answers == null && response.questions.isNotEmpty() -> {
                    _state.update {
                        it.copy(planning = false, quiz = QuizOverlayState.create(PLAN_PHASE_ID, response.questions))
                    }
                }
                // An empty or missing plan is not treated as a failure: planning just ends and the
                // server's note is passed to onMessage.
                plan == null || plan.scenes.isEmpty() -> {
                    _state.update { it.copy(planning = false) }
                    onMessage(response.note)
                }
                else -> {
                    _state.update {
                        it.copy(
                            planning = false,
                            plan = plan,
                            estimateUsd = response.estimateUsd,
                            estimatedScenes = plan.scenes.size,
                            anchorEstimateUsd = response.anchorEstimateUsd,
                            note = response.note,
                        )
                    }
                }
            }
        }
    }

    /** Edit one planned frame's text; while a job runs the edit is kept aside. */
    override fun editScene(sceneId: String, prompt: String) {
        if (prompt.isBlank()) return
        // Read before the update, because the update below decides between keeping the edit aside
        // and changing the plan.
        val hadJob = _state.value.job != null
        _state.update { state ->
            if (state.job != null) {
                // While a job exists, edits are kept aside by scene id, and a later edit of the
                // same scene replaces the earlier one; resolvePlan applies them on retry or
                // regenerate.
                state.copy(edits = state.edits + (sceneId to prompt))
            } else {
                state.copy(plan = state.plan?.let { plan ->
                    plan.copy(scenes = plan.scenes.map {
                        if (it.id == sceneId) overridePrompt(it, prompt) else it
                    })
                })
            }
        }
        // The estimate just went stale; refresh it when it stood for a plan.
        if (!hadJob) scheduleGeneration()
    }

    /** Reorder a planned frame while composing; it is panel position. */
    override fun moveScene(sceneId: String, delta: Int) {
        _state.update { current ->
            val plan = current.plan
            if (plan == null || current.job != null) return@update current
            val index = plan.scenes.indexOfFirst { it.id == sceneId }
            val target = index + delta
            // An unknown id gives index -1, and a move past either end is ignored; with three
            // scenes, moving index 0 by -1 does nothing.
            if (index < 0 || target !in plan.scenes.indices) return@update current
            val scenes = plan.scenes.toMutableList()
            // Target is a valid index of the original list, so it is also a valid insert position
            // after the removal shrinks the list by one.
            scenes.add(target, scenes.removeAt(index))
            current.copy(plan = plan.copy(scenes = scenes))
        }
    }

    /** Drop a planned frame while composing; the last one is never removed. */
    override fun removeScene(sceneId: String) {
        val before = _state.value.plan
        _state.update { current ->
            val plan = current.plan
            // Ignored with no plan, with a job, or when only one scene is left.
            if (plan == null || current.job != null || plan.scenes.size <= 1) return@update current
            current.copy(plan = plan.copy(scenes = plan.scenes.filterNot { it.id == sceneId }))
        }
        // Redrafts only when the plan actually changed, so a no-op removal makes no server call.
        if (_state.value.plan != before) scheduleGeneration()
    }

    /** Put a frame back at [index], clamped to the plan's bounds. */
    override fun insertScene(scene: SeriesScene, index: Int) {
        val before = _state.value.plan
        _state.update { current ->
            val plan = current.plan
            // A scene whose id is already present is not inserted twice.
            if (plan == null || current.job != null || plan.scenes.any { it.id == scene.id }) {
                return@update current
            }
            val scenes = plan.scenes.toMutableList()
            // Out-of-range positions are clamped: with three scenes, index 10 appends at 3 and
            // index -2 inserts at 0.
            scenes.add(index.coerceIn(0, scenes.size), scene)
            current.copy(plan = plan.copy(scenes = scenes))
        }
        if (_state.value.plan != before) scheduleGeneration()
    }

    /** Add a frame while composing: a fresh id, with the text as both prompt and user text. */
    override fun addScene(text: String) {
        if (text.isBlank()) return
        val before = _state.value.plan
        _state.update { current ->
            val plan = current.plan
            if (plan == null || current.job != null) return@update current
            var id = idGenerator()
            // Draws again until the id is unique within the plan.
            while (plan.scenes.any { it.id == id }) id = idGenerator()
            val scene = SeriesScene(
                id = id,
                summary = text,
                prompt = text,
                userText = text,
            )
            current.copy(plan = plan.copy(scenes = plan.scenes + scene))
        }
        if (_state.value.plan != before) scheduleGeneration()
    }

    /**
     * The draft changed before generation. Refresh the reviewed estimate,
     * drafting again while the plan keeps changing underneath and is not yet
     * fully drafted at the estimated size.
     */
    private fun scheduleGeneration() {
        val state = _state.value
        // Only a composed plan with no job yet gets a refreshed estimate.
        if (state.plan == null || state.job != null) return
        pendingAction = { scheduleGeneration() }
        startJob?.cancel()
        startJob = scope.launch {
            while (true) {
                val plan = _state.value.plan ?: return@launch
                ensurePlan(plan) ?: return@launch
                // If the plan did not change while drafting, the draft is current and the loop
                // ends.
                if (_state.value.plan == plan) return@launch
                val drafted = _state.value.plan?.scenes?.all { it.prompt.isNotBlank() } == true
                // A blank prompt means a scene added or changed during the call was not drafted,
                // so another round is sent.
                if (!drafted) continue
                // The estimate stands for a different number of scenes than the plan now has, so
                // the plan is drafted again.
                if (_state.value.plan?.scenes?.size != _state.value.estimatedScenes) continue
                return@launch
            }
        }
    }

    /** Start the reviewed plan under a fresh attempt id. */
    override fun standbyGenerate() {
        standbyNew(idGenerator())
    }

    private fun standbyNew(requestId: String) {
        val current = _state.value
        val plan = current.plan ?: return
        if (current.isWorking) return
        pendingAction = { standbyNew(requestId) }
        // The plan is started as-is only when its size matches the estimate and every prompt is
        // filled; otherwise it is drafted first.
        val drafted = plan.scenes.size == current.estimatedScenes && plan.scenes.all { it.prompt.isNotBlank() }
        _state.update {
            it.copy(pending = if (drafted) SeriesStage.STARTING else SeriesStage.REVISING, failure = null)
        }
        startJob = scope.launch {
            // An undrafted or resized plan is drafted again before it is started.
            val ready = if (drafted) plan else ensurePlan(plan) ?: return@launch
            standby(ready, emptyList(), requestId)
        }
    }

    /** Run the job's unfinished frames again under a fresh attempt id. */
    override fun retryUnfinished() {
        retryUnfinished(idGenerator())
    }

    private fun retryUnfinished(requestId: String) {
        val current = _state.value
        val job = current.job ?: return
        if (current.isWorking) return
        pendingAction = { retryUnfinished(requestId) }
        _state.update { it.copy(pending = SeriesStage.STARTING, failure = null) }
        startJob = scope.launch {
            // Uses the edits captured when retry was pressed, not edits added while the call runs.
            val plan = resolvePlan(job, current.edits) ?: return@launch
            val unfinished = job.frames.filter { it.state != MediaGenerationState.COMPLETE }.map { it.scene }.toSet()
            val started = standby(plan, emptyList(), requestId)
            // Only edits of frames that were unfinished are spent; edits of completed frames stay
            // kept aside.
            if (started) _state.update { it.copy(edits = it.edits - unfinished) }
        }
    }

    /** Regenerate one frame's picture under a fresh attempt id. */
    override fun regenerateScene(sceneId: String) {
        regenerateScene(sceneId, idGenerator())
    }

    private fun regenerateScene(sceneId: String, requestId: String) {
        val current = _state.value
        val job = current.job ?: return
        if (current.isWorking) return
        pendingAction = { regenerateScene(sceneId, requestId) }
        _state.update { it.copy(pending = SeriesStage.STARTING, failure = null) }
        startJob = scope.launch {
            val plan = resolvePlan(job, current.edits) ?: return@launch
            // A frame with no entry counts as revision 0.
            val revisionBefore = job.frames.firstOrNull { it.scene == sceneId }?.revision ?: 0
            val started = standby(plan, listOf(sceneId), requestId)
            if (started) {
                val revisionAfter = _state.value.job?.frames?.firstOrNull { it.scene == sceneId }?.revision ?: 0
                // The kept edit is spent only once the frame actually moved on.
                if (revisionAfter > revisionBefore) _state.update { it.copy(edits = it.edits - sceneId) }
            }
        }
    }

    /** The job's plan with the kept edits applied, drafted again if a prompt is blank. */
    private suspend fun resolvePlan(job: SeriesJob, edits: Map<String, String>): SeriesPlan? {
        val plan = applySceneOverrides(job.plan, edits)
        // Kept edits can leave a blank prompt, which must be drafted before the job can run again.
        if (plan.scenes.any { it.prompt.isBlank() }) return ensurePlan(plan)
        return plan
    }

    /**
     * Send the writing card's typed text back to the drafter together with the
     * original request and the frames' user texts.
     */
    override fun submitFeedback(text: String) {
        val current = _state.value
        val plan = current.plan ?: return
        // Feedback is only accepted while composing a plan, never once a job exists.
        if (text.isBlank() || current.isWorking || current.job != null) return
        planSeries(
            request = listOf(current.request.trim(), text.trim())
                .filter(String::isNotBlank)
                .joinToString("\n\n"),
            format = plan.format,
            editTexts = plan.scenes.mapNotNull { it.userText?.trim()?.takeIf(String::isNotEmpty) },
        )
    }

    /** Ask the drafter for a whole new plan for [request]. */
    private fun planSeries(request: String, format: SeriesFormat, editTexts: List<String> = emptyList()) {
        val before = _state.value
        _state.update { it.copy(pending = SeriesStage.PLANNING, failure = null) }
        pendingAction = { planSeries(request, format, editTexts) }
        startJob = scope.launch {
            val response = try {
                api.planSeries(
                    SeriesPlanRequest(
                        sessionId = sessionId,
                        prompt = request,
                        references = before.references,
                        format = format,
                        modifiers = modifiersProvider(),
                        editsAttached = before.editsAttached,
                        keptWords = editTexts,
                        roles = before.roles,
                    ),
                )
            } catch (cause: CancellationException) {
                _state.update { it.copy(pending = null) }
                throw cause
            } catch (cause: Exception) {
                reportFailure(cause)
                return@launch
            }
            val plan = response.plan?.takeIf { it.scenes.isNotEmpty() }
            when {
                // Questions win over a plan returned in the same response, and the new request is
                // kept so the quiz answers build on it.
                response.questions.isNotEmpty() -> _state.update {
                    it.copy(
                        pending = null,
                        request = request,
                        quiz = QuizOverlayState.create(PLAN_PHASE_ID, response.questions),
                    )
                }
                plan == null -> reportFailure(null, messages.resolve(UiString.COMMAND_DID_NOT_GO_THROUGH))
                else -> _state.update {
                    it.copy(
                        pending = null,
                        request = request,
                        plan = plan,
                        estimateUsd = response.estimateUsd,
                        estimatedScenes = plan.scenes.size,
                        anchorEstimateUsd = response.anchorEstimateUsd,
                        note = response.note,
                    )
                }
            }
        }
    }

    /**
     * Draft the prompts of [plan] on the server. When the plan changed while
     * drafting, scenes the user left alone take the drafted text and edited
     * ones stay as they are. Returns the drafted plan, or null on failure.
     */
    internal suspend fun ensurePlan(plan: SeriesPlan): SeriesPlan? {
        // The request, references and roles sent are those of this snapshot.
        val before = _state.value
        _state.update { it.copy(pending = SeriesStage.REVISING, failure = null) }
        val response = try {
            api.planSeries(
                SeriesPlanRequest(
                    sessionId = sessionId,
                    prompt = before.request,
                    references = before.references,
                    modifiers = modifiersProvider(),
                    editsAttached = before.editsAttached,
                    revise = plan,
                    roles = before.roles,
                ),
            )
        } catch (cause: CancellationException) {
            _state.update { it.copy(pending = null) }
            throw cause
        } catch (cause: Exception) {
            reportFailure(cause)
            return null
        }
        // A draft counts only if it has scenes and every prompt is filled; anything less is
        // reported as a failed command.
        val drafted = response.plan?.takeIf { fresh ->
            fresh.scenes.isNotEmpty() && fresh.scenes.all { it.prompt.isNotBlank() }
        }
        if (drafted == null) {
            reportFailure(null, messages.resolve(UiString.COMMAND_DID_NOT_GO_THROUGH))
            return null
        }
        _state.update { current ->
            when {
                // A job started during drafting; the draft is discarded and only the pending stage
                // is cleared.
                current.job != null -> current.copy(pending = null)
                // The user changed the plan during the call: the drafted text goes only to scenes
                // still equal to what was sent, and edited, added or moved-in scenes stay as they
                // are.
                current.plan != plan -> current.plan?.let { edited ->
                    val sent = plan.scenes.associateBy { it.id }
                    val received = drafted.scenes.associateBy { it.id }
                    val merged = edited.copy(scenes = edited.scenes.map { scene ->
                        received[scene.id]?.takeIf { sent[scene.id] == scene } ?: scene
                    })
                    // The estimate is only taken when the draft covers exactly the current scene
                    // ids; otherwise the merged prompts are kept, the old estimate stays, and
                    // scheduleGeneration's size check drafts again.
                    if (edited.scenes.map { it.id }.toSet() == received.keys) {
                        current.copy(
                            pending = null,
                            plan = merged,
                            estimateUsd = response.estimateUsd,
                            estimatedScenes = merged.scenes.size,
                            anchorEstimateUsd = response.anchorEstimateUsd,
                            note = response.note ?: current.note,
                        )
                    } else {
                        current.copy(pending = null, plan = merged)
                    }
                } ?: current.copy(pending = null)
                else -> current.copy(
                    pending = null,
                    plan = drafted,
                    estimateUsd = response.estimateUsd,
                    estimatedScenes = drafted.scenes.size,
                    anchorEstimateUsd = response.anchorEstimateUsd,
                    note = response.note ?: current.note,
                )
            }
        }
        return drafted
    }

    /** Start [plan] as the series [prompt] asks for (its requested text) under a fresh attempt id; [sceneIds] are rendered again. */
    internal suspend fun startSeries(plan: SeriesPlan, sceneIds: List<String>, prompt: String): Boolean {
        _state.update { it.copy(request = prompt) }
        return standby(plan, sceneIds, idGenerator())
    }

    /** Start the series for [plan]; [clearSceneIds] are rendered again. Returns whether it started. */
    private suspend fun standby(
        plan: SeriesPlan,
        clearSceneIds: List<String>,
        requestId: String,
    ): Boolean {
        val before = _state.value
        _state.update { it.copy(pending = SeriesStage.STARTING, failure = null) }
        return try {
            ensureReady()
            val settings = settingsProvider()
            // Each scene to clear is paired with the revision seen before starting, 0 when the job
            // has no such frame.
            val clearRevisions = clearSceneIds.associateWith { sceneId ->
                before.job?.frames?.firstOrNull { it.scene == sceneId }?.revision ?: 0
            }
            val request = SeriesStartRequest(
                sessionId = sessionId,
                plan = plan,
                requestedText = before.request,
                references = before.references,
                size = settings.size,
                enhanced = settings.enhanced,
                editsAttached = before.editsAttached,
                sceneIds = clearSceneIds,
                expectedRevisions = clearRevisions,
                startId = requestId,
                roles = before.roles,
            )
            // Checked locally before any network call; a rejection is shown as the returned text.
            val invalid = SeriesRules.validateSeriesStart(request)
            if (invalid != null) {
                reportFailure(null, invalid)
                return false
            }
            val response = api.startSeries(request)
            val startedJob = response.job
                ?: api.fetchSeriesStatus(
                    SeriesLookup(sessionId, plan.seriesId),
                ).job
            _state.update { current ->
                current.copy(
                    plan = if (startedJob != null) null else current.plan,
                    pending = null,
                    job = startedJob ?: current.job,
                )
            }
            // onStarted fires once per start() request; retries and regenerations of the same
            // request do not announce again.
            if (!startAnnounced) {
                startAnnounced = true
                onStarted(before.request, before.references)
            }
            pollStatus()
            true
        } catch (declined: AiPermissionDeclinedException) {
            _state.update { it.copy(pending = null) }
            false
        } catch (cause: CancellationException) {
            _state.update { it.copy(pending = null) }
            throw cause
        } catch (cause: Exception) {
            reportFailure(cause)
            false
        }
    }

    /** Undo a composed plan (or an in-flight planning call) back to the
     * prompt, restoring the request onto the command bar. A running job is
     * kept. */
    override fun cancel() {
        val current = _state.value
        // Cancel only acts during planning or drafting; a start in progress is not interrupted.
        if (!current.planning && current.pending != SeriesStage.PLANNING &&
            current.pending != SeriesStage.REVISING
        ) return
        startJob?.cancel()
        startJob = null
        // Cancelling the first planning round resets the session except for the job and gives the
        // request and references back through onRollback.
        if (current.planning) {
            _state.update { SeriesUiState(job = it.job) }
            onRollback(current.request, current.references)
        } else {
            _state.update { it.copy(pending = null) }
        }
    }

    /** Pull the job's status once now. A failure is reported, not swallowed. */
    override fun refresh() {
        val job = _state.value.job ?: return
        // A manual refresh is not repeated by runPending.
        pendingAction = null
        scope.launch {
            try {
                val fresh = api.fetchSeriesStatus(SeriesLookup(sessionId, job.seriesId)).job
                // A response for another series is ignored.
                if (fresh != null && fresh.seriesId == job.seriesId) {
                    _state.update { it.copy(job = fresh) }
                }
            } catch (cause: CancellationException) {
                throw cause
            } catch (cause: Exception) {
                onFailure(cause)
            }
        }
    }

    /** Re-run the last command. */
    override fun runPending() { pendingAction?.invoke() }

    /**
     * Push a job update. A stale snapshot of the same series does not
     * replace a job with more revisions.
     */
    public fun onJobUpdated(job: SeriesJob) {
        _state.update { current ->
            val existing = current.job
            val sameSeries = existing?.seriesId == job.seriesId
            when {
                // A pushed job is only adopted when nothing is being composed, planned or asked.
                existing == null -> if (current.plan == null && !current.planning && current.quiz == null) {
                    buildState(sameSeries, current, job)
                } else current
                // A different series only replaces a finished job when no command is pending.
                !sameSeries -> if (!existing.state.active && current.pending == null) {
                    buildState(sameSeries, current, job)
                } else current
                // While either copy is active, the current job is kept and only a blank request,
                // references or roles are filled from the pushed job; polling brings the fresh
                // frames.
                existing.state.active -> mergeJob(current, job)
                job.state.active -> mergeJob(current, job)
                else -> if (
                    job.frames.sumOf { it.revision } >= existing.frames.sumOf { it.revision }
                ) {
                    buildState(sameSeries, current, job)
                } else mergeJob(current, job)
            }
        }
        pollStatus()
    }

    private fun pollStatus() {
        val existing = pollJob
        // At most one poll loop runs at a time.
        if (existing?.isActive == true) return
        if (_state.value.job?.state?.active != true) return
        pollJob = scope.launch {
            while (true) {
                if (_state.value.job?.state?.active != true) return@launch
                // The delay comes first because the caller has just loaded the job; the loop then
                // waits for the project to be online before fetching.
                delay(POLL_INTERVAL_MS)
                _ready.first { it }
                val targetSeries = _state.value.job?.seriesId ?: return@launch
                try {
                    val fresh = api.fetchSeriesStatus(
                        SeriesLookup(sessionId, targetSeries),
                    ).job
                    if (fresh != null && fresh.seriesId == targetSeries) {
                        _state.update {
                            // The job may have switched series during the fetch, so the result is
                            // applied only if the same series is still shown.
                            if (it.job?.seriesId == targetSeries) it.copy(job = fresh) else it
                        }
                    }
                } catch (cause: CancellationException) {
                    throw cause
                } catch (cause: Exception) {
                    onFailure(cause)
                    // After a failure the next attempt waits 5,000 ms plus the 2,500 ms interval,
                    // 7.5 s in total.
                    delay(RETRY_DELAY_MS)
                }
            }
        }
    }

    private fun buildState(sameSeries: Boolean, current: SeriesUiState, job: SeriesJob): SeriesUiState {
        // Kept edits belong to one series and are dropped when a different series arrives.
        val edits = if (sameSeries) current.edits else emptyMap()
        return current.copy(
            request = job.requestedText?.takeIf { it.isNotBlank() } ?: if (sameSeries) current.request else "",
            references = job.references.ifEmpty {
                if (sameSeries) current.references else emptyList()
            },
            roles = job.roles.ifEmpty {
                if (sameSeries) current.roles else emptyMap()
            },
            job = job,
            edits = edits,
        )
    }

    private fun mergeJob(current: SeriesUiState, job: SeriesJob): SeriesUiState =
        current.copy(
            request = current.request.ifBlank { job.requestedText.orEmpty() },
            references = current.references.ifEmpty { job.references },
            roles = current.roles.ifEmpty { job.roles },
        )

    /** Record a failure as user-facing text and clear the planning and
     * pending state so no spinner is left behind. */
    private fun reportFailure(cause: Exception?, message: String? = null) {
        // An explicit message wins over the text mapped from the cause.
        val resolved = message ?: cause?.let { ErrorMapper.map(it, UiString.COMMAND_DID_NOT_GO_THROUGH).text(messages) }
        Logger.withTag("Series").w { "[SERIES] session=$sessionId not done: ${cause?.let { it::class.simpleName } ?: message}" }
        _state.update { it.copy(failure = resolved, pending = null, planning = false) }
    }

    public companion object {
        public const val PLAN_PHASE_ID: String = "series-plan"
        public const val POLL_INTERVAL_MS: Long = 2_500L
        public const val RETRY_DELAY_MS: Long = 5_000L
        /**
         * Generated ids are "u" followed by six characters from these 36.
         */
        private val ID_CHARS = ('a'..'z') + ('0'..'9')
    }
}

/** The series' generator, as its plan and refresh actions name it. */
typealias ImageGenerator = SeriesSession
