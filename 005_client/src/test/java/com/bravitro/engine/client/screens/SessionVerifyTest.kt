/*
 * Runs each scenario end to end against a StandIns server on a free local port. A real sign-up
 * over HTTP yields a token and a session, then a ChatViewModel and a ProjectSession are bound to a
 * temporary folder, and UI scenarios render SessionDetailScreen in an ImageComposeScene driven by
 * test tags. Every test calls chat first, because chat sets store, remote and binding, which close
 * and the assertions read. Tests then poll either the view model's uiState flow or the server-side
 * session object under timeouts, since uploads, downloads and runs all complete asynchronously on
 * the shared scope.
 */
package com.bravitro.engine.client.screens

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import javax.swing.SwingUtilities
import kotlinx.coroutines.CompletableDeferred
import kotlin.test.assertTrue
import com.bravitro.engine.api.actions.Actions
import com.bravitro.engine.api.image.ImageGenerationRequest
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.workflow.WorkflowStatus
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.callRpc
import com.bravitro.engine.client.storage.DesktopPaths
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.stubs.ChatSession
import com.bravitro.engine.stubs.StandIns
import com.russhwolf.settings.PropertiesSettings
import io.ktor.client.HttpClient
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.util.Properties
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.time.Clock
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The chat's project session against the daemon stand-in: local verify (the daemon asks this device to build the
 * session's mirrored project) and the file sync (files the run asks for go up, files only the mirror holds come down,
 * a server change that meets a local edit is reported when the run ends).
 */
class SessionVerifyTest {
    /**
     * This block comes before the fields below, so Kotlin runs it first, and user.home already
     * points at a fresh temporary directory when the server and the client objects are built. Any
     * exception from installIdentity is discarded, so the instance is still constructed.
     */
    init {
        System.setProperty("user.home", Files.createTempDirectory("verify-home").toString())
        runCatching { DesktopPaths.installIdentity("verifytest", "Verify Test") }
    }

    /**
     * Binding port 0 lets the operating system choose a free port. The socket is closed at once so
     * the server below can bind that same port.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val base = "http://127.0.0.1:$port"
    private val stand = StandIns(base)
    /**
     * The server starts while the instance is constructed, so each test gets its own, and close
     * stops it.
     */
    private val server = stand.start("127.0.0.1", port)
    private val http = HttpClient()
    /**
     * The SupervisorJob keeps one failing child coroutine from cancelling the others. close
     * cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * The canonical form resolves any symbolic links in the temporary path.
     */
    private val folder: File = Files.createTempDirectory("verify-project").toFile().canonicalFile
    /**
     * Set by chat. close and the assertions read them, so a test must call chat before anything
     * else.
     */
    private lateinit var store: AccountStateStore
    private lateinit var remote: ChatSession
    private lateinit var binding: ProjectFolderBinding

    @AfterTest
    fun close() {
        // Cancelling the scope first stops the view model's coroutines before the store, the HTTP
        // client and the server they use are shut down.
        scope.cancel()
        store.dispose()
        http.close()
        server.stop()
    }

    /** A paid account's chat whose server mirror holds [files]; its view model. */
    private suspend fun chat(files: Map<String, String>): ChatViewModel {
        val email = "verify@example.org"
        // Sign-up followed by verify with the code the server recorded for this address. The
        // verify response carries the access token and the user object.
        http.post("$base/auth/v1/signup") { contentType(ContentType.Application.Json); setBody("""{"email":"$email","password":"pw123456"}""") }
        val verified = http.post("$base/auth/v1/verify") {
            contentType(ContentType.Application.Json)
            setBody("""{"type":"signup","email":"$email","token":"${stand.auth.lastCode(email)}"}""")
        }.bodyAsText().let { Json.parseToJsonElement(it).jsonObject }
        val jwt = verified["access_token"]!!.jsonPrimitive.content
        val userId = (verified["user"] as JsonObject)["id"]!!.jsonPrimitive.content
        // The account is made paid before the session is created.
        stand.accounts.setPaid(userId)
        val sessionId = http.post("$base/v1/sessions") { bearerAuth(jwt); contentType(ContentType.Application.Json); setBody("{}") }
            .bodyAsText().let { Json.parseToJsonElement(it).jsonObject["session_id"]!!.jsonPrimitive.content }
        // remote is the server's own session object, so tests seed files and read verify results
        // on it directly instead of over HTTP.
        remote = stand.accounts.of(userId).sessions.getValue(sessionId)
        files.forEach { (path, text) -> remote.files[path] = text.encodeToByteArray() }
        // The mirror starts marked READY. Tests that need an empty mirror overwrite this after
        // chat returns.
        remote.mirrorState = "READY"
        // The setting lambda answers only the daemon URL key, with base, and returns null for
        // every other key, which points the client at the local server.
        store = AccountStateStore(DesktopFlavor.load(setting = { p, _ -> base.takeIf { p == "engine.daemon.url" } }),
            MutableStateFlow<AuthState>(AuthState.SignedIn(jwt, userId, Clock.System.now() + 1.hours)))
        store.authManager.accept()
        // The binding keeps its settings in a fresh Properties object, so no folder binding
        // carries over between tests. Its lambda reports the store's current account.
        binding = ProjectFolderBinding(PropertiesSettings(Properties()), userId) { store.currentAccountId() }
        // The view model runs on the test's scope, so close also stops its work.
        return ChatViewModel(store, sessionId, scope)
    }

    @Test
    fun aVerifyRequestFromTheSessionRunsTheVerifierOnTheMirroredProjectAndPostsTheResult() = runBlocking {
        // The mirror holds Python with an unclosed parameter list, so the verifier must report a
        // SyntaxError.
        val vm = chat(mapOf("main.py" to "def f(:\n"))
        binding.bindFolder(vm.sessionId(), folder.path)
        // Constructing ProjectSession is enough to start it, and the result is not kept. The wait
        // below lasts until the server records an executor for the session.
        ProjectSession(vm, binding, vm.sessionId())
        withTimeout(10_000) { while (!remote.executorRegistered) delay(20) }

        // Every run here calls beginRun before submitCommand.
        vm.beginRun()
        vm.submitCommand("chat", "verify", null, false)
        // The first state with isComplete set is the one the assertions read.
        val done = withTimeout(60_000) { vm.uiState().first { it.isComplete } }

        // The project came down from the mirror and the verifier ran on it.
        assertEquals("def f(:\n", folder.resolve("main.py").readText())
        // single also requires that exactly one verify result was posted.
        val posted = remote.verifyResults.single()
        assertFalse(posted.success)
        assertContains(posted.output, "SyntaxError")
        assertContains((done.messageHistory.last() as SessionMessage.AssistantText).text, "Verify failed")
    }

    @Test
    fun aVerifyUploadsTheFolderAndPassesAndAFileBrokenHereFailsTheNextVerifyOfTheChat() = runBlocking {
        val vm = chat(emptyMap())
        // After chat marked the mirror READY, the mirror is set back to EMPTY, so the send has to
        // upload the folder first.
        remote.mirrorState = "EMPTY"
        // main.py imports util.py, so the verify passes only if both files reached the mirror.
        folder.resolve("main.py").writeText("from util import add\nprint(add(1, 2))\n")
        folder.resolve("util.py").writeText("def add(a, b):\n    return a + b\n")
        binding.bindFolder(vm.sessionId(), folder.path)
        ProjectSession(vm, binding, vm.sessionId())
        withTimeout(10_000) { while (!remote.executorRegistered) delay(20) }

        vm.beginRun()
        vm.submitCommand("chat", "verify", null, false)
        val passed = withTimeout(60_000) { vm.uiState().first { it.isComplete } }

        // The send put the folder on the empty mirror first; the verifier passed on it.
        assertEquals("def add(a, b):\n    return a + b\n", remote.files.getValue("util.py").decodeToString())
        assertTrue(remote.verifyResults.single().success)
        assertContains((passed.messageHistory.last() as SessionMessage.AssistantText).text, "Verify passed")

        // A file broken on this device: the next verify of the chat runs on the edited folder and fails with its output.
        folder.resolve("util.py").writeText("def add(a, b:\n")
        vm.beginRun()
        vm.submitCommand("r", "verify again", null, false)
        val failed = withTimeout(60_000) { vm.uiState().first { it.isComplete } }
        assertEquals("def add(a, b:\n", remote.files.getValue("util.py").decodeToString())
        assertFalse(remote.verifyResults.last().success)
        assertContains(remote.verifyResults.last().output, "SyntaxError")
        assertContains((failed.messageHistory.last() as SessionMessage.AssistantText).text, "Verify failed")
    }

    @Test
    fun aDroppedFileIsAttachedToTheMessageAndSentWithIt() = runBlocking {
        val vm = chat(emptyMap())
        binding.bindFolder(vm.sessionId(), folder.path)
        ProjectSession(vm, binding, vm.sessionId())
        val dropped = Files.createTempDirectory("dropped").resolve("brief.txt").toFile().apply { writeText("the brief") }

        // The dropped file goes through importFiles with the view model's file limit band, and the
        // result goes to onFilesPicked. The wait confirms the attachment before the send.
        vm.onFilesPicked(importFiles(FileSelection(listOf(dropped)), vm.fileLimitBand()))
        withTimeout(10_000) { vm.uiState().first { it.attachedFiles == listOf("brief.txt") } }
        vm.beginRun()
        vm.submitCommand("chat", "summarise the brief", null, false)
        val done = withTimeout(30_000) { vm.uiState().first { it.isComplete } }

        // The daemon read the attached file: it came up from the chat's folder.
        assertEquals("the brief", folder.resolve("brief.txt").readText())
        assertEquals("the brief", remote.files.getValue("brief.txt").decodeToString())
        assertEquals("Read: brief.txt", (done.messageHistory.last() as SessionMessage.AssistantText).text)
        assertEquals(emptyList(), done.attachedFiles)
    }

    @Test
    fun aFileOfTheChatIsAttachedToTheNextMessageFromTheAttachPopover() = runBlocking {
        val vm = chat(emptyMap())
        folder.resolve("notes.txt").writeText("my notes")
        binding.bindFolder(vm.sessionId(), folder.path)
        ProjectSession(vm, binding, vm.sessionId())
        // Scenes are created, rendered and closed only on the Swing thread, through onUi. This one
        // is larger than the narrow test's 500 by 900.
        val scene = onUi { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            // Opening the popover reads the chat's files again; a tap on one attaches it.
            tap(scene, UiTestTags.sessionAttach)
            tap(scene, UiTestTags.sessionAttachRowKey("notes.txt"))
            withTimeout(5_000) { vm.uiState().first { it.attachedFiles == listOf("notes.txt") } }
            // The scene is rendered before its semantics are read, so the tree reflects the latest
            // state.
            assertTrue(onUi { scene.render(); scene.semanticsOwners.any { it.unmergedRootSemanticsNode.has(UiTestTags.sessionNextFileKey("notes.txt")) } })
        } finally {
            // Closing in finally releases the scene even when a wait times out.
            onUi { scene.close() }
        }
    }

    @Test
    fun theFilesDrawerListsTheChatsFilesAndAttachesOne() = runBlocking {
        val vm = chat(emptyMap())
        folder.resolve("plan.md").writeText("the plan")
        binding.bindFolder(vm.sessionId(), folder.path)
        ProjectSession(vm, binding, vm.sessionId())
        val scene = onUi { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            // "Files in this chat" in the attach popover opens the drawer; the file's row attaches it.
            tap(scene, UiTestTags.sessionAttach)
            tap(scene, UiTestTags.sessionFilesOpen)
            tap(scene, UiTestTags.sessionFilesAttachKey("plan.md"))
            withTimeout(5_000) { vm.uiState().first { it.attachedFiles == listOf("plan.md") } }
            // An attached file offers no second attach.
            assertFalse(onUi { scene.render(); scene.semanticsOwners.any { it.unmergedRootSemanticsNode.has(UiTestTags.sessionFilesAttachKey("plan.md")) } })
        } finally {
            onUi { scene.close() }
        }
    }

    @Test
    fun theNarrowChatsFilesSheetListsItsFilesAndInsertsOne() = runBlocking<Unit> {
        val vm = chat(mapOf("notes/plan.md" to "the plan"))
        val scene = onUi { ImageComposeScene(500, 900) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            // The narrow top bar's files button opens the sheet over the daemon's listing; Insert attaches the file and closes it.
            tap(scene, "engine.session_detail.project_files")
            tap(scene, "sessionProjectFilesInsert.notes/plan.md")
            withTimeout(5_000) { vm.uiState().first { it.attachedFiles == listOf("notes/plan.md") } }
        } finally {
            onUi { scene.close() }
        }
    }

    @Test
    fun theFilesDrawerListsThePicturesTheChatMade() = runBlocking {
        val vm = chat(emptyMap())
        binding.bindFolder(vm.sessionId(), folder.path)
        ProjectSession(vm, binding, vm.sessionId())
        val scene = onUi { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            val request = ImageGenerationRequest(vm.sessionId(), "op-owl", "an owl", requestedText = "draw an owl")
            // The image request goes to the server through IMAGE_START as this account. The job
            // reaches the view model's mediaJobs from the server, not from the screen.
            callRpc<JsonElement>(store, Actions.IMAGE_START, EngineJson.json.encodeToJsonElement(ImageGenerationRequest.serializer(), request))
            withTimeout(10_000) { vm.uiState().first { it.mediaJobs.isNotEmpty() } }
            tap(scene, UiTestTags.sessionAttach)
            tap(scene, UiTestTags.sessionFilesOpen)
            // The row appears only after the drawer recomposes, so the scene is re-rendered every
            // 50 ms until a node tagged for op-owl exists.
            withTimeout(10_000) { while (!onUi { scene.render(); scene.semanticsOwners.any { it.unmergedRootSemanticsNode.has(UiTestTags.sessionFilesMediaKey("op-owl")) } }) delay(50) }
        } finally {
            onUi { scene.close() }
        }
    }

    @Test
    fun theFilesDrawersPictureRowStopsThePictureStillBeingDrawn() = runBlocking {
        val vm = chat(emptyMap())
        binding.bindFolder(vm.sessionId(), folder.path)
        ProjectSession(vm, binding, vm.sessionId())
        val scene = onUi { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            tap(scene, UiTestTags.sessionAttach)
            tap(scene, UiTestTags.sessionFilesOpen)
            // A long prompt keeps the stand-in drawing for seconds.
            val request = ImageGenerationRequest(vm.sessionId(), "op-owl", "an owl on a branch ".repeat(20), requestedText = "draw an owl")
            callRpc<JsonElement>(store, Actions.IMAGE_START, EngineJson.json.encodeToJsonElement(ImageGenerationRequest.serializer(), request))
            // The picture row is tapped while the job is still drawing. The wait expects the
            // single job to reach CANCELLED, and no picture file may be stored.
            tap(scene, UiTestTags.sessionFilesMediaKey("op-owl"))
            withTimeout(10_000) { vm.uiState().first { it.mediaJobs.singleOrNull()?.state == MediaGenerationState.CANCELLED } }
            assertFalse("pictures/op-owl.png" in remote.files)
        } finally {
            onUi { scene.close() }
        }
    }

    @Test
    fun theFilesDrawerDownloadsAFileOnlyTheServerHolds() = runBlocking {
        val vm = chat(mapOf("seed.txt" to "s"))
        binding.bindFolder(vm.sessionId(), folder.path)
        ProjectSession(vm, binding, vm.sessionId())
        // The fetch on open is over; a file the server gets after it stays there.
        withTimeout(10_000) { while (!folder.resolve("seed.txt").exists()) delay(20) }
        // data.csv is added only after the opening fetch, so only the drawer's download can bring
        // it into the folder.
        remote.files["data.csv"] = "a,b\n".encodeToByteArray()
        val scene = onUi { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            // The composer's files button opens the drawer; the row's menu downloads the file.
            tap(scene, "engine.session_detail.files")
            tap(scene, UiTestTags.fileItemMenuKey("data.csv"))
            tap(scene, "engine.file_row.download")
            // Both conditions must hold: no download still in progress, and the file present in
            // the folder.
            withTimeout(10_000) { vm.uiState().first { it.downloadingPaths.isEmpty() && folder.resolve("data.csv").exists() } }
            assertEquals("a,b\n", folder.resolve("data.csv").readText())
        } finally {
            onUi { scene.close() }
        }
    }

    @Test
    fun theFilesDrawersUploadButtonPutsTheFileOnTheMirror() = runBlocking {
        val vm = chat(emptyMap())
        folder.resolve("plan.md").writeText("the plan")
        binding.bindFolder(vm.sessionId(), folder.path)
        ProjectSession(vm, binding, vm.sessionId())
        val scene = onUi { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            tap(scene, UiTestTags.sessionAttach)
            tap(scene, UiTestTags.sessionFilesOpen)
            tap(scene, UiTestTags.uploadNowButton("plan.md"))
            // projectFiles and its files can be null before the first listing, so the safe calls
            // let the wait keep polling until plan.md reports Uploaded.
            withTimeout(10_000) { vm.uiState().first { it.projectFiles?.files?.firstOrNull { f -> f.path == "plan.md" }?.status == UploadStatus.Uploaded } }
            assertEquals("the plan", remote.files.getValue("plan.md").decodeToString())
        } finally {
            onUi { scene.close() }
        }
    }

    @Test
    fun theFilesDrawerDeletesAFileHereAndOnTheServer() = runBlocking {
        val vm = chat(mapOf("old.txt" to "old"))
        folder.resolve("old.txt").writeText("old")
        binding.bindFolder(vm.sessionId(), folder.path)
        ProjectSession(vm, binding, vm.sessionId())
        val scene = onUi { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            tap(scene, "engine.session_detail.files")
            tap(scene, UiTestTags.fileItemMenuKey("old.txt"))
            tap(scene, "engine.file_row.delete")
            // Deletion takes effect only after the confirmation is tapped. The wait then lasts
            // until the file is gone both from the server and from the folder.
            tap(scene, UiTestTags.SESSION_FILES_DELETE_CONFIRM)
            withTimeout(10_000) { while ("old.txt" in remote.files || folder.resolve("old.txt").exists()) delay(20) }
        } finally {
            onUi { scene.close() }
        }
    }

    @Test
    fun theFilesDrawerOpensThisChatsDocumentAndAnEarlierOne() = runBlocking {
        val vm = chat(emptyMap())
        // One document sits under this session's id and the other under a different id. The drawer
        // places them under the chat's results and under the earlier documents respectively.
        remote.files["deliverables/${vm.sessionId()}/document.md"] = "# this chat".encodeToByteArray()
        remote.files["deliverables/abcdef12/document.md"] = "# earlier".encodeToByteArray()
        binding.bindFolder(vm.sessionId(), folder.path)
        ProjectSession(vm, binding, vm.sessionId())
        val opened = mutableListOf<String>()
        // navigate is replaced so that only ArtifactDetail routes are recorded, by artifact id,
        // instead of opening a screen.
        vm.navigate = { (it as? com.bravitro.engine.client.nav.Routes.ArtifactDetail)?.let { route -> opened += route.artifactId } }
        val scene = onUi { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            // This chat's document stands under its results, the other run's under the earlier documents.
            tap(scene, "engine.session_detail.files")
            tap(scene, UiTestTags.fileItemDeliverableKey("document.md"))
            tap(scene, UiTestTags.fileItemEarlierKey("document.md"))
            // The artifact id is the document's full mirror path, in the order the rows were
            // tapped.
            assertEquals(listOf("deliverables/${vm.sessionId()}/document.md", "deliverables/abcdef12/document.md"), opened)
        } finally {
            onUi { scene.close() }
        }
    }

    @Test
    fun aDocumentKeptInTheFolderIsAmongTheChatsResultsBeforeTheMirrorHoldsIt() = runBlocking {
        val vm = chat(emptyMap())
        remote.mirrorState = "EMPTY"
        // The document exists only in the folder while the mirror is EMPTY, yet the drawer must
        // still list it among this chat's results.
        folder.resolve("deliverables/${vm.sessionId()}/document.md").apply { parentFile.mkdirs() }.writeText("# kept here")
        binding.bindFolder(vm.sessionId(), folder.path)
        ProjectSession(vm, binding, vm.sessionId())
        val opened = mutableListOf<String>()
        vm.navigate = { (it as? com.bravitro.engine.client.nav.Routes.ArtifactDetail)?.let { route -> opened += route.artifactId } }
        val scene = onUi { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            tap(scene, "engine.session_detail.files")
            tap(scene, UiTestTags.fileItemDeliverableKey("document.md"))
            assertEquals(listOf("deliverables/${vm.sessionId()}/document.md"), opened)
        } finally {
            onUi { scene.close() }
        }
    }

    @Test
    fun aFileTheRunAsksForIsUploadedFromTheBoundFolder() = runBlocking {
        val vm = chat(emptyMap())
        folder.resolve("notes.md").writeText("local notes")
        binding.bindFolder(vm.sessionId(), folder.path)
        ProjectSession(vm, binding, vm.sessionId())

        vm.beginRun()
        vm.submitCommand("chat", "read notes.md", null, false)
        val done = withTimeout(30_000) { vm.uiState().first { it.isComplete } }

        // The file the run asked for was uploaded from the bound folder, and the reply names it.
        assertEquals("local notes", remote.files.getValue("notes.md").decodeToString())
        assertEquals("Read: notes.md", (done.messageHistory.last() as SessionMessage.AssistantText).text)
    }

    @Test
    fun filesOnlyTheMirrorHoldsComeDownWhenTheChatOpens() = runBlocking {
        val vm = chat(mapOf("src/app.py" to "print('server')\n"))
        folder.resolve("notes.md").writeText("local notes")
        binding.bindFolder(vm.sessionId(), folder.path)
        ProjectSession(vm, binding, vm.sessionId())

        // The download after opening is asynchronous, so the test polls until the nested path
        // exists.
        withTimeout(10_000) { while (!folder.resolve("src/app.py").exists()) delay(20) }
        assertEquals("print('server')\n", folder.resolve("src/app.py").readText())
        // A file that exists only locally is left untouched.
        assertEquals("local notes", folder.resolve("notes.md").readText())
    }

    @Test
    fun aServerChangeThatMeetsALocalEditIsReportedWhenTheRunEnds() = runBlocking {
        val vm = chat(mapOf("todo.txt" to "- first list\n"))
        folder.resolve("todo.txt").writeText("- first list\n")
        binding.bindFolder(vm.sessionId(), folder.path)
        ProjectSession(vm, binding, vm.sessionId())

        vm.beginRun()
        // A long request keeps the run going for seconds; while it runs, the server and this device change the list.
        vm.submitCommand("chat", (1..60).joinToString(" ") { "word$it" }, null, false)
        // Both sides change only once the server reports RUNNING, so the conflict arises during
        // the run.
        withTimeout(10_000) { while (remote.status != WorkflowStatus.RUNNING) delay(10) }
        remote.files["todo.txt"] = "- server list\n".encodeToByteArray()
        folder.resolve("todo.txt").writeText("- local list\n")
        val reported = withTimeout(30_000) { vm.uiState().first { it.syncNotice != null } }

        assertContains(reported.syncNotice.orEmpty(), "local changes conflict with the request: todo.txt")
        // The local edit is kept, and the server's version does not overwrite it.
        assertEquals("- local list\n", folder.resolve("todo.txt").readText())
    }

    @Test
    fun aFinishedChatArmsItsIdleCompactionAndWindsDownOnTheDaemon() = runBlocking {
        val vm = chat(emptyMap())
        val finished = CompletableDeferred<Unit>()
        // onFinished completes the deferred, which the test awaits after the wind-down.
        val project = ProjectSession(vm, binding, vm.sessionId(), onFinished = { finished.complete(Unit) })

        vm.beginRun()
        vm.submitCommand("chat", "hello", null, false)
        withTimeout(30_000) { vm.uiState().first { it.isComplete } }
        // The idle job is armed only after completion, so the test polls for it.
        withTimeout(10_000) { while (project.idleJob()?.isActive != true) delay(20) }
        // The server holds accepted sends while the session is active, and the wind-down must
        // clear them.
        assertTrue(remote.acceptedSends.isNotEmpty())

        windDownSession(project, runOnDone = true)
        withTimeout(10_000) { finished.await() }
        assertTrue(remote.acceptedSends.isEmpty())
    }

    @Test
    fun withoutABoundFolderTheRequestParksWithARetryCountdown() = runBlocking {
        val vm = chat(mapOf("main.py" to "print('hi')\n"))
        // No folder is bound for this session, so the verify cannot run on this device and the
        // request parks.
        val project = ProjectSession(vm, binding, vm.sessionId())

        vm.beginRun()
        vm.submitCommand("chat", "verify", null, false)
        // The park shows on the project session's own stateFlow, not on the view model's state.
        val parked = withTimeout(10_000) { project.stateFlow.first { it.isReconnecting } }

        assertEquals("Waiting for a device that can build this…", parked.verifierParkMessage)
        // Without a bound folder, no executor is registered and no result is posted.
        assertFalse(remote.executorRegistered)
        assertEquals(emptyList(), remote.verifyResults)
        // The session screen shows the park as its retry banner.
        val scene = onUi { ImageComposeScene(1000, 1000) { SessionDetailScreen(vm, "chat", onBack = {}) } }
        try {
            assertTrue(onUi { scene.render(); scene.render(); scene.semanticsOwners.any { it.unmergedRootSemanticsNode.has("engine.session_detail.parked_executor_label") } })
        } finally {
            onUi { scene.close() }
        }
    }

    @Test
    fun aPictureTheStreamDeliversIsKeptInTheBoundFolder() = runBlocking {
        val vm = chat(mapOf("readme.md" to "hi"))
        binding.bindFolder(vm.sessionId(), folder.path)
        ProjectSession(vm, binding, vm.sessionId())
        // connectEvents opens the event stream that delivers the finished picture.
        vm.connectEvents()
        // The fetch on open is over (it lists the mirror before the picture exists).
        withTimeout(10_000) { while (!folder.resolve("readme.md").exists()) delay(20) }
        val request = ImageGenerationRequest(vm.sessionId(), "op-owl", "an owl", requestedText = "draw an owl")
        callRpc<JsonElement>(store, Actions.IMAGE_START, EngineJson.json.encodeToJsonElement(ImageGenerationRequest.serializer(), request))
        val kept = folder.resolve("pictures/op-owl.png")
        withTimeout(10_000) { while (!kept.exists()) delay(20) }
        // The kept file must match the server's bytes exactly.
        assertContentEquals(remote.files.getValue("pictures/op-owl.png"), kept.readBytes())
    }

    /** Clicks the node tagged [tag] once it shows (10 s at most). */
    private suspend fun tap(scene: ImageComposeScene, tag: String) = withTimeout(10_000) {
        while (!onUi { scene.render(); scene.semanticsOwners.firstNotNullOfOrNull { it.unmergedRootSemanticsNode.find(tag) }?.config?.getOrNull(SemanticsActions.OnClick)?.action?.invoke() == true }) delay(50)
    }

    /**
     * Pre-order search: the node itself is checked first, then each child subtree in order, and
     * the first match is returned.
     */
    private fun SemanticsNode.find(tag: String): SemanticsNode? =
        if (config.getOrNull(SemanticsProperties.TestTag) == tag) this else children.firstNotNullOfOrNull { it.find(tag) }

    /**
     * Reports whether the tag occurs anywhere in the subtree, without returning the node.
     */
    private fun SemanticsNode.has(tag: String): Boolean = config.getOrNull(SemanticsProperties.TestTag) == tag || children.any { it.has(tag) }

    /**
     * Runs block on the Swing event thread and waits for it. runCatching captures a thrown
     * exception so it is rethrown on the caller's thread as it was, instead of wrapped in the
     * InvocationTargetException that invokeAndWait would raise.
     */
    private fun <T> onUi(block: () -> T): T {
        var result: Result<T>? = null
        SwingUtilities.invokeAndWait { result = runCatching(block) }
        // invokeAndWait returns only after the block has run, so result is set by then.
        return result!!.getOrThrow()
    }
}
