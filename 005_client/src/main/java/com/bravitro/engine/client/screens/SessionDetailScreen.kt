package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.Card
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.InputChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.report.ContentReportTargetKind
import com.bravitro.engine.api.sse.StopReasons
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.nav.LocalWideLayout
import com.bravitro.engine.client.screens.state.SessionStatusState
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.OpenFolder
import com.bravitro.engine.client.voice.ComposerCommands
import com.bravitro.engine.client.audio.UnavailableDictation
import com.bravitro.engine.client.platform.LocalSpeechReader
import com.bravitro.engine.client.platform.rememberSpeechReader
import androidx.compose.ui.focus.FocusRequester
import com.bravitro.engine.client.voice.ComposerDictation
import com.bravitro.engine.client.voice.ConversationController
import com.bravitro.engine.client.voice.LiveConversation
import kotlinx.coroutines.launch

/**
 * The chat session screen over its [ChatViewModel] (declared nowhere; its callers hand it the session
 * and a back action): the request and the answers so far, the answer while it streams, a failure, and
 * the composer. A message runs [command] (the daemon's default command, or the slash command it starts
 * with); once the chat has answered, a message is a reply in the same chat. Stop ends the running turn.
 */
@Composable
fun SessionDetailScreen(
    viewModel: ChatViewModel,
    command: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    dictation: ComposerCommands? = null,
    conversation: ConversationController? = null,
) {
    val strings = LocalStringResolver.current
    val state by viewModel.uiState().collectAsState()
    val draft by viewModel.composerText().collectAsState()
    val sending by viewModel.sendInFlight().collectAsState()
    val effort by viewModel.effortLevel().collectAsState()
    LaunchedEffect(viewModel) { viewModel.connectEvents() }
    LaunchedEffect(viewModel) { viewModel.followAwayMode() }
    // The screen's buttons and cards act through the session's controller (WorkflowController).
    SideEffect { viewModel.backAction = onBack }
    val onStop = remember(viewModel) { AbortAction(viewModel) }
    val running = sending || state.isInProgress()
    // Files dropped on the chat are attached to the next message, as picked ones are.
    Column(modifier.fillMaxSize().testTag(UiTestTags.sessionDetail).fileDropTarget(!state.readOnly, viewModel::onFilesPicked, viewModel::fileLimitBand)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = remember(viewModel) { BackAction(viewModel) }, modifier = Modifier.testTag(UiTestTags.sessionDetailBack)) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = strings(UiText.BACK))
            }
            Text(state.title ?: strings(UiText.NEW_CHAT), style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            // The account's away mode, switched from the session's top bar.
            val away by viewModel.awayMode().collectAsState()
            val onAwayToggle = remember(viewModel) { AfkToggleAction(viewModel) }
            AwayModeTopBarButton(away, onAwayToggle)
            // A narrow layout has no rail with the shortcuts pane: its shortcuts open from the top bar.
            if (!LocalWideLayout.current) {
                var shortcutsOpen by remember { mutableStateOf(false) }
                ShortcutsMenu(shortcutsOpen, { shortcutsOpen = it }, viewModel::onNavigateToSettings, away, onAwayToggle)
                // ...and the chat's files open as a bottom sheet: a file opens its page, Insert attaches it to the next message.
                var sheetOpen by remember { mutableStateOf(false) }
                IconButton(onClick = { sheetOpen = true }, modifier = Modifier.testTag("engine.session_detail.project_files")) {
                    Icon(Icons.Outlined.OpenFolder, contentDescription = strings(UiText.FILES_IN_THIS_CHAT))
                }
                if (sheetOpen) {
                    SessionProjectFilesSheet(viewModel.client(), viewModel.sessionId(), { sheetOpen = false }, viewModel::onOpenArtifact, viewModel::attachFile)
                }
            }
        }
        // A verify request no device here can build parks; its banner counts down to the next try and retries now.
        val project = remember(viewModel) { ProjectSession.of(viewModel) }
        project?.stateFlow?.collectAsState()?.value?.takeIf { it.isReconnecting }?.let {
            ParkedWithRetryBanner(it.retryCountDown, onRetry = { registerExecutor(project, force = true) })
        }
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each run's request card carries how it ran; its last answer carries the run's meta (time, effort, wait).
            for (run in state.completedRuns) {
                run.requestText?.let {
                    item { RequestCard(it, routedLabel = run.routedCommandLabel, autoChosenEffort = run.autoChosenEffort, continuedFrom = run.continuedFrom, earlierFiles = run.earlierFiles, attachments = run.requestAttachments) }
                }
                val meta = AnswerMeta.fromSessionEvents(run.activityEvents, run.effort, run.firstWordWaitMs)
                items(run.messages.size) { Message(run.messages[it], meta.takeIf { _ -> it == run.messages.lastIndex }) }
                if (run.isFailed) {
                    item { WorkflowFailedCard(run.failureUserMessage, run.failureDetail, evaluateScore = run.evaluateScore, resumeAvailable = false, replayed = true) }
                } else if (run.endedEarly) {
                    item { WorkflowStoppedCard(null, Modifier.testTag(UiTestTags.sessionWorkflowStopped)) }
                }
            }
            state.requestText?.let {
                item {
                    RequestCard(
                        it, routedLabel = state.routedCommandLabel, autoChosenEffort = state.autoChosenEffort, routingReason = state.routingReason,
                        continuedFrom = state.continuedFrom, earlierFiles = state.earlierFiles, attachments = state.requestAttachments,
                    )
                }
            }
            val meta = AnswerMeta.fromSessionEvents(state.rawEvents, state.effectiveEffort(), state.firstWordWaitMs).takeIf { state.isComplete }
            items(state.messageHistory.size) { Message(state.messageHistory[it], meta.takeIf { _ -> it == state.messageHistory.lastIndex }) }
            if (state.streamingText.isNotEmpty()) {
                item { AnswerReadingSurface(state.streamingText, null, streaming = true) }
            }
            // The document a write streams (its cursor and the text inserted at it), until the run completes.
            state.liveDocument?.takeIf { !state.isComplete }?.let { document ->
                item {
                    AnswerCard(AnswerCardSpec(
                        document.renderWithInsert(), UiTestTags.sessionLiveDocument, UiTestTags.sessionLiveDocumentCopy,
                        ContentReportTargetKind.DOCUMENT, streaming = !document.delivered,
                    ))
                }
            }
            // How the run ended when it did not finish: failed, declined or stopped (the terminal cards).
            when {
                state.isFailed -> item {
                    WorkflowFailedCard(state.failureUserMessage, state.failureDetail, state.failureKind, state.evaluateScore, resumeAvailable = false)
                }
                state.isDeclined -> item { WorkflowDeclinedCard(state.finalResult, Modifier.testTag(UiTestTags.sessionWorkflowDeclined), redirectTarget = state.declineRedirect) }
                state.isComplete && state.runCut == StopReasons.USER_STOP -> item { WorkflowStoppedCard(state.stoppedMessage, Modifier.testTag(UiTestTags.sessionWorkflowStopped), sources = state.cutSources) }
                else -> state.failureUserMessage?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
            }
            // The daemon took the request for another place: its offer opens a new chat, runs it here anyway, or goes.
            state.redirectOffer?.takeIf { it.shownInFeed }?.let { offer ->
                val newChat = offer.redirect.target == com.bravitro.engine.api.command.RedirectTarget.NEW_CHAT && viewModel.startChat != null
                item {
                    IntentRedirectCard(
                        offer.redirect.target, resolveLabel(state, strings, offer.redirect.runAnywayCommand.removePrefix("/")),
                        onOpen = if (newChat) viewModel::onOpenNewChat else null, onRunAnyway = viewModel::onRunAnyway,
                        onDismiss = remember(viewModel) { DismissRedirectAction(viewModel) },
                    )
                }
            }
            // A finished run's outcome: its review notes, score and verdict, and a storage failure.
            if (state.isComplete && state.runCut == null) {
                item { CodeRunOutcome(null, state.evaluateScore, state.evaluateVerdict, state.deliverableWarning, emptyList(), state.artifactStorageStatus) }
            }
            // A dropped stream reopens by itself; its card offers to reconnect at once.
            if (state.opening == LoadState.FAILED) item { ConnectionLostCard(onReconnect = { viewModel.reopenChat(autoSend = false, quiet = false) }) }
            buildItems(state, SessionStatusState(), null, null, showWorkflow = false, null, effort, strings)
                .firstOrNull { it.kind == OperationKind.WORKFLOW && it.steps != null }?.let { item { RunStepsIndicator(it) } }
            state.pendingQuiz?.let { quiz ->
                item(quiz.phaseId) { QuizCard(quiz, enabled = !state.readOnly, QuizSelectAction(viewModel), onSubmit = { viewModel.submitQuiz(quiz.phaseId, it) }) }
            }
            state.goalProgress?.let { goal -> item { GoalProgressRow(goal, running, onStop = onStop) } }
            state.answerQuestion?.let { question ->
                val offer = question.questions.singleOrNull()?.takeIf { it.id == "goal_offer" }
                // Any other question the run asks is answered on the quiz sheet.
                if (offer == null) item { QuizCard(question, enabled = !state.readOnly, AnswerSelectAction(viewModel), AnswerSubmitAction(viewModel)) }
                else item { GoalOfferCard(offer, enabled = !running && !state.readOnly, AnswerSubmitAction(viewModel)) }
            }
            state.followUps?.takeIf { !running && !state.readOnly }?.let { offer ->
                // The answer's check offers to check the claims it did not reach.
                val checkRest = state.answerCheck?.rest?.let {
                    AnswerCheckState(it, state.checkRestInFlight, stop = viewModel::onStopCheckRest, send = CheckRestRef(viewModel)::callOnCheckRest)
                }
                item { FollowUpStrip(offer, checkRest, onContinueCut = null, onSend = viewModel::sendFollowUp) }
            }
            item { PictureSeriesCards(state.allMedia(), { sessionArtifactBytes(viewModel.client(), viewModel.sessionId(), it) }) }
            item { SessionSongs(viewModel) }
        }
        conversation?.let { LiveConversation(it, viewModel, Modifier.padding(horizontal = 16.dp)) }
        // The chat's files drawer, opened from the attach popover's "Files in this chat".
        var filesOpen by remember { mutableStateOf(false) }
        if (filesOpen) SessionFilesDrawer(viewModel, state, viewModel::refreshProjectFiles, onClose = { filesOpen = false }, Modifier.padding(horizontal = 16.dp))
        // The Files drawer (the composer's files button): the chat's files, earlier documents and results, each
        // opened on this device, downloaded or deleted.
        var allFilesOpen by remember { mutableStateOf(false) }
        if (allFilesOpen) {
            LaunchedEffect(Unit) { viewModel.refreshProjectFiles() }
            val opener = com.bravitro.engine.client.platform.rememberOpenInPlatform(viewModel::localFileAccess)
            val openScope = androidx.compose.runtime.rememberCoroutineScope()
            SessionFilesDrawerContent(
                viewModel, state,
                onOpenFile = { path, name -> opener?.let { open -> openScope.launch { open(path, name).exceptionOrNull()?.message?.let { viewModel.showNotice(it) } } } },
                onOpenArtifact = viewModel::onOpenArtifact,
                Modifier.heightIn(max = 420.dp).padding(horizontal = 16.dp),
                onClose = { allFilesOpen = false },
            )
        }
        // The files attached to the next message; each comes off it from its chip.
        NextMessageFiles(state.attachedFiles, state.materialReads, remember(viewModel) { DetachFileReference(viewModel) }, Modifier.padding(horizontal = 16.dp))
        // The speed a drag past the plan's max asked for; the composer's speed controls (its speed button) show it.
        var lockedSpeed by remember { mutableStateOf<SpeedAttempt?>(null) }
        // The session's composer (ComposerBar): the field, its actions row and command dock; the
        // attach button stands before it, the dictation's mic (and its recording bar) beside it.
        val transcriber = dictation ?: UnavailableDictation
        val listening by transcriber.activeState.collectAsState()
        val voiceLevel by transcriber.audioLevel.collectAsState()
        val voiceStatus by transcriber.partialText.collectAsState()
        val composerFocus = remember { FocusRequester() }
        var commandsExpanded by remember { mutableStateOf(false) }
        // An unanswered chat's first message goes as the chat's command; later ones reply.
        val answered = state.messageHistory.isNotEmpty() || state.completedRuns.isNotEmpty()
        // Read aloud takes the chat's latest answer to the platform's reader (none where no speech engine runs).
        val reader = LocalSpeechReader.current ?: rememberSpeechReader()
        val readLatest = { (state.messageHistory.lastOrNull { it is SessionMessage.AssistantText } as? SessionMessage.AssistantText)?.let { reader?.speak(state.sessionId, it.text) } }
        Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The attach button's popover picks files and lists the chat's files to attach.
            if (!state.readOnly) AttachButton(viewModel, state, onOpenAllFiles = { filesOpen = true })
            val bar: @Composable RowScope.() -> Unit = {
                ComposerBar(
                    component = viewModel, state = state, promptText = draft, isSending = running,
                    selectedCommand = if (answered) "" else command, selectedEffort = effort,
                    interaction = if (state.isComplete) ComposerPanelState.COMPLETE else ComposerPanelState.EDITING,
                    chromeGlass = null, transcriber = transcriber, listening = listening, voiceLevel = voiceLevel,
                    voiceStatus = voiceStatus, composerFieldFocus = composerFocus, commandsExpanded = commandsExpanded,
                    onCommandsExpandedChange = { commandsExpanded = it }, lockedSpeed = lockedSpeed,
                    onLockedSpeedChange = { lockedSpeed = it }, onSpeedControlsOpening = { commandsExpanded = false }, onStopRequested = onStop,
                    onReadAloud = { readLatest() }, onOpenFiles = { allFilesOpen = true }, modifier = Modifier.weight(1f),
                )
            }
            // With a dictation, the mic (and its recording bar) sits beside the composer; its text joins the draft.
            if (dictation != null) {
                ComposerDictation(
                    dictation,
                    onText = { viewModel.setInput(listOf(draft.trim(), it).filter(String::isNotBlank).joinToString(" ")) },
                    Modifier.weight(1f),
                    bar,
                )
            } else {
                bar()
            }
        }
    }
}

@Composable
private fun Message(message: SessionMessage, meta: AnswerMeta? = null) {
    when (message) {
        // An answer is drawn by the answer card: markdown with its sources and check, and its actions.
        is SessionMessage.AssistantText -> AnswerReadingSurface(message.text, message.check, streaming = false, AnswerActions(meta = meta))
        is SessionMessage.ErrorMessage -> Text(listOfNotNull(message.label, message.body).joinToString("\n"), color = MaterialTheme.colorScheme.error)
    }
}

/**
 * The quiz the run asks, one question at a time (QuizSheet); each pick goes to the session ([onSelect]) and
 * the answers are sent once every required question has one. Put away (back on the first question), it waits
 * as a line with "Answer".
 */
@Composable
private fun QuizCard(quiz: QuizOverlayState, enabled: Boolean, onSelect: (String, String) -> Unit, onSubmit: (Map<String, String>) -> Unit) {
    var away by remember(quiz.phaseId) { mutableStateOf(false) }
    if (away) return QuizWaitingEntry(quiz, onEdit = { away = false })
    Card(Modifier.fillMaxWidth().testTag(UiTestTags.sessionQuizSheet)) {
        QuizSheet(quiz, onSelect, onSubmit, enabled = enabled, onDismiss = { away = true })
    }
}
