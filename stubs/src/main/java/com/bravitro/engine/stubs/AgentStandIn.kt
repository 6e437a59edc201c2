// Stand-in for the daemon's agent engine and media generators, which can't be had here (not a
// defect). A chat turn starts with a new-run tick and the speed it runs at, streams the words it was sent back as text deltas,
// then the whole answer and done (a stop: a stopped tick, then done), with a two-step run trace
// (read, write). A `consider` turn whose prompt names alternatives ("tea or coffee") first asks which
// one to weigh (a quiz, answered over workflow.resume); a turn that starts with "ask" asks a question mid-run
// (a QUESTION of phase ANSWER, answered the same way); a `start` turn that asks for "<N> words"
// writes toward that target and offers to go on (goal loop, accepted with command.execute goal=consent)
// until it is met. A turn that starts with "verify" asks the session's registered device to build the mirrored
// project (a verify_request job; without a device a park signal) and ends with the result it posts; it is refused
// (ERR_PROJECT_FOLDER_REQUIRED) while the session's mirror is not committed (READY). A turn that starts
// with "read" asks the device for the files it names (files_needed) and ends with what the device sent. A turn that starts
// with "check" answers with an answer check of one claim per further word, of which the first check judges two;
// check.continue judges the rest. A turn whose first word names another place (image, song, speech, new_chat) is answered
// with a redirect there, unless the send confirmed its intent. Follow-up suggestions name the longest words of the last request. A picture is a
// PNG drawn with the prompt's text (image.start answers it generating; it is done a moment later, longer for a longer
// prompt, and image.abort stops it before), a sound a WAV with one tone per word. Every run is paid work:
// an unpaid account gets ERR_PAYMENT_REQUIRED, an exhausted allowance ERR_BUDGET_EXHAUSTED; only a picture under the
// account's daily claim (image.interpret signs its brief off, image.start carries that approval) is drawn unpaid.
package com.bravitro.engine.stubs

import com.bravitro.engine.api.artifacts.DeliverableNames
import com.bravitro.engine.api.command.ChatCommand
import com.bravitro.engine.api.command.CommandDto
import com.bravitro.engine.api.command.IntentRedirect
import com.bravitro.engine.api.command.RedirectTarget
import com.bravitro.engine.api.command.CommandReplyQueuedResponse
import com.bravitro.engine.api.command.FollowUpSuggestion
import com.bravitro.engine.api.command.FollowUpSuggestions
import com.bravitro.engine.api.command.CommandsListResponse
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.executor.VerifyJob
import com.bravitro.engine.api.executor.VerifyJobResult
import com.bravitro.engine.api.workspace.FilesNeeded
import com.bravitro.engine.api.workspace.NeededFile
import com.bravitro.engine.api.image.ImageBrief
import com.bravitro.engine.api.image.ImageGenerationJob
import com.bravitro.engine.api.image.ImageGenerationRequest
import com.bravitro.engine.api.image.ImageGenerationStatus
import com.bravitro.engine.api.image.ImageSeriesFrame
import com.bravitro.engine.api.image.SeriesBrief
import com.bravitro.engine.api.image.SeriesFormat
import com.bravitro.engine.api.image.SeriesFrame
import com.bravitro.engine.api.image.SeriesJob
import com.bravitro.engine.api.image.SeriesLookup
import com.bravitro.engine.api.image.SeriesPlan
import com.bravitro.engine.api.image.SeriesPlanRequest
import com.bravitro.engine.api.image.SeriesScene
import com.bravitro.engine.api.image.SeriesStartRequest
import com.bravitro.engine.api.image.SeriesState
import com.bravitro.engine.api.image.SeriesStatus
import com.bravitro.engine.api.media.AudioGenerationJob
import com.bravitro.engine.api.media.AudioGenerationRequest
import com.bravitro.engine.api.media.AudioGenerationStatus
import com.bravitro.engine.api.media.AudioKind
import com.bravitro.engine.api.media.MediaArtifact
import com.bravitro.engine.api.media.MediaGenerationJob
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.media.SongBrief
import com.bravitro.engine.api.quiz.QuizAnswerRequest
import com.bravitro.engine.api.quiz.QuizAnswerResult
import com.bravitro.engine.api.quiz.QuizOptionDto
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.api.session.AnswerCheck
import com.bravitro.engine.api.session.AnswerCheckCounts
import com.bravitro.engine.api.session.AnswerCheckRest
import com.bravitro.engine.api.session.AnswerCheckTier
import com.bravitro.engine.api.session.CheckContinueRequest
import com.bravitro.engine.api.session.CheckContinueResponse
import com.bravitro.engine.api.sse.AssistantMessageKind
import com.bravitro.engine.api.sse.EventKeys
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.sse.StopReasons
import com.bravitro.engine.api.workflow.CommandExecuteResponse
import com.bravitro.engine.api.workflow.GoalProgress
import com.bravitro.engine.api.workflow.GoalState
import com.bravitro.engine.api.workflow.RunStage
import com.bravitro.engine.api.workflow.WorkflowAbortResponse
import com.bravitro.engine.api.workflow.WorkflowRpcStatusResponse
import com.bravitro.engine.core.state.RunStateLabel
import com.bravitro.engine.shared.subscription.EffortPolicy
import com.bravitro.engine.api.workflow.WorkflowStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Instant
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.sin

class AgentStandIn(private val scope: CoroutineScope, private val wordDelayMs: Long = 40) {
    private val words = Regex("\\s+")
    private val runs = HashMap<String, Job>()

    fun execute(a: Account, p: JsonObject): JsonElement {
        if (!a.paid) throw DaemonError(ErrorCode.ERR_PAYMENT_REQUIRED)
        val session = a.session(p.str("session_id"))
        val sendId = p.str("send_id")
        // A resent payload (same send_id) gets the first answer again and starts nothing.
        sendId?.let { session.acceptedSends[it] }?.let { return it }
        val prompt = (p.str("prompt") ?: p.str("args")).orEmpty().trim()
        if (prompt.isEmpty()) throw DaemonError(ErrorCode.ERR_VALIDATION, "prompt is empty")
        redirectOf(p, prompt, p.str("name") ?: "chat")?.let { return it }
        if (session.status == WorkflowStatus.RUNNING) throw DaemonError(ErrorCode.ERR_WORKFLOW_ACTIVE)
        checkVerifyMirror(session, prompt)
        val consent = p.str("goal") == "consent"
        val goal = session.goal
        if (consent && (goal == null || !goal.state.offersToContinue)) throw DaemonError(ErrorCode.ERR_CONFLICT, "no goal is offered in this session")
        a.charge(cost(prompt))
        val jobId = newId("job")
        if (consent) {
            session.goal = goal!!.copy(state = GoalState.CONTINUING)
            a.emit(SessionEvent(type = SessionEventType.GOAL_CONSENT, goalProgress = session.goal, sessionId = session.id, ts = now()))
        } else {
            session.goal = null
        }
        // Files attached to the message (source_files) are read first: the device is asked for them.
        val attached = ((p["source_files"] as? JsonObject)?.get("paths") as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
        start(a, session, p.str("name") ?: "chat", prompt, (p["modifiers"] as? JsonObject)?.str("effort"), attached)
        val response = enc(CommandExecuteResponse.serializer(), CommandExecuteResponse(status = "accepted", jobId = jobId))
        sendId?.let { session.acceptedSends[it] = response }
        return response
    }

    /**
     * A reply during a run is queued behind it as a note (routed to the pending correction);
     * otherwise it starts the next turn and is answered like a started command.
     */
    fun reply(a: Account, p: JsonObject): JsonElement {
        if (!a.paid) throw DaemonError(ErrorCode.ERR_PAYMENT_REQUIRED)
        val session = a.session(p.str("session_id"))
        val prompt = p.str("prompt").orEmpty().trim()
        if (prompt.isEmpty()) throw DaemonError(ErrorCode.ERR_VALIDATION, "prompt is empty")
        redirectOf(p, prompt, session.command ?: "chat")?.let { return it }
        if (session.status != WorkflowStatus.RUNNING) checkVerifyMirror(session, prompt)
        a.charge(cost(prompt))
        if (session.status == WorkflowStatus.RUNNING) {
            session.queued.addLast(prompt)
            return enc(CommandReplyQueuedResponse.serializer(), CommandReplyQueuedResponse(
                routedTo = CommandReplyQueuedResponse.PENDING_CORRECTION,
                sessionId = session.id, currentPhase = PHASE, queuedText = prompt, queuedCount = session.queued.size,
            ))
        }
        start(a, session, session.command ?: "chat", prompt, (p["modifiers"] as? JsonObject)?.str("effort"))
        return enc(CommandExecuteResponse.serializer(), CommandExecuteResponse(status = "accepted", jobId = newId("job")))
    }

    /**
     * A turn whose first word names another place for it (image, song, speech, coder_app, new_chat) is answered
     * with a redirect there (nothing runs, nothing is charged): the prompt as its seed, the sent [command] to run
     * anyway. A send that confirmed its intent (intent_confirmed) runs.
     */
    private fun redirectOf(p: JsonObject, prompt: String, command: String): JsonElement? {
        if (p.bool(IntentRedirect.CONFIRMED_PARAM) == true) return null
        val word = prompt.split(words).first().lowercase()
        val target = runCatching { stubJson.decodeFromJsonElement(RedirectTarget.serializer(), JsonPrimitive(word)) }.getOrNull() ?: return null
        return enc(CommandExecuteResponse.serializer(), CommandExecuteResponse(
            status = IntentRedirect.STATUS,
            redirect = IntentRedirect(target, why = "This asks for $word.", seedText = prompt, runAnywayCommand = "/$command"),
        ))
    }

    /**
     * The commands this engine runs: each of the api's chat commands is a turn (consider and start as above), the
     * featured ones first, go the default; continue (a cut run's next part) is no menu command.
     */
    fun commands(): JsonElement {
        val ordered = ChatCommand.featured + (ChatCommand.entries - ChatCommand.featured.toSet())
        return enc(CommandsListResponse.serializer(), CommandsListResponse(ordered.mapIndexed { i, c ->
            CommandDto(name = c.wire, displayName = c.display, isWorkflowCommand = c != ChatCommand.CONTINUE, priority = i, isDefault = c == ChatCommand.GO)
        }, ordered.size))
    }

    fun status(s: ChatSession): JsonElement = enc(WorkflowRpcStatusResponse.serializer(), WorkflowRpcStatusResponse(
        status = s.status, currentPhase = if (s.status == WorkflowStatus.RUNNING) PHASE else null, command = s.command,
        elapsedMs = s.runStartedMs?.let { (s.runEndedMs ?: now()) - it }, delivered = s.status == WorkflowStatus.COMPLETE,
    ))

    /** Takes the answers to the session's pending quiz and writes the turn with the pick. */
    fun resume(a: Account, p: JsonObject): JsonElement {
        val req = p.decode(QuizAnswerRequest.serializer())
        val s = a.session(req.sessionId)
        val quiz = s.pendingQuiz?.takeIf { it.first == req.phaseId }
            ?: throw DaemonError(ErrorCode.ERR_CONFLICT, "no question is pending in this session")
        val pick = req.answers[QUIZ_ID]?.takeIf { it.isNotBlank() } ?: throw DaemonError(ErrorCode.ERR_VALIDATION, "the question is not answered")
        s.pendingQuiz = null
        a.emit(SessionEvent(type = SessionEventType.WORKFLOW_PHASE_CHANGED, workflowPhase = PHASE, message = "quiz answered", sessionId = s.id, ts = now()))
        write(a, s, s.command ?: "consider", "$pick: ${quiz.second}")
        return enc(QuizAnswerResult.serializer(), QuizAnswerResult())
    }

    /** Up to three follow-ups, one per longest word of the session's last request, run as its command. */
    fun suggest(a: Account, p: JsonObject): JsonElement {
        val s = a.session(p.str("session_id"))
        val named = s.lastPrompt.orEmpty().split(words).map { it.trim { c -> !c.isLetterOrDigit() } }.filter { it.length > 3 }
        return enc(FollowUpSuggestions.serializer(), FollowUpSuggestions(
            named.distinct().sortedByDescending { it.length }.take(FollowUpSuggestions.MAX)
                .map { FollowUpSuggestion("Say more about $it", s.command ?: "chat") },
        ))
    }

    /** Stops the session's running turn: its words stop, queued replies are dropped, done tells a user stop. */
    fun abort(a: Account, p: JsonObject): JsonElement {
        val s = a.session(p.str("session_id"))
        val running = s.status == WorkflowStatus.RUNNING
        if (running) {
            runs.remove(s.id)?.cancel()
            s.pendingQuiz = null
            s.queued.clear()
            s.runEndedMs = System.currentTimeMillis()
            s.status = WorkflowStatus.IDLE
            a.emit(SessionEvent(type = SessionEventType.WORKFLOW_PHASE_CHANGED, workflowPhase = RunStateLabel.Stopped.wire, runCut = StopReasons.USER_STOP, sessionId = s.id, ts = now()))
            a.emit(SessionEvent(type = SessionEventType.DONE, sessionId = s.id, stopReason = StopReasons.USER_STOP, runCut = StopReasons.USER_STOP, ts = now()))
        }
        return enc(WorkflowAbortResponse.serializer(), WorkflowAbortResponse(
            status = if (running) "stopped" else "idle", sessionId = s.id, phase = PHASE,
            found = if (running) WorkflowAbortResponse.FOUND_RUN else WorkflowAbortResponse.FOUND_NOTHING,
        ))
    }

    private fun start(a: Account, s: ChatSession, command: String, prompt: String, effort: String? = null, attached: List<String> = emptyList()) {
        val now = Instant.now().toString()
        s.status = WorkflowStatus.RUNNING
        s.command = command
        s.runStartedMs = System.currentTimeMillis()
        s.runEndedMs = null
        s.lastActivity = now
        s.answerCheck = null
        if (s.title == null) s.title = prompt.split(words).take(6).joinToString(" ")
        a.lastUserMessageAt = now
        a.lastSource = "desktop"
        a.emit(SessionEvent(type = SessionEventType.WORKFLOW_PHASE_CHANGED, workflowPhase = RunStateLabel.NewRun.wire, userText = prompt, runCommand = command, sessionId = s.id, ts = now()))
        // The speed the turn runs at: the one sent, else the plan's default.
        a.emit(SessionEvent(type = SessionEventType.PLAN_PROGRESS, reason = EventKeys.SPEED_CHOSEN, phaseId = effort ?: EffortPolicy.defaultEffort.name, sessionId = s.id, ts = now()))
        a.emit(step(s, RunStage.UNDERSTANDING, 0))
        s.lastPrompt = prompt
        val options = prompt.split(Regex("\\s+or\\s+")).map { it.trim() }.filter { it.isNotEmpty() }
        if (command == "consider" && options.size > 1) {
            // The turn waits for the pick; resume writes it.
            s.pendingQuiz = QUIZ_PHASE to prompt
            a.emit(SessionEvent(
                type = SessionEventType.QUIZ_QUESTION, phaseId = QUIZ_PHASE, sessionId = s.id, ts = now(),
                questions = listOf(QuizQuestionDto(QUIZ_ID, "Which one should be weighed first?", options.map { QuizOptionDto(label = it, value = it) })),
            ))
            return
        }
        if (prompt.split(words).first().equals("ask", ignoreCase = true)) {
            // Mid-run the turn asks what to write about (a free-text question); resume writes the answer.
            s.pendingQuiz = ANSWER_PHASE to prompt
            a.emit(SessionEvent(
                type = SessionEventType.QUESTION, phaseId = ANSWER_PHASE, sessionId = s.id, ts = now(),
                questions = listOf(QuizQuestionDto(QUIZ_ID, "What should the answer be about?", freeText = true)),
            ))
            return
        }
        if (prompt.split(words).first().equals("verify", ignoreCase = true)) {
            // The device builds the session's mirrored project; its result ends the turn.
            offerVerify(a, s)
            return
        }
        if (attached.isNotEmpty() || prompt.split(words).first().equals("read", ignoreCase = true)) {
            askForFiles(a, s, attached.ifEmpty { prompt.split(words).drop(1) })
            return
        }
        if (command == "start") {
            Regex("(\\d+)\\s+words").find(prompt)?.let { m -> if (s.goal == null) s.goal = GoalProgress(targetWords = m.groupValues[1].toInt(), state = GoalState.CONTINUING) }
        }
        if (prompt.split(words).first().equals("check", ignoreCase = true)) s.answerCheck = firstCheck(prompt.split(words).size - 1)
        write(a, s, command, prompt)
    }

    /** The first check of [claims] claims: two are judged (they hold up), the rest is offered at its price. */
    private fun firstCheck(claims: Int): AnswerCheck {
        val judged = minOf(claims, FIRST_CHECK_CLAIMS)
        val left = claims - judged
        return AnswerCheck(
            tier = if (left == 0) AnswerCheckTier.VERIFIED else AnswerCheckTier.PARTLY,
            counts = AnswerCheckCounts(checked = judged, supported = judged, notChecked = left),
            complete = left == 0,
            rest = if (left == 0) null else AnswerCheckRest(claims = left, estimateUsd = left * USD_PER_CLAIM),
        )
    }

    /** Judges the claims the session's last answer check left unchecked (here they all hold up). */
    fun checkContinue(a: Account, p: JsonObject): JsonElement {
        val s = a.session(p.decode(CheckContinueRequest.serializer()).sessionId)
        val check = s.answerCheck ?: throw DaemonError(ErrorCode.ERR_CONFLICT, "no answer in this session was checked")
        val rest = check.rest ?: throw DaemonError(ErrorCode.ERR_CONFLICT, "every claim is checked already")
        a.charge(rest.estimateUsd)
        val left = check.counts.notChecked
        val done = check.copy(
            tier = AnswerCheckTier.VERIFIED, complete = true, rest = null,
            counts = check.counts.copy(checked = check.counts.checked + left, supported = check.counts.supported + left, notChecked = 0),
        )
        s.answerCheck = done
        return enc(CheckContinueResponse.serializer(), CheckContinueResponse(done, judged = left))
    }

    private fun step(s: ChatSession, stage: RunStage, index: Int) = SessionEvent(
        type = SessionEventType.IMPLEMENTATION_PROGRESS, stage = stage, runSteps = STEPS, runStep = index,
        workflowProgress = index.toFloat() / STEPS.size, sessionId = s.id, ts = now(),
    )

    /** Streams [prompt]'s words back, then the whole answer and done; a goal turn adds its words to the goal. */
    private fun write(a: Account, s: ChatSession, command: String, prompt: String) {
        // The run leaves its starting phase once it writes (the session screen shows it running from here).
        a.emit(SessionEvent(type = SessionEventType.WORKFLOW_PHASE_CHANGED, workflowPhase = PHASE, sessionId = s.id, ts = now()))
        a.emit(step(s, RunStage.WRITING, 1))
        runs[s.id] = scope.launch {
            val parts = prompt.split(words)
            parts.forEachIndexed { i, word ->
                delay(wordDelayMs)
                // A start (a document write) streams its document so far, the cursor glyph at its end; a reply streams its words.
                a.emit(if (command == "start") SessionEvent(
                    type = SessionEventType.DOCUMENT_PROGRESS, workflowPhase = PHASE,
                    partial = parts.take(i + 1).joinToString(" ") + " \u258d", sessionId = s.id, ts = now(),
                ) else SessionEvent(
                    type = SessionEventType.TEXT_DELTA, messageKind = AssistantMessageKind.CONTENT,
                    text = if (i < parts.lastIndex) "$word " else word, sessionId = s.id, ts = now(),
                ))
            }
            synchronized(a) {
                // A stop that took the lock first has ended this turn already.
                if (!isActive) return@synchronized
                runs.remove(s.id)
                s.runEndedMs = System.currentTimeMillis()
                s.lastActivity = Instant.now().toString()
                s.status = WorkflowStatus.COMPLETE
                // A start (a document write) keeps the document it wrote in the session's deliverables folder; the write records its version.
                if (command == "start") s.files["${DeliverableNames.deliverablesDir}/${s.id}/${DeliverableNames.documentFileName}"] = parts.joinToString(" ").encodeToByteArray()
                a.emit(SessionEvent(
                    type = SessionEventType.IMPLEMENTER_ASSISTANT_MESSAGE, messageKind = AssistantMessageKind.CONTENT, text = prompt,
                    answerCheck = s.answerCheck, sessionId = s.id, ts = now(),
                ))
                s.goal?.let { g ->
                    // Each turn adds its words; short of the target the engine offers another turn, up to the chunk limit.
                    val delivered = g.deliveredWords + parts.size
                    val state = when {
                        delivered >= g.targetWords -> GoalState.MET
                        g.chunk + 1 >= g.maxChunks -> GoalState.PAUSED_CEILING
                        else -> GoalState.OFFERED
                    }
                    s.goal = g.copy(deliveredWords = delivered, deliveredBefore = g.deliveredWords, chunk = g.chunk + 1, state = state)
                    a.emit(SessionEvent(type = SessionEventType.WORKFLOW_COMPLETE, goalProgress = s.goal, sessionId = s.id, ts = now()))
                }
                a.emit(SessionEvent(type = SessionEventType.DONE, sessionId = s.id, stopReason = "end_turn", ts = now()))
                s.queued.removeFirstOrNull()?.let { start(a, s, command, it) }
            }
        }
    }

    /** A verify turn builds the project from the session's mirror: while no committed mirror holds it, the project folder is asked for. */
    private fun checkVerifyMirror(s: ChatSession, prompt: String) {
        if (prompt.split(words).first().equals("verify", ignoreCase = true) && s.mirrorState != "READY") throw DaemonError(ErrorCode.ERR_PROJECT_FOLDER_REQUIRED)
    }

    /** A verify turn waiting for its device: a job when an executor is registered, else a park signal. */
    fun offerVerify(a: Account, s: ChatSession) {
        if (!s.executorRegistered) {
            a.emit(SessionEvent(type = SessionEventType.VERIFY_REQUEST, sessionId = s.id, ts = now()))
            return
        }
        val job = VerifyJob(newId("vjob"))
        s.verifyJobs[job.jobId] = null
        a.emit(SessionEvent(type = SessionEventType.VERIFY_REQUEST, verifyJob = job, sessionId = s.id, ts = now()))
    }

    /** A read turn: the run asks the device for [paths]; the device's acknowledgement (or the deadline) ends it. */
    private fun askForFiles(a: Account, s: ChatSession, paths: List<String>) {
        val needed = FilesNeeded(newId("need"), paths.map { NeededFile(it, it.substringAfterLast('/')) }, System.currentTimeMillis() + FilesNeeded.WAIT_MS)
        a.emit(SessionEvent(type = SessionEventType.FILES_NEEDED, filesNeeded = needed, sessionId = s.id, ts = now()))
        runs[s.id] = scope.launch {
            while (synchronized(a) { needed.requestId !in s.filesNeededAcks } && System.currentTimeMillis() < needed.deadlineEpochMs) delay(50)
            synchronized(a) {
                if (!isActive) return@synchronized
                runs.remove(s.id)
                val missing = s.filesNeededAcks[needed.requestId] ?: paths
                s.runEndedMs = System.currentTimeMillis()
                s.status = WorkflowStatus.COMPLETE
                val text = "Read: " + (paths - missing.toSet()).joinToString(", ") + (if (missing.isEmpty()) "" else "\nMissing: " + missing.joinToString(", "))
                a.emit(SessionEvent(type = SessionEventType.IMPLEMENTER_ASSISTANT_MESSAGE, messageKind = AssistantMessageKind.CONTENT, text = text, sessionId = s.id, ts = now()))
                a.emit(SessionEvent(type = SessionEventType.DONE, sessionId = s.id, stopReason = "end_turn", ts = now()))
            }
        }
    }

    /** The executor's result ends the verify turn with what the verifier said. */
    fun finishVerify(a: Account, s: ChatSession, result: VerifyJobResult) = synchronized(a) {
        s.verifyResults += result
        s.runEndedMs = System.currentTimeMillis()
        s.status = WorkflowStatus.COMPLETE
        val verdict = if (result.success) "Verify passed" + (if (result.unverified) " (unverified)" else "") else "Verify failed"
        a.emit(SessionEvent(type = SessionEventType.IMPLEMENTER_ASSISTANT_MESSAGE, messageKind = AssistantMessageKind.CONTENT, text = verdict + "\n\n" + result.output.takeLast(2000), sessionId = s.id, ts = now()))
        a.emit(SessionEvent(type = SessionEventType.DONE, sessionId = s.id, stopReason = "end_turn", ts = now()))
    }

    private fun cost(text: String) = text.split(words).size * USD_PER_WORD

    val mediaMethods: Map<String, RpcHandler> = buildMap {
        // An unpaid account's brief is signed off under its daily claim while a picture is left (the brief's approval).
        put("image.interpret") { a, p ->
            if (!a.paid && (a.dailyClaim()?.left ?: 0) <= 0) throw DaemonError(ErrorCode.ERR_PAYMENT_REQUIRED)
            val prompt = p.str("prompt").orEmpty().trim().ifEmpty { throw DaemonError(ErrorCode.ERR_VALIDATION, "prompt is empty") }
            val refs = (p["references"] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.content }
            val approval = if (a.paid) null else newId("daily").also { a.dailyApproval = it }
            enc(ImageBrief.serializer(), ImageBrief(prompt = prompt, references = refs?.ifEmpty { null }, approval = approval))
        }
        // A start carrying that approval is drawn free and uses the claim up; any other unpaid start is refused.
        put("image.start") { a, p ->
            val req = p.decode(ImageGenerationRequest.serializer())
            val claimed = !a.paid && req.approval != null && req.approval == a.dailyApproval
            startMedia(a, req.sessionId, req.operationId, if (claimed) 0.0 else USD_PER_PICTURE, "pictures/${req.operationId}.png", "image/png", { png(req.prompt) }, drawMs = wordDelayMs * 10 * req.prompt.split(words).size, claimed = claimed) { art, usd ->
                ImageGenerationJob(req, MediaGenerationState.COMPLETE, art, usd)
            }
        }
        put("image.wait") { a, p -> mediaStatus(a.media[p.str("operation_id")]) }
        put("image.save") { a, p -> mediaStatus(a.media[p.str("operation_id")]) }
        // A picture still being drawn stops and is reported cancelled; a finished one is answered as it is.
        put("image.abort") { a, p ->
            val op = p.str("operation_id").orEmpty()
            val job = a.media[op] as? ImageGenerationJob
            if (job != null && job.state.active) {
                mediaRuns.remove(op)?.cancel()
                val cancelled = job.copy(state = MediaGenerationState.CANCELLED)
                a.media[op] = cancelled
                a.emit(SessionEvent(type = SessionEventType.IMAGE_GENERATION, sessionId = cancelled.request.sessionId, imageGeneration = cancelled, ts = now()))
            }
            mediaStatus(a.media[op])
        }
        put("audio.interpret") { a, p ->
            paid(a)
            val description = p.str("description").orEmpty().trim().ifEmpty { throw DaemonError(ErrorCode.ERR_VALIDATION, "description is empty") }
            enc(SongBrief.serializer(), SongBrief(description = description, lyrics = p.str("lyrics"), durationSeconds = p.int("duration_seconds")))
        }
        put("audio.start") { a, p ->
            val req = p.decode(AudioGenerationRequest.serializer())
            startMedia(a, req.sessionId, req.operationId, USD_PER_SOUND, "sounds/${req.operationId}.wav", "audio/wav", { wav(req.text, req.durationSeconds.coerceIn(1, 30)) }) { art, usd ->
                AudioGenerationJob(req, MediaGenerationState.COMPLETE, art, usd)
            }
        }
        put("audio.wait") { a, p -> mediaStatus(a.media[p.str("operation_id")], audio = true) }
        put("audio.save") { a, p -> mediaStatus(a.media[p.str("operation_id")], audio = true) }
        put("audio.abort") { a, p -> mediaStatus(a.media[p.str("operation_id")], audio = true) }
        put("series.plan") { a, p ->
            paid(a)
            val req = p.decode(SeriesPlanRequest.serializer())
            a.session(req.sessionId)
            val text = req.prompt.trim().ifEmpty { throw DaemonError(ErrorCode.ERR_VALIDATION, "prompt is empty") }
            // One scene per sentence of the prompt.
            val sentences = text.split(Regex("(?<=[.!?])\\s+")).filter { it.isNotBlank() }.let { all -> req.scenes?.let { all.take(it) } ?: all }
            val plan = SeriesPlan(
                seriesId = req.revise?.seriesId ?: newId("ser"), format = req.format ?: SeriesFormat.CUSTOM,
                title = text.split(words).take(6).joinToString(" "), look = "",
                scenes = sentences.mapIndexed { i, s -> SeriesScene(id = "s${i + 1}", summary = s, prompt = s) },
            )
            enc(SeriesBrief.serializer(), SeriesBrief(plan = plan, estimateUsd = plan.scenes.size * USD_PER_PICTURE))
        }
        put("series.start") { a, p ->
            val req = p.decode(SeriesStartRequest.serializer())
            val session = a.session(req.sessionId)
            val before = a.series[req.plan.seriesId]
            val drawn = req.plan.scenes.filter { req.sceneIds.isEmpty() || it.id in req.sceneIds }
            a.charge(drawn.size * USD_PER_PICTURE)
            // A redrawn scene gets the next revision; the other frames stay as they were.
            val frames = req.plan.scenes.mapNotNull { scene ->
                val old = before?.frames?.firstOrNull { it.scene == scene.id }
                if (scene !in drawn) return@mapNotNull old
                // Each frame is a picture job of the series, announced like any picture.
                val path = "series/${req.plan.seriesId}/${scene.id}.png"
                val bytes = png(scene.prompt.ifEmpty { scene.summary })
                session.files[path] = bytes
                val frame = SeriesFrame(scene.id, (old?.revision ?: 0) + 1, newId("op"), MediaGenerationState.COMPLETE)
                val request = ImageGenerationRequest(session.id, frame.operationId, scene.prompt.ifEmpty { scene.summary }, series = ImageSeriesFrame(req.plan.seriesId, scene.id, frame.revision))
                val picture = ImageGenerationJob(request, MediaGenerationState.COMPLETE, listOf(MediaArtifact(path, "image/png", bytes.size.toLong(), sha256Hex(bytes))), USD_PER_PICTURE)
                a.media[frame.operationId] = picture
                a.emit(SessionEvent(type = SessionEventType.IMAGE_GENERATION, sessionId = session.id, imageGeneration = picture, ts = now()))
                frame
            }
            val cost = (before?.costUsd ?: 0.0) + drawn.size * USD_PER_PICTURE
            val job = SeriesJob(
                sessionId = session.id, plan = req.plan, state = SeriesState.COMPLETE, frames = frames,
                estimateUsd = req.plan.scenes.size * USD_PER_PICTURE, costUsd = cost, references = req.references, requestedText = req.requestedText,
            )
            a.series[req.plan.seriesId] = job
            a.emit(SessionEvent(type = SessionEventType.PICTURE_SERIES, sessionId = session.id, pictureSeries = job, ts = now()))
            enc(SeriesStatus.serializer(), SeriesStatus(job))
        }
        put("series.wait") { a, p -> seriesStatus(a, p) }
        // Drawing finishes within series.start, so there is nothing left to stop.
        put("series.abort") { a, p -> seriesStatus(a, p) }
    }

    private fun seriesStatus(a: Account, p: JsonObject): JsonElement {
        val lookup = p.decode(SeriesLookup.serializer())
        val job = lookup.seriesId?.let { a.series[it] } ?: a.series.values.lastOrNull { it.sessionId == lookup.sessionId }.takeIf { lookup.seriesId == null }
        return enc(SeriesStatus.serializer(), SeriesStatus(job))
    }

    private fun paid(a: Account) {
        if (!a.paid) throw DaemonError(ErrorCode.ERR_PAYMENT_REQUIRED)
    }

    /** Picture jobs still being drawn, by operation id. */
    private val mediaRuns = HashMap<String, Job>()

    /**
     * Makes the file, stores it with the session and keeps the finished job; a known operation id answers its job again.
     * With [drawMs] start answers the job still generating, and the file follows that much later (its stream event,
     * and the job's status for the caller's wait); a picture takes longer the more words its prompt has. A [claimed] one
     * is drawn under the account's daily claim instead of being paid.
     */
    private fun startMedia(
        a: Account, sessionId: String, op: String, usd: Double, path: String, mime: String,
        make: () -> ByteArray, drawMs: Long? = null, claimed: Boolean = false, job: (List<MediaArtifact>, Double) -> MediaGenerationJob,
    ): JsonElement {
        if (!claimed) paid(a)
        val session = a.session(sessionId)
        a.media[op]?.let { return mediaStatus(it) }
        if (claimed) a.useDailyClaim() else a.charge(usd)
        // The generation is reported running before its result.
        val running = when (val j = job(emptyList(), usd)) {
            is ImageGenerationJob -> j.copy(state = MediaGenerationState.GENERATING)
            else -> (j as AudioGenerationJob).copy(state = MediaGenerationState.GENERATING)
        }
        a.emit(when (running) {
            is ImageGenerationJob -> SessionEvent(type = SessionEventType.IMAGE_GENERATION, sessionId = session.id, imageGeneration = running, ts = now())
            else -> SessionEvent(type = SessionEventType.AUDIO_GENERATION, sessionId = session.id, audioGeneration = running as AudioGenerationJob, ts = now())
        })
        if (drawMs != null) {
            a.media[op] = running
            mediaRuns[op] = scope.launch {
                delay(drawMs)
                synchronized(a) {
                    if (!isActive) return@synchronized
                    mediaRuns.remove(op)
                    finishMedia(a, session, op, path, mime, make(), usd, job)
                }
            }
            return mediaStatus(running)
        }
        return mediaStatus(finishMedia(a, session, op, path, mime, make(), usd, job))
    }

    private fun finishMedia(
        a: Account, session: ChatSession, op: String, path: String, mime: String, bytes: ByteArray, usd: Double,
        job: (List<MediaArtifact>, Double) -> MediaGenerationJob,
    ): MediaGenerationJob {
        session.files[path] = bytes
        val done = job(listOf(MediaArtifact(path, mime, bytes.size.toLong(), sha256Hex(bytes))), usd)
        a.media[op] = done
        a.emit(when (done) {
            is ImageGenerationJob -> SessionEvent(type = SessionEventType.IMAGE_GENERATION, sessionId = session.id, imageGeneration = done, ts = now())
            else -> SessionEvent(type = SessionEventType.AUDIO_GENERATION, sessionId = session.id, audioGeneration = done as AudioGenerationJob, ts = now())
        })
        return done
    }

    private fun mediaStatus(job: MediaGenerationJob?, audio: Boolean = job is AudioGenerationJob): JsonElement =
        if (audio) enc(AudioGenerationStatus.serializer(), AudioGenerationStatus(job as? AudioGenerationJob, AudioKind.entries))
        else enc(ImageGenerationStatus.serializer(), ImageGenerationStatus(job as? ImageGenerationJob))

    private fun now() = System.currentTimeMillis()

    /** A 512x512 PNG with the prompt's words written on it. */
    private fun png(text: String): ByteArray {
        val image = BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(text.hashCode() or 0x404040)
        g.fillRect(0, 0, 512, 512)
        g.color = Color.BLACK
        g.font = Font(Font.SANS_SERIF, Font.PLAIN, 22)
        text.split(words).chunked(5).forEachIndexed { i, line -> g.drawString(line.joinToString(" "), 20, 40 + 30 * i) }
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** An 8 kHz mono 8-bit WAV of [seconds], one tone per word, pitched by the word. */
    private fun wav(text: String, seconds: Int): ByteArray {
        val rate = 8000
        val parts = text.split(words).filter { it.isNotEmpty() }.ifEmpty { listOf(text) }
        val samples = ByteArray(rate * seconds)
        val per = (samples.size / parts.size).coerceAtLeast(1)
        for (i in samples.indices) {
            val freq = 220 + Math.floorMod(parts[(i / per).coerceAtMost(parts.lastIndex)].hashCode(), 660)
            samples[i] = (128 + 60 * sin(2 * PI * freq * i / rate)).toInt().toByte()
        }
        val out = ByteArrayOutputStream()
        fun int(v: Int) = out.write(byteArrayOf(v.toByte(), (v shr 8).toByte(), (v shr 16).toByte(), (v shr 24).toByte()))
        fun short(v: Int) = out.write(byteArrayOf(v.toByte(), (v shr 8).toByte()))
        out.write("RIFF".toByteArray()); int(36 + samples.size); out.write("WAVEfmt ".toByteArray())
        int(16); short(1); short(1); int(rate); int(rate); short(1); short(8)
        out.write("data".toByteArray()); int(samples.size); out.write(samples)
        return out.toByteArray()
    }

    private companion object {
        const val PHASE = "answer"
        const val QUIZ_PHASE = "INTAKE"
        const val QUIZ_ID = "pick"
        const val ANSWER_PHASE = "ANSWER"
        val STEPS = listOf("Read the request", "Write the answer")
        const val USD_PER_WORD = 0.0001
        const val FIRST_CHECK_CLAIMS = 2
        const val USD_PER_CLAIM = 0.01
        const val USD_PER_PICTURE = 0.02
        const val USD_PER_SOUND = 0.05
    }
}
