/*
 * Runs ChatViewModel end to end against a StandIns server on a fixed free port, with a paid
 * account whose AI use is accepted and one session that chat() makes. Tests either drive the view
 * model directly and wait on its uiState, sendInFlight or composerText flows, or render
 * SessionDetailScreen in an ImageComposeScene and act through test tags with click, slide and
 * shows. Every scene call is made on the Swing thread through onUiThread. Several tests stop the
 * server to cover offline sends, lost streams and restarts, and one starts it again on the same
 * port. The scope, store, HTTP client and server are torn down after every test.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.bravitro.engine.api.actions.Actions
import com.bravitro.engine.api.image.ImageGenerationRequest
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.sse.StopReasons
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.SourceFileSelection
import com.bravitro.engine.api.workflow.WorkflowModifiers
import com.bravitro.engine.api.workflow.GoalProgress
import com.bravitro.engine.api.workflow.GoalState
import com.bravitro.engine.client.LocalEffortLevel
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.nav.NavIntent
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.callRpc
import com.bravitro.engine.client.platform.readTextFromClipEntry
import com.bravitro.engine.client.storage.DesktopPaths
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.stubs.StandIns
import io.ktor.client.HttpClient
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.net.ServerSocket
import javax.swing.SwingUtilities
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.jvm.internal.Ref
import kotlin.time.Clock
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** The live chat session against the daemon stand-in (a paid account, one chat). */
class ChatViewModelTest {
    /**
     * Runs before the fields below, so the server, stores and app storage all see user.home
     * already pointing at the temp directory.
     */
    init {
        // Files attached with no bound folder are kept in app storage, under a throw-away home.
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("chat-home").toString())
        runCatching { DesktopPaths.installIdentity("chattest", "Chat Test") }
    }

    /**
     * A free port is found by opening and closing a ServerSocket. Unlike binding port 0, this
     * keeps the number known, so a stopped server can be started again on the same address and
     * base stays valid.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val base = "http://127.0.0.1:$port"
    /**
     * StandIns is built with the same base the client uses.
     */
    private val stand = StandIns(base)
    private val server = stand.start("127.0.0.1", port)
    private val http = HttpClient()
    /**
     * The SupervisorJob stops one failing view-model coroutine from cancelling the others; all
     * view models the tests open share this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Set by chat(), which every test calls first, and replaced in the restart test; close
     * disposes whichever store is current.
     */
    private lateinit var store: AccountStateStore

    @AfterTest
    fun close() {
        // The scope is cancelled first so the view models' coroutines stop before the store,
        // client and server they use go away.
        scope.cancel()
        store.dispose()
        http.close()
        server.stop()
    }

    /** Signs a paid account up and opens a chat; a view model over it. */
    private suspend fun chat(): Pair<String, () -> ChatViewModel> {
        // Each call signs the same email up on this test's fresh server, then verifies with the
        // code the StandIns auth last issued for it.
        val email = "chat@example.org"
        http.post("$base/auth/v1/signup") { contentType(ContentType.Application.Json); setBody("""{"email":"$email","password":"pw123456"}""") }
        val verified = http.post("$base/auth/v1/verify") {
            contentType(ContentType.Application.Json)
            setBody("""{"type":"signup","email":"$email","token":"${stand.auth.lastCode(email)}"}""")
        }.bodyAsText().let { Json.parseToJsonElement(it).jsonObject }
        // The !! make the test fail at once if the verify reply has no token or user id.
        val jwt = verified["access_token"]!!.jsonPrimitive.content
        val userId = (verified["user"] as JsonObject)["id"]!!.jsonPrimitive.content
        // The account is made paid before the session is created and before any AI call.
        stand.accounts.setPaid(userId)
        val sessionId = http.post("$base/v1/sessions") { bearerAuth(jwt); contentType(ContentType.Application.Json); setBody("{}") }
            .bodyAsText().let { Json.parseToJsonElement(it).jsonObject["session_id"]!!.jsonPrimitive.content }
        // Every settings key other than engine.daemon.url reads as null, so the client takes only
        // its daemon URL from here.
        val spec = DesktopFlavor.load(setting = { p, _ -> base.takeIf { p == "engine.daemon.url" } })
        // Signed in for one hour from now. chat() returns a factory rather than a single view
        // model: each call opens another ChatViewModel on the same session and store, with a
        // ProjectSession made against it, which the reopen and restart tests rely on.
        store = AccountStateStore(spec, MutableStateFlow<AuthState>(AuthState.SignedIn(jwt, userId, Clock.System.now() + 1.hours)))
        // The user has allowed AI for this account (the permission every AI call waits on).
        store.authManager.accept()
        // The chat's project session is made with it, as the chat route does.
        return sessionId to { ChatViewModel(store, sessionId, scope).also { ProjectSession(it, store.createDocumentStorage(), sessionId) } }
    }

    @Test
    fun aSentMessageStreamsItsAnswerIntoTheState() = runBlocking {
        val (sessionId, open) = chat()
        val vm = open()
        vm.beginRun()
        vm.submitCommand("chat", "hello streamed world", null, false)
        val done = withTimeout(10_000) { vm.uiState().first { it.isComplete } }
        // Joins the AssistantText messages; if there are none, finalResult is compared instead.
        // The expected answer is the prompt itself.
        assertEquals("hello streamed world", done.messageHistory.joinToString { (it as SessionMessage.AssistantText).text }.ifEmpty { done.finalResult })
        // The daemon took the first send: no saved copy of it is left.
        withTimeout(10_000) { vm.sendInFlight().first { !it } }
        assertNull(store.sendQueue.saved(sessionId))
    }

    /** A new chat's first send the daemon never took survives: its words come back, also into the chat opened again (after a restart). */
    @Test
    fun aNewChatsFirstSendSurvivesUntilTheDaemonTakesIt() = runBlocking {
        val (sessionId, open) = chat()
        val vm = open()
        // stop(0, 0) shuts the server down with no grace period, so the submit below cannot reach
        // the daemon.
        server.stop(0, 0)
        // The last effort level is sent so the reopened view model's effort can be checked against
        // it.
        vm.submit("keep these words", "", WorkflowModifiers(EffortLevel.entries.last()), true)
        withTimeout(10_000) { vm.composerText().first { it == "keep these words" } }
        // A second view model on the same store must get both the words and the effort back.
        val reopened = open()
        assertEquals("keep these words", reopened.composerText().value)
        assertEquals(EffortLevel.entries.last(), reopened.effortLevel().value)
        // Clears the queued send so it is not left saved when the test ends.
        store.sendQueue.confirm(sessionId)
    }

    /** A reply that does not go through leaves its words in the composer. */
    @Test
    fun aReplyThatFailsKeepsItsWordsInTheComposer() = runBlocking {
        val (_, open) = chat()
        val vm = open()
        vm.submit("keep my request", "chat", WorkflowModifiers(), true)
        // The first request is answered and its send finished before the server goes away, so only
        // the second send fails.
        withTimeout(10_000) { vm.uiState().first { it.isComplete && it.messageHistory.isNotEmpty() } }
        withTimeout(10_000) { vm.sendInFlight().first { !it } }
        server.stop(0, 0)
        // The draft is set as typing would; after the failed send the composer must still hold it
        // rather than be cleared.
        vm.setInput("and this one")
        vm.submit("and this one", "", WorkflowModifiers(), true)
        // A longer bound than elsewhere, leaving the failing send time to end.
        withTimeout(30_000) { vm.sendInFlight().first { !it } }
        assertEquals("and this one", vm.composerText().value)
    }

    /**
     * Each request stays above its own answer: the finished run goes into the chat's completed runs (saved in its run
     * history) as the next is sent. Reopened, the daemon's replay adds no run twice; the client started again without
     * the daemon shows the saved runs and the last request.
     */
    @Test
    fun eachRequestStaysWithItsAnswerAndTheFinishedRunsShowAgainWhenTheChatOpensAfterARestart() = runBlocking {
        val (_, open) = chat()
        val vm = open()
        vm.submit("keep my request", "chat", WorkflowModifiers(), true)
        // The run's end has joined its time line (its end time marks the saved run), as before the user sends again.
        withTimeout(10_000) { vm.uiState().first { it.isComplete && it.messageHistory.isNotEmpty() && it.rawEvents.lastOrNull()?.type == SessionEventType.DONE } }
        withTimeout(10_000) { vm.sendInFlight().first { !it } }
        vm.submit("and this one", "", WorkflowModifiers(), true)
        // Each pair is a request with its answer texts; each answer is expected to be its
        // request's text.
        val turns = listOf("keep my request" to listOf("keep my request"), "and this one" to listOf("and this one"))
        // The second request's state must show the first run in completedRuns and the new one as
        // the current run.
        withTimeout(10_000) { vm.uiState().first { it.isComplete && it.turns() == turns } }
        // The live completion saves the run history: the finished run and the last request, read as the chat opened again reads it.
        val saved = open().runHistoryStore()!!
        // Polls every 50 ms until the saved history holds one finished run and its current request
        // is the second one.
        withTimeout(10_000) { while (saved.loadHistory()?.let { it.runs.size to it.current.requestText } != (1 to "and this one")) delay(50) }
        val reopened = open().also { it.connectEvents() }
        // Waits for the controller's completion and then for the replay to drain with the run
        // complete, so any run the replay added twice would show in turns.
        withTimeout(10_000) { reopened.sessionController().completion().await(); reopened.uiState().first { it.replayDrained && it.isComplete } }
        assertEquals(turns, reopened.uiState().value.turns())
        // From here the daemon is gone, so only saved history can fill the restarted chat.
        server.stop(0, 0)
        // The signed-in state is read before dispose; the new store on the next lines takes the
        // old store's spec and this state.
        val signedIn = store.getAuthState()!!.value
        store.dispose()
        store = AccountStateStore(store.spec, MutableStateFlow(signedIn))
        val restarted = open()
        withTimeout(10_000) { restarted.sessionController().completion().await() }
        // Offline, the first turn and the last request text can only come from the saved run
        // history.
        assertEquals(turns.first() to "and this one", restarted.uiState().value.let { it.turns().first() to it.requestText })
    }

    @Test
    fun aSendThatStartsNoRunLeavesTheLastRunShownOnceWhenTheChatOpensAgain() = runBlocking {
        val (_, open) = chat()
        val vm = open()
        // A normal run is finished first, so there is a completed run for the redirect to leave in
        // place.
        vm.submit("keep my request", "chat", WorkflowModifiers(), true)
        withTimeout(10_000) { vm.uiState().first { it.isComplete && it.rawEvents.lastOrNull()?.type == SessionEventType.DONE } }
        withTimeout(10_000) { vm.sendInFlight().first { !it } }
        // The daemon takes a picture request to another place: no run starts, and the finished run is saved as finished.
        vm.submit("image of a red fox", "", WorkflowModifiers(), true)
        // A set redirectOffer shows the daemon answered this send with a redirect, not a run.
        withTimeout(10_000) { vm.uiState().first { it.redirectOffer != null } }
        val saved = open().runHistoryStore()!!
        // Polls every 50 ms until the saved history holds exactly one run.
        withTimeout(10_000) { while (saved.loadHistory()?.runs?.size != 1) delay(50) }
        // Opened again, the daemon replays that run as its last one: it shows once.
        val reopened = open().also { it.connectEvents() }
        withTimeout(10_000) { reopened.sessionController().completion().await(); reopened.uiState().first { it.replayDrained && it.isComplete } }
        // Turns with no answers are dropped: the redirected request is the current request with an
        // empty message list.
        assertEquals(listOf("keep my request" to listOf("keep my request")), reopened.uiState().value.turns().filter { it.second.isNotEmpty() })
    }

    /** Each request with its answers, the finished runs' and then the run shown. */
    private fun SessionDetailUiState.turns() =
        (completedRuns.map { it.requestText to it.messages } + (requestText to messageHistory)).map { (request, answers) ->
            request to answers.map { (it as SessionMessage.AssistantText).text }
        }

    @Test
    fun theRunsEventsAreKeptAsItsTimeLine() = runBlocking {
        val vm = chat().second()
        vm.beginRun()
        vm.submitCommand("chat", "hello time line", null, false)
        // Either end event may be the last one on the time line, so both count.
        val ends = setOf(com.bravitro.engine.api.sse.SessionEventType.WORKFLOW_COMPLETE, com.bravitro.engine.api.sse.SessionEventType.DONE)
        // The run's end joins the time line just after it marks the run complete.
        val done = withTimeout(10_000) { vm.uiState().first { it.isComplete && it.rawEvents.lastOrNull()?.type in ends } }
        // The event types are the failure message.
        assertTrue(done.rawEvents.any { it.type == com.bravitro.engine.api.sse.SessionEventType.TEXT_DELTA }, "${done.rawEvents.map { it.type }}")
    }

    /** Replayed answer text lands whole; live answer text is paced out in whole words, and what is left of it lands before the next event. */
    @Test
    fun liveAnswerTextIsPacedInWholeWordsAndLandsBeforeTheNextEvent() = runBlocking {
        val vm = chat().second()
        // Launches dispatchEvent in the view model's own scope and joins it, so each event is
        // fully handled before the next line runs.
        suspend fun route(event: SessionEvent) = vm.scope().launch { vm.dispatchEvent(event) }.join()
        route(SessionEvent(type = SessionEventType.ANSWER_PROGRESS, partial = "replayed "))
        // Before replayDrained is set, answer text lands whole at once.
        assertEquals("replayed ", vm.uiState().value.streamingAnswer)
        // The stream's replay is behind it: what comes now is live.
        vm.uiState().update { it.copy(replayDrained = true) }
        // Forty words, "word1 word2 ... word40", give the pacing enough live text that a part-way
        // state can be seen.
        val live = (1..40).joinToString(" ") { "word$it" }
        route(SessionEvent(type = SessionEventType.ANSWER_PROGRESS, partial = live))
        // Waits for the first change after the live event.
        val first = withTimeout(5_000) { vm.uiState().first { it.streamingAnswer != "replayed " } }.streamingAnswer
        // That first paced step must end on a space, a whole word, and be shorter than the full
        // text.
        assertTrue(first.endsWith(" ") && first.length < "replayed $live".length, first)
        // A non-answer event makes whatever paced text is left land in full before it is handled,
        // so the answer is complete right after.
        route(SessionEvent(type = SessionEventType.IMPLEMENTATION_PROGRESS, message = "next"))
        assertEquals("replayed $live", vm.uiState().value.streamingAnswer)
    }

    @Test
    fun aFollowUpIsSentAsAReplyAndAnsweredInTheSameChat() = runBlocking {
        val vm = chat().second()
        vm.beginRun()
        vm.submitCommand("chat", "first question", null, false)
        withTimeout(10_000) { vm.uiState().first { it.isComplete } }
        vm.beginRun()
        // "r" sends a reply: the first run moves into completedRuns and the follow-up is answered
        // as a second run.
        vm.submitCommand("r", "and a follow-up", null, false)
        val both = withTimeout(10_000) { vm.uiState().first { it.isComplete && it.completedRuns.size == 1 && it.messageHistory.isNotEmpty() } }
        assertEquals(listOf("first question" to listOf("first question"), "and a follow-up" to listOf("and a follow-up")), both.turns())
    }

    @Test
    fun aFollowUpSentWhileTheRunWaitsIsQueuedAsANoteForThatRun() = runBlocking {
        val vm = chat().second()
        vm.beginRun()
        // "consider" makes the run ask a quiz and wait on it.
        vm.submitCommand("consider", "tea or coffee", null, false)
        withTimeout(10_000) { vm.uiState().first { it.pendingQuiz != null } }
        // The run's first send is over (its question can stream in before the send ends).
        withTimeout(10_000) { vm.sendInFlight().first { !it } }
        vm.setInput("mind the budget")
        // Sent as a reply while the quiz waits, the text goes into sentNotes instead of starting a
        // run.
        vm.submitCommand("r", "mind the budget", null, false)
        // The composer clears once the note is taken.
        withTimeout(10_000) { vm.composerText().first { it.isEmpty() } }
        assertTrue("mind the budget" in vm.sentNotes())
        // No second run started: the waiting run keeps its question.
        assertTrue(vm.uiState().value.pendingQuiz != null && !vm.uiState().value.isComplete)
    }

    @Test
    fun aCommandWithoutItsPromptOrUnknownHereIsToldNotSent() = runBlocking {
        val vm = chat().second()
        // The daemon's commands come as the chat opens: a command is told by its display name.
        withTimeout(10_000) { vm.uiState().first { it.commands.isNotEmpty() } }
        // "think" with a blank prompt gets COMMAND_NEEDS_PROMPT, naming the command by the display
        // name "explore".
        assertEquals(vm.strings().format(com.bravitro.engine.client.strings.UiText.COMMAND_NEEDS_PROMPT, "explore"), commandInputError(vm, "think", " "))
        // A reply with text gets no error.
        assertEquals(null, commandInputError(vm, "r", "and more"))
        // With only chat in the command list, "dance" is unknown and the message offers "/chat".
        vm.uiState().update { it.copy(commands = kotlinx.collections.immutable.persistentListOf(com.bravitro.engine.api.command.CommandDto("chat"))) }
        assertEquals(vm.strings().format(com.bravitro.engine.client.strings.UiText.COMMAND_UNKNOWN, "dance", "/chat"), commandInputError(vm, "dance", "a waltz"))
        // /think with no prompt sets no request, so nothing was sent.
        vm.handleCommand("/think")
        assertEquals(null, vm.uiState().value.requestText)
    }

    @Test
    fun aComposeEntryJoinsTheDraftAfterABlankLineAndAQuickOneTakesTheDefaultEffort() = runBlocking {
        val vm = chat().second()
        // The draft's trailing spaces are dropped before joining: "notes  " and "ask" give
        // "notes\n\nask".
        vm.setInput("notes  ")
        var released = false
        // quick = true resets effort to the default; release is the callback the entry runs once
        // its files are taken.
        applyEntry(vm, NavIntent.ComposeRequest(text = "ask", quick = true, release = { released = true }))
        assertEquals("notes\n\nask", vm.composerText().value)
        assertEquals(EffortLevel.default, vm.effortLevel().value)
        assertTrue(released, "a request without files is released at once")
    }

    @Test
    fun thePickedEffortIsSentWithTheMessage() = runBlocking {
        val vm = chat().second()
        // The pick is made before beginRun; autoChosenEffort on the completed state reports the
        // level the run used.
        vm.onSelectEffort(EffortLevel.DEEP)
        vm.beginRun()
        vm.submitCommand("chat", "think deeply", null, false)
        assertEquals(EffortLevel.DEEP, withTimeout(10_000) { vm.uiState().first { it.isComplete } }.autoChosenEffort)
    }

    @Test
    fun aPickedEffortPastThePlansMaxSpeedIsSentAtTheMaxSpeed() = runBlocking {
        val vm = chat().second()
        // Stores FAST as the account's effort level, which the test expects to cap the DEEP pick
        // below.
        store.storeEffortLevel(store.currentAccountId()!!, EffortLevel.FAST)
        vm.onSelectEffort(EffortLevel.DEEP)
        vm.beginRun()
        vm.submitCommand("chat", "think deeply", null, false)
        assertEquals(EffortLevel.FAST, withTimeout(10_000) { vm.uiState().first { it.isComplete } }.autoChosenEffort)
    }

    @Test
    fun aPictureMadeInTheChatShowsWhenTheStreamDeliversIt() = runBlocking {
        val (sessionId, open) = chat()
        val vm = open()
        // The stream is connected first, so the image job's events reach this view model.
        vm.connectEvents()
        val request = ImageGenerationRequest(sessionId, "op-fox", "a red fox", requestedText = "draw a fox")
        // The job starts over RPC rather than through the view model, so the picture can only
        // reach the state through the session stream.
        callRpc<JsonElement>(store, Actions.IMAGE_START, EngineJson.json.encodeToJsonElement(ImageGenerationRequest.serializer(), request))
        // The job shows while it generates; the picture lands with its completion.
        val shown = withTimeout(10_000) { vm.uiState().first { it.mediaJobs.singleOrNull()?.state == MediaGenerationState.COMPLETE } }.mediaJobs.single()
        assertEquals(listOf("op-fox", "draw a fox", "a red fox"), listOf(shown.operationId, shown.text, shown.prompt))
        assertEquals(MediaGenerationState.COMPLETE, shown.state)
        // The artifact path is built as pictures/<operationId>.png.
        assertEquals(listOf("pictures/op-fox.png"), shown.artifacts)
    }

    @Test
    fun anEmptyMessageIsNotSent() = runBlocking {
        val vm = chat().second()
        vm.submitCommand("chat", "   ", null, false)
        // A fixed 300 ms pause, since nothing is sent and so there is nothing to wait for. The
        // check after it compares the whole state, with commands cleared, to a fresh state for the
        // session, so any field a send would have set fails it.
        delay(300)
        assertFalse(vm.sendInFlight().value)
        // Only the daemon's commands (command.list as the chat opens) come in.
        assertEquals(SessionDetailUiState(sessionId = vm.sessionId()), vm.uiState().value.copy(commands = kotlinx.collections.immutable.persistentListOf()))
    }

    @Test
    fun aSendRepeatedWithItsStoredPayloadStartsNoSecondRun() = runBlocking {
        val vm = chat().second()
        // A pending send with the fixed id "send-once"; the same executor below is called twice
        // with this payload.
        val pending = PendingSend("only once", false, "chat", "only once", null, 0L, "send-once")
        val send = CommandExecutor(vm, Ref.ObjectRef(), pending, null, "chat", "only once", SourceFileSelection(), false, false, false, WorkflowModifiers())
        vm.connectEvents()
        // The first call passes an empty boot id.
        assertTrue(send("").isAccepted())
        withTimeout(10_000) { vm.uiState().first { it.isComplete } }
        // The repeat passes the store's current boot id and is also accepted.
        assertTrue(send(store.bootId.orEmpty()).isAccepted())
        // After a 500 ms pause the history still holds one message: the accepted repeat started no
        // second run.
        delay(500)
        assertEquals(1, vm.uiState().value.messageHistory.size)
    }

    @Test
    fun aStoppedRunEndsAsAUserStopAndShowsItsStoppedCard() {
        // No runBlocking around the test: scene work goes through onUiThread and each wait blocks
        // on its own.
        val vm = runBlocking { chat().second() }
        // The scene is made on the Swing thread; its renders and its close go there as well.
        val scene = onUiThread { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            vm.beginRun()
            // A 40-word prompt keeps the answer streaming long enough to stop it mid-run.
            vm.submitCommand("chat", (1..40).joinToString(" ") { "word$it" }, null, false)
            runBlocking { withTimeout(10_000) { vm.uiState().first { it.streamingText.isNotEmpty() } } }
            vm.onAbort()
            val stopped = runBlocking { withTimeout(10_000) { vm.uiState().first { it.isComplete } } }
            // The run's cut reason must be the user stop.
            assertEquals(StopReasons.USER_STOP, stopped.runCut)
            assertTrue(shows(scene, UiTestTags.sessionWorkflowStopped))
        } finally {
            onUiThread { scene.close() }
        }
    }

    @Test
    fun aReopenedChatRestoresItsAnswerFromTheStream() = runBlocking {
        val (_, open) = chat()
        val first = open()
        first.beginRun()
        first.submitCommand("chat", "kept for later", null, false)
        val answered = withTimeout(10_000) { first.uiState().first { it.isComplete } }
        // A second view model with its stream connected must rebuild the same messages and final
        // result from what the daemon replays.
        val reopened = open().also { it.connectEvents() }
        assertEquals(answered.messageHistory to answered.finalResult,
            withTimeout(10_000) { reopened.uiState().first { it.isComplete } }.let { it.messageHistory to it.finalResult })
    }

    @Test
    fun aDroppedStreamShowsItsCardAndReopensByItselfWhenTheDaemonIsBack() {
        val vm = runBlocking { chat().second() }
        val scene = onUiThread { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            // Waits for the first connection, so stopping the server drops a live stream.
            runBlocking { withTimeout(10_000) { vm.uiState().first { it.isConnected } } }
            server.stop(0, 0)
            // The opening state goes FAILED once the stream is lost.
            runBlocking { withTimeout(10_000) { vm.uiState().first { it.opening == LoadState.FAILED } } }
            assertTrue(shows(scene, UiTestTags.sessionDetailConnectionLostCard))
            // A new server on the same port, so the view model can reconnect to the same base with
            // no call from the test.
            val again = stand.start("127.0.0.1", port)
            try {
                // Up to 20 s for the view model to reconnect and report READY.
                runBlocking { withTimeout(20_000) { vm.uiState().first { it.isConnected && it.opening == LoadState.READY } } }
            } finally {
                again.stop(0, 0)
            }
        } finally {
            onUiThread { scene.close() }
        }
    }

    @Test
    fun awayModeIsSwitchedFromTheSessionTopBarAndKeptOnTheDaemon() {
        val vm = runBlocking { chat().second() }
        val scene = onUiThread { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            // The chat asks the daemon for the account's away mode when it opens: present.
            runBlocking { withTimeout(10_000) { store.cachedReadyState.first { it } } }
            // Present is the starting mode, so away mode reads false.
            assertFalse(vm.awayMode().value)
            click(scene, UiTestTags.sessionTopbarAwayMode)
            runBlocking { withTimeout(10_000) { vm.awayMode().first { it } } }
            // isReady reports the daemon's mode, so the switch reached the daemon.
            assertEquals("away", runBlocking { store.isReady().mode })
            // The switch shows it on.
            val state = onUiThread {
                scene.render()
                // Looks the switch up by its tag and reads its ToggleableState from the semantics.
                scene.semanticsOwners.firstNotNullOfOrNull { it.unmergedRootSemanticsNode.find(UiTestTags.sessionTopbarAwayMode) }
                    ?.config?.getOrNull(SemanticsProperties.ToggleableState)
            }
            assertEquals(androidx.compose.ui.state.ToggleableState.On, state)
            // The top bar's shortcuts menu switches it back off.
            act(scene, UiTestTags.shortcutsButton) { it.clickInside() }
            click(scene, UiTestTags.shortcutsAwayMode)
            runBlocking { withTimeout(10_000) { vm.awayMode().first { !it } } }
            // Switched back, the daemon reports present again.
            assertEquals("present", runBlocking { store.isReady().mode })
        } finally {
            onUiThread { scene.close() }
        }
    }

    @Test
    fun runStepsShowWhileTheRunRuns() {
        val vm = runBlocking { chat().second() }
        val scene = onUiThread { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            assertTrue(shows(scene, UiTestTags.sessionDetail))
            vm.beginRun()
            // A 60-word prompt keeps the run streaming while its steps are checked.
            vm.submitCommand("chat", (1..60).joinToString(" ") { "step$it" }, null, false)
            // Waits until runStep is 1 while text streams, so the run is inside its steps and not
            // yet done.
            val running = runBlocking { withTimeout(10_000) { vm.uiState().first { it.runStep == 1 && it.streamingText.isNotEmpty() } } }
            assertEquals(listOf("Read the request", "Write the answer"), running.runSteps?.toList())
            assertFalse(running.isComplete)
            // The step indicator draws them (its label line names the current step).
            assertTrue(shows(scene, UiTestTags.sessionRunStepsLabel))
        } finally {
            onUiThread { scene.close() }
        }
    }

    @Test
    fun aQuizIsAnsweredAndTheRunGoesOnWithThePick() = runBlocking {
        val vm = chat().second()
        vm.beginRun()
        vm.submitCommand("consider", "tea or coffee", null, false)
        val quiz = withTimeout(10_000) { vm.uiState().first { it.pendingQuiz != null } }.pendingQuiz!!
        // An empty answer map is refused: the quiz stays pending, unchanged.
        vm.submitQuiz(quiz.phaseId, emptyMap())
        assertEquals(quiz, vm.uiState().value.pendingQuiz)
        // single() requires the quiz to hold exactly one question.
        vm.submitQuiz(quiz.phaseId, mapOf(quiz.questions.single().id to "coffee"))
        val done = withTimeout(10_000) { vm.uiState().first { it.isComplete } }
        // The expected answer is "<pick>: <request>".
        assertEquals(listOf("coffee: tea or coffee"), done.messageHistory.map { (it as SessionMessage.AssistantText).text })
        assertNull(done.pendingQuiz)
    }

    @Test
    fun aQuizSentWhileTheChatHasNoProjectSessionStaysOpenToAnswer() = runBlocking {
        val sessionId = chat().first
        // Built directly, without the ProjectSession that chat()'s factory attaches.
        val vm = ChatViewModel(store, sessionId, scope)
        val quiz = QuizOverlayState.create("ANSWER", listOf(QuizQuestionDto("q1", "Tea or coffee?")))
        vm.uiState().update { it.copy(quiz = quiz) }
        // With no project session the submit does nothing visible: the quiz stays pending and no
        // runNote is set.
        submitQuiz(vm, quiz.phaseId, mapOf("q1" to "coffee"), autoAnswered = false)
        assertEquals(quiz to null, vm.uiState().value.pendingQuiz to vm.uiState().value.runNote)
    }

    @Test
    fun aQuestionAskedMidRunIsDrawnAnsweredAndTheRunGoesOn() {
        val vm = runBlocking { chat().second() }
        val scene = onUiThread { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            vm.beginRun()
            vm.submitCommand("chat", "ask me anything", null, false)
            // A question asked mid-run; the run is not complete while it waits.
            val asked = runBlocking { withTimeout(10_000) { vm.uiState().first { it.answerQuestion != null } } }.answerQuestion!!
            assertFalse(vm.uiState().value.isComplete)
            // Not a goal offer: the session draws it on the quiz sheet, whose answer goes out over workflow.resume.
            assertTrue(shows(scene, UiTestTags.sessionQuizSheet))
            // The single question is answered by its id.
            vm.onAnswerQuestionSubmit(mapOf(asked.questions.single().id to "the sea"))
            val done = runBlocking { withTimeout(10_000) { vm.uiState().first { it.isComplete } } }
            assertEquals(listOf("the sea: ask me anything"), done.messageHistory.map { (it as SessionMessage.AssistantText).text })
            // Once answered, the question is cleared from the state.
            assertNull(done.answerQuestion)
        } finally {
            onUiThread { scene.close() }
        }
    }

    @Test
    fun aQuizIsAnsweredFromItsDefaultsOnlyWhileTheAccountIsAway() = runBlocking {
        val vm = chat().second()
        vm.beginRun()
        vm.submitCommand("consider", "tea or coffee", null, false)
        withTimeout(10_000) { vm.uiState().first { it.pendingQuiz != null } }
        // The question offers a default the player may be answered with.
        vm.uiState().update { s -> s.copy(quiz = s.quiz!!.let { q -> q.copy(questions = q.questions.map { it.copy(defaultAnswer = "tea") }) }) }
        // Waits for the store's ready state before the auto-answer.
        store.awaitReady()
        // While present, the auto-answer selects nothing.
        autoAnswerQuiz(vm)
        // Polls quizGate every 20 ms until the auto-answer attempt ends.
        withTimeout(10_000) { while (vm.quizGate.isRunning()) delay(20) }
        assertTrue(vm.uiState().value.quiz!!.selections.isEmpty())
        // In away mode the same call answers from the default, "tea", which the earlier update
        // gave every question.
        store.setAwayMode(true)
        autoAnswerQuiz(vm)
        val done = withTimeout(10_000) { vm.uiState().first { it.isComplete } }
        assertEquals(listOf("tea: tea or coffee"), done.messageHistory.map { (it as SessionMessage.AssistantText).text })
    }

    @Test
    fun aGoalOfferIsAcceptedAndTheNextPartIsWritten() = runBlocking {
        val vm = chat().second()
        vm.beginRun()
        // "about 9 words" sets a goal; each part delivers 3 words, so the offer comes at 3 and the
        // second part brings the total to 6.
        vm.submitCommand("start", "about 9 words", null, false)
        // The goal offer arrives as an answerQuestion on a completed run.
        val offered = withTimeout(10_000) { vm.uiState().first { it.isComplete && it.answerQuestion != null } }
        assertEquals(GoalState.OFFERED to 3, offered.goalProgress?.let { it.state to it.deliveredWords })
        // "goal_accept" is the action the offer's accept sends.
        vm.onGoalConsentAction("goal_accept")
        val next = withTimeout(10_000) { vm.uiState().first { it.isComplete && it.goalProgress?.chunk == 2 } }
        assertEquals(6, next.goalProgress?.deliveredWords)
    }

    @Test
    fun aGoalConsentTheDaemonRefusesEndsTheStartingRunWithItsMessageInTheFailedCard() {
        val vm = runBlocking { chat().second() }
        val scene = onUiThread { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            // Puts an offered goal into the state by hand, with no goal run on the daemon behind
            // it.
            vm.uiState().update { it.copy(goalProgress = GoalProgress(state = GoalState.OFFERED), requestText = "go on") }
            vm.onGoalConsentAction("goal_accept")
            val refused = runBlocking { withTimeout(10_000) { vm.uiState().first { it.isFailed } } }
            assertTrue(refused.failureUserMessage.orEmpty().isNotBlank())
            // Waits for the send to end before looking for the failed card.
            runBlocking { withTimeout(10_000) { vm.inFlight.first { !it } } }
            assertTrue(shows(scene, UiTestTags.sessionDetailFailedCard))
        } finally {
            onUiThread { scene.close() }
        }
    }

    @Test
    fun aFollowUpSuggestionIsOfferedAndSends() = runBlocking {
        val vm = chat().second()
        vm.beginRun()
        vm.submitCommand("chat", "tell me about elephants", null, false)
        // loading false means the suggestions have arrived.
        val offer = withTimeout(10_000) { vm.uiState().first { it.followUps?.loading == false } }.followUps!!
        assertEquals("Say more about elephants", offer.suggestions.first().text)
        vm.sendFollowUp(offer.suggestions.first())
        val next = withTimeout(10_000) { vm.uiState().first { it.isComplete && it.completedRuns.size == 1 && it.messageHistory.isNotEmpty() } }
        // The next run's answer is the suggestion's text.
        assertEquals("Say more about elephants", (next.messageHistory.last() as SessionMessage.AssistantText).text)
    }

    @Test
    fun theSessionScreenTakesAQuizPickAndAFollowUpFromItsCards() {
        val vm = runBlocking { chat().second() }
        val scene = onUiThread { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            // The draft carries the slash command, so the send button runs /consider with its
            // prompt.
            vm.setInput("/consider tea or coffee")
            click(scene, UiTestTags.sessionDetailPromptSend)
            // quizOptionKey(0, 1) is the first question's second option; the expected answer shows
            // that is coffee.
            click(scene, UiTestTags.quizOptionKey(0, 1))
            click(scene, UiTestTags.sessionQuizSubmit)
            // Picks the first follow-up card, which starts the next run.
            click(scene, UiTestTags.sessionDetailFollowUpKey(0))
            val both = runBlocking { withTimeout(15_000) { vm.uiState().first { it.isComplete && it.completedRuns.size == 1 && it.messageHistory.isNotEmpty() } } }
            // Both runs' answers in order: the quiz answer, then the follow-up.
            assertEquals(listOf("coffee: tea or coffee", "Say more about coffee"), both.turns().flatMap { it.second })
        } finally {
            onUiThread { scene.close() }
        }
    }

    @Test
    fun theComposerBarSendsNoBlankDraftAndRepliesInAnAnsweredChat() {
        val vm = runBlocking { chat().second() }
        val scene = onUiThread { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            // Whitespace only counts as blank.
            vm.setInput("  \n ")
            assertTrue(shows(scene, UiTestTags.sessionDetailPromptSend))
            // The send button must carry the Disabled property while the draft is blank.
            assertTrue(onUiThread { scene.render(); scene.semanticsOwners.firstNotNullOf { it.unmergedRootSemanticsNode.find(UiTestTags.sessionDetailPromptSend) }.config.contains(SemanticsProperties.Disabled) })
            vm.setInput("tell me about owls")
            click(scene, UiTestTags.sessionDetailPromptSend)
            runBlocking { withTimeout(15_000) { vm.uiState().first { it.isComplete && it.messageHistory.size == 1 } } }
            // Answered, the chat's next message goes as a reply (the composer picks no command).
            vm.setInput("and bats")
            click(scene, UiTestTags.sessionDetailPromptSend)
            // The second send must become a new run, leaving exactly one completed run.
            val replied = runBlocking { withTimeout(15_000) { vm.uiState().first { it.isComplete && it.completedRuns.size == 1 && it.messageHistory.size == 1 } } }
            assertEquals("and bats", replied.requestText)
        } finally {
            onUiThread { scene.close() }
        }
    }

    @Test
    fun theSessionScreenChecksTheRestOfAnAnswersClaims() {
        val vm = runBlocking { chat().second() }
        val scene = onUiThread { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            vm.beginRun()
            vm.submitCommand("chat", "check sky sea sand sun", null, false)
            // After the first pass, two claims are left for the rest check.
            val first = runBlocking { withTimeout(10_000) { vm.uiState().first { it.isComplete && it.answerCheck != null } } }.answerCheck!!
            assertEquals(2, first.rest?.claims)
            click(scene, com.bravitro.engine.client.UiKeys.sessionCheckRest)
            // Waits until rest is gone and no rest check is in flight.
            val all = runBlocking { withTimeout(10_000) { vm.uiState().first { it.answerCheck?.rest == null && !it.checkRestInFlight } } }
            // All four claims are checked after the rest is done.
            assertEquals(4, all.answerCheck!!.counts.checked)
            // The finished check is attached to the last answer message.
            assertEquals(all.answerCheck, (all.messageHistory.last() as SessionMessage.AssistantText).check)
            // The rest button is gone once there is nothing left to check.
            assertFalse(shows(scene, com.bravitro.engine.client.UiKeys.sessionCheckRest))
        } finally {
            onUiThread { scene.close() }
        }
    }

    @Test
    fun aSendTheDaemonRedirectsShowsItsOfferWhichGoesOrKeepsTheRequestHere() {
        val vm = runBlocking { chat().second() }
        // The daemon's default command, as the chat route passes it.
        val scene = onUiThread { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "go", onBack = {}) } }
        try {
            // The daemon takes the request for a new chat: its offer shows, and dismissed it goes.
            vm.setInput("new_chat plan a garden")
            click(scene, UiTestTags.sessionDetailPromptSend)
            runBlocking { withTimeout(10_000) { vm.uiState().first { it.redirectOffer?.redirect?.target == com.bravitro.engine.api.command.RedirectTarget.NEW_CHAT } } }
            // Dismissed, the offer must no longer show.
            click(scene, UiTestTags.sessionIntentRedirectDismiss)
            assertFalse(shows(scene, UiTestTags.sessionIntentRedirect))
            // Kept here, the request runs in this chat past the redirect.
            vm.setInput("new_chat plan a garden")
            click(scene, UiTestTags.sessionDetailPromptSend)
            // Keep here runs the request in this chat; the answer is the full text, redirect word
            // included.
            click(scene, UiTestTags.sessionNewTopicKeepHere)
            val done = runBlocking { withTimeout(15_000) { vm.uiState().first { it.isComplete && it.messageHistory.size == 1 } } }
            assertEquals("new_chat plan a garden", (done.messageHistory.single() as SessionMessage.AssistantText).text)
            // Once the request is kept here, no offer is left.
            assertNull(done.redirectOffer)
        } finally {
            onUiThread { scene.close() }
        }
    }

    @Test
    fun aSongRedirectRunsAsTextInThisChatWhileSongsAreWithdrawn() = runBlocking {
        val vm = chat().second()
        vm.beginRun()
        vm.submitCommand("chat", "song about rain", null, false)
        // The song request is answered as text with its own words, and no offer is left.
        val done = withTimeout(15_000) { vm.uiState().first { it.isComplete && it.messageHistory.size == 1 } }
        assertEquals("song about rain", (done.messageHistory.single() as SessionMessage.AssistantText).text)
        assertNull(done.redirectOffer)
    }

    /** A send the daemon takes for a picture is drawn by the chat's own picture job: the picture shows in the chat. */
    @Test
    fun aPictureRedirectRunsThePictureJobInThisChatAndItsPictureShows() = runBlocking {
        val vm = chat().second()
        vm.beginRun()
        vm.submitCommand("chat", "image a red fox", null, false)
        // Waits for exactly one media job in the COMPLETE state.
        val shown = withTimeout(15_000) { vm.uiState().first { it.mediaJobs.singleOrNull()?.state == MediaGenerationState.COMPLETE } }
        val job = shown.mediaJobs.single()
        // The job keeps the text that was sent.
        assertEquals("image a red fox", job.text)
        assertEquals(listOf("pictures/${job.operationId}.png"), job.artifacts)
        // The offer was taken by the chat's picture job, whose job it is.
        assertNull(vm.uiState().value.redirectOffer)
        // The chat's controller tracks the job until its wait finds it done, then holds its picture.
        val drawn = withTimeout(15_000) { vm.imageComponent!!.state.first { it.job()?.state == MediaGenerationState.COMPLETE } }.job()!!
        assertEquals(job.operationId, drawn.operationId)
        // Waits until the controller's image cache holds an entry for this operation, and checks
        // its path is the job's single artifact.
        val cached = withTimeout(15_000) { vm.imageComponent!!.imageCache.images.first { job.operationId in it } }
        assertEquals(job.artifacts.single(), cached.getValue(job.operationId).path)
    }

    /** A redirect's automatic run-anyway command gives way to the screen command typed in the composer. */
    @Test
    fun aRedirectRunsAnywayAsTheTypedScreenCommandInsteadOfTheAutomaticOne() = runBlocking {
        val vm = chat().second()
        // Finds the ProjectSession chat() attached; !! fails the test if none is found.
        val session = ProjectSession.of(vm)!!
        fun redirect(target: com.bravitro.engine.api.command.RedirectTarget) =
            com.bravitro.engine.api.command.IntentRedirect(target, "why", "a poem", runAnywayCommand = "/go")
        // The typed draft names /write as the screen command.
        vm.setInput("/write a poem")
        handleRedirect(session, redirect(com.bravitro.engine.api.command.RedirectTarget.IMAGE), "a poem", false, SourceFileSelection())
        val typed = vm.uiState().value.redirectOffer!!
        // The typed /write replaces the redirect's /go, and the IMAGE target's offer also reports
        // imageReady.
        assertEquals("/write" to true, typed.redirect.runAnywayCommand to typed.imageReady)
        // The automatic mode typed keeps the redirect's own command.
        vm.setInput("/auto a poem")
        handleRedirect(session, redirect(com.bravitro.engine.api.command.RedirectTarget.NEW_CHAT), "a poem", false, SourceFileSelection())
        // With /auto typed, the redirect keeps its own /go.
        assertEquals("/go", vm.uiState().value.redirectOffer!!.redirect.runAnywayCommand)
    }

    @Test
    fun theSessionScreenTakesAQuizPickBackAndSendsTheNewOne() {
        val vm = runBlocking { chat().second() }
        val scene = onUiThread { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            vm.setInput("/consider tea or coffee")
            click(scene, UiTestTags.sessionDetailPromptSend)
            // Put away, the quiz waits as a line that brings it back.
            click(scene, UiTestTags.sessionQuizPutAway)
            assertTrue(shows(scene, UiTestTags.sessionQuizWaitingBanner))
            click(scene, UiTestTags.sessionQuizWaitingBanner)
            // Option 0 is the first pick; Undo then takes it back before option 1 is sent.
            click(scene, UiTestTags.quizOptionKey(0, 0))
            // The pick moved the quiz on to its answers; Undo takes it back and shows the question again.
            click(scene, UiTestTags.sessionQuizUndo)
            click(scene, UiTestTags.quizOptionKey(0, 1))
            click(scene, UiTestTags.sessionQuizSubmit)
            val answered = runBlocking { withTimeout(15_000) { vm.uiState().first { it.isComplete && it.messageHistory.isNotEmpty() } } }
            // The answer carries the second pick, coffee, so the undone first pick was not sent.
            assertEquals("coffee: tea or coffee", (answered.messageHistory.last() as SessionMessage.AssistantText).text)
        } finally {
            onUiThread { scene.close() }
        }
    }

    @Test
    fun theSessionScreenAcceptsTheGoalOfferAndOffersTheNextPart() {
        val vm = runBlocking { chat().second() }
        val scene = onUiThread { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            vm.setInput("/start about 9 words")
            click(scene, UiTestTags.sessionDetailPromptSend)
            // The accept button on the first part's offer.
            click(scene, UiTestTags.sessionGoalAccept)
            val next = runBlocking { withTimeout(15_000) { vm.uiState().first { it.isComplete && it.goalProgress?.chunk == 2 } } }
            // After the second part the goal is offered again at 6 words.
            assertEquals(GoalState.OFFERED to 6, next.goalProgress?.let { it.state to it.deliveredWords })
            // The accept button shows again for the next part.
            assertTrue(shows(scene, UiTestTags.sessionGoalAccept))
        } finally {
            onUiThread { scene.close() }
        }
    }

    @Test
    fun aWriteShowsItsLiveDocumentOnTheSessionScreenUntilItCompletes() {
        val vm = runBlocking { chat().second() }
        val scene = onUiThread { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            vm.beginRun()
            // "start" begins a write; 40 words keep it running long enough to see the live
            // document.
            vm.submitCommand("start", (1..40).joinToString(" ") { "word$it" }, null, false)
            val writing = runBlocking { withTimeout(10_000) { vm.uiState().first { it.liveDocument != null } } }
            // The live document shows a cursor while the write goes on.
            assertTrue(writing.liveDocument!!.hasCursor)
            assertTrue(shows(scene, UiTestTags.sessionLiveDocument))
            runBlocking { withTimeout(15_000) { vm.uiState().first { it.isComplete } } }
            // Once the run completes, the live document leaves the screen.
            assertFalse(shows(scene, UiTestTags.sessionLiveDocument))
        } finally {
            onUiThread { scene.close() }
        }
    }

    /** The composer's speed button opens its speed controls, whose picker sends its level and holds one past the plan's max speed. */
    @Test
    fun theSpeedButtonOpensTheComposersSpeedControlsWhichSendTheirLevelAndHoldOnePastThePlansMaxSpeed() {
        val vm = runBlocking { chat().second() }
        // Compose state, so setting it later recomposes the screen with the new cap through
        // LocalEffortLevel.
        var cap by mutableStateOf<EffortLevel?>(null)
        // Starts with the speed controls closed, so the toggle click below opens them.
        AppSettings.setSpeedControlsOpen(false)
        val scene = onUiThread {
            ImageComposeScene(1000, 1000) { CompositionLocalProvider(LocalEffortLevel provides cap) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        }
        try {
            click(scene, "engine.session_detail.effort_toggle")
            // The slider's value is a level's index in selectableLevels, so DEEP's index is the
            // target.
            val deep = EffortLevel.selectableLevels().indexOf(EffortLevel.DEEP).toFloat()
            slide(scene, UiTestTags.sessionDetailEffortSelector, deep)
            assertEquals(EffortLevel.DEEP, vm.effortLevel().value)
            // Clears the pick so the second slide has to set it again.
            vm.onSelectEffort(null)
            // Set on the UI thread, where the scene recomposes.
            onUiThread { cap = EffortLevel.FAST }
            slide(scene, UiTestTags.sessionDetailEffortSelector, deep)
            // The thumb halts at the plan's max speed, which the release picks; the locked level is named.
            assertTrue(shows(scene, "engine.session_detail.effort_locked_note"))
            // Under the FAST cap, sliding to DEEP ends with FAST picked.
            assertEquals(EffortLevel.FAST, vm.effortLevel().value)
        } finally {
            onUiThread { scene.close() }
        }
    }

    /** A markdown answer the stream delivers is drawn on the session screen as markdown: a heading, no marks left. */
    @Test
    fun aStreamedAnswerIsDrawnAsMarkdownOnTheSessionScreen() {
        val vm = runBlocking { chat().second() }
        val scene = onUiThread { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            // A heading and a bold word, so the drawn answer can be checked for rendered markdown.
            vm.setInput("## Plan\n\nFirst **one** step.")
            click(scene, UiTestTags.sessionDetailPromptSend)
            runBlocking { withTimeout(15_000) { vm.uiState().first { it.isComplete && it.messageHistory.isNotEmpty() } } }
            assertTrue(shows(scene, UiTestTags.sessionAnswerDocument))
            // Collects the answer card and all its descendants.
            fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::walk)
            val answer = onUiThread { walk(scene.semanticsOwners.firstNotNullOf { it.unmergedRootSemanticsNode.find(UiTestTags.sessionAnswerDocument) }) }
            val texts = answer.flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
            // Some node in the card must be a heading, and "Plan" must appear as text.
            assertTrue(answer.any { SemanticsProperties.Heading in it.config } && "Plan" in texts, texts.toString())
            // The paragraph is drawn without its markdown marks: no text keeps "**" or "##".
            assertTrue(texts.any { "First one step." in it } && texts.none { "**" in it || "##" in it }, texts.toString())
        } finally {
            onUiThread { scene.close() }
        }
    }

    @Test
    fun anAnswerIsCopiedFromItsCard() {
        val vm = runBlocking { chat().second() }
        var copied: ClipEntry? = null
        // An in-memory clipboard: the copy action's entry is kept in copied and returned as it is.
        val clipboard = object : Clipboard {
            override suspend fun getClipEntry() = copied
            override suspend fun setClipEntry(clipEntry: ClipEntry?) { copied = clipEntry }
        }
        val scene = onUiThread {
            ImageComposeScene(1000, 1000) { CompositionLocalProvider(LocalClipboard provides clipboard) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        }
        try {
            vm.setInput("tell me about owls")
            click(scene, UiTestTags.sessionDetailPromptSend)
            val answer = runBlocking { withTimeout(15_000) { vm.uiState().first { it.isComplete && it.messageHistory.isNotEmpty() } } }
            // The sent message stands in its request card above the answer.
            assertTrue(shows(scene, "engine.session.request_card"))
            click(scene, UiTestTags.sessionAnswerDocumentCopy)
            // Polls every 50 ms until the copy lands, then reads its text.
            val text = runBlocking { withTimeout(5_000) { while (copied == null) delay(50); readTextFromClipEntry(copied!!) } }
            // The copied text is the answer's whole text.
            assertEquals((answer.messageHistory.single() as SessionMessage.AssistantText).text, text)
            // The answer's menu names the effort the run used (its meta).
            onUiThread {
                val card = scene.semanticsOwners.firstNotNullOf { it.unmergedRootSemanticsNode.find(UiTestTags.sessionAnswerDocument) }
                // Invokes the actions button inside the answer card by its tag, opening the
                // answer's menu.
                card.find("engine.card.actions.button")!!.config[SemanticsActions.OnClick].action!!.invoke()
            }
            assertTrue(shows(scene, UiTestTags.answerMetaUsed))
        } finally {
            onUiThread { scene.close() }
        }
    }

    /** The composer's command button opens the command menu of the agent's commands (command.list); the one picked goes into the draft. */
    @Test
    fun theCommandButtonOpensTheCommandMenuAndAPickedCommandGoesIntoTheDraft() {
        val vm = runBlocking { chat().second() }
        val scene = onUiThread { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            click(scene, "engine.session_detail.commands_toggle")
            click(scene, "engine.session_detail.command_picker")
            click(scene, UiKeys.commandOptionKey("consider"))
            // The picked command goes into the draft as "/consider " with a trailing space.
            assertEquals("/consider ", runBlocking { withTimeout(5_000) { vm.composerText().first { it.isNotEmpty() } } })
        } finally {
            onUiThread { scene.close() }
        }
    }

    /** The chat's header shows its title as the daemon names it: made from its first request once its run settles, and its new name as it opens again. */
    @Test
    fun theChatsTitleIsTheOneTheDaemonMadeFromItsRequestAndTheNewNameItOpensWith() = runBlocking {
        val (sessionId, open) = chat()
        val vm = open()
        vm.beginRun()
        vm.submitCommand("chat", "plan a trip to the sea", null, false)
        // The title made from the first request is the request's own text.
        withTimeout(10_000) { vm.uiState().first { it.title == "plan a trip to the sea" } }
        com.bravitro.engine.client.screens.chat.renameSession(store, sessionId, "Trip plans")
        // A newly opened view model must load the new name.
        assertEquals("Trip plans", withTimeout(10_000) { open().uiState().first { it.title != null } }.title)
    }

    @Test
    fun anAttachedFileComesOffTheNextMessageFromItsChip() {
        val vm = runBlocking { chat().second() }
        val scene = onUiThread { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            val dropped = java.nio.file.Files.createTempDirectory("dropped").resolve("brief.txt").toFile().apply { writeText("the brief") }
            // Reads the file with the view model's own limit band, as a drop would, then hands the
            // result to the chat.
            runBlocking { vm.onFilesPicked(importFiles(FileSelection(listOf(dropped)), vm.fileLimitBand())) }
            runBlocking { withTimeout(10_000) { vm.uiState().first { it.attachedFiles == listOf("brief.txt") } } }
            // The chip is keyed by the file's name; clicking it takes the file off.
            click(scene, UiTestTags.sessionNextFileKey("brief.txt"))
            // Taken off within 5 s, else the wait fails.
            runBlocking { withTimeout(5_000) { vm.uiState().first { it.attachedFiles.isEmpty() } } }
        } finally {
            onUiThread { scene.close() }
        }
    }

    /** Moves the slider tagged [tag] to [value] once it shows. */
    private fun slide(scene: ImageComposeScene, tag: String, value: Float) {
        // Retries every 100 ms for up to 15 s, rendering each time, until a node with the tag
        // offers SetProgress and its action returns true. A last render applies the moved value.
        // On timeout it returns without error, so the caller's assertion reports the miss.
        val deadline = System.currentTimeMillis() + 15_000
        var moved = false
        while (!moved && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            moved = onUiThread {
                scene.render()
                val node = scene.semanticsOwners.firstNotNullOfOrNull { it.unmergedRootSemanticsNode.find(tag) }
                node?.config?.getOrNull(SemanticsActions.SetProgress)?.action?.invoke(value) == true
            }
        }
        onUiThread { scene.render() }
    }

    /** Clicks the node tagged [tag] once it shows. */
    private fun click(scene: ImageComposeScene, tag: String) {
        // Retries every 100 ms for up to 15 s, rendering each time, until a node with the tag
        // offers OnClick and its action returns true. On timeout it returns without error.
        val deadline = System.currentTimeMillis() + 15_000
        var clicked = false
        while (!clicked && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            clicked = onUiThread {
                scene.render()
                val node = scene.semanticsOwners.firstNotNullOfOrNull { it.unmergedRootSemanticsNode.find(tag) }
                node?.config?.getOrNull(SemanticsActions.OnClick)?.action?.invoke() == true
            }
        }
    }

    /** Clicks the first node that takes a click at or under this one (a round button's inner icon button). */
    private fun SemanticsNode.clickInside(): Boolean? =
        config.getOrNull(SemanticsActions.OnClick)?.action?.invoke() ?: children.firstNotNullOfOrNull { it.clickInside() }

    /** Whether a node tagged [tag] shows within 5 s. */
    private fun shows(scene: ImageComposeScene, tag: String): Boolean {
        // Renders and searches every 50 ms until the tag is found or 5 s pass. False only means
        // the node was absent for the whole wait.
        val deadline = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < deadline) {
            if (onUiThread { scene.render(); scene.semanticsOwners.any { it.unmergedRootSemanticsNode.find(tag) != null } }) return true
            Thread.sleep(50)
        }
        return false
    }

    /**
     * Depth-first: the first node with the tag, this node before its children, or null.
     */
    private fun SemanticsNode.find(tag: String): SemanticsNode? =
        if (config.getOrNull(SemanticsProperties.TestTag) == tag) this else children.firstNotNullOfOrNull { it.find(tag) }

    /**
     * invokeAndWait blocks until the block has run on the Swing thread. runCatching carries the
     * result, or any exception, back so it is returned or rethrown on the calling thread.
     */
    private fun <T> onUiThread(block: () -> T): T {
        var result: Result<T>? = null
        SwingUtilities.invokeAndWait { result = runCatching(block) }
        return result!!.getOrThrow()
    }
}
