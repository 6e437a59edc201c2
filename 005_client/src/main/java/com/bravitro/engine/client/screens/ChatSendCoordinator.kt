package com.bravitro.engine.client.screens

import com.bravitro.engine.api.command.CommandReplyQueuedResponse
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.session.SessionTitleFormatter
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.SourceFileSelection
import com.bravitro.engine.api.workflow.WorkflowModifiers
import com.bravitro.engine.client.findCountryCode
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.BodyJsonReader
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.platform.LocalModelState
import com.bravitro.engine.client.platform.defaultDispatcher
import com.bravitro.engine.client.platform.lostAnswerReplayEnabled
import com.bravitro.engine.client.resolveOutputLanguage
import com.bravitro.engine.client.screens.chat.renameSession
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.hints.TitleGenerator
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlin.coroutines.cancellation.CancellationException
import kotlin.random.Random
import kotlin.time.Clock

/**
 * Sends notes that were queued for a run that has now finished (and was not
 * cancelled) as the next request, once the composer is free.
 */
fun sendLeftoverNotes(vm: ChatViewModel) {
    val state = vm.uiState().value
    val leftover = state.rawEvents.toNoteItems()
        .filter { !it.used && vm.sentNotes().contains(it.text) }
        .map { it.text }
    vm.sentNotes().clear()
    // The notes the server matched are collected above and the set is cleared in every case, so a
    // cancelled or unfinished run drops them.
    if (state.isComplete && !state.isCancelled) {
        if (leftover.isEmpty() && state.heldNotes.isEmpty()) {
            return
        }
        vm.scope().launch {
            // This waits at most ten seconds; on timeout the checks below still run on the current
            // state.
            withTimeoutOrNull(10_000L, DeferredAwaitLambda(vm))
            val held = vm.uiState().value.heldNotes
            // distinct drops a note that is both leftover and held, so it is sent once.
            val notes = (leftover + held).distinct()
            // Notes are sent only when nothing else could be overwritten: a blank composer, no
            // send in flight and no open question.
            if (notes.isNotEmpty() && vm.composerText().value.isBlank() && !vm.sendInFlight().value &&
                vm.uiState().value.activeQuestion == null
            ) {
                vm.logger().i { "leftover notes go on as the next request: notes=${leftover.size} held=${held.size}" }
                val text = notes.joinToString("\n\n")
                vm.uiState().update { it.copy(heldNotes = persistentListOf()) }
                vm.setSendingLeftovers(true)
                vm.setInput(text)
                vm.beginRun()
                // The sending-leftovers flag is set only while this command is submitted.
                vm.submitCommand("r", text, null, true)
                vm.setSendingLeftovers(false)
                return@launch
            }
            vm.logger().w { "leftover notes not sent on: the composer is in use; notes=${leftover.size} held=${held.size}" }
        }
    }
}

/**
 * Sends [prompt] as a `command.reply`.
 *
 * @param useFullHistory passed on to the request's context section.
 * @param pending a stored send whose params are reused as they are.
 * @return `true` when the server accepted the request or queued it as a note
 *   for the running work, `false` when it was refused.
 */
suspend fun ChatViewModel.sendReply(
    prompt: String,
    sourceFiles: SourceFileSelection,
    intentConfirmed: Boolean = false,
    useFullHistory: Boolean = false,
    attempt: Int = 0,
    pending: PendingSend? = null,
    sendId: String? = pending?.sendId,
    callerToken: String? = null,
): Boolean {
    val value = uiState().value
    val token = runTracker().tokens().next()
    val level = resolveEffort(uiState().value.commands, selectedCommand(), effortLevel().value)
    prepareSend(value, prompt, token, level)
    val params = pending?.payload ?: buildJsonObject {
        put("prompt", prompt)
        put("session_id", sessionId())
        put("source", "interactive")
        put("source_files", Json.encodeToJsonElement(SourceFileSelection.serializer(), sourceFiles))
        sendId?.let { put("send_id", it) }
        if (intentConfirmed) put("intent_confirmed", true)
        putContext(this, useFullHistory)
        putModifiers(
            WorkflowModifiers(
                effort = level,
                language = resolveOutputLanguage(settings()),
                country = findCountryCode(
                    settings().getStringOrNull("settings_country"),
                ),
            ),
        )
    }.also { pending?.payload = it } // a stored send keeps the params it was sent with
    setSendToken(token)
    val reply = try {
        postReply(this, params, callerToken)
    } catch (error: ApiException) {
        // Only a lost project folder binding is handled here; any other error is rethrown, and a
        // 4xx status first releases the send.
        if (error.errorCode != ErrorCode.ERR_PROJECT_FOLDER_REQUIRED) {
            val status = error.httpStatus
            if (status != null && status in 400..499) releaseSend()
            throw error
        }
        // The project folder binding was lost: seed it again once and repeat the same params.
        logger().w { "command.reply refused: project folder binding lost — re-seeding once and retrying" }
        if (ProjectSession.of(this)?.let { SyncClient.ensureProjectFolder(it, "reply", false) } != true) {
            releaseSend()
            return false
        }
        // A repeated refusal goes to the caller without another reseed; a 4xx status first
        // releases the send.
        try {
            postReply(this, params, callerToken)
        } catch (retryError: ApiException) {
            val retryStatus = retryError.httpStatus
            if (retryStatus != null && retryStatus in 400..499) releaseSend()
            throw retryError
        }
    }

    // A reply without an execute envelope that is routed to a pending
    // correction was queued as a note for the running work.
    if ((reply["routed_to"] as? JsonPrimitive)?.content == "pending_correction") {
        releaseSend()
        val queued = EngineJson.json.decodeFromJsonElement(CommandReplyQueuedResponse.serializer(), reply)
        // Both checks use the state from before the send: with no run live or awaited, the queued
        // note is only shown by reloading the history.
        if (!value.hasLiveRun() && !value.isWaitingOnRun()) {
            reloadHistory()
        } else if (!value.hasLiveRun() || !uiState().value.hasLiveRun()) {
            logger().w { "reply queued as a note as the run ended here: attempt=${attempt + 1}" }
            // The run may settle shortly after the reply; send again with a fresh send id.
            if (attempt < 3) {
                delay(2_000)
                // The repeat builds fresh params because pending is not passed on.
                return sendReply(
                    prompt,
                    sourceFiles,
                    intentConfirmed,
                    useFullHistory,
                    attempt + 1,
                    sendId = sendId?.let { "$it-w${attempt + 1}" },
                )
            }
            showNotice(UiText.RUN_ACTIVE_HERE)
            return false
        }
        sentNotes().add(queued.queuedText)
        logger().i {
            "note queued for the running work: chars=${queued.queuedText.length} waiting=${queued.queuedCount}"
        }
        clearInput()
        return true
    }
    val response = EngineJson.json.decodeFromJsonElement(CommandExecuteResponse.serializer(), reply)

    // The server matched the text to a command that cannot run here: show the redirect and stop.
    if (response.isRedirect) {
        releaseSend()
        return showIntentRedirect(
            this, checkNotNull(response.redirect), prompt,
            !value.hasLiveRun(),
            sourceFiles,
        )
    }

    val accepted = response.isAccepted
    // An accepted reply keeps the send held until the run shows it; only a refused one releases
    // it.
    if (!accepted) releaseSend() else setSavedHistory(null)
    if (accepted) {
        clearInput()
    } else {
        ChatStateUpdater.applyResponse(this, response.status, response.result, response.error)
    }
    uiState().update { current ->
        val statusLine = if (accepted) strings().text(UiText.RUN_REVISING) else current.statusHeadline
        current.copy(
            pendingStartLine = if (accepted) strings().text(UiText.RUN_REVISING) else current.pendingStartLine,
            statusHeadline = statusLine,
        )
    }
    // The reply may start the next run while the shown one ends: wait for
    // that state before the new run is shown.
    val startsNext = value.hasLiveRun() && value.queuedFollowUp == null
    var shown = value
    var runToken = token
    if (accepted && startsNext) {
        // When the state does not match within ten seconds, the current state is used instead of
        // blocking the send.
        shown = withTimeoutOrNull(10_000) { uiState().first(StatusCheckLambdaSecond()) } ?: uiState().value
        // A fresh token keeps events of the ended run from being taken for the new one.
        runToken = runTracker().tokens().next()
        logger().i { "reply started the next run as the shown one ended: ended=${!shown.hasLiveRun()}" }
    }

    // A new run view is opened only when the shown run has ended or the reply starts the next one;
    // otherwise the live run keeps its view.
    if (accepted && (shown.isComplete || shown.isCancelled || shown.isFailed || shown.isDeclined || startsNext)) {
        setRunStarting(true)
        runTracker().setRunToken(runToken)
        runTracker().seenEvents().clear()
        uiState().update {
            withUserTurn(it, prompt, shown).copy(
                sentCommand = commandName(selectedCommand()),
                requestAttachments = sourceFiles.paths,
            )
        }
        // The old event job is cancelled before connectEvents so two streams never feed the same
        // state.
        runTracker().job()?.cancel()
        runTracker().setJob(null)
        connectEvents()
        if (startsNext) {
            beginRun()
        }
    }
    if (accepted) {
        recordEffort(this, level, value)
    }
    return accepted
}

/**
 * Dispatch-time check of a slash command. Returns an error message
 * when the input cannot be sent or null when it is safe to dispatch.
 */
fun commandInputError(vm: ChatViewModel, name: String, args: String): String? = when {
    // resume needs no arguments; r and prompt commands need a non-blank argument.
    name == "resume" -> null
    name == "r" && args.isNotBlank() -> null
    isPromptCommand(name) && args.isNotBlank() -> null
    else -> {
        val commands = vm.uiState().value.commands
        if (args.isBlank()) {
            val command = findCommand(commands, name)
            val label = command?.displayName ?: command?.name ?: name
            vm.strings().format(UiText.COMMAND_NEEDS_PROMPT, label.removePrefix("/"))
        } else if (commands.isNotEmpty() && commands.none { it.name == name }) {
            val names = commands.map { it.displayName ?: it.name }.map { it.removePrefix("/") }.distinct().sorted()
            vm.strings().format(UiText.COMMAND_UNKNOWN, name, names.joinToString { "/$it" })
        } else {
            null
        }
    }
}

/**
 * Reads the server record of a send whose answer was lost. Returns true when
 * the record shows that the send ran.
 */
suspend fun recoverLostAnswer(
    vm: ChatViewModel,
    error: Exception,
    pending: PendingSend,
    shown: SessionDetailUiState,
    runToken: String?,
    sourcePaths: List<String>,
    level: EffortLevel?,
    onRan: () -> Unit,
): Boolean = readSendRecord(vm, error, pending, shown, runToken, sourcePaths, level, onRan) == RunOutcome.RAN

/**
 * Replaces the provisional title derived from [prompt] with one generated on
 * the device, as long as the session still shows the provisional title.
 * Failures are only logged.
 */
fun retitleLocally(vm: ChatViewModel, prompt: String) {
    val provisional = SessionTitleFormatter.format(prompt) ?: return
    if (LocalModelState.resolveModel() == null) return
    if (!vm.client().canSaveTitles()) return
    vm.scope().launch {
        val generated = TitleGenerator.generateTitleText(prompt) ?: return@launch
        val title = generated.takeIf { it != provisional } ?: return@launch
        // The title is left alone when the user or the server changed it while the title was being
        // generated.
        if (vm.uiState().value.title != provisional) return@launch
        try {
            val saved = renameSession(vm.client(), vm.sessionId(), title).title
            vm.uiState().update { current ->
                if (current.title == provisional) current.copy(title = saved) else current
            }
        } catch (ex: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops; other failures only leave the
            // provisional title.
            throw ex
        } catch (ex: Exception) {
            vm.logger().w { "local title not saved: ${ex::class.simpleName}" }
        }
    }
}

/**
 * Runs [send]. When its answer is lost after dispatch, asks once more with the
 * caller token; otherwise the server record decides whether the send ran,
 * is sent again, or the failure is rethrown.
 */
suspend fun <T> sendWithReplay(
    vm: ChatViewModel,
    pending: PendingSend,
    shown: SessionDetailUiState,
    runToken: String?,
    sourcePaths: List<String>,
    level: EffortLevel?,
    onRan: () -> Unit,
    send: suspend (callerToken: String?) -> T,
): T? {
    val failure = try {
        return send(null)
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        e
    }
    // The dispatch time is read before the repeat because the repeat may clear it; it is put back
    // below when the repeat failed without leaving.
    val dispatchedAt = vm.pendingDispatchAt()
    val callerToken = pending.callerToken()
    // A repeat with the caller token happens only when the client can replay sends, a token
    // exists, the record was not read yet, the send was dispatched, the failure counts as a lost
    // answer and lost-answer replay is enabled.
    val replay: Result<T>? =
        if (!vm.client().canReplaySends() || callerToken == null || pending.isRecordRead() ||
            dispatchedAt == null || !isAnswerLost(failure) || !lostAnswerReplayEnabled.value
        ) {
            null
        } else {
            vm.logger().w {
                "send answer lost after dispatch: the server deduplicates sends, so it is asked again at once (note=${pending.isNote()})"
            }
            val sentAt = pending.sentAtMs
            try {
                Result.success(send(callerToken))
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // When the repeat never left the device, or the pending dispatch was cleared, the
                // first send's dispatch time, sent time and held input are restored so the record
                // read below still applies to it.
                if (vm.pendingDispatchAt() == null || neverLeft(e)) {
                    vm.setPendingDispatchAt(dispatchedAt)
                    pending.setRetried(true)
                    pending.sentAtMs = sentAt
                    if (pending.hadHeldInput() && !vm.restoreSend(pending.toUnconfirmed())) {
                        vm.logger().w { "held send not restored after the repeat" }
                    }
                }
                // A repeat that never left falls through to the record read with the first
                // failure; any other repeat failure is rethrown by getOrThrow below.
                if (neverLeft(e)) null else Result.failure(e)
            }
        }
    // A successful repeat returns its result; a null result also falls through to the record read.
    replay?.getOrThrow()?.let { return it }
    return when (readSendRecord(vm, failure, pending, shown, runToken, sourcePaths, level, onRan)) {
        // With no record or an unreadable one, the first failure is rethrown, not the repeat's
        // failure.
        null, RunOutcome.UNREADABLE -> throw failure
        // The record shows the send ran, so the chat was already updated by readSendRecord and
        // there is no result to return.
        RunOutcome.RAN -> null
        RunOutcome.NOT_RAN -> {
            // A note that the server did not record is not sent again; the first failure is
            // rethrown.
            if (pending.isNote()) {
                throw failure
            }
            vm.logger().w {
                "the server wrote nothing to the chat for the send whose answer was lost: sending it once more"
            }
            // The flag is reset so that a lost answer on this second send can read the record
            // again.
            pending.setRecordRead(false)
            send(null)
        }
    }
}

/**
 * Reads the chat's server record for a send whose answer was lost after
 * dispatch. Returns null when there is nothing to read; when the record shows
 * that the send ran, the chat is updated as if the answer had arrived.
 */
suspend fun readSendRecord(
    vm: ChatViewModel,
    error: Exception,
    pending: PendingSend,
    shown: SessionDetailUiState,
    runToken: String?,
    sourcePaths: List<String>,
    level: EffortLevel?,
    onRan: () -> Unit,
): RunOutcome? {
    // The record is read at most once per pending send, and only for a dispatched send whose
    // answer counts as lost.
    if (pending.isRecordRead() || vm.pendingDispatchAt() == null || !isAnswerLost(error)) {
        return null
    }
    val send = pending.toUnconfirmed()
    // Input is put back before the read; if the record shows the send ran, clearInput below
    // removes it again.
    pending.setInputRestored(pending.canRestoreInput() && vm.restoreSend(send))
    vm.logger().w { "send answer lost after dispatch: reading the chat's server record (note=${send.note})" }
    val record = reconcileSend(vm.client(), vm.sessionId(), send) {
        // A note counts as shown when it already appears among the chat's notes.
        send.note && vm.uiState().value.rawEvents.toNoteItems().any { it.text == send.shown.trim() }
    }
    pending.setRecordRead(true)
    vm.logger().i { "unconfirmed send: record=$record" }
    // Only a send that ran changes the chat here; NOT_RAN and UNREADABLE go back to the caller
    // unchanged.
    if (record != RunOutcome.RAN) return record
    onRan()
    vm.clearInput()

    if (send.note) {
        // The text is trimmed to match the note entries used for the shown check above and by
        // sendLeftoverNotes.
        vm.sentNotes().add(send.shown.trim())
        vm.releaseSend()
    } else {
        vm.setSavedHistory(null)
        // A run that is already live is left as it is; only the event stream is restarted when its
        // job is not active.
        if (!vm.uiState().value.hasLiveRun()) {
            openRunView(
                vm,
                shown,
                runToken,
                send.shown,
                send.command,
                sourcePaths,
                level,
                null,
            )
        }
        val job = vm.runTracker().job()
        if (job?.isActive != true) vm.connectEvents()
    }
    vm.uiState().update { it.copy(pendingStartLine = null, needsRefresh = true) }
    vm.reloadHistory()
    return RunOutcome.RAN
}

/**
 * Waits until the shown run has settled and, for a finished run, until the
 * answer to its question has been handed over.
 */
suspend fun awaitAnsweredRun(vm: ChatViewModel) {
    val settled = withTimeoutOrNull(20_000) { vm.uiState().first(StatusCheckLambda()) } != null
    if (settled && vm.uiState().value.isComplete) {
        withTimeoutOrNull(10_000) {
            val sequence = vm.uiState().value.runGeneration
            // This waits until the pending answer belongs to the current answer sequence, checking
            // every 25 ms, within the 10 second limit.
            while (vm.runHandle?.generation != sequence) {
                delay(25)
            }
            checkNotNull(vm.runHandle).completion.await()
        }
    }
    if (!settled) {
        vm.logger().w {
            "send under a final answer: its run still waits for its question after 20000ms; sent as a fresh request"
        }
    }
}

/** True while the stream is active and has delivered an event within the last 20 seconds. */
fun isStreamFresh(vm: ChatViewModel): Boolean {
    if (vm.uiState().value.isStreaming()) {
        val job = vm.runTracker().job()
        if (job?.isActive == true) {
            val lastEvent = vm.lastEventAt()
            // A lastEventAt of 19,999 ms ago still counts as fresh; at 20,000 ms the stream counts
            // as stale.
            if (lastEvent != null && Clock.System.now().toEpochMilliseconds() - lastEvent < 20_000L) {
                return true
            }
        }
    }
    return false
}

/**
 * Shows the run started by a send: an ended run is replaced by the new one and
 * the event stream is restarted; otherwise only a working placeholder is updated.
 */
fun openRunView(
    vm: ChatViewModel,
    shown: SessionDetailUiState,
    runToken: String?,
    prompt: String,
    command: String,
    sourcePaths: List<String>,
    level: EffortLevel?,
    turnIndex: Int?,
) {
    // While the shown run has not ended, only a working placeholder takes the new turn and the
    // stream is kept.
    if (!shown.isComplete && !shown.isCancelled && !shown.isFailed && !shown.isDeclined) {
        if (shown.showsWorkingPlaceholder()) {
            vm.runTracker().setRunToken(runToken)
            vm.uiState().update {
                withUserTurn(it, prompt, shown).copy(
                    sentCommand = command,
                    requestAttachments = sourcePaths,
                    turnIndex = turnIndex,
                )
            }
        }
    } else {
        vm.setRunStarting(true)
        vm.runTracker().setRunToken(runToken)
        vm.runTracker().seenEvents().clear()
        vm.uiState().update {
            withUserTurn(it, prompt, shown).copy(
                sentCommand = command,
                requestAttachments = sourcePaths,
                turnIndex = turnIndex,
            )
        }
        vm.runTracker().job()?.cancel()
        vm.runTracker().setJob(null)
        vm.connectEvents()
    }
    recordEffort(vm, level, shown)
    vm.clearInput()
    vm.uiState().update { it.copy(isSending = false) }
}

private suspend fun postReply(
    vm: ChatViewModel,
    params: JsonObject,
    callerToken: String?,
): JsonObject {
    val client = vm.client()
    val method = "command.reply"
    val request =
        ClientJsonRpcRequest(
            method = method,
            params = withCallerToken(params, callerToken),
            id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
        )
    val httpResponse = dispatchWithRetry(client, method, request, true)
    // The boot header is recorded before the status check, so a failed response still updates it.
    client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
    checkResponse(httpResponse, client, method)
    val body = withContext(defaultDispatcher, BodyJsonReader(httpResponse))
    val response = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
    val error = response.error
    if (error != null) {
        // A server-issued 401 clears the stored tokens.
        if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
            client.onSessionChanged()
        }
        val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
        // The raw error data is read from the body, since the decoded response does not carry it.
        val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
        val failure =
            ApiException(
                errorCode = code,
                httpStatus = null,
                rpcCode = error.code,
                message = describeError(code, error.message, null, method, data),
                serverMessage = error.message,
                data = data,
            ).also { reportRefusal(it, client) }
        throw failure
    }
    return withContext(defaultDispatcher) {
        // A missing result is decoded from JsonNull; the call fails if the result is not an
        // object.
        EngineJson.json.decodeFromJsonElement(JsonObject.serializer(), response.result ?: JsonNull)
    }
}

/** The send helpers a chat's project session calls (RedirectHandler). */
object ChatSendCoordinator {
    /**
     * The run of command [name] with [body] as its prompt, confirmed past the daemon's redirect
     * (intent_confirmed); null, with the reason told, when the command cannot be sent ([commandInputError]).
     */
    fun commandPrompt(session: ProjectSession, name: String, body: String): ChatDraftSubmission? {
        val command = commandName(name)
        commandInputError(session.chat, command, body)?.let {
            session.chat.showNotice(it)
            return null
        }
        return ChatDraftSubmission(command, body, null, intentConfirmed = true, deepen = false, files = emptyList())
    }
}
